package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session: its auth token, kept in the app's storage from one start to the next.
 */
public final class SessionManager {
    public static final String PREFERENCES = "session";
    public static final String KEY_AUTH_TOKEN = "authToken";

    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance(Context context) {
        return new SessionManager(context.getApplicationContext());
    }

    /**
     * Null when nobody is logged in.
     */
    public String getAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, null);
    }

    public boolean isLoggedIn() {
        return getAuthToken() != null;
    }

    /**
     * Kept for the next start; the session token of a login.
     */
    public void setAuthToken(String authToken) {
        preferences.edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    /**
     * Forgets the session of a user who logged out.
     */
    public void clear() {
        preferences.edit().remove(KEY_AUTH_TOKEN).apply();
    }
}
