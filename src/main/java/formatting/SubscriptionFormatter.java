package formatting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvaren.R;

import helpers.PriceFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;

/**
 * A subscription's price and end date as its screens show them.
 */
public final class SubscriptionFormatter {
    public static final SubscriptionFormatter INSTANCE = new SubscriptionFormatter();

    private SubscriptionFormatter() {
    }

    /**
     * The price with VAT and the currency's symbol: "9.99 €".
     */
    public String formatPrice(Context context, Subscription subscription, String currencyCode) {
        float price = subscription.getPriceWithVat() != null ? Float.parseFloat(subscription.getPriceWithVat()) : 0f;
        return String.format(context.getString(R.string.currency_template), price, PriceFormatter.format(currencyCode));
    }

    /**
     * The date the subscription ends (validTo, in seconds); nothing shows for one that does not.
     */
    public void bindExpiration(TextView view, Subscription subscription) {
        Integer validTo = subscription.getValidTo();
        view.setVisibility(validTo == null ? View.GONE : View.VISIBLE);
        if (validTo != null) {
            String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(validTo * 1000L));
            view.setText(view.getContext().getString(R.string.subscription_valid_until, date));
        }
    }
}
