/*
 * Each reader looks up the key through get, then keeps the value only if it has the wanted runtime
 * type and otherwise returns the caller's default. The list readers go further and build new lists
 * that hold only elements of the right type. Nothing here throws on bad input, so a malformed
 * reply simply yields defaults.
 */
package sd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Typed reads from a JSON object that Gson parsed into a map: numbers arrive as Double, arrays as
 * List and objects as Map. A missing key, a null map or a value of another type gives the default.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * A null map behaves like a map without the key. A key mapped to JSON null also ends as the
     * default, because null fails every instanceof check.
     */
    private static Object get(Map<String, Object> json, String key) {
        return json == null ? null : json.get(key);
    }

    public static String getString(Map<String, Object> json, String key, String defaultValue) {
        Object value = get(json, key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /**
     * Returns the stored object as it is. getDouble instead builds a Double from any Number
     * subtype, so an Integer 3 comes back as 3.0.
     */
    public static Number getNumber(Map<String, Object> json, String key, Double defaultValue) {
        Object value = get(json, key);
        return value instanceof Number ? (Number) value : defaultValue;
    }

    public static Double getDouble(Map<String, Object> json, String key, Double defaultValue) {
        Object value = get(json, key);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : defaultValue;
    }

    /**
     * A JSON string "true" is not a Boolean, so it gives the default.
     */
    public static boolean getBoolean(Map<String, Object> json, String key, boolean defaultValue) {
        Object value = get(json, key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> json, String key, Map<String, Object> defaultValue) {
        Object value = get(json, key);
        // Only the Map type is checked at run time; the key and value types inside the map are
        // not.
        return value instanceof Map ? (Map<String, Object>) value : defaultValue;
    }

    public static Map<String, Object> getJsonObject(Map<String, Object> json, String key, Map<String, Object> defaultValue) {
        return getMap(json, key, defaultValue);
    }

    public static List<?> getList(Map<String, Object> json, String key) {
        return getList(json, key, null);
    }

    /**
     * The element type T is not checked: the returned list is the stored object cast, so its
     * elements may be of any type.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map<String, Object> json, String key, List<T> defaultValue) {
        Object value = get(json, key);
        return value instanceof List ? (List<T>) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getMapList(Map<String, Object> json, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        // A missing key or a non-list value gives an empty list, so the result is never null.
        // Elements that are not maps are dropped, so [ {..}, 3, {..} ] gives two maps.
        for (Object item : getList(json, key, new ArrayList<>())) {
            if (item instanceof Map) {
                out.add((Map<String, Object>) item);
            }
        }
        return out;
    }

    public static List<String> getStringList(Map<String, Object> json, String key, List<String> defaultValue) {
        // Unlike getMapList, an absent list yields the caller's default, which may be null. A
        // present list always yields a new list of its strings, empty if none are strings.
        List<Object> list = getList(json, key, null);
        if (list == null) {
            return defaultValue;
        }
        List<String> out = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof String) {
                out.add((String) item);
            }
        }
        return out;
    }

    public static List<Integer> getIntegerList(Map<String, Object> json, String key, List<Integer> defaultValue) {
        List<Object> list = getList(json, key, null);
        if (list == null) {
            return defaultValue;
        }
        List<Integer> out = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof Number) {
                // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. For a Double
                // outside the int range, the cast gives Integer.MAX_VALUE or MIN_VALUE.
                out.add(((Number) item).intValue());
            }
        }
        return out;
    }
}
