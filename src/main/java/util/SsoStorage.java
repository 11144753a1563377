package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;

import tv.cybedex.tucano.common.model.sso.SSOData;

/**
 * The SSO data of the operator the user logged in with, kept in the app's storage under a key per
 * kind of SSO and entry. init must have run before getInstance and isTablet.
 */
public final class SsoStorage {
    private static final String PREFERENCES = "sso";
    private static SsoStorage instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SsoStorage(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SsoStorage(context.getApplicationContext());
    }

    public static SsoStorage getInstance() {
        return instance;
    }

    public static String generateKey(int type, int index) {
        return "sso_" + type + "_" + index;
    }

    /**
     * A screen of at least 600 dp on its shortest side.
     */
    public static boolean isTablet() {
        return instance.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Null when nothing is kept under the key.
     */
    public SSOData load(String key) {
        String json = preferences.getString(key, null);
        return json == null ? null : new Gson().fromJson(json, SSOData.class);
    }

    public void save(String key, SSOData data) {
        preferences.edit().putString(key, new Gson().toJson(data)).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
