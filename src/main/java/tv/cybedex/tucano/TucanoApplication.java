/*
 * Sets up process-wide services when the Android process starts, all from onCreate, in a fixed
 * order: platform and download service, static Resources, logging, service injection, app config,
 * tracking, device id, player settings and picture quality, Realm, startup, fonts, the default
 * Realm configuration and Joda time. The static fields let code without a Context read resources
 * and the component, but they stay null until onCreate has reached the step that sets them.
 * attachBaseContext runs before onCreate, so every later resource lookup goes through the context
 * that ContextUtils.wrap returns.
 */
package tv.cybedex.tucano;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import co.belnetra.platform.Platform;
import co.belnetra.platform.PlatformStorage;

import com.calvaren.R;

import config.AppConfig;
import config.ConfigHelper;

import constants.Conti;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import handler.AppHandler;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.danlew.android.joda.JodaTimeAndroid;

import player.PictureQualityManager;
import player.PlayerSettings;

import services.ServiceInitializer;

import startup.StartupManager;

import timber.log.Timber;

import tracking.AppTracker;

import util.ContextUtils;

/**
 * Application entry point that brings up platform, services, config, player settings, Realm and
 * fonts in onCreate, and hands out the activity injector through activityInjector().
 */
public class TucanoApplication extends MultiDexApplication implements HasActivityInjector {
    /**
     * Set once in onCreate from Settings.Secure; null before that.
     */
    public static String androidId;
    private static ConfigHelper appComponent;
    /**
     * Static copy of the application's Resources, assigned in onCreate; getResourceString throws
     * NullPointerException if called before that assignment.
     */
    private static Resources resources;
    // Both are created by ServiceInitializer.init.
    public DispatchingAndroidInjector<Activity> activityInjector;
    public ConfigHelper component;

    /**
     * Makes compacting, versioned Realm storage the default, with migrations sent to onMigration;
     * it runs after Realm.init in onCreate, which the configuration builder needs.
     */
    private void initRealm() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().compactOnLaunch().schemaVersion(Conti.DATABASE_VERSION).migration((realm, oldVersion, newVersion) -> {
            onMigration(realm, oldVersion, newVersion);
        }).build());
    }

    public static ConfigHelper getAppComponent() {
        return appComponent;
    }

    public static String getResourceString(int resourceId) {
        return resources.getString(resourceId);
    }

    private void applyPictureQuality() {
        // The preference is stored as a string and defaults to "1" when absent; a stored "0.5"
        // becomes setQuality(0.5f), while a non-numeric value makes Float.valueOf throw
        // NumberFormatException, which nothing here catches.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String myVideoQualityText = pref.getString(getString(R.string.preference_picture_quality), "1");
        PictureQualityManager.getInstance().setQuality(Float.valueOf(myVideoQualityText));
    }

    // Schema migrations need no changes.
    private static void onMigration(DynamicRealm realm, long oldVersion, long newVersion) {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here means getResources and getString on this application resolve through the
        // wrapped context.
        super.attachBaseContext(ContextUtils.wrap(base));
    }

    @Override
    public DispatchingAndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Platform is initialized before PlatformStorage's download helper is used below.
        Platform.initialize(this);
        /// Set the icon for the download service
        PlatformStorage.getDownloadServiceHelper().setDownloadIcon(R.drawable.ic_star_solid);
        // Any failure to start the download service is swallowed so the rest of startup still
        // runs.
        try {
            /// Start the download service
            PlatformStorage.getDownloadServiceHelper().start();
        } catch (Exception e) {
        }
        // Stored early so getResourceString works for everything initialized after this point.
        resources = getResources();
        // Planted before the services start so their Timber logging reaches AppHandler.
        Timber.plant(new AppHandler());
        ServiceInitializer.init(this);
        // Copies the component ServiceInitializer.init has just created; a later assignment to
        // component is not seen by getAppComponent.
        appComponent = component;
        AppConfig.getInstance().init(this);
        AppTracker.getInstance().register(this);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        PlayerSettings.init(getApplicationContext());
        // Runs after PlayerSettings.init and pushes the saved quality into PictureQualityManager.
        applyPictureQuality();
        Realm.init(this);
        StartupManager.init(this);


        // Views get the regular font from the string resource by default, and a fontPath attribute
        // on a view overrides it.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath(getString(R.string.font_regular))
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                        .build()
        );
        initRealm();

        JodaTimeAndroid.init(this);
    }
}
