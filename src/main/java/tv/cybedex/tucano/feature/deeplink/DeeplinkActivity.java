/*
 * Launch screen that waits for its view model to emit, then routes the intent that started it and
 * closes itself. onCreate registers the observer and then calls the view model's init. The
 * observer reads the intent's action and data and passes them to routeDeeplink. routeDeeplink
 * picks the deeplink handler, the login screen or the main screen from the data and the session
 * state, then finishes.
 */
package tv.cybedex.tucano.feature.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;

import base.BaseActivity;

import com.calvaren.R;

import config.ConfigHelper;

import databinding.ActivityDeeplinkBinding;

import deeplink.DeeplinkViewModelFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.main.MainActivity;

import util.DeeplinkHandler;
import util.SessionManager;

public final class DeeplinkActivity extends BaseActivity<DeeplinkViewModel, DeeplinkViewModelFactory> {

    /**
     * Built at construction with this activity passed in, and returned through
     * provideViewModelFactory.
     */
    public DeeplinkViewModelFactory viewModelFactory = new DeeplinkViewModelFactory(this);

    /**
     * Filled once per instance from the application's component; getConfigHelper throws if it is
     * ever null.
     */
    public ConfigHelper configHelper = TucanoApplication.getAppComponent();

    public DeeplinkActivity() {
    }

    private final void observeDeeplink() {
        // viewModel comes from the base class. The observer is bound to this activity's lifecycle,
        // so LiveData delivers values only while the activity is at least started.
        LiveData deeplink = viewModel.deeplink;
        // Routes the launching intent once the view model has emitted.
        final class DeeplinkObserver extends Lambda implements Function1 {
            DeeplinkObserver() {
                super(1);
            }

            /**
             * The emitted value is ignored, so any emission (true, false or null) routes the
             * current intent. A null intent gives a null action and null data, which routeDeeplink
             * treats as having no link.
             */
            public final void handle(Boolean it) {
                Intent intent = DeeplinkActivity.this.getIntent();
                String action = intent != null ? intent.getAction() : null;
                intent = DeeplinkActivity.this.getIntent();
                Uri data = intent != null ? intent.getData() : null;
                DeeplinkActivity.this.routeDeeplink(action, data);
            }

            @Override
            public Object invoke(Object value) {
                this.handle((Boolean) value);
                return Unit.INSTANCE;
            }
        }
        Function1 observer = new DeeplinkObserver();
        deeplink.observe(this, value -> dispatchDeeplink(observer, value));
    }

    private static final void dispatchDeeplink(Function1 observer, Object value) {
        // Cannot trip here, because observer is always the instance built in observeDeeplink; the
        // value is forwarded unchanged.
        Intrinsics.checkNotNullParameter(observer, "$tmp0");
        observer.invoke(value);
    }

    @Override
    public void bindLayout() {
        // Inflates activity_deeplink and installs it as the content view; the check throws if no
        // binding comes back.
        ActivityDeeplinkBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_deeplink);
        Intrinsics.checkNotNullExpressionValue(binding, "setContentView(this, R.layout.activity_deeplink)");
        this.setBinding(binding);
    }

    @Override
    public Class<DeeplinkViewModel> getViewModelClass() {
        return DeeplinkViewModel.class;
    }

    // Only checks the binding; it is not kept.
    public final void setBinding(ActivityDeeplinkBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "<set-?>");
    }

    public final ConfigHelper getConfigHelper() {
        ConfigHelper configHelper = this.configHelper;
        if (configHelper != null) {
            return configHelper;
        }
        // Throws UninitializedPropertyAccessException, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("configHelper");
        return null;
    }

    @Override
    public DeeplinkViewModelFactory provideViewModelFactory() {
        return this.getViewModelFactory();
    }

    public final DeeplinkViewModelFactory getViewModelFactory() {
        DeeplinkViewModelFactory viewModelFactory = this.viewModelFactory;
        if (viewModelFactory != null) {
            return viewModelFactory;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        return null;
    }

    public final void routeDeeplink(String action, Uri data) {
        // The session state is read at routing time, not when the activity was created.
        boolean isLoggedIn = SessionManager.getInstance(this).isLoggedIn();
        // Example: an intent carrying a URI goes to DeeplinkHandler whatever the session state. A
        // launch with no data goes to login when logged out and to MainActivity when logged in.
        // action plays no part in the choice.
        if (data != null) {
            DeeplinkHandler.route(this, data, isLoggedIn, this.getConfigHelper());
        } else if (!isLoggedIn) {
            LoginActivity.startLogin(this, true, false);
        } else {
            MainActivity.startMainActivity(this);
        }

        // Runs on every branch, so this activity is closed after each routing.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered before init, so an emission caused by init already has a
        // listener.
        this.observeDeeplink();
        viewModel.init();
    }
}
