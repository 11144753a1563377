/*
 * Shows the thank-you screen that ends sign-up and finishes login from it. When the view is
 * created, config decides whether the subscription lines show, the view model observers are
 * registered, and continue clicks go to viewModel.onContinue. When loginSucceeded turns true, the
 * fragment either fetches profiles, if the profiles module is on, or refreshes the user and
 * completes login. When the view model emits a profile, navigateAfterLogin opens MainActivity, on
 * the profile screen in one case, and finishes the host activity. The SignUpHost found in onAttach
 * supplies the subscribed flag that picks the second line text.
 */
package tv.cybedex.tucano.feature.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.calvaren.R;

import config.ConfigHelper;

import databinding.FragmentThanksBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import base.BaseFragment;

import sd.ViewUtils;

import signup.SignUpHost;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.ConfigFeatures;
import tv.cybedex.tucano.common.model.config.ConfigModules;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.main.MainActivity;

import viewmodel.BaseViewModel;
import viewmodel.ThanksViewModel;
import viewmodel.ThanksViewModelFactory;

public final class ThanksFragment extends BaseFragment<ThanksViewModel,ThanksViewModelFactory> {
    /**
     * Set by inflateView; getBinding throws UninitializedPropertyAccessException until then.
     */
    public FragmentThanksBinding binding;
    public ThanksViewModelFactory viewModelFactory = new ThanksViewModelFactory(this);
    /**
     * The config is fetched again at each use (visibility, login observer, navigation) rather than
     * held, so each decision reads the current config.
     */
    public ConfigHelper configHelper = TucanoApplication.getAppComponent();
    /**
     * Null unless the attaching context implements SignUpHost, and cleared again in onDetach;
     * onResume skips the text update while it is null.
     */
    private SignUpHost listener;

    static {
        new Companion(null);
    }

    /**
     * Static accessors that the local observer classes in observeViewModel use to reach the view
     * model and the private navigation method.
     */
    public static final BaseViewModel viewModelOf(ThanksFragment fragment) {
        return fragment.viewModel;
    }

    public static final void navigateAfterLoginOf(ThanksFragment fragment, Profile profile) {
        fragment.navigateAfterLogin(profile);
    }

    /**
     * Throws instead of returning null when called before inflateView has stored the binding.
     */
    public final FragmentThanksBinding getBinding() {
        FragmentThanksBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        return binding;
    }

