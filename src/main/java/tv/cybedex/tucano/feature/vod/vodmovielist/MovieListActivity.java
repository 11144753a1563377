/*
 * Shows the movies of one catalog in a grid, with a horizontal strip of category tabs above it.
 * The catalog id arrives as an intent extra and is handed to the model once the views are built.
 * After that, every screen change comes from model streams observed in observeViewModel: toasts,
 * categories, grid items, the title, loading and dialog state, and requests to open details, the
 * player or offers. onCreate must build the grid before observing, because the movie callback
 * relies on the grid's decoration and adapter. onStop tells the model to stop loading.
 */
package tv.cybedex.tucano.feature.vod.vodmovielist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import config.ConfigHelper;
import helper.ToolbarHelper;

import base.BaseActivity;
import base.BaseGridAdapter;

import com.calvaren.R;

import databinding.ActivityMovieListBinding;

import offers.OffersData;

import ki.ContentRequest;
import ki.RentalMessage;

import java.util.ArrayList;

import ui.ProgressDialogHelper;
import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.feature.subscription.OffersActivity;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;
import tv.cybedex.tucano.feature.vod.vodmovielist.adapters.MovieGridViewsAdapter;
import tv.cybedex.tucano.feature.vod.vodmovielist.adapters.SingleSelectionAdapter;

import decoration.GridSpacingDecoration;

import state.MovieListState;

import listener.AssetItemListener;

import entries.GridEntry;
import entries.TitleEntry;

import viewmodel.MovieListViewModel;

public class MovieListActivity extends BaseActivity<MovieListViewModel, MovieListState> implements AssetItemListener {

    ConfigHelper appConfig = TucanoApplication.getAppComponent();

    private ActivityMovieListBinding binding;

    /**
     * State object built with this activity and returned by getViewModelFactory.
     */
    MovieListState viewModel = new MovieListState(this);

    private BaseGridAdapter movieAdapter;
    private SingleSelectionAdapter  categoryAdapter;
    /**
     * Stays null until setupRecyclerView runs; onMoviesLoaded dereferences it, so no movie list
     * may be delivered before the grid is set up.
     */
    private GridSpacingDecoration itemDecoration=null;
    private Dialog progressDialog;

    private void setupRecyclerView() {
        // The same column count goes to the layout manager and the decoration, so the spacing is
        // computed against the real number of columns.
        int spanCount = getResources().getInteger(R.integer.movie_list_column_account);
        int spacing = (int) getResources().getDimension(R.dimen.movie_view_margin_left_right);
        int spacingTop = (int) getResources().getDimension(R.dimen.movie_view_margin_top_bottom);

        binding.movieList.setLayoutManager(new GridLayoutManager(this, spanCount));
        // Arguments are top spacing, left spacing, right spacing and column count; both side gaps
        // use the left/right margin resource.
        itemDecoration = new GridSpacingDecoration(spacingTop, spacing, spacing, spanCount);

        binding.movieList.addItemDecoration(itemDecoration);
        // The adapter starts empty; onMoviesLoaded fills it later.
        movieAdapter = new MovieGridViewsAdapter(this,new ArrayList<>(),appConfig);
        binding.movieList.setAdapter(movieAdapter);
    }

    private void setupCategories(ArrayList<TitleEntry> categories) {
        // Every categories emission builds a new adapter and replaces the previous one, so the
        // selection state is rebuilt from the new list.
        categoryAdapter = new SingleSelectionAdapter(getBaseContext(),categories);
        binding.categoryList.setAdapter(categoryAdapter);
        binding.categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private void showToast(String message) {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void openVodDetails(ContentRequest contentRequest) {
        VodDetailsActivity.LAUNCHER.launch(this, contentRequest);
    }

    private void openPlayer(RentalMessage rentalMessage) {
        PlayerLauncher.launch(this, rentalMessage);
    }

    private void setCategoriesVisible(Boolean visible) {
        ViewUtils.setVisible(binding.categoryList, visible);
    }

    private void openOffers(OffersData offersData) {
        OffersActivity.Companion.launch(this, offersData.getContentType(), offersData.getContentId());
    }

    private void showProgressDialog(Boolean show) {
        // The helper gets the current dialog and returns the one to keep; storing the result lets
        // the next call hide or reuse that same dialog.
        progressDialog = ProgressDialogHelper.loader.show(this, progressDialog, show);
    }

    private void observeViewModel() {
        // Each observer is tied to this activity's lifecycle, so callbacks only run while it is at
        // least started and are removed when it is destroyed.
        model.toastMessage.observe(this, this::showToast);
        model.categories.observe(this, this::setupCategories);
        model.movies.observe(this, this::onMoviesLoaded);

        model.title.observe(this, this::setToolbarTitle);
        model.openDetails.observe(this, this::openVodDetails);
        model.openPlayer.observe(this, this::openPlayer);
        model.categoriesVisible.observe(this, this::setCategoriesVisible);
        model.openOffers.observe(this, this::openOffers);
        model.showDialog.observe(this, this::showProgressDialog);

        model.getLoading().observe(this, this::showLoading);
    }

    private void setHomeUpEnabled(boolean enabled) {
        // getSupportActionBar is not null here only because setupToolbar installs the toolbar
        // first; calling this before that would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        getSupportActionBar().setHomeButtonEnabled(enabled);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        setHomeUpEnabled(true);
    }

    /**
     * The id is stored under the same key that loadCatalog reads back.
     */
    public static void start(Context context, long catalogId) {
        Intent intent = new Intent(context, MovieListActivity.class);
        intent.putExtra("KEY_CATALOG_ID", catalogId);
        context.startActivity(intent);
    }

    private void onMoviesLoaded(ArrayList<GridEntry> movies) {
        // The decoration is told how many items there are before the adapter gets them, so the
        // spacing matches the new count when the rows are laid out.
        itemDecoration.updateSpacing(movies.size(),(int)getResources().getDimension(R.dimen.movie_view_margin_top_bottom));
        movieAdapter.setItems(movies);
    }

    private void setToolbarTitle(String title) {
        ToolbarHelper.setTitle(this, getSupportActionBar(), title);
    }

    @Override
    public void showLoading(boolean isLoading) {
        ViewUtils.setVisible(binding.loadingView, isLoading);
    }

    @Override
    public void initBinding() {
        // setupRecyclerView and setupToolbar dereference binding, so it must be set before they
        // run in onCreate.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_movie_list);
    }

    @Override
    public Class<MovieListViewModel> getViewModelClass() {
        return MovieListViewModel.class;
    }

    @Override
    public MovieListState getViewModelFactory() {
        return viewModel;
    }

    protected void loadCatalog() {
        // If the extra is missing, 0 is passed to the model as the catalog id.
        long id = getIntent().getLongExtra("KEY_CATALOG_ID", 0);
        model.loadMovies(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: grid and toolbar first, then observers that write into them, then the
        // load that triggers those observers.
        setupRecyclerView();
        setupToolbar();
        observeViewModel();
        loadCatalog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection falls through to the superclass.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        model.stopLoading();
    }

}
