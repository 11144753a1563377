/*
 * Shows the details of a video-on-demand item as a swipeable set of pages, driven by a view model
 * that supplies the pages, the selected page, the title, the favorite flag and whether the menu is
 * enabled. onCreate sets up the toolbar and pager, starts observing the view model, loads
 * profiles, then passes the ContentRequest extra and any intent data URI to the view model. The
 * observers push values into the pager and toolbar, and they rebuild the options menu, which reads
 * the same values back to choose the favorite item and decide on a cast button. Cast session
 * events are listened to only while the screen is in the foreground, and cast state changes are
 * passed on to CastStateHandler. A local broadcast closes the screen when a navigation item is
 * selected elsewhere, and the resumed and currentPage fields decide when the visible page fragment
 * is refreshed.
 */
package tv.cybedex.tucano.feature.vod.voddetails;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.calvaren.R;

import base.BaseActivity;

import databinding.VodDetailsBinding;

import config.ConfigHelper;
import helper.ToolbarHelper;

import java.util.List;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import page.VodPageFragment;

import pager.VodPagerAdapter;

import ki.ContentRequest;

import tv.cybedex.tucano.TucanoApplication;

import util.CastAvailability;
import sd.ViewUtils;

import viewmodel.BaseViewModel;
import viewmodel.NoSubscriptionViewModel;
import viewmodel.VodDetailsViewModel;
import viewmodel.VodDetailsViewModelFactory;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.cast.ChromeCastState;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.ConfigVodPlayer;
import tv.cybedex.tucano.feature.chromecast.CastController;
import tv.cybedex.tucano.feature.chromecast.CastDialogFragment;
import tv.cybedex.tucano.feature.chromecast.CastStateHandler;
import tv.cybedex.tucano.feature.chromecast.CastStateListener;
import tv.cybedex.tucano.feature.chromecast.ChromecastHelper;
import tv.cybedex.tucano.feature.login.LoginActivity;

import listener.AssetItemListener;

