/*
 * Shows a series' rented episodes, which arrive as parcelables in the launch intent, in a
 * RecyclerView, and reacts to events from RentalsViewModel. Playback events launch the player,
 * parental-control requests show a dialog, and refresh requests refresh a NoSubscriptionViewModel.
 * That NoSubscriptionViewModel is fetched through the activity's ViewModelProvider, so each lookup
 * returns the same instance. Its parental result and profile are fed back into RentalsViewModel.
 * onCreate needs the binding inflated first, then sets the title, refreshes, fills the list and
 * starts observing. The binding is nulled in onDestroy.
 */
package tv.cybedex.tucano.feature.library.rentals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.ConfigHelper;
import helper.ToolbarHelper;

import base.BaseActivity;

import databinding.RentalsEpisodeListBinding;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import ki.RentalMessage;
import livedata.RentalFlagsLiveData;
import model.RentalItem;
import viewmodel.NoSubscriptionViewModel;
import adapter.RentalsAdapter;
import viewmodel.RentalsViewModel;
import viewmodel.ViewModelFactory;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.parentalcontrol.ParentalControlDialogFragment;
import tv.cybedex.tucano.feature.vod.player.PlayerLauncher;

public final class RentalsEpisodeListActivity extends BaseActivity<RentalsViewModel, ViewModelFactory> {

    /**
     * Created in initBinding and nulled in onDestroy; read only through getBinding so that use
     * outside that window fails fast.
     */
    private RentalsEpisodeListBinding binding;
    private RentalsAdapter rentalsAdapter = new RentalsAdapter();
    public ConfigHelper tracker;
    public ViewModelFactory viewModelFactory = new ViewModelFactory(this);

    static {
        new RentalsEpisodeListActivity.ConstructorTag(null);
    }

    /**
     * Throws through checkNotNull when called before initBinding or after onDestroy.
     */
    private RentalsEpisodeListBinding getBinding() {
        RentalsEpisodeListBinding current = this.binding;
        Intrinsics.checkNotNull(current);
        return current;
    }

