package services;

import android.app.Activity;

import config.ConfigHelper;

import dagger.android.DispatchingAndroidInjector_Factory;

import headers.HeadersMap;

import java.util.Collections;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.RetrofitProvider;

/**
 * Creates what the app hands out: its component (the holder of the configuration), its activity
 * injector, and the Retrofit holder and headers that the back-end services share.
 */
public final class ServiceInitializer {
    private static RetrofitProvider retrofitProvider;
    private static HeadersMap headersMap;

    private ServiceInitializer() {
    }

    /**
     * No activity has an injector bound, so injecting one reports that none is bound.
     */
    public static void init(TucanoApplication application) {
        retrofitProvider = new RetrofitProvider();
        headersMap = new HeadersMap();
        application.component = new ConfigHelper();
        application.activityInjector = DispatchingAndroidInjector_Factory.<Activity>newInstance(
                Collections.emptyMap(), Collections.emptyMap());
    }

    public static RetrofitProvider getRetrofitProvider() {
        return retrofitProvider;
    }

    public static HeadersMap getHeadersMap() {
        return headersMap;
    }
}
