/*
 * Shows the account's profiles in a full-width dialog and switches the active profile when one is
 * tapped. onViewCreated sets up the list and asks the view model to load the profiles, the current
 * profile and the user. Observers registered in observeViewModel then react to the results. A new
 * profile list rebuilds every item, and a new current profile moves the highlight. A successful
 * profile update closes the dialog. A tap reaches onProfileSelected, which only asks the view
 * model to switch, so the dialog closes through the update observer and not directly on the click.
 */
package tv.cybedex.tucano.feature.myprofiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.calvaren.R;

import java.util.ArrayList;
import java.util.List;

import base.BaseDialogFragment;

import oh.ProfileAdapter;

import viewmodel.NoSubscriptionBinding;
import viewmodel.NoSubscriptionViewModel;

import tv.cybedex.tucano.common.model.profile.ProfileUpdate;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.myprofiles.items.ProfileItem;
import tv.cybedex.tucano.feature.myprofiles.items.ProfileListener;
import tv.cybedex.tucano.feature.myprofiles.items.SpacingItemDecoration;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.navigation.NavigationFragment;

public class SelectProfileDialogFragment extends BaseDialogFragment<NoSubscriptionViewModel, NoSubscriptionBinding> implements ProfileListener {

    @BindView(R.id.dialog_profile_selection_recyclerview)
    RecyclerView recyclerView;

    /**
     * Created with the fragment, so the same adapter is reattached whenever setupRecyclerView
     * runs.
     */
    private ProfileAdapter adapter = new ProfileAdapter();

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // getDimension returns pixels as a float; the cast truncates any fraction before it
        // becomes the spacing between rows.
        int space = (int) getResources().getDimension(R.dimen.dp_16);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space));
        recyclerView.setAdapter(adapter);
    }

    private void onProfilesLoaded(List<Profile> profiles) {
        // Takes whatever user value is held when the profiles arrive; it is null if the user has
        // not loaded yet.
        bindProfileItems(viewModel.getUser().getValue(), profiles);
    }


    private void onCurrentProfileChanged(Profile profile) {
        adapter.setSelectedProfile(profile);
        // Items compare themselves against the selected profile only when redrawn, so the full
        // refresh is what moves the highlighted border.
        adapter.notifyAdapterDataSetChanged();
    }

    private void onProfileUpdated(ProfileUpdate update) {
        // Updates that did not take effect leave the dialog open so the user can pick again.
        if (!update.isUpdated()) return;
        // Opened after the first login: the drawer goes home once a profile is chosen.
        if (getArguments() != null && getArguments().getBoolean("BUNDLE_COME_BACK_TO_HOME_AFTER_LOGIN_SELECTION")) {
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent(NavigationFragment.ACTION_UPDATE_NAVIGATION_ITEM)
                    .putExtra(NavigationFragment.EXTRA_NAVIGATION_ITEM, NavigationEntry.HOME));
        }
        // The update can arrive after the fragment's state is saved, where a plain dismiss would
        // throw IllegalStateException.
        dismissAllowingStateLoss();
    }

    private void bindProfileItems(User user, List<Profile> profiles) {
        List<ProfileItem> profileItems = new ArrayList<>(profiles.size());
        for (Profile profile : profiles) {
            ProfileItem item = new ProfileItem().setUser(user).setProfile(profile).setListener(this);
            // The edit button is hidden because this dialog only switches profiles; onProfileEdit
            // ignores it anyway.
            item.setActionVisible(false);
            profileItems.add(item);
        }
        adapter.setItems(profileItems);
        // Re-applies the current profile after the items are replaced, so the highlight survives
        // when the current profile arrived before the list.
        adapter.setSelectedProfile(viewModel.getCurrentProfile().getValue());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_profile_selection;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void configureDialogWindow() {
        // Stretches the dialog window to the screen width and lets its height follow the list.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public Class<NoSubscriptionViewModel> getViewModelClass() {
        return NoSubscriptionViewModel.class;
    }

    @Override
    protected void observeViewModel() {
        // Observers are tied to the fragment's lifecycle, so callbacks stop once it is destroyed.
        viewModel.getProfiles().observe(this, this::onProfilesLoaded);
        viewModel.getCurrentProfile().observe(this, this::onCurrentProfileChanged);
        viewModel.getProfileUpdate().observe(this, this::onProfileUpdated);
    }

    @Override
    public NoSubscriptionBinding createBinding() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        // Three separate loads whose results come back through the observers in any order; the two
        // bind paths above cope with either order for profiles and current profile.
        viewModel.loadProfiles();
        viewModel.loadCurrentProfile();
        viewModel.loadUser();
    }

    @Override
    public void onProfileSelected(Profile profile) {
        // Only a request; the dialog closes when the update observer reports success.
        viewModel.selectProfile(profile);
    }

    @Override
    public void onProfileEdit(Profile profile) {
        //do nothing
    }
}
