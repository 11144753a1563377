package startup;

import android.content.Context;

import config.AppConfig;

import configapi.ConfigRestService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import services.ServiceInitializer;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.ConfigFeatures;
import tv.cybedex.tucano.common.model.config.ConfigOptions;
import tv.cybedex.tucano.common.restservice.pojo.landingpage.LandingPage;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.main.MainActivity;

import util.SessionManager;

/**
 * The start of the app: the stored session, the configuration from the back end, then the landing
 * page.
 */
public final class StartupManager {
    private StartupManager() {
    }

    /**
     * Later calls to the back end carry the session stored by an earlier start.
     */
    public static void init(Context context) {
        String authToken = SessionManager.getInstance(context).getAuthToken();
        if (authToken != null) {
            ServiceInitializer.getHeadersMap().setAuthToken(authToken);
        }
    }

    /**
     * Points the REST client at the back end of the base URL setting and asks it for the
     * configuration, delivered on the main thread.
     */
    public static Observable<Config> loadConfiguration() {
        return Observable.defer(() -> {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.getInstance().getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            ServiceInitializer.getRetrofitProvider().setRetrofitInstance(retrofit);
            return new ConfigRestService(retrofit, ServiceInitializer.getHeadersMap()).getConfig();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Home for a stored session or when the configuration lands visitors there; otherwise the
     * login screen, in discover mode when the configuration allows it.
     */
    static void openLandingPage(Context context, Config config) {
        ConfigOptions options = config.getOptions();
        LandingPage landingPage = LandingPage.Companion.getInstanceForId(
                options != null ? options.getDefaultLandingPage() : LandingPage.LOGIN.getId());
        if (SessionManager.getInstance(context).isLoggedIn() || landingPage == LandingPage.HOME) {
            MainActivity.startMainActivity(context);
        } else {
            ConfigFeatures features = config.getFeatures();
            LoginActivity.startLogin(context, false, features != null && features.isDiscoverMode());
        }
    }
}
