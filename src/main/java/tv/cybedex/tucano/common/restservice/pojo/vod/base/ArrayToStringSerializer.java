package tv.cybedex.tucano.common.restservice.pojo.vod.base;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Lets a string field accept either a single value or an array of values.
 */
public class ArrayToStringSerializer implements JsonDeserializer<String> {

    /**
     * Reads a value that may come either as a primitive or as an array.
     *
     * A primitive element is returned as its string value, a non-empty array yields the
     * string value of its first entry, anything else yields an empty string.
     * @param json - element to read
     * @param typeOfT - target type
     * @param context - deserialization context
     * @return String read from the element
     * @throws JsonParseException
     */
    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = "";
        // An empty array, a JSON null or an object leaves the value as the empty string.
        if (json.isJsonArray()) {
            if (json.getAsJsonArray().size() > 0) {
                value = json.getAsJsonArray().get(0).getAsString();
            }
        }
        // An array never counts as a primitive, so this check cannot overwrite a value taken from
        // an array.
        if (json.isJsonPrimitive()) {
            value = json.getAsString();
        }
        return value;
    }
}
