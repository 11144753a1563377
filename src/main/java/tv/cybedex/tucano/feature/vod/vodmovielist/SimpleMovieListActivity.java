/*
 * Shows a catalog's movies in a grid whose tile size is computed from the screen width and the
 * configured display mode. The toolbar title comes from an intent extra. Placeholders follow the
 * user and display mode, and the user is observed from the model. Google Cast is tracked through a
 * session listener that is attached in onResume and removed in onPause; onResume also picks up any
 * session that already exists. A local broadcast receiver lives from onCreate to onDestroy and
 * restarts navigation when the app broadcasts the selection action.
 */
package tv.cybedex.tucano.feature.vod.vodmovielist;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import config.AssetItemListener;
import config.ConfigHelper;
import helper.ToolbarHelper;

import base.BaseActivity;
import base.BaseGridAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.framework.SessionManagerListener;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.calvaren.R;

import databinding.ActivitySimpleMovieListBinding;

import offers.OffersData;

import ki.ContentRequest;

import java.util.ArrayList;

import util.CastAvailability;
import ui.ProgressDialogHelper;
import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.isp.ISPHelper;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.feature.chromecast.ChromecastHelper;
import tv.cybedex.tucano.feature.subscription.OffersActivity;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodmovielist.adapters.MovieGridViewsAdapter;

import decoration.GridSpacingDecoration;

import state.SimpleMovieListState;

import entries.GridEntry;

import viewmodel.SimpleMovieListViewModel;

public class SimpleMovieListActivity extends BaseActivity<SimpleMovieListViewModel, SimpleMovieListState> {

    ConfigHelper appConfig = TucanoApplication.getAppComponent();

    private ActivitySimpleMovieListBinding binding;

    private BaseGridAdapter movieAdapter;
    private GridSpacingDecoration itemDecoration = null;
    private Dialog progressDialog;
    /**
     * Returned by getViewModelFactory, giving the base activity this state object.
     */
    SimpleMovieListState viewModel = new SimpleMovieListState(this);

    /**
     * Current Cast session: set when a session starts or resumes, cleared when it ends or fails,
     * and read again on every onResume.
     */
    private CastSession castSession;

