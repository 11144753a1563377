/*
 * Hosts the catch-up home screen. On first creation it puts a catch-up fragment for the intent's
 * catalog id into the container; on recreation it keeps the restored fragments instead. Back, the
 * toolbar home button and the close item all go through finishWithResult, which returns RESULT_OK
 * along with the single-channel flag the caller passed in. A local broadcast of the
 * navigation-selection action closes the screen from elsewhere in the app. Cast sessions are
 * tracked between onResume and onPause and forwarded to ChromecastHelper, and the toolbar is set
 * up in onPostCreate.
 */
package tv.cybedex.tucano.feature.catchup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import config.ConfigHelper;
import helpers.ToolbarHelper;

import base.BaseActivity;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import com.calvaren.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import layoutbinding.CatchupHomeActivityBinding;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

import viewmodel.CatchupViewModel;
import viewmodel.CatchupViewModelFactory;

import com.google.android.gms.cast.framework.SessionManagerListener;

import util.CastAvailability;

import tv.cybedex.tucano.feature.chromecast.ChromecastHelper;

public class CatchupHomeActivity extends BaseActivity<CatchupViewModel, CatchupViewModelFactory> {

    CatchupViewModelFactory viewModelFactory = new CatchupViewModelFactory(this);
    ConfigHelper appConfig = TucanoApplication.getAppComponent();
    private CatchupHomeActivityBinding binding;
    private CastSession castSession;

    /**
     * Registered in onCreate and removed in onDestroy, so it can close the activity even while it
     * is paused or stopped; the action check ignores any other action delivered to it.
     */
    private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (!"ACTION_SELECT_NAVIGATION_ITEM".equals(intent.getAction()))
                return;
            finish();
        }
    };

    /**
     * Listens only between onResume and onPause. Resumed and resuming sessions become current and
     * are connected, an ended session or a failed resume clears the session and disconnects, and
     * start and suspend events do nothing.
     */
    private SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionEnded(CastSession session, int error) {
            if (session == castSession)
                clearCastSession();
            disconnectCast();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            connectCast();
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            disconnectCast();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
            // An ending session is handed to ChromecastHelper only when it is non-null.
            if (session != null)
                ChromecastHelper.attachCastSession(CatchupHomeActivity.this, session);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            castSession = session;
            connectCast();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    private void clearCastSession() {
        castSession = null;
    }

    /**
     * Uses the category's getId as the catalog id, which onCreate reads back with -1 as the
     * default.
     */
    public static void launch(Activity activity, BasicCategory catalogItem) {
        Intent intent = new Intent(activity, CatchupHomeActivity.class);
        intent.putExtra("KEY_CATALOG_ID", catalogItem.getId());
        intent.putExtra("KEY_TITLE", catalogItem.getTitle());
        activity.startActivity(intent);
    }

    /**
     * Starts with request code 1 and stores hasOneCheckedItem, so finishWithResult can hand the
     * same value back to the caller's onActivityResult.
     */
    public static void launchForResult(Activity activity, BasicCategory catalogItem, boolean hasOneCheckedItem) {
        Intent intent = new Intent(activity, CatchupHomeActivity.class);
        intent.putExtra("KEY_CATALOG_ID", catalogItem.getId());
        intent.putExtra("KEY_TITLE", catalogItem.getTitle());
        intent.putExtra("com.calvaren.EXTRA_CATCHUP_HAS_ONE_CHANNEL", hasOneCheckedItem);
        activity.startActivityForResult(intent, 1);
    }

    @Override public void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_catchup_home);
    }

    @Override public Class<CatchupViewModel> getViewModelClass() {
        return CatchupViewModel.class;
    }

    @Override public CatchupViewModelFactory getViewModel() {
        return viewModelFactory;
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so Back always goes through finishWithResult, which sets the result
        // and finishes.
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the saved-state check, so the receiver is active after recreation too.
        LocalBroadcastManager.getInstance(this).registerReceiver(navigationReceiver, new IntentFilter("ACTION_SELECT_NAVIGATION_ITEM"));

        // After recreation the fragment manager restores the fragment and its back stack, so
        // adding the fragment again would stack a duplicate.
        if (savedInstanceState != null)
            return;

        // The fragment is added to the back stack under its class name, and showFragment uses that
        // same name to find it again.
        showFragment(CatchupFragmentFactory.newCatchupFragment(getIntent().getLongExtra("KEY_CATALOG_ID", -1L)), true, false);
    }

    @Override protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(navigationReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            // The home button and the close item both end through finishWithResult; every item
            // returns true, handled or not.
            case R.id.loginCloseIcon:
                finishWithResult();
                break;
        }
        return true;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chromecast, menu);
        if (appConfig.getConfig().getVodPlayer().getShowGoogleCast() && CastAvailability.getInstance(this).isAvailable()) {
            CastButtonFactory.setUpMediaRouteButton(this, menu,
                    R.id.chromecast_menu_item);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onPause() {
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        super.onPause();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // When the bound layout has no toolbar, no navigation icon, action bar or title is set up.
        if (binding.toolbar == null)
            return;

        // Shows a back arrow as the toolbar's navigation icon; once the toolbar becomes the action
        // bar, a tap on it arrives as android.R.id.home.
        binding.toolbar.setNavigationIcon(R.drawable.ic_action_back_white);

        setupToolbar();
    }

    @Override protected void onResume() {
        super.onResume();
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
        // The listener only hears later changes, so the session already active on return is read
        // directly, and the helper is connected or disconnected to match it.
        castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (castSession != null)
            connectCast();
        else
            disconnectCast();
    }

    // Passes the single-channel flag back to the caller before closing.
    private void finishWithResult() {
        // With no intent or no extra, the flag defaults to false; every exit through here reports
        // RESULT_OK.
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.calvaren.EXTRA_CATCHUP_HAS_ONE_CHANNEL", getIntent() != null && getIntent().getBooleanExtra("com.calvaren.EXTRA_CATCHUP_HAS_ONE_CHANNEL", false)));
        finish();
    }

    private void connectCast() {
        if (castSession != null)
            ChromecastHelper.connect(this, castSession);
    }

    private void disconnectCast() {
        // Clears the session reference first, so connectCast finds nothing stale to reconnect.
        castSession = null;
        ChromecastHelper.disconnect(this);
    }

    // Returns to the fragment if it is already on the back stack, otherwise shows it in the container.
    private void showFragment(Fragment fragment, boolean addToBackStack, boolean reloadFragment) {
        // popBackStackImmediate with the class name and flags 0 pops the entries above the
        // matching one and returns true when it finds one, leaving that fragment on top; only when
        // no entry exists is the new fragment put into the container.
        if (!getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The first animation plays on the entering fragment and the second on the one it
            // replaces.
            transaction.setCustomAnimations(R.anim.fade_in_long,
                    R.anim.slide_left);
            transaction.replace(R.id.container, fragment);
            if (addToBackStack)
                transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Without an action bar there is nothing to title, so the rest is skipped.
        if (actionBar == null)
            return;
        String title = getIntent().getStringExtra("KEY_TITLE");
        ToolbarHelper.setupActionBar(this, actionBar, title);
        actionBar.setDisplayShowHomeEnabled(true);
    }
}
