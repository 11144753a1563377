/*
 * Hosts the drawer and the section chosen in it, and routes the drawer's choices. Most sections
 * start their own activity, home swaps HomeFragment into the main content, and catch-up first
 * loads its catalog. handOn gives each fragment its view-model factory and configuration as the
 * fragment attaches, which includes fragments restored from saved state. A local receiver
 * registered in onCreate and removed in onDestroy relays section choices to the drawer. The
 * pending catch-up request is the only state kept across navigations.
 */
package tv.cybedex.tucano.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.disposables.Disposable;

import callback.NavigationCallback;

import ch.ConfirmLogoutViewModelFactory;

import deleteaccount.DeleteAccountViewModelFactory;

import params.EpgChannelsParams;

import com.calvaren.R;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.feature.catchup.CatchupHomeActivity;
import tv.cybedex.tucano.feature.deleteaccount.DeleteAccountDialogFragment;
import tv.cybedex.tucano.feature.home.HomeFragment;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.logout.ConfirmLogoutDialogFragment;
import tv.cybedex.tucano.feature.myaccount.myaccount.ErrorDialogFragment;
import tv.cybedex.tucano.feature.myprofiles.SelectProfileDialogFragment;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.navigation.NavigationFragment;
import tv.cybedex.tucano.feature.live.epgchannels.channel.EpgChannelsActivity;
import tv.cybedex.tucano.feature.live.livechannels.LiveChannelsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.VodActivity;

import repository.VodRepository;

import timber.log.Timber;

import util.ContextUtils;

import viewmodel.BaseViewModelActivity;

/**
 * The home of the app: a drawer (NavigationFragment) listing the sections, and the section chosen
 * in it. The extra EXTRA_SELECTED_VIEW names the section it opens on (home when none); in the
 * broadcast ACTION_SELECT_NAVIGATION_ITEM (a home row's "see more") it names the section that
 * MainActivity hands on to the drawer. It hands the drawer and the logout and account deletion dialogs the factories and
 * configuration they work with.
 */
