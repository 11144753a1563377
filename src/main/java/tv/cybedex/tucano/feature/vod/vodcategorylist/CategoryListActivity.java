/*
 * Shows a video-on-demand catalog as category tabs over a pager, with a secondary asset list, and
 * routes the user's choices to other screens. onCreate sets up the toolbar and pager, subscribes
 * to the view model's live data, puts shared view models in the store, then asks the view model to
 * load the catalog whose id came in the launch intent. From then on each observed value either
 * changes the layout or starts another screen, and choosing a subcategory starts another instance
 * of this same activity through startWithCatalog. The Cast session is tracked only between
 * onResume and onPause, while the session listener is registered, and connecting and disconnecting
 * are handed to ChromecastHelper.
 */
package tv.cybedex.tucano.feature.vod.vodcategorylist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import config.AssetItemListener;
import config.ConfigHelper;
import helper.ToolbarHelper;

import base.BaseActivity;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.material.tabs.TabLayout;
import com.calvaren.R;

import databinding.CategoryListActivityBinding;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.cast.framework.SessionManagerListener;

import presenters.CategoryListPresenter;

import viewmodel.NoSubscriptionViewModel;
import nosubscription.NoSubscriptionViewModelFactory;

import viewmodels.CategoryListViewModel;

import util.CastAvailability;
import utils.ListUtils;
import ui.ProgressDialogHelper;
import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.chromecast.ChromecastHelper;
import tv.cybedex.tucano.feature.subscription.OffersActivity;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.SecondaryHomeHelper;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodmovielist.SimpleMovieListActivity;

import ui.CategoryPagerAdapter;

import offers.OffersData;

import ki.ContentRequest;
import ki.RentalMessage;

import primary.PrimaryViewModel;
import primary.PrimaryViewModelFactory;

