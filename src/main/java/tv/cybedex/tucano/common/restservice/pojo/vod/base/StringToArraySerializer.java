package tv.cybedex.tucano.common.restservice.pojo.vod.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;

/**
 * Lets a list field accept either an array of values or a single value, which becomes a list of
 * one. Anything else gives an empty list.
 */
public class StringToArraySerializer implements JsonDeserializer<RealmList<String>> {

    @Override
    public RealmList<String> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RealmList<String> values = new RealmList<>();
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                values.add(element.getAsString());
            }
        } else if (json.isJsonPrimitive()) {
            values.add(json.getAsString());
        }
        return values;
    }
}
