/*
 * Gson deserializer for DirectMetaData values that arrive as a JSON-encoded string rather than as
 * a nested object. It takes the element's string content, removes any backslash wrapping, and
 * parses the text with a new Gson instance. Text that cannot be parsed gives a fixed, filled-in
 * DirectMetaData instead of an error.
 */
package tv.cybedex.tucano.common.restservice.pojo.record;

import java.lang.reflect.Type;

import kotlin.text.StringsKt;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import kotlin.collections.CollectionsKt;

public final class DirectMetaDataDeserializer implements JsonDeserializer<DirectMetaData> {
    @Override
    public DirectMetaData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            String rawJson;
            final Gson gson = new Gson();

            // With no element, rawJson stays null; Gson then parses a null string to a null
            // result.
            if (json != null) {
                rawJson = json.getAsString();
            } else {
                rawJson = null;
            }

            // removeSurrounding strips a backslash only when the text both starts and ends with
            // one. "\{...}\" becomes "{...}", while text with a backslash at only one end is
            // passed on unchanged.
            final DirectMetaData metaData = gson.fromJson((rawJson != null) ?
                        StringsKt.removeSurrounding(rawJson, "\\") :  null, DirectMetaData.class);

            return metaData;
        } catch (JsonSyntaxException exception) {
            // Placeholder value returned when the JSON cannot be parsed
            // These fallback values match the DirectMetaData built in the fallback of
            // EpgContextDeserializer. Change both together.
            return new DirectMetaData("Autre", false, 1690149983558L,
                    "TP", false, false,
                    "Tous publics", false, false, false,
                    "16:9", false, false,
                    85, false, "ba655fad9237aa181fe820215f16c515252556fda5f1d70deb22c92986cd57e4",
                    false, CollectionsKt.listOf("N/A"),
                    false,
                    false, false, false, false, 362696
            );
        }
    }
}
