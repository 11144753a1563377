/*
 * Shows a catch-up catalog as a stack of secondary rows and routes clicks from those rows to other
 * screens. onCreate sets up the toolbar from the intent title, subscribes to the
 * CatchupViewModel's live data, and then hands the intent's catalog id to the view model. That
 * view model drives the loading flag, the rows and the click events observed here. While the
 * activity is resumed, a session listener tracks Cast state and forwards each change to
 * ChromecastHelper as a connect or disconnect. A category click opens another instance of this
 * same activity, so nested categories pile up on the back stack.
 */
package tv.cybedex.tucano.feature.catchup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import config.ConfigHelper;
import helpers.ToolbarHelper;

import base.BaseActivity;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import com.calvaren.R;

import databinding.CategoryListActivityBinding;

import viewmodel.CatchupViewModel;
import viewmodel.CatchupViewModelFactory;

import java.util.List;

import com.google.android.gms.cast.framework.SessionManagerListener;

import ki.ContentRequest;

import util.CastAvailability;
import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;

import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.catchup.view.CatchupSecondaryItem;
import tv.cybedex.tucano.feature.chromecast.ChromecastHelper;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.SecondaryItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryView;
import tv.cybedex.tucano.feature.vod.vodmovielist.SimpleMovieListActivity;

public class CatchupCategoryListActivity extends BaseActivity<CatchupViewModel, CatchupViewModelFactory> {
    /**
     * Created with the activity and handed out by getViewModel, which returns this factory rather
     * than a view model.
     */
    CatchupViewModelFactory viewModelFactory = new CatchupViewModelFactory(this);
    ConfigHelper appConfig = TucanoApplication.getAppComponent();
    private CategoryListActivityBinding binding;
    /**
     * The current Cast session, or null when none is connected; it is refreshed in onResume and by
     * the listener callbacks, and disconnectCast clears it.
     */
    private CastSession castSession;

    /**
     * Registered only between onResume and onPause. Resumed and resuming sessions become the
     * current one and are connected, while an ended session or a failed resume drops the session
     * and disconnects. Start, starting, start-failed and suspended events do nothing here.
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
            // Hands the ending session to ChromecastHelper before onSessionEnded arrives for it.
            ChromecastHelper.attachCastSession(CatchupCategoryListActivity.this, session);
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
     * Catalog id and title travel as extras under KEY_CATALOG_ID and KEY_TITLE; loadCategory and
     * setupToolbar read them back, so the keys must match those readers.
     */
    public static void launch(Context context, long catalogId, String title) {
        Intent intent = new Intent(context, CatchupCategoryListActivity.class);
        intent.putExtra("KEY_CATALOG_ID", catalogId);
        intent.putExtra("KEY_TITLE", title);
        context.startActivity(intent);
    }

    @Override public void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_category_list);
    }

    @Override public Class<CatchupViewModel> getViewModelClass() {
        return CatchupViewModel.class;
    }

    @Override public CatchupViewModelFactory getViewModel() {
        return viewModelFactory;
    }

    /**
     * Driven by the view model's loading flag, which observeViewModel subscribes to.
     */
    public void setProgressVisible(boolean visible) {
        ViewUtils.setVisible(binding.progressBar, visible);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupToolbar uses binding, so the layout must already be bound once super.onCreate
        // returns; the observers are attached before loadCategory sets the catalog id.
        setupToolbar();
        observeViewModel();
        loadCategory();
    }

    private void observeViewModel() {
        viewModel.getLoading().observe(this, loading -> setProgressVisible(loading));
        viewModel.secondaryCategories.observe(this, secondaryItems -> renderSecondaryCategories(secondaryItems));
        viewModel.vodDetailsRequests.observe(this, contentRequest -> openVodDetails(contentRequest));
        viewModel.movieClicks.observe(this, basicCategory -> openMovieList(basicCategory));
        viewModel.categoryClicks.observe(this, basicCategory -> openCategoryList(basicCategory));
    }

    private void openMovieList(BasicCategory category) {
        SimpleMovieListActivity.start(this, category.getIdCatalog(), category.getTitle());
    }

    private void openVodDetails(ContentRequest contentRequest) {
        VodDetailsActivity.LAUNCHER.launch(this, contentRequest);
    }

    private void renderSecondaryCategories(List<CatchupSecondaryItem> secondaryItems) {
        // Clears the previous rows first, so each emission replaces the list instead of appending
        // to it; an empty list leaves the container empty.
        binding.secondaryContainer.removeAllViews();
        for (SecondaryItem secondaryItem : secondaryItems) {
            // Each item becomes one VodSecondaryView that receives the item's own entries and is
            // then bound to the item itself.
            binding.secondaryContainer.addView(
                new VodSecondaryView(this)
                    .setItems(secondaryItem.getItems())
                    .bind(secondaryItem));
        }
    }

    private void openCategoryList(BasicCategory category) {
        // Starts a fresh instance of this activity for the child catalog, so drilling down adds
        // one activity per level.
        CatchupCategoryListActivity.launch(this, category.getIdCatalog(), category.getTitle());
    }

    protected void loadCategory() {
        // A missing extra gives -1, which is passed to the view model unchanged.
        viewModel.setCatalogId(getIntent().getLongExtra("KEY_CATALOG_ID", -1L));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chromecast, menu);
        // The Cast button is wired only when the config enables Cast for the VOD player and the
        // device reports Cast as available; otherwise the menu item stays as inflated.
        if (appConfig.getConfig().getVodPlayer().getShowGoogleCast() && CastAvailability.getInstance(this).isAvailable()) {
            CastButtonFactory.setUpMediaRouteButton(this, menu,
                    R.id.chromecast_menu_item);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            // Up navigation behaves like Back, and every item, handled or not, is reported as
            // consumed by returning true.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override protected void onPause() {
        // Removing the listener before super.onPause stops callbacks while the activity is not in
        // front; onResume adds it again.
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        super.onPause();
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

    private void connectCast() {
        if (castSession != null)
            ChromecastHelper.connect(this, castSession);
    }

    private void disconnectCast() {
        // Drops the reference before disconnecting, so connectCast finds no stale session to
        // reuse.
        castSession = null;
        ChromecastHelper.disconnect(this);
    }

    private void setHomeUpEnabled(boolean homeUpEnabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(homeUpEnabled);
            getSupportActionBar().setHomeButtonEnabled(homeUpEnabled);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        // Enabling home-as-up makes the toolbar's navigation button arrive as android.R.id.home in
        // onOptionsItemSelected.
        setHomeUpEnabled(true);
        String title = getIntent().getStringExtra("KEY_TITLE");
        ToolbarHelper.setupActionBar(this, getSupportActionBar(), title);
    }
}