    /**
     * Only receives callbacks between onResume and onPause, when it is registered with the session
     * manager.
     */
    private SessionManagerListener<CastSession> castListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionStarting(CastSession session) {
            if (session != null) {
                // A starting session is bound at once, but the field is only set when
                // onSessionStarted arrives.
                ChromecastHelper.bindCastSession(SimpleMovieListActivity.this, session);
            }
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int i) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            // A failed start takes the same path as an ended session: the field is cleared and the
            // helper detaches.
            endCastSession();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            loadCastSession();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            loadCastSession();
        }

        @Override
        public void onSessionEnded(CastSession session, int i) {
            // The field is only cleared when the ended session is the one being tracked;
            // endCastSession then detaches in every case.
            if (session == castSession) {
                clearCastSession();
            }
            endCastSession();
        }

        @Override
        public void onSessionResuming(CastSession session, String s) {
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
        }
    };

    private void clearCastSession() {
        castSession = null;
    }

    private void setupRecyclerView() {
        int spanCount = getResources().getInteger(R.integer.movie_list_column_account);
        int spacing = (int) getResources().getDimension(R.dimen.movie_view_margin_left_right);
        int spacingTop = (int) getResources().getDimension(R.dimen.movie_view_margin_top_bottom);

        binding.movieList.setLayoutManager(new GridLayoutManager(this, spanCount));
        itemDecoration = new GridSpacingDecoration(spacingTop, spacing, spacing, spanCount);

        binding.movieList.addItemDecoration(itemDecoration);
        // Protected, so a subclass can supply another grid adapter; this class only uses
        // BaseGridAdapter methods on it.
        movieAdapter = createAdapter();
        binding.movieList.setAdapter(movieAdapter);
    }

    // The display size already matches the current orientation, so no swap is applied.
    private Pair<Float, Float> calculatePosterSize(int spanCount, int rotation) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int spacing = (int) getResources().getDimension(R.dimen.movie_view_margin_left_right);
        // Example: width 1000, spacing 8, three columns gives 1000 - 8*5*3 = 880, and 880/3 is
        // integer division, so each tile is 293 wide.
        int rest = width - spacing * (spanCount * 2 - 1 ) * spanCount;
        float itemWidth = rest/spanCount;
        // POSTER mode divides by 6 and any other mode by 16; with width 293 that gives 439.5 or
        // about 164.8.
        float itemHeight = itemWidth * 9 / (AssetItemListener.fromValue(appConfig.getConfig().getOptions().getDisplayMode()) == AssetItemListener.POSTER ? 6 : 16);
        return new Pair<>(itemWidth, itemHeight);
    }

    private void openVodDetails(ContentRequest contentRequest) {
        VodDetailsActivity.LAUNCHER.launch(this, contentRequest);
    }

    private void openOffers(OffersData offersData) {
        OffersActivity.Companion.launch(this, offersData.getContentType(), offersData.getContentId());
    }

    private void showProgressDialog(Boolean show) {
        progressDialog = ProgressDialogHelper.loader.show(this, progressDialog, show);
    }

    private void setLoadingVisible(boolean show) {
        ViewUtils.setVisible(binding.loadingView, show);
    }

    private void updatePlaceholder(User user) {
        // Returns with no effect if the adapter has not been created yet.
        if(movieAdapter==null) {
            return;
        }
        // COVER mode uses the landscape placeholder; every other mode uses the poster one.
        movieAdapter.setPlaceholder(AssetItemListener.fromValue(appConfig.getConfig().getOptions().getDisplayMode()) == AssetItemListener.COVER ?
                ISPHelper.Companion.getLandscapePlaceHolder(user) : ISPHelper.Companion.getPosterPlaceHolder(user));
    }

    private void observeViewModel() {
        model.getLoading().observe(this, this::setLoadingVisible);
        model.movies.observe(this, this::onMoviesLoaded);
        model.openDetails.observe(this, this::openVodDetails);
        model.openOffers.observe(this, this::openOffers);
        model.showDialog.observe(this, this::showProgressDialog);
        model.getUser().observe(this, this::updatePlaceholder);

    }

    private void loadCastSession() {
        if(castSession != null) {
            // Restores only when a session is known; a null field leaves everything as it is.
            ChromecastHelper.restoreCastSession(this, castSession);
        }
    }

    private void endCastSession() {
        castSession = null;
        // Clears the field first, then has the helper detach the activity from Cast.
        ChromecastHelper.detachCastSession(this);
    }

    private void setHomeUpEnabled(boolean enabled) {
        ActionBar supportActionBar = getSupportActionBar();
        // Without an action bar there is nothing to set, so it returns early.
        if (supportActionBar == null) return;
        supportActionBar.setDisplayHomeAsUpEnabled(enabled);
        supportActionBar.setHomeButtonEnabled(enabled);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        setHomeUpEnabled(true);
        // The title is read from the extra that start writes; if it is absent, null is passed to
        // the helper.
        setToolbarTitle(getIntent().getStringExtra("KEY_TITLE"));
    }

    public static void start(Context context, long catalogId, String title) {
        Intent intent = new Intent(context, SimpleMovieListActivity.class);
        intent.putExtra("KEY_CATALOG_ID", catalogId);
        intent.putExtra("KEY_TITLE", title);

        context.startActivity(intent);
    }

    private void onMoviesLoaded(ArrayList<GridEntry> movies) {
        itemDecoration.updateSpacing(movies.size(),(int)getResources().getDimension(R.dimen.movie_view_margin_top_bottom));
        movieAdapter.setItems(movies);
    }

    private void setToolbarTitle(String title) {
        ToolbarHelper.setTitle(this, getSupportActionBar(), title);
    }

    @Override
    public void initBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_simple_movie_list);
    }

    @Override
    public Class<SimpleMovieListViewModel> getViewModelClass() {
        return SimpleMovieListViewModel.class;
    }

    protected void loadCatalog() {
        long id = getIntent().getLongExtra("KEY_CATALOG_ID", 0);
        model.loadMovies(id);
    }

    @Override
    public SimpleMovieListState getViewModelFactory() {
        return viewModel;
    }

    protected BaseGridAdapter createAdapter() {
        MovieGridViewsAdapter adapter = new MovieGridViewsAdapter(this,new ArrayList<>(),appConfig);
        int spanCount = getResources().getInteger(R.integer.movie_list_column_account);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Pair<Float, Float> size = calculatePosterSize(spanCount, rotation);
        // intValue truncates, so a height of 439.5 becomes 439.
        adapter.setItemWidth(size.first.intValue());
        adapter.setItemHeight(size.second.intValue());
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRecyclerView();
        setupToolbar();
        observeViewModel();
        loadCatalog();
        // Listens for the navigation action on the app-local bus; the receiver is unregistered in
        // onDestroy.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SELECT_NAVIGATION_ITEM");
        LocalBroadcastManager.getInstance(this).registerReceiver(navigationReceiver,intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The Cast menu item is always inflated; it only becomes a working route button when the
        // config enables Cast and CastAvailability reports it as available.
        inflater.inflate(R.menu.menu_chromecast, menu);
        if(appConfig.getConfig().getVodPlayer().getShowGoogleCast()) {
            if (CastAvailability.get(this).isAvailable()) {
                CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.chromecast_menu_item);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(navigationReceiver);
        super.onDestroy();
    }

    // Relaunches the navigation intent broadcast from elsewhere in the app.
    private final BroadcastReceiver navigationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_SELECT_NAVIGATION_ITEM".equals(intent.getAction())) {
                // Replaces this activity's intent with the broadcast one and then starts an
                // activity from that same intent.
                setIntent(intent);
                startActivity(intent);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Detached before super.onPause, so no session callbacks reach the activity while it is
        // paused.
        CastContext.getSharedInstance(this)
                .getSessionManager()
                .removeSessionManagerListener(castListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastContext.getSharedInstance(this)
                .getSessionManager()
                .addSessionManagerListener(castListener, CastSession.class);
        // Registering the listener does not report a session that is already running, so the
        // current one is read here. If there is none, the activity detaches from Cast.
        castSession = CastContext.getSharedInstance(this)
                .getSessionManager()
                .getCurrentCastSession();
        if(castSession != null) {
            loadCastSession();
        } else {
            endCastSession();
        }
    }

}
