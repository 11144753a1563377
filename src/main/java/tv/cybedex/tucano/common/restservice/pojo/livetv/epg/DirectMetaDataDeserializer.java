package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import java.lang.reflect.Type;

import w7.Gson;
import w7.JsonDeserializationContext;
import w7.JsonDeserializer;
import w7.JsonElement;
import w7.JsonParseException;

public class DirectMetaDataDeserializer implements JsonDeserializer<JsonContainer> {

    @Override
    public JsonContainer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The metadata arrives as a string that itself holds JSON. It is unwrapped with
        // getAsString and then parsed a second time.
        String jsonString = json.getAsString();
        DirectMetadataEpg metadata = new Gson().fromJson(jsonString, DirectMetadataEpg.class);

        return new JsonContainer(metadata);
    }
}
