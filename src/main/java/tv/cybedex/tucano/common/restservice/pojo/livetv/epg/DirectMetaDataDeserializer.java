/*
 * Reads a JsonContainer from a JSON string whose text is itself JSON. The string is parsed a
 * second time as DirectMetadataEpg with a fresh Gson, and the result is wrapped in a container.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public class DirectMetaDataDeserializer implements JsonDeserializer<JsonContainer> {

    @Override
    public JsonContainer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsString fails on a JSON object or array, so the metadata must arrive as an encoded
        // string.
        String jsonString = json.getAsString();
        DirectMetadataEpg metadata = new Gson().fromJson(jsonString, DirectMetadataEpg.class);

        return new JsonContainer(metadata);
    }
}
