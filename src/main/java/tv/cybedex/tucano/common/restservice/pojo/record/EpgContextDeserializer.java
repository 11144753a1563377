package tv.cybedex.tucano.common.restservice.pojo.record;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import kotlin.collections.CollectionsKt;

public final class EpgContextDeserializer implements JsonDeserializer<EpgContext> {
    @Override
    public EpgContext deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            final Gson gson = new Gson();
            final String rawJson = json != null ? json.getAsString() : null;

            // A null element gives a null result. Only JsonSyntaxException falls through to the
            // placeholder below.
            final EpgContext epgContextData = gson.fromJson(rawJson, EpgContext.class);

            return epgContextData;
        } catch (JsonSyntaxException exception) {
            // Placeholder value returned when the JSON cannot be parsed
            // In this placeholder, 5100000 equals (1690230300 − 1690225200) × 1000, and 334200
            // appears both as a number and as text. Keep these pairs consistent if edited. The
            // nested DirectMetaData repeats the fallback in DirectMetaDataDeserializer.
            return new EpgContext(CollectionsKt.listOf(66), 334200,
                    "334200", 1690225200L, 1690230300L,
                    5100000L, "Title", "Synopsis",
                    "nouvelles", 0,
            new DirectMetaData(
                            "Autre", false, 1690149983558L,
                            "TP", false, false,
                            "Tous publics", false, false, false,
                            "16:9", false, false,
                            85, false, "ba655fad9237aa181fe820215f16c515252556fda5f1d70deb22c92986cd57e4",
                            false, CollectionsKt.listOf("N/A"), false,
                            false, false, false, false, 362696),
                    5100000L);
        }
    }
}
