/*
 * Each answer comes from a fresh instance: get and getInstance both build one, and nothing is
 * cached.
 */
package util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Whether the device can cast: Cast goes through Google Play services.
 */
public final class CastAvailability {
    private final Context context;

    private CastAvailability(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CastAvailability get(Context context) {
        return new CastAvailability(context);
    }

    public static CastAvailability getInstance(Context context) {
        return get(context);
    }

    public boolean isAvailable() {
        // Any status but SUCCESS, such as missing or out of date, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