public class MainActivity extends AppCompatActivity implements NavigationCallback, ErrorDialogFragment.ErrorPopupCallback {
    /**
     * Holds a NavigationEntry. An enum goes into an Intent as Serializable, which is why the
     * receiver reads it back with getSerializableExtra.
     */
    public static final String EXTRA_SELECTED_VIEW = "EXTRA_SELECTED_VIEW";

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * The catch-up catalog load still in flight. It is kept so that a new catch-up choice and
     * onDestroy can cancel it.
     */
    private Disposable catchupRequest;
    /**
     * A broadcast without the extra passes null on to the drawer.
     */
    private final BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NavigationFragment.ACTION_UPDATE_NAVIGATION_ITEM)
                    .putExtra(NavigationFragment.EXTRA_NAVIGATION_ITEM, intent.getSerializableExtra(EXTRA_SELECTED_VIEW)));
        }
    };

    public static void startMainActivity(Context context) {
        context.startActivity(intent(context));
    }

    public static void start(Context context) {
        startMainActivity(context);
    }

    /**
     * Opens on the section, with the arguments it is given.
     */
    public static void startMainActivityWithView(Context context, NavigationEntry section, Bundle args) {
        // putExtras runs after the section is set, so an args bundle that carries
        // EXTRA_SELECTED_VIEW replaces it.
        context.startActivity(intent(context).putExtra(EXTRA_SELECTED_VIEW, section).putExtras(args));
    }

    public static void startWithView(Context context, NavigationEntry section, Bundle args) {
        startMainActivityWithView(context, section, args);
    }

    /**
     * Starts home again as the only screen, for a user who has just logged in or out.
     */
    public static void restartMainActivity(Activity activity) {
        // The platform requires FLAG_ACTIVITY_NEW_TASK for FLAG_ACTIVITY_CLEAR_TASK to take
        // effect, which is why both flags are set.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    private static Intent intent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs NEW_TASK. An activity caller stays in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // An activity's base context can be set only here and only once, so wrapping has to happen
        // here rather than later.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which attaches the fragments of a saved state.
        getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> handOn(fragment));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(v -> openDrawer(GravityCompat.START));
        // Only on a fresh start. After recreation, the fragment manager restores the drawer
        // itself, and replacing it would throw away its restored state. commitNow makes the drawer
        // exist before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigation_container, new NavigationFragment())
                    .commitNow();
        }
        // The action is matched as this exact string, so senders must use the same one.
        LocalBroadcastManager.getInstance(this).registerReceiver(selectionReceiver, new IntentFilter("ACTION_SELECT_NAVIGATION_ITEM"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectionReceiver);
        // Stops a catalog load that is still running, so its callback does not launch catch-up
        // from a destroyed activity.
        if (catchupRequest != null) catchupRequest.dispose();
        super.onDestroy();
    }

    /**
     * A new factory is built on every attach, so a fragment recreated after rotation gets a fresh
     * one. Fragments of any other type are left untouched.
     */
    private void handOn(Fragment fragment) {
        if (fragment instanceof NavigationFragment) {
            ((NavigationFragment) fragment).viewModelFactory = new BaseViewModelActivity(getApplication());
            ((NavigationFragment) fragment).configHelper = TucanoApplication.getAppComponent();
        } else if (fragment instanceof ConfirmLogoutDialogFragment) {
            ((ConfirmLogoutDialogFragment) fragment).viewModelFactory = new ConfirmLogoutViewModelFactory(getApplication());
            ((ConfirmLogoutDialogFragment) fragment).configHelper = TucanoApplication.getAppComponent();
        } else if (fragment instanceof DeleteAccountDialogFragment) {
            ((DeleteAccountDialogFragment) fragment).viewModelFactory = new DeleteAccountViewModelFactory(getApplication());
            ((DeleteAccountDialogFragment) fragment).configHelper = TucanoApplication.getAppComponent();
        }
    }

    /**
     * Logging in opens the login screen, the profiles their choice, home its own content
     * (HomeFragment), VOD, live and the guide their screens, catch-up the home of the menu's
     * catch-up catalog.
     */
    @Override
    public void onNavigate(NavigationEntry section) {
        drawerLayout.closeDrawers();
        switch (section) {
            case LOG_IN:
                // The config or its features may be null. In either case, login opens with
                // discover mode false.
                Config config = TucanoApplication.getAppComponent().getConfig();
                LoginActivity.startLogin(this, true,
                        config != null && config.getFeatures() != null && config.getFeatures().isDiscoverMode());
                break;
            case VOD:
                startActivity(new Intent(this, VodActivity.class));
                break;
            case CATCHUP:
                // Cancels an earlier load that has not finished, so it cannot also open catch-up
                // after this one.
                if (catchupRequest != null) catchupRequest.dispose();
                catchupRequest = VodRepository.getInstance(this).getCatchupCatalog()
                        .subscribe(catalog -> CatchupHomeActivity.launch(this, catalog), Timber::w);
                break;
            case LIVE:
                startActivity(new Intent(this, LiveChannelsActivity.class));
                break;
            case EPG:
                EpgChannelsActivity.start(this, new EpgChannelsParams(-1));
                break;
            case MY_PROFILES:
                // The arguments it was opened with (after the first login, to come back home).
                SelectProfileDialogFragment profiles = new SelectProfileDialogFragment();
                profiles.setArguments(getIntent().getExtras());
                profiles.show(getSupportFragmentManager(), SelectProfileDialogFragment.class.getName());
                break;
            case HOME:
                toolbar.setTitle(section.getTitleRes());
                // Skips the replace when home already shows, so choosing home again keeps the
                // current fragment and its state. The title is set either way.
                if (!(getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment)) {
                    // commit runs later, so a second HOME choice that arrives before it runs still
                    // sees the old fragment and adds another replace.
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new HomeFragment()).commit();
                }
                break;
            // These entries only close the drawer, which happened above the switch.
            case NONE:
            case LOG_OUT:
            default:
                break;
        }
    }

    @Override
    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(gravity);
    }

    @Override
    public void onShowPopupError(String headline, String desc) {
        // DialogFragment.show does not check the tag, so each call shows a new dialog even if one
        // with the same tag is open.
        ErrorDialogFragment.companion.newInstance(headline, desc).show(getSupportFragmentManager(), ErrorDialogFragment.class.getName());
    }
}
