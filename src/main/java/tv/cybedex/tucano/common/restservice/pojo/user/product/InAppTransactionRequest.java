/*
 * Request that encodes a purchase transaction id and its parameters once, in the constructor, and
 * sends them with a fixed "google" provider in the BaseRequest body map. The setters replace the
 * encoded strings directly, so values passed to them are sent as given, with no trimming or
 * encoding.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.product;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import tv.cybedex.tucano.core.restservice.BaseRequest;

public final class InAppTransactionRequest extends BaseRequest {

    private String idTransactionEncoded, transactionParamsEncoded;

    public InAppTransactionRequest(String idTransaction, String transactionParams) {
        super();

        // both values are sent as UTF-8 Base64 without line wrapping; the transaction id is trimmed first
        String trimmedIdTransaction = StringsKt.trim((CharSequence) idTransaction).toString();
        Charset charset = Charsets.UTF_8;
        byte[] bytes = trimmedIdTransaction.getBytes(charset);
        // For example, an id of " ab " is trimmed to "ab" and encoded as "YWI=".
        this.idTransactionEncoded = Base64.encodeToString(bytes, 2);
        bytes = transactionParams.getBytes(charset);
        this.transactionParamsEncoded = Base64.encodeToString(bytes, 2);
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> map = super.getBodyMap();

        // Every call rebuilds these entries from the current encoded fields, so a setter called
        // before sending changes what is sent.
        map.put("provider", "google");
        map.put("transactionParams", transactionParamsEncoded);
        map.put("idTransaction", idTransactionEncoded);

        return map;
    }

    public final String getIdTransactionEncoded() {
        return idTransactionEncoded;
    }

    public final String getTransactionParamsEncoded() {
        return transactionParamsEncoded;
    }

    public final void setIdTransactionEncoded(String idTransactionEncoded) {
        this.idTransactionEncoded = idTransactionEncoded;
    }

    public final void setTransactionParamsEncoded(String transactionParamsEncoded) {
        this.transactionParamsEncoded = transactionParamsEncoded;
    }
}
