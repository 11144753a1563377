package startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.calvaren.R;

import exceptions.ApiException;

import io.reactivex.disposables.Disposable;

import timber.log.Timber;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.config.Config;

/**
 * The splash screen: shows the brand while the configuration comes from the back end, keeps it in
 * the app component, then opens the landing page. A failure shows the error; closing it closes
 * the app.
 */
public abstract class BaseSplashActivity extends Activity {
    private Disposable startup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startup = StartupManager.loadConfiguration().subscribe(this::onConfiguration, this::onStartupError);
    }

    @Override
    protected void onDestroy() {
        startup.dispose();
        super.onDestroy();
    }

    private void onConfiguration(Config config) {
        TucanoApplication.getAppComponent().setConfig(config);
        StartupManager.openLandingPage(this, config);
        finish();
    }

    /**
     * The back end's own message for an error it answered; the app's for anything else.
     */
    private void onStartupError(Throwable error) {
        Timber.e(error, "No configuration");
        String message = error instanceof ApiException ? error.getMessage() : getString(R.string.common_unknown_error);
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_headline_dialog)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }
}
