package tv.cybedex.tucano.feature.deeplink;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import startup.StartupManager;

import tv.cybedex.tucano.TucanoApplication;

import viewmodel.BaseViewModel;

/**
 * A link can start the app without its splash: the configuration the link is read with is then
 * asked of the back end first. deeplink tells when the link may be routed.
 */
public class DeeplinkViewModel extends BaseViewModel {
    public final MutableLiveData<Boolean> deeplink = new MutableLiveData<>();

    public DeeplinkViewModel(Application application) {
        super(application);
    }

    public void init() {
        if (TucanoApplication.getAppComponent().getConfig() != null) {
            deeplink.setValue(true);
            return;
        }
        disposables.add(StartupManager.loadConfiguration().subscribe(config -> {
            TucanoApplication.getAppComponent().setConfig(config);
            deeplink.setValue(true);
        }, this::showError));
    }
}
