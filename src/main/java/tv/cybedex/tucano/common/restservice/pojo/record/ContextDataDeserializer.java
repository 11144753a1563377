package tv.cybedex.tucano.common.restservice.pojo.record;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import kotlin.collections.CollectionsKt;

/**
 * The context data arrives as JSON text inside a string, so it is read with getAsString and then
 * parsed a second time. A plain Gson is used, so adapters registered on the outer builder do not
 * apply to the inner parse.
 */
public final class ContextDataDeserializer implements JsonDeserializer<ContextData> {
    @Override
    public ContextData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            final Gson gson = new Gson();
            final String rawJson = json != null ? json.getAsString() : null;

            // A null string makes fromJson return null. Only JsonSyntaxException is caught, and
            // any other exception propagates.
            final ContextData contextData = gson.fromJson(rawJson, ContextData.class);

            return contextData;
        } catch (JsonSyntaxException exception) {
            // Placeholder value returned when the JSON cannot be parsed
            // On malformed text, a filled object is returned instead of null. A change to the
            // ContextData or DirectMetaData constructors must be made here too.
            return new ContextData("", "", 0L,
                    0, 0, 0L,
                    0L, "", 0,
                    false, 0L, "0",
                    true, new DirectMetaData("0",
                    false, 0L,
                    "", false,
                    false, "",
                    false, false,
                    false, "", false,
                    false, 85,
                    false, "",
                    false, CollectionsKt.listOf(""),
                    false, false,
                    false, false, false,
                    362696), true);
        }
    }
}
