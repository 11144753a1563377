/*
 * A HashMap from header name to value. It has setters and clearers for the auth and profile
 * tokens, but only a clearer for the device token, so that token goes in through the map's own
 * put.
 */
package headers;

import java.util.HashMap;

/**
 * The headers sent with each back-end call: the session (auth), profile and device tokens.
 */
public class HeadersMap extends HashMap<String, String> {
    public static final String AUTH_TOKEN = "authToken";
    public static final String PROFILE_TOKEN = "profileToken";
    public static final String DEVICE_TOKEN = "deviceToken";

    public void setAuthToken(String authToken) {
        put(AUTH_TOKEN, authToken);
    }

    public void clearAuthToken() {
        remove(AUTH_TOKEN);
    }

    public void setProfileToken(String profileToken) {
        put(PROFILE_TOKEN, profileToken);
    }

    public void clearProfileToken() {
        remove(PROFILE_TOKEN);
    }

    public void clearDeviceToken() {
        remove(DEVICE_TOKEN);
    }
}