public final class VodDetailsActivity extends BaseActivity<VodDetailsViewModel, VodDetailsViewModelFactory>
    implements CastController, CastStateListener, AssetItemListener {

    /**
     * Returned by getViewModelFactory to provideViewModelFactory; if it is null, that getter
     * throws instead of returning null.
     */
    @Inject
    public VodDetailsViewModelFactory viewModelFactory = new VodDetailsViewModelFactory(this);

    /**
     * Read through getConfigHelper by onCreateOptionsMenu to decide whether the cast button is
     * shown.
     */
    @Inject
    public ConfigHelper configHelper = TucanoApplication.getAppComponent();

    private VodDetailsBinding binding;

    private VodPagerAdapter pagerAdapter;

    /**
     * Created in onCreate and given the main view model's profile source, so both work from the
     * same profiles.
     */
    private NoSubscriptionViewModel profilesViewModel;

    /**
     * Index of the last selected pager page, used with getRegisteredFragment to find the fragment
     * to refresh.
     */
    private int currentPage;
    /**
     * False until the first onResumeFragments and reset on each page swipe. Example: open the
     * screen (no refresh, becomes true), go to another screen and come back (refresh). Swipe to
     * page 2, go away and come back (no refresh, becomes true again).
     */
    private boolean resumed;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the screen closes while it exists
     * whenever that local broadcast is sent.
     */
    private final BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the constant avoids an exception when the intent or its action is
            // null.
            if ("ACTION_SELECT_NAVIGATION_ITEM"
                    .equals(intent != null ? intent.getAction() : null)) {
                finish();
            }
        }
    };

    /**
     * Tells this screen of the Cast session's changes, from onResume to onPause.
     */
    private final SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession castSession) {
            ChromecastHelper.onSessionStarting(VodDetailsActivity.this, castSession);
        }

        // Both a fresh session start and a resumed session go through the same connect call.
        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            ChromecastHelper.connect(VodDetailsActivity.this, castSession);
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int errorCode) {
            ChromecastHelper.disconnect(VodDetailsActivity.this);
        }

        // Ending and resuming are ignored; disconnect happens only once the session has ended or
        // failed to start.
        @Override
        public void onSessionEnding(CastSession castSession) {
        }

        @Override
        public void onSessionEnded(CastSession castSession, int errorCode) {
            ChromecastHelper.disconnect(VodDetailsActivity.this);
        }

        @Override
        public void onSessionResuming(CastSession castSession, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            ChromecastHelper.connect(VodDetailsActivity.this, castSession);
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int errorCode) {
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int reason) {
        }
    };

    @Override
    public void setProgressVisible(boolean isVisible) {
        // binding is assigned in bindLayout, so this must not run before it.
        ViewUtils.setVisible(binding.progressView, isVisible);
    }

    @Override
    public void onUserStatusChanged(boolean isUserAuthorized) {
        // A login change refreshes the visible page only once fragments have resumed at least
        // once; before that, nothing is refreshed here.
        if (resumed) {
            Logger.DEFAULT.log("updateUserStatus %s", pagerAdapter.getRegisteredFragment(currentPage));
            // getRegisteredFragment can return null when the page fragment has not been created,
            // hence the check below.
            VodPageFragment page = (VodPageFragment) pagerAdapter.getRegisteredFragment(currentPage);
            if (page != null) {
                page.refresh();
            }
        }

        super.onUserStatusChanged(isUserAuthorized);
    }

    private void releaseResources() {
    }

    /**
     * Extrae los parámetros recibidos en los datos del Intent.
     */
    private void handleIntentData() {
        Uri data = getIntent().getData();
        // Without a data URI nothing is loaded here; the ContentRequest extra is handled
        // separately in onCreate.
        if (data != null) {
            viewModel.loadFromUri(data);
        }
    }

    private void observeViewModel() {

        final VodDetailsViewModel viewModel = this.viewModel;

        // The raw List cast hands the observed pages to the adapter without checking the element
        // type.
        viewModel.getPages().observe(this, pages ->
                pagerAdapter.setPages((List) pages));

        // Passing false skips the scroll animation. When the index differs from the current one,
        // onPageSelected fires and reports it back through selectPage.
        viewModel.getSelectedPage().observe(this, selectedPage ->
                binding.viewPager.setCurrentItem(selectedPage, false));

        viewModel.getTitle().observe(this, title ->
                ToolbarHelper.setTitle(this, getSupportActionBar(), title));

        // invalidateOptionsMenu makes onCreateOptionsMenu run again, and it reads the latest
        // favorite and menu-enabled values.
        viewModel.getFavorite().observe(this, isFavorite ->
                invalidateOptionsMenu());

        viewModel.getMenuEnabled().observe(this, isMenuEnabled ->
                invalidateOptionsMenu());
    }

    private void updateNavigationIcon(boolean allowBack) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(allowBack);
            actionBar.setHomeButtonEnabled(allowBack);
        }

        // Loaded with no theme. setAutoMirrored makes the arrow flip in right-to-left layouts.
        Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_back_white, null);
        if (upArrow != null) {
            upArrow.setAutoMirrored(true);
        }

        binding.toolbar.setNavigationIcon(upArrow);
    }

    private void setupViewPager() {
        // Adapter that returns a fragment for each page.
        pagerAdapter = new VodPagerAdapter(getSupportFragmentManager(), 1);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clearing resumed means that coming back to the screen after a swipe does not
                // refresh the newly selected page.
                VodDetailsActivity.this.resumed = false;
                currentPage = position;
                viewModel.selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        // The title starts empty and is filled in later by the view model's title observer.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        updateNavigationIcon(true);
    }

    @Override
    public Class<VodDetailsViewModel> getViewModelClass() {
        return VodDetailsViewModel.class;
    }

    @Override
    public void showCastDialog() {
        DialogFragment dialog = CastDialogFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        dialog.show(transaction, "dialog");
    }

    public final ConfigHelper getConfigHelper() {
        ConfigHelper helper = configHelper;
        if (helper != null) return helper;
        // Throws UninitializedPropertyAccessException naming the field, so callers never receive
        // null.
        Intrinsics.throwUninitializedPropertyAccessException("configHelper");
        return null;
    }

    @Override
    public VodDetailsViewModelFactory provideViewModelFactory() {
        return getViewModelFactory();
    }

    public final VodDetailsViewModelFactory getViewModelFactory() {
        VodDetailsViewModelFactory vodDetailsViewModelFactory = viewModelFactory;
        if (vodDetailsViewModelFactory != null) return vodDetailsViewModelFactory;
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK for request code 1, other receivers are told through a local broadcast with
        // that action; any other request code does nothing here.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_FETCH_CONTINUE_WATCHING"));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view model is used right after this, so it has to exist once super.onCreate returns.
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(this).registerReceiver(navigationReceiver, new IntentFilter(
                "ACTION_SELECT_NAVIGATION_ITEM"));

        profilesViewModel = new ViewModelProvider(this).get(NoSubscriptionViewModel.class);
        profilesViewModel.setProfileSource(viewModel.getProfileSource());
        setupToolbar();

        // This is null when the intent carries no such extra; Launcher always stores it under
        // PARAMS_KEY.
        final ContentRequest queryParams = getIntent().getParcelableExtra(PARAMS_KEY);

        // Must come before observeViewModel, because the observers use pagerAdapter and
        // binding.viewPager.
        setupViewPager();

        binding.setViewModel(viewModel);
        observeViewModel();

        profilesViewModel.loadProfiles();

        // If both are present, the query params are set first and the intent's data URI is loaded
        // after.
        if (queryParams != null) {
            viewModel.setQueryParams(queryParams);
        }

        handleIntentData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is cleared first so each rebuild shows only the items for the current state.
        menu.clear();

        // A null value means it is not loaded yet and counts as false, leaving the menu empty.
        if (Boolean.TRUE.equals(viewModel.getMenuEnabled().getValue())) {

            boolean isFavorite = Boolean.TRUE.equals(viewModel.getFavorite().getValue());

            MenuInflater menuInflater = getMenuInflater();

            // Example: if favorite is true, the remove-favorite menu is inflated; if it is false
            // or null, the add-favorite menu is.
            menuInflater.inflate(isFavorite ? R.menu.menu_remove_favorite : R.menu.menu_add_favorite, menu);

            Config config = getConfigHelper().getConfig();
            ConfigVodPlayer vodPlayer = config != null ? config.getVodPlayer() : null;
            // The cast button needs both the config flag and cast being available on the device; a
            // null config or VOD player setting hides it.
            boolean showChromeCast = vodPlayer != null && vodPlayer.getShowGoogleCast();

            if (showChromeCast && CastAvailability.get(this).isAvailable()) {
                // Binds the cast button to the chromecast_menu_item entry, which has to be in the
                // menu inflated above.
                CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.chromecast_menu_item);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(navigationReceiver);

        // On tablets the status bar is set to dark_background, replacing the black_60 that
        // bindLayout set.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.dark_background));
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            // This is the up arrow enabled by updateNavigationIcon.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_add_favorite:
            case R.id.menu_remove_favorite:
                // Logged-out users are sent to login instead of having the favorite changed.
                if (!viewModel.isUserLoggedIn()) {
                    LoginActivity.startLogin(this, true, false);
                } else {
                    viewModel.toggleFavorite();
                }
                break;
        }

        // super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    protected void onPause() {
        // The listener is removed before super.onPause and added after super.onResume, so session
        // events arrive only while the screen is in the foreground.
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
    }

    @Override
    protected void onResumeFragments() {
        if (resumed) {
            Logger.DEFAULT.log("onResumeFragments %s", pagerAdapter.getRegisteredFragment(currentPage));

            VodPageFragment page = (VodPageFragment) pagerAdapter.getRegisteredFragment(currentPage);
            if (page != null) {
                page.refresh();
            }
        }

        // resumed is set after the check, so the first pass skips the refresh and later passes
        // refresh the current page.
        resumed = true;

        super.onResumeFragments();
    }

    @Override
    protected void onStop() {
        releaseResources();
        super.onStop();
    }

    @Override
    public void bindLayout() {
        // Every other use of binding depends on this assignment.
        binding = (VodDetailsBinding) DataBindingUtil.setContentView(this, R.layout.activity_vod_details);

        // Phones return here and keep the layout's own status bar color and background.
        if (!getResources().getBoolean(R.bool.is_tablet)) return;
        setStatusBarColor(ContextCompat.getColor(this, R.color.black_60));

        binding.getRoot().setBackground(ContextCompat.getDrawable(this, R.drawable.toolbar_color_vod));

    }

    @Override
    public void onCastStateChanged(ChromeCastState state, CastSession castSession) {
        // A null state is ignored, and any state without a case below does nothing.
        if (state == null) {
            return;
        }
        switch (state) {
            case DISCONNECTED:
                CastStateHandler.onDisconnected(this);
                break;
            case CONNECTED:
                CastStateHandler.onConnected(this, castSession);
                break;
            case LOADING:
                CastStateHandler.onLoading(this, castSession);
                break;
            case MEDIA_STARTING:
                CastStateHandler.onMediaStarting(this, castSession);
                break;
            case MEDIA_IN_PROGRESS:
                CastStateHandler.onMediaInProgress(this, castSession);
                break;
        }
    }

    @Override
    public void onAssetSelected(AssetItem assetItem) {

    }

    /**
     * Only usable through LAUNCHER, since the constructor is private. launch stores the request
     * under PARAMS_KEY, which onCreate reads back.
     */
    public static final class Launcher {

        public final void launch(final Context context,
                                 final ContentRequest params) {
            final Intent intent = new Intent(context, VodDetailsActivity.class)
                    .putExtra(PARAMS_KEY, params);

            context.startActivity(intent);
        }


        private Launcher() {
        }

    }

    /**
     * These static accessors give outside code access to private state; the setters change which
     * page refreshes and whether it refreshes.
     */
    public static final VodDetailsBinding getBinding(VodDetailsActivity activity) {
        return activity.binding;
    }

    public static final String getParamsKey() {
        return VodDetailsActivity.PARAMS_KEY;
    }

    public static final VodPagerAdapter getPagerAdapter(VodDetailsActivity activity) {
        return activity.pagerAdapter;
    }

    public static final BaseViewModel getBaseViewModel(VodDetailsActivity activity) {
        return activity.viewModel;
    }

    public static final void setCurrentPage(VodDetailsActivity activity, int page) {
        activity.currentPage = page;
    }

    public static final void setResumed(VodDetailsActivity activity, boolean value) {
        activity.resumed = value;
    }

    public static final Launcher LAUNCHER = new Launcher();

    /**
     * The one key shared by Launcher and onCreate for the ContentRequest extra.
     */
    private static final String PARAMS_KEY = "paramsKey";
}