    public final void setBinding(FragmentThanksBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "<set-?>");
        this.binding = binding;
    }

    public final ConfigHelper getConfigHelper() {
        ConfigHelper configHelper = this.configHelper;
        if (configHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("configHelper");
        }

        return configHelper;
    }

    public final ThanksViewModelFactory getViewModelFactory() {
        ThanksViewModelFactory viewModelFactory = this.viewModelFactory;
        if (viewModelFactory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }

        return viewModelFactory;
    }

    @Override
    public ThanksViewModelFactory provideViewModelFactory() {
        return this.getViewModelFactory();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with attachToRoot false, because the fragment manager adds the returned root to
        // the container itself.
        ViewDataBinding view = DataBindingUtil.inflate(inflater, R.layout.fragment_thanks, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(inflater, R.layo…thanks, container, false)");
        // The binding must be stored before getBinding is used on the next line.
        this.setBinding((FragmentThanksBinding) view);
        return this.getBinding().getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The continue button only calls onContinue; what the screen does next comes through the
        // loginSucceeded and profile observers registered just before it.
        this.updateSubscriptionViews();
        this.observeViewModel();
        this.getBinding().continueButton.setOnClickListener((view1) ->{
            onContinueClicked(ThanksFragment.this, view1);
        });
    }

    @Override
    public Class<ThanksViewModel> getViewModelClass() {
        return ThanksViewModel.class;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Any other context leaves listener null instead of throwing.
        if (context instanceof SignUpHost) {
            this.listener = (SignUpHost)context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text is chosen on every resume, so a subscribed flag changed while this screen was
        // paused is picked up on return; with no host, the inflated text stays.
        SignUpHost listener = this.listener;
        if (listener != null) {
            boolean subscribed = listener.isSubscribed();
            this.getBinding().secondLine.setText(this.getString(subscribed ? R.string.thanks_page_second_line_subscribed : R.string.thanks_page_second_line));
        }
    }

    /**
     * Subscription counts as allowed only when the config, its features and isSubscriptionAllowed
     * are all present and true; any null along the way hides both the second line and the
     * subscription view.
     */
    private void updateSubscriptionViews() {
        boolean isSubscriptionAllowed = false;
        Config config = this.getConfigHelper().getConfig();
        if (config != null) {
            ConfigFeatures features = config.getFeatures();
            if (features != null) {
                if (features.isSubscriptionAllowed()) {
                    isSubscriptionAllowed = true;
                }
            }
        }

        ViewUtils.setVisible(this.getBinding().secondLine, isSubscriptionAllowed);
        ViewUtils.setVisible(this.getBinding().subscriptionView, isSubscriptionAllowed);
    }

    private void observeViewModel() {
        // Both observers use the view lifecycle owner, so they stop with the view and are
        // registered again when a new view is created.
        LiveData loginSucceeded = viewModel.getLoginSucceeded();
        LifecycleOwner owner = getViewLifecycleOwner();
        final class LoginObserver extends Lambda implements Function1 {
            LoginObserver() {
                super(1);
            }

            void handleValue(Boolean succeeded) {
                // Null and false are ignored; only true moves login forward.
                if (succeeded != null && succeeded.booleanValue()) {
                    Config config = getConfigHelper().getConfig();
                    boolean needProfiles = false;
                    if (config != null) {
                        ConfigModules modules = config.getModules();
                        if (modules != null && modules.isProfiles()) {
                            needProfiles = true;
                        }
                    }
                    ThanksViewModel thanksViewModel = (ThanksViewModel) viewModelOf(ThanksFragment.this);
                    // With the profiles module on, only fetchProfiles runs; otherwise refreshUser
                    // and then completeLogin run in that order.
                    if (needProfiles) {
                        thanksViewModel.fetchProfiles();
                    } else {
                        thanksViewModel.refreshUser();
                        ((ThanksViewModel) viewModelOf(ThanksFragment.this)).completeLogin();
                    }
                }
            }

            @Override
            public Object invoke(Object p1) {
                handleValue((Boolean) p1);
                return Unit.INSTANCE;
            }
        }
        Function1 loginObserver = new LoginObserver();
        // LiveData passes each new value to the lambda, which forwards it to the observer object
        // through the static helper.
        loginSucceeded.observe(owner, value -> invokeLoginObserver(loginObserver, value));
        LiveData profile = viewModel.getProfile();
        LifecycleOwner profileOwner = getViewLifecycleOwner();
        final class ProfileObserver extends Lambda implements Function1 {
            ProfileObserver() {
                super(1);
            }

            void handleValue(Profile profile) {
                ThanksFragment.navigateAfterLoginOf(ThanksFragment.this, profile);
            }

            @Override
            public Object invoke(Object p1) {
                handleValue((Profile) p1);
                return Unit.INSTANCE;
            }
        }
        Function1 profileObserver = new ProfileObserver();
        // Each profile the view model emits goes straight to navigateAfterLogin, null included.
        profile.observe(profileOwner, value -> invokeProfileObserver(profileObserver, value));
    }

    /**
     * Static bridges between the LiveData lambdas and the observer objects; a null function throws
     * NullPointerException.
     */
    private static void invokeLoginObserver(Function1 function, Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    private static void invokeProfileObserver(Function1 function, Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    private void navigateAfterLogin(Profile profile) {
        boolean needProfiles = false;
        Config config = this.getConfigHelper().getConfig();
        if (config != null) {
            ConfigModules modules = config.getModules();
            if (modules != null) {
                if (modules.isProfiles()) {
                    needProfiles = true;
                }
            }
        }

        // The profiles screen opens only when the profiles module is on and the profile id is -1.
        // Profiles on with id 5, profiles off with id -1, or a null profile all take
        // MainActivity.start.
        if (needProfiles && profile != null && profile.getId() == -1L) {
            Bundle bundle = new Bundle();
            // BUNDLE_COME_BACK_TO_HOME_AFTER_LOGIN_SELECTION is passed as true to the MY_PROFILES
            // view.
            bundle.putBoolean("BUNDLE_COME_BACK_TO_HOME_AFTER_LOGIN_SELECTION", true);
            MainActivity.startWithView(this.getActivity(), NavigationEntry.MY_PROFILES, bundle);
        } else {
            MainActivity.start(this.getActivity());
        }

        // The host activity is finished after either start call so back does not return to
        // sign-up; with no activity attached, the finish is skipped.
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * Only forwards the click to viewModel.onContinue; the clicked view is not used.
     */
    private static void onContinueClicked(ThanksFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.viewModel.onContinue();
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
