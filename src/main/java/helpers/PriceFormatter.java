package helpers;

import java.util.Currency;

/**
 * The symbol a price is shown with: that of its ISO 4217 currency code ("EUR" gives "€"), the code
 * itself for one the device does not know, nothing for none.
 */
public final class PriceFormatter {
    private PriceFormatter() {
    }

    public static String format(String currencyCode) {
        if (currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }
}