public class CategoryListActivity extends BaseActivity<CategoryListViewModel, CategoryListPresenter> {
    /**
     * Created along with the activity instance; getPresenter returns this same object on every
     * call.
     */
    CategoryListPresenter presenter = new CategoryListPresenter(this);
    PrimaryViewModelFactory primaryViewModelFactory = new PrimaryViewModelFactory(this);
    NoSubscriptionViewModelFactory secondaryViewModelFactory = new NoSubscriptionViewModelFactory(this);
    private CategoryListActivityBinding binding;
    private CastSession castSession;
    private CategoryPagerAdapter pagerAdapter = null;
    private Dialog progressDialog;
    /**
     * Keeps castSession in step with Cast framework events, and empty callbacks leave it
     * unchanged. It is registered only while the activity is resumed, so onResume reads the
     * current session itself to cover events missed while paused.
     */
    private final SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession castSession) {
            ChromecastHelper.onSessionStarting(CategoryListActivity.this, castSession);
        }

        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            CategoryListActivity.this.castSession = castSession;
            connectCast();
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int errorCode) {
            disconnectCast();
        }

        @Override
        public void onSessionEnding(CastSession castSession) {

        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int errorCode) {

        }

        @Override
        public void onSessionEnded(CastSession castSession, int errorCode) {
            // Compared by identity, so only the session this activity holds is cleared here.
            if (castSession == CategoryListActivity.this.castSession) {
                clearCastSession();
            }
            disconnectCast();
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            CategoryListActivity.this.castSession = castSession;
            connectCast();
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {

        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {

        }
    };
    private SecondaryHomeHelper secondaryHomeHelper;
    /**
     * Config source read for the card display mode in showCategories and for the Cast switch in
     * onCreateOptionsMenu.
     */
    ConfigHelper vodPlayerHolder = TucanoApplication.getAppComponent();

    /**
     * Used when the catalog has no categories. It shrinks the app bar to the theme's action bar
     * height, or to the collapse_bar_collapse dimension when the theme does not resolve
     * actionBarSize, and hides the tabs and pager so only the toolbar remains.
     */
    private void adjustToolbarHeight() {
        final CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) binding.appBarLayout.getLayoutParams();
        final TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            layoutParams.height =
                    TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            layoutParams.height =
                    (int) getResources().getDimension(R.dimen.collapse_bar_collapse);
        }
        ViewUtils.hide(binding.categoryTabsContainer);
        ViewUtils.hide(binding.viewPager);
    }

    /**
     * Runs before observeViewModel so that pagerAdapter exists when showCategories and
     * showSecondaryList write into it. Tabs take their titles from the adapter, and the true flag
     * makes them refresh when the adapter's data changes.
     */
    private void setupViewPager() {
        pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        final TabLayout tabs = findViewById(R.id.primary_main_category_tab_layout);
        tabs.setupWithViewPager(binding.viewPager, true);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        setToolbarBackEnabled(true);

        // The title comes from the KEY_TITLE extra set by startWithCatalog; when it is empty or
        // missing, the action bar title is hidden instead.
        final String title = getIntent().getStringExtra("KEY_TITLE");
        if (!StringUtils.Companion.isEmpty(title)) {
            ToolbarHelper.setTitle(this, getSupportActionBar(), title);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Entry point for other screens and for openCategory when opening nested catalogs; both extras
     * are read back in setupToolbar and loadCatalog.
     */
    public static void startWithCatalog(final Context context, final long idCatalog, final String title) {
        final Intent intent = new Intent(context, CategoryListActivity.class);
        intent.putExtra("KEY_CATALOG_ID", idCatalog);
        intent.putExtra("KEY_TITLE", title);
        context.startActivity(intent);
    }

    private void clearCastSession() {
        castSession = null;
    }

    private void init() {
        secondaryHomeHelper = new SecondaryHomeHelper();
        bindViewModels();
    }

    // 16:9 height of the screen width plus the collapsed bar; poster mode fills the parent
    private int computeCardHeight(final AssetItemListener displayMode) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For a 1080 px wide screen: 1080 * 9 / 16 = 607, because integer division drops the .5,
        // and then the collapsed bar height in pixels is added.
        int height = size.x * 9 / 16 + (int) getResources().getDimension(R.dimen.collapse_bar_collapse);

        // MATCH_PARENT is -1, which as an app bar height makes the bar fill its parent instead of
        // taking a fixed size.
        return displayMode == AssetItemListener.POSTER ? ViewGroup.LayoutParams.MATCH_PARENT : height;
    }

    private void bindViewModels() {
        // The results are discarded: these view models are made and kept in this activity's store
        // for its pages (HomeSubFragment), which get them from there.
        new ViewModelProvider(this, primaryViewModelFactory).get(PrimaryViewModel.class);
        new ViewModelProvider(this, secondaryViewModelFactory).get(NoSubscriptionViewModel.class);
    }

    /**
     * A null or empty list collapses the screen to a plain toolbar. Otherwise the app bar expands,
     * the tabs and pager are shown, and the bar is sized by computeCardHeight for the configured
     * display mode.
     */
    private void showCategories(List<BasicCategory> categories) {
        final CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) binding.appBarLayout.getLayoutParams();
        if (ListUtils.isEmpty(categories)) {
            adjustToolbarHeight();
        } else {
            binding.appBarLayout.setExpanded(true);
            ViewUtils.show(binding.categoryTabsContainer);
            ViewUtils.show(binding.viewPager);

            layoutParams.height = computeCardHeight(AssetItemListener.fromValue(vodPlayerHolder.getConfig().getOptions().getDisplayMode()));

            // The pager's tabs refresh from the new categories; scrolling back to the top keeps a
            // new list from appearing partway down.
            pagerAdapter.setCategories(categories);
            binding.scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * The same asset list feeds both the secondary container and the pager's pages.
     */
    private void showSecondaryList(ArrayList<AssetItem> assetsList) {
        secondaryHomeHelper.bind(assetsList, binding.secondaryContainer);
        pagerAdapter.setAssets(assetsList);
    }

    private void openCategory(BasicCategory item) {
        CategoryListActivity.startWithCatalog(this, item.getIdCatalog(), item.getTitle());
    }

    private void openAsset(AssetItem assetItem) {
        // Only the asset id is known here, so the second ContentRequest value is given as -1L.
        VodDetailsActivity.LAUNCHER.launch(this, new ContentRequest(assetItem.getAssetId(), -1L));
    }

    private void openDetails(ContentRequest request) {
        VodDetailsActivity.LAUNCHER.launch(this, request);
    }

    private void openPlayer(RentalMessage rental) {
        PlayerLauncher.play(this, rental);
    }

    private void openOffers(OffersData offersData) {
        OffersActivity.Companion.launch(this, offersData.getContentType(), offersData.getContentId());
    }

    private void showProgress(Boolean showProgress) {
        // The returned dialog replaces the stored one and is passed back on the next call, so
        // every show or hide goes through one field.
        progressDialog = ProgressDialogHelper.loader.show(this, progressDialog, showProgress);
    }

    private void setContentVisible(boolean contentVisible) {
        ViewUtils.setVisible(binding.contentView, contentVisible);
    }

    /**
     * Each observation is bound to this activity's lifecycle, so callbacks arrive only while it is
     * at least started and stop when it is destroyed. Both display state and navigation requests
     * reach the screen this way.
     */
    private void observeViewModel() {
        viewModel.getCategories().observe(this, this::showCategories);
        viewModel.getContentVisible().observe(this, this::setContentVisible);
        viewModel.getSecondaryAssets().observe(this, this::showSecondaryList);
        viewModel.getOpenMovieList().observe(this, this::openMovieList);
        viewModel.getOpenCategory().observe(this, this::openCategory);
        viewModel.getOpenAsset().observe(this, this::openAsset);
        viewModel.getOpenDetails().observe(this, this::openDetails);
        viewModel.getOpenPlayer().observe(this, this::openPlayer);
        viewModel.getOpenOffers().observe(this, this::openOffers);
        viewModel.getShowProgress().observe(this, this::showProgress);
    }

    private void connectCast() {
        if (castSession != null) {
            ChromecastHelper.connect(this, castSession);
        }
    }

    /**
     * Clears the stored session before the helper disconnects, so a later connectCast does nothing
     * until a new session is stored.
     */
    private void disconnectCast() {
        castSession = null;
        ChromecastHelper.disconnect(this);
    }

    private void setToolbarBackEnabled(final boolean canBack) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
            getSupportActionBar().setHomeButtonEnabled(canBack);
        }
    }

    @Override
    public void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_category_list);
    }

    @Override
    public Class<CategoryListViewModel> getViewModelClass() {
        return CategoryListViewModel.class;
    }

    @Override
    public CategoryListPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        setupViewPager();
        observeViewModel();
        // init puts the shared view models in the store before loadCatalog starts, so they are
        // there when pages for the loaded categories look them up.
        init();
        loadCatalog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chromecast, menu);
        // The Cast button is set up only when a config is loaded, the VOD player config enables
        // Cast, and Cast is available on the device; otherwise the menu item stays as inflated.
        if (vodPlayerHolder.getConfig() != null &&
                vodPlayerHolder.getConfig().getVodPlayer().getShowGoogleCast() &&
                CastAvailability.getInstance(this).isAvailable())
            CastButtonFactory.setUpMediaRouteButton(this, menu,
                    R.id.chromecast_menu_item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // True is returned for every item, so the event counts as handled here even when it is not
        // the home button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause to pair with the add in onResume, so session events update
        // this activity only while it is in front.
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
        // A live session is connected and no session triggers a disconnect, which brings the state
        // up to date after a pause.
        castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (castSession != null) {
            connectCast();
        } else {
            disconnectCast();
        }
    }

    protected void loadCatalog() {
        // -1L is passed when the intent carries no catalog id.
        viewModel.loadCatalog(getIntent().getLongExtra("KEY_CATALOG_ID", -1L));
    }

    /**
     * Unlike openCategory, this opens a flat movie list for the category rather than another
     * category screen.
     */
    protected void openMovieList(final BasicCategory categoryInput) {
        SimpleMovieListActivity.start(this, categoryInput.getIdCatalog(), categoryInput.getTitle());
    }
}
