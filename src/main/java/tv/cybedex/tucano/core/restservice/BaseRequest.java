package tv.cybedex.tucano.core.restservice;

import java.util.HashMap;
import java.util.Map;

/**
 * A request body sent as form fields; each request adds its own fields to this map.
 */
public class BaseRequest {
    private final String gaID;

    public BaseRequest() {
        this(null);
    }

    /**
     * gaID, the analytics client id, is sent with the body when it is not null.
     */
    public BaseRequest(String gaID) {
        this.gaID = gaID;
    }

    public Map<String, String> getBodyMap() {
        Map<String, String> map = new HashMap<>();
        if (gaID != null) {
            map.put("gaID", gaID);
        }
        return map;
    }
}
