/*
 * Shows a screen where the user reviews consent sections and saves partner consent choices. On
 * create, the activity builds its binding, toolbar and section list, and asks the view model to
 * load two sections from string-array resources. It then observes the view model's sections,
 * partner states and errors. A non-empty partner-state map brings up a snackbar whose action
 * passes the map to saveConsents. That method updates analytics collection for the analytics entry
 * and then hands the map back to the view model.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.manageconsentscreen;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;

import base.BaseActivity;

import co.belnetra.platform.Platform;
import co.belnetra.platform.common.Reporter;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvaren.R;

import consent.ManageConsentViewModel;
import consent.ViewModelFactory;

import databinding.ActivityManageConsentBinding;

import kotlin.jvm.internal.Intrinsics;

import config.ConfigHelper;

import helpers.ToolbarHelper;

import util.ErrorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.Environment;
import tv.cybedex.tucano.feature.gdprconsentscreen.holder.ManageConsentItem;

public final class ManageConsentScreenActivity extends BaseActivity<ManageConsentViewModel, ViewModelFactory> {
    public Reporter reporter = Platform.getReporter();
    private ActivityManageConsentBinding binding;
    public ConfigHelper configHelper = TucanoApplication.getAppComponent();
    public ViewModelFactory viewModelFactory;
    /**
     * Outer adapter holding one ManageConsentItem per section; each item carries its own nested
     * partner adapter.
     */
    private final com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<ManageConsentItem> sectionAdapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();

    /**
     * The binding is non-null only between initBinding and onDestroy. Outside that window, null
     * goes to Intrinsics.checkNotNull.
     */
    private final ActivityManageConsentBinding getBinding() {
        ActivityManageConsentBinding current = binding;
        Intrinsics.checkNotNull(current);
        return current;
    }

    private final void setupRecycler() {
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getBinding().recyclerView.setAdapter(sectionAdapter);
    }

    private final void setupViews() {
        setupToolbar();
        setupRecycler();
        ManageConsentViewModel viewModel = this.viewModel;
        // Each resource array becomes one inner list, so the view model receives a list of two
        // string lists, with analytics first and personalisation second.
        List[] sections = new List[2];
        String[] analyticsSection = getResources().getStringArray(R.array.manage_consent_analytics_section);
        sections[0] = kotlin.collections.ArraysKt.asList(analyticsSection);
        String[] personalisationSection = getResources()
                .getStringArray(R.array.manage_consent_personalisation_section);
        sections[1] = kotlin.collections.ArraysKt.asList(personalisationSection);
        viewModel.loadSections(kotlin.collections.CollectionsKt.listOf(sections));
    }

    private final void showSaveSnackbar(Map<String, Boolean> partnerStates) {
        View view = getRootView();
        // When getRootView returns null, the map is dropped and no save action is offered.
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.black_20));
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            snackbar.setAction(R.string.action_reset, actionView -> resetConsents());
            snackbar.setAction(R.string.action_save, actionView -> saveConsents(partnerStates));
            snackbar.show();
        }
    }

    private final void observeViewModel() {
        LiveData<List<ManageConsentItem>> sections = viewModel.getSections();
        sections.observe(this, list -> {
            // An empty list is ignored, so the adapter keeps whatever sections it already shows.
            if (!list.isEmpty()) {
                sectionAdapter.set(list);
            }
        });
        LiveData<Map<String, Boolean>> partnerStates = viewModel.getPartnerStates();
        partnerStates.observe(this, map -> {
            // An empty map brings up no snackbar, so no save can start from it.
            if (!map.isEmpty()) {
                showSaveSnackbar(map);
            }
        });
        LiveData<String> errors = viewModel.getErrors();
        errors.observe(this, message -> showError(message));
    }

    @Override
    public void showError(String message) {
        // When ErrorHandler.handle returns true, it has dealt with the message; otherwise a
        // generic short toast is shown instead of the message text.
        if (ErrorHandler.handle(this, message)) {
            return;
        }
        Toast.makeText(this, R.string.common_unknown_error, Toast.LENGTH_SHORT).show();
    }

    private final void resetConsents() {}

    private final void saveConsents(Map<String, Boolean> partnerStates) {
        Collection collection = new ArrayList<>(partnerStates.size());
        for (Map.Entry<String, Boolean> entry : partnerStates.entrySet()) {
            // The analytics entry also toggles Firebase collection and reopens the reporter session
            if (kotlin.text.StringsKt.equals(entry.getKey(), "analytics_display_name", true)) {
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(entry.getValue().booleanValue());
                Reporter reporter = getReporter();
                Config config = getConfigHelper().getConfig();
                Environment environment;
                String analyticsKey;
                // A missing config, environment or key falls back to an empty key, so openSession
                // is still called.
                if (config == null || (environment = config.getEnvironment()) == null
                        || (analyticsKey = environment.getAnalyticsKey()) == null) {
                    analyticsKey = "";
                }
                reporter.openSession(analyticsKey, "default", null);
            }
            collection.add(kotlin.Unit.INSTANCE);
        }
        // The view model gets the full map once, after all entries are checked, including entries
        // that did not touch analytics.
        viewModel.updateConsents(partnerStates);
    }

    private final void setupToolbar() {
        setSupportActionBar(getBinding().toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        // Without an action bar, the title and home display are skipped.
        if (supportActionBar == null) {
            return;
        }
        ToolbarHelper.setTitle(this, supportActionBar, getString(R.string.toolbar_manage_consent_screen));
        supportActionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void initBinding() {
        binding = ActivityManageConsentBinding.inflate(getLayoutInflater());
    }

    @Override
    public Class<ManageConsentViewModel> getViewModelClass() {
        return ManageConsentViewModel.class;
    }

    public final ConfigHelper getConfigHelper() {
        ConfigHelper helper = this.configHelper;
        if (helper != null) {
            return helper;
        }
        Intrinsics.throwUninitializedPropertyAccessException("configHelper");
        return null;
    }

    @Override
    public ViewModelFactory provideViewModelFactory() {
        return getViewModelFactory();
    }

    public final Reporter getReporter() {
        Reporter current = reporter;
        if (current != null) {
            return current;
        }
        Intrinsics.throwUninitializedPropertyAccessException("reporter");
        return null;
    }

    public final ViewModelFactory getViewModelFactory() {
        ViewModelFactory factory = this.viewModelFactory;
        if (factory != null) {
            return factory;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate so that provideViewModelFactory has a factory if it is asked
        // for one during that call; a null field makes getViewModelFactory throw.
        viewModelFactory = new ViewModelFactory(getApplication());
        super.onCreate(bundle);
        // getBinding needs initBinding to have run by this point; if it has not, checkNotNull
        // fails here.
        setContentView(getBinding().getRoot());
        setupViews();
        observeViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so the activity no longer holds the inflated views; any
        // later getBinding call fails.
        binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, though only the home item finishes the activity.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Runs after onCreate has set the toolbar as the action bar, so the back icon is applied
        // to the configured toolbar.
        getBinding().toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
    }
}
