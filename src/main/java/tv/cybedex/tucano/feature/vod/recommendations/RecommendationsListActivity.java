/*
 * Shows recommendations as two steps in one container: a list of categories (state 0) and the
 * assets of the chosen category (state 1). `fragmentState` decides which fragment
 * `createContentFragment` builds. `showFragment` sets the state, pops the current back stack entry
 * and adds the new fragment. Selecting a category in the view model moves to state 1. Back and
 * toolbar up go from state 1 to state 0, and otherwise close the activity. A content request from
 * the view model opens the details screen.
 */
package tv.cybedex.tucano.feature.vod.recommendations;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import helper.ToolbarHelper;

import base.BaseActivity;

import com.calvaren.R;

import ee.RecommendationsListBinding;

import ki.ContentRequest;

import ni.RecommendationAssetsFragment;
import ni.RecommendationCategoriesFragment;

import si.RecommendationsListViewModel;
import si.RecommendationsListViewModelFactory;

import tv.cybedex.tucano.common.model.RecommendationCategory;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;

import logging.Logger;

public class RecommendationsListActivity extends BaseActivity<RecommendationsListViewModel, RecommendationsListViewModelFactory> {

    RecommendationsListViewModelFactory viewModel = new RecommendationsListViewModelFactory(this);

    private RecommendationsListBinding binding;
    // 0: categories, 1: assets of the selected category
    private int fragmentState = -1;

    @Override
    public void bindLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recommendations);
    }

    @Override
    public Class<RecommendationsListViewModel> getViewModelClass() {
        return RecommendationsListViewModel.class;
    }

    @Override
    public RecommendationsListViewModelFactory provideViewModelFactory() {
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        observeViewModel();
        // On recreation, only the state is read back and `replaceFragment` is skipped, because the
        // fragment manager restores its own fragments.
        if (savedInstanceState != null) {
            fragmentState = savedInstanceState.getInt("STATE", -1);
        } else {
            replaceFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE", fragmentState);
    }

    @Override
    public void onBackPressed() {
        // Back from the assets step returns to the categories instead of leaving the screen.
        if (fragmentState == 1) {
            showFragment(0);
        } else {
            finish();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ToolbarHelper.setTitle(this, actionBar, getString(R.string.recommendations));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        binding.toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up follows the same rule as back: from state 1 to the categories, otherwise
                // close the activity.
                if (fragmentState == 1) {
                    showFragment(0);
                } else {
                    finish();
                }
                break;
            default:
                // Other menu ids are only logged and then passed on to the superclass.
                Logger.log("not managed");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void replaceFragment() {
        Fragment fragment = createContentFragment();
        FragmentTransaction action = getSupportFragmentManager().beginTransaction();
        // The new fragment fades in, and the outgoing one slides left.
        action.setCustomAnimations(R.anim.fade_in_long, R.anim.slide_left);
        action.replace(R.id.activity_recommendations_container, fragment);
        // Each fragment is pushed under its class name, so `showFragment` can pop it before adding
        // the next one.
        action.addToBackStack(fragment.getClass().getName());
        action.commit();
    }

    private Fragment createContentFragment() {
        // For example, -1 or 0 both build the categories fragment and set the state to 0; only
        // state 1 builds the assets fragment.
        if (fragmentState != 1) {
            fragmentState = 0;
            return RecommendationCategoriesFragment.newInstance();
        }
        return RecommendationAssetsFragment.newInstance();
    }

    private void observeViewModel() {
        model.getContentRequest().observe(this, this::openDetails);
        model.getSelectedCategory().observe(this, this::onCategorySelected);
    }

    /**
     * The selected category is not used here; this only switches to state 1.
     */
    private void onCategorySelected(RecommendationCategory item) {
        showFragment(1);
    }

    private void showFragment(int state) {
        fragmentState = state;
        // The current entry is popped before the replacement is added, keeping one screen on the
        // back stack at a time.
        getSupportFragmentManager().popBackStack();
        replaceFragment();
    }

    private void openDetails(ContentRequest data) {
        VodDetailsActivity.LAUNCHER.launch(this, data);
    }
}
