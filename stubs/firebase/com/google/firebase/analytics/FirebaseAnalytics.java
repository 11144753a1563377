// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, which no registry here
// serves): it sends nothing anywhere; it keeps whether collecting is on, in its own preferences,
// as the real one keeps it across starts. Only the members the app calls are here.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class FirebaseAnalytics {
    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getSharedPreferences("com.google.firebase.analytics", Context.MODE_PRIVATE);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context.getApplicationContext());
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        preferences.edit().putBoolean("analytics_collection_enabled", enabled).apply();
    }
}