    /**
     * ViewModelProvider returns the instance already stored for this activity, so repeated calls
     * share one NoSubscriptionViewModel. Each call reassigns its repository and preferences from
     * the factory. The result is null only for a null activity.
     */
    private final NoSubscriptionViewModel buildViewModel(RentalsEpisodeListActivity activity) {
        NoSubscriptionViewModel viewModel = null;
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(NoSubscriptionViewModel.class);
            viewModel.setRepository(getViewModelFactory().getRepository());
            viewModel.setPreferences(getViewModelFactory().getPreferences());
        }
        return viewModel;
    }

    private final void openItem(RentalMessage message) {
        PlayerLauncher.launch(this, message);
    }

    private final void setupRecyclerView() {
        RentalsEpisodeListBinding viewBinding = getBinding();

        RecyclerView recyclerView = viewBinding.recyclerView;
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager is set only when the view has a context; otherwise the layout
        // manager stays null.
        recyclerView.setLayoutManager(recyclerView.getContext() != null ? new LinearLayoutManager(recyclerView.getContext()) : null);
        recyclerView.setAdapter(rentalsAdapter);

        rentalsAdapter.setOnItemClickListener(new RentalItemClickHandler());

        final Intent intent = getIntent();
        // Episodes come from the "BUNDLE_SERIES_EPISODE_LIST" parcelable array; a missing intent
        // or extra leaves the list unset.
        final Parcelable[] parcelables = intent != null ? intent.getParcelableArrayExtra("BUNDLE_SERIES_EPISODE_LIST") : null;

        if (parcelables != null) {
            final List<RentalItem> episodes = new ArrayList<>();
            for (Parcelable parcelable : parcelables) {
                // Entries that are not RentalEpisode are skipped. For example, 3 extras holding 2
                // episodes give 2 != 3, so nothing is published; an empty array gives 0 == 0 and
                // publishes an empty list.
                if (parcelable instanceof RentalItem.RentalEpisode) {
                    episodes.add((RentalItem.RentalEpisode) parcelable);
                }
            }

            // Only publish the list when every extra was an episode
            if (episodes.size() == parcelables.length) {
                // This runs before observeViewModel registers its observer; LiveData hands the
                // latest value to an observer when it becomes active, so the list still reaches
                // the adapter.
                viewModel.getRentals().setValue(episodes);
            }
        }
    }

    private final void observeViewModel() {
        LiveData<List<RentalItem>> rentals = viewModel.getRentals();

        // The Function1 wrappers return null rather than Unit; the value is never read.
        Function1<List<RentalItem>, Unit> rentalsObserver = it -> {
            showRentals(it);
            return null;
        };
        rentals.observe(this, value -> {
            rentalsObserver.invoke(value);
        });

        RentalFlagsLiveData<RentalMessage> messageData = viewModel.getPlaybackEvent();
        // Each playback event opens the player with its RentalMessage.
        Function1<RentalMessage, Unit> messageObserver = it -> {
            openItem(it);
            return null;
        };
        messageData.observe(this, value -> {
            messageObserver.invoke(value);
        });

        LiveData<Boolean> parentalData = viewModel.getParentalControlRequest();
        Function1<Boolean, Unit> parentalObserver = it -> {
            handleParentalControl(it);
            return null;
        };
        parentalData.observe(this, value -> {
            parentalObserver.invoke(value);
        });

        LiveData<Boolean> exitData = viewModel.getRefreshRequest();
        Function1<Boolean, Unit> exitObserver = it -> {
            // Only a true request triggers a refresh; false is ignored.
            if (it) {
                NoSubscriptionViewModel noSubViewModel = buildViewModel(this);
                if (noSubViewModel != null) {
                    noSubViewModel.refresh();
                }
            }
            return null;
        };
        exitData.observe(this, value -> {
            exitObserver.invoke(value);
        });

        NoSubscriptionViewModel noSubViewModel = buildViewModel(this);
        if (noSubViewModel != null) {
            // Carries the outcome of the parental-control dialog back into RentalsViewModel.
            LiveData<Boolean> playbackData = noSubViewModel.getParentalResult();
            if (playbackData != null) {
                Function1<Boolean, Unit> playbackObserver = it -> {
                    viewModel.onParentalResult(it);
                    return null;
                };
                playbackData.observe(this, value -> {
                    playbackObserver.invoke(value);
                });
            }
        }

        NoSubscriptionViewModel noSubViewModelB = buildViewModel(this);
        if (noSubViewModelB != null) {
            // Keeps RentalsViewModel's profile in step with the one loaded by
            // NoSubscriptionViewModel.
            LiveData<Profile> profileData = noSubViewModelB.getProfile();
            if (profileData != null) {
                Function1<Profile, Unit> profileObserver = it -> {
                    viewModel.setProfile(it);
                    return null;
                };
                profileData.observe(this, value -> {
                    profileObserver.invoke(value);
                });
            }
        }
    }

    private void setToolbarTitle(String title) {
        // The toolbar must be installed as the action bar first, or getSupportActionBar returns
        // null and the title is skipped.
        setSupportActionBar(getBinding().toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        ToolbarHelper.setTitle(this, actionBar, title);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void handleParentalControl(boolean isEnabled) {
        if (!isEnabled) {
            return;
        }

        // The dialog gets the shared NoSubscriptionViewModel, whose parental result is observed in
        // observeViewModel.
        final NoSubscriptionViewModel viewModel = buildViewModel(this);
        if (viewModel == null) {
            return;
        }

        ParentalControlDialogFragment.showWithFragmentManager(getSupportFragmentManager(), viewModel);
    }

    private void showRentals(List<? extends RentalItem> list) {
        rentalsAdapter.setItems(list);
    }

    @Override
    public void initBinding() {
        // Inflated without a parent; its root becomes the content view in onCreate.
        binding = RentalsEpisodeListBinding.inflate(getLayoutInflater());
    }

    @Override
    public Class<RentalsViewModel> getViewModelClass() {
        return RentalsViewModel.class;
    }

    @Override
    public ViewModelFactory provideFactory() {
        return getViewModelFactory();
    }

    public final ViewModelFactory getViewModelFactory() {
        ViewModelFactory viewModelFactory = this.viewModelFactory;
        if (viewModelFactory != null) {
            return viewModelFactory;
        }
        // This call throws, so the return below is never reached with a null factory.
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        return null;
    }

    public static final class ConstructorTag {
        private ConstructorTag() {
        }

        public ConstructorTag(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on initBinding having already inflated the binding; otherwise getBinding throws
        // here.
        setContentView(getBinding().getRoot());

        final Bundle extras = getIntent().getExtras();
        // A missing extra or title becomes an empty toolbar title.
        String title = extras != null ? extras.getString("BUNDLE_SERIES_TITLE") : null;
        if (title == null) {
            title = "";
        }
        setToolbarTitle(title);

        NoSubscriptionViewModel noSubViewModel = buildViewModel(this);
        if (noSubViewModel != null) {
            noSubViewModel.refresh();
        }

        // The list and its extras are set up before observers attach, matching the delivery
        // described in setupRecyclerView.
        setupRecyclerView();
        observeViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, any getBinding call throws.
        this.binding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Every item is reported as handled, but only the Home button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The icon is set after onCreate has installed the toolbar as the action bar.
        getBinding().toolbar.setNavigationIcon(com.calvaren.R.drawable.ic_action_back_white);
    }

    /**
     * Adapts the adapter's three-argument Kotlin callback: invoke casts the arguments, unboxes the
     * position through Number and returns Unit.
     */
    private final class RentalItemClickHandler extends Lambda implements Function3 {
        RentalItemClickHandler() {
            super(3);
        }

        public void onItemClick(View view, final RentalItem rentalItem, int position) {
            // The clicked view is only null-checked, never used.
            Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
            Intrinsics.checkNotNullParameter(rentalItem, "rentalItem");
            viewModel.onRentalItemClick(rentalItem, position);
        }

        @Override
        public Object invoke(Object view, Object rentalItem, Object position) {
            onItemClick((View) view, (RentalItem) rentalItem, ((Number) position).intValue());
            return Unit.INSTANCE;
        }
    }
}
