/*
 * Drives the navigation drawer: it inflates the drawer layout, fills a list of navigation entries
 * from NavigationViewModel, and shows either a login view or a header with the user's email and
 * name or active profile. A pick moves from the view model's selectedItem to navigationSection,
 * whose observer selects the row and then either asks to confirm logout or hands the entry to the
 * host's NavigationCallback. A second, activity-scoped NoSubscriptionViewModel supplies profiles
 * and parental-control state. For a kid profile, an action waits behind a parental-control dialog,
 * stored as a morality level, until a valid password is reported. Local broadcasts with
 * ACTION_UPDATE_NAVIGATION_ITEM let other code move the selection.
 */
package tv.cybedex.tucano.feature.navigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import base.BaseFragment;

import com.calvaren.R;

import databinding.FragmentNavigationBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Locale;

import viewmodel.NoSubscriptionViewModel;

import util.NetworkHelper;
import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.ConfigModules;
import tv.cybedex.tucano.common.model.isp.ISPHelper;
import tv.cybedex.tucano.common.model.profile.AvatarHelper;
import tv.cybedex.tucano.common.model.profile.ProfileUpdate;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.logout.ConfirmLogoutDialogFragment;
import tv.cybedex.tucano.feature.myprofiles.SelectProfileDialogFragment;
import tv.cybedex.tucano.feature.parentalcontrol.ParentalControlDialogFragment;
import tv.cybedex.tucano.feature.preferences.BeemixPreferenceActivity;

import viewmodel.BaseViewModelActivity;
import viewmodel.NavigationViewModel;

import adapter.NavigationAdapter;

import image.ImageHelper;

import logging.Logger;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import config.ConfigHelper;
import helper.ToastHelper;

import callback.NavigationCallback;

public final class NavigationFragment extends BaseFragment<NavigationViewModel, BaseViewModelActivity> implements View.OnClickListener {

    private static final Companion Companion = new Companion(null);
    /**
     * Broadcast action that navigationReceiver accepts. A sender puts a NavigationEntry under
     * EXTRA_NAVIGATION_ITEM and sends the intent through LocalBroadcastManager, because the
     * receiver is registered only there.
     */
    public static final String ACTION_UPDATE_NAVIGATION_ITEM = "ACTION_UPDATE_NAVIGATION_ITEM";
    public static final String EXTRA_NAVIGATION_ITEM = "com.calvaren.EXTRA_NAVIGATION_ITEM";

    /**
     * Public and set from outside the class; getViewModelFactory throws if it is read before being
     * set. It supplies the user and profile repositories handed to profileViewModel, and
     * getViewModel returns it.
     */
    public BaseViewModelActivity viewModelFactory;
    /**
     * Read through getConfigHelper, which throws while this is unset; its config decides whether
     * the profiles module is on.
     */
    public ConfigHelper configHelper;
    /**
     * Assigned in createView. Every access checks it and throws an uninitialized-property
     * exception while it is null, so no view method may run before createView.
     */
    private FragmentNavigationBinding binding;
    /**
     * The host context, cast in onAttach; it receives onNavigate for every shown entry except
     * LOG_OUT.
     */
    private NavigationCallback navigationCallback;
    /**
     * Holds the section picked while a kid profile waits for the parental-control password;
     * showSelectedNavigationSection sets it back to NONE after acting.
     */
    private NavigationEntry selectedNavigation = NavigationEntry.NONE;
    private NavigationAdapter<IItem<?, ?>> adapter = new NavigationAdapter<>();
    /**
     * Scoped to the activity, so the parental-control dialog that gets this instance shares its
     * morality level and password state. It stays null when initViewModel finds no activity, and
     * every use checks for null.
     */
    private NoSubscriptionViewModel profileViewModel;

    /**
     * Valid means present with an id other than -1. For example, an active profile with id -1
     * makes populateHeader show the user's name instead of the profile.
     */
    private final boolean hasValidProfile(Profile profile) {
        boolean isValid;
        if (profile == null) {
            return false;
        }
        if (profile.getId() != -1) {
            isValid = true;
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Takes the activity's NoSubscriptionViewModel and sets both repositories before calling init,
     * so init runs with them in place. Without an activity nothing is assigned, and every profile
     * feature below is skipped by its null check.
     */
    private final void initViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            NoSubscriptionViewModel provider = new ViewModelProvider(activity).get(NoSubscriptionViewModel.class);
            this.profileViewModel = provider;
            if (provider != null) {
                provider.setUserRepository(getViewModelFactory().getUserRepository());
            }
            NoSubscriptionViewModel noSubscriptionViewModel = this.profileViewModel;
            if (noSubscriptionViewModel != null) {
                noSubscriptionViewModel.setProfileRepository(getViewModelFactory().getProfileRepository());
            }
            NoSubscriptionViewModel noSubscriptionViewModel2 = this.profileViewModel;
            if (noSubscriptionViewModel2 != null) {
                noSubscriptionViewModel2.init(getContext());
            }
        }
    }

    /**
     * Redraws the profile header for the current user each time a valid active profile is emitted;
     * a null profile or id -1 leaves the header unchanged.
     */
    private final void manageActiveProfile(Profile profile) {
        if (profile != null && hasValidProfile(profile)) {
            populateProfileHeader(this.viewModel.getCurrentUser(), profile);
        }
    }

    /**
     * Acts only when the update reports a change, and then uses the active profile's current value
     * rather than anything carried in the update.
     */
    private final void manageActiveProfileUpdated(ProfileUpdate profileUpdate) {
        Profile profile;
        if (profileUpdate.isUpdated()) {
            NoSubscriptionViewModel viewModel = this.profileViewModel;
            if (viewModel != null) {
                LiveData<Profile> activeProfile = viewModel.getActiveProfile();
                if (activeProfile != null) {
                    profile = activeProfile.getValue();
                } else {
                    profile = null;
                }
            } else {
                profile = null;
            }
            manageActiveProfile(profile);
        }
    }

    /**
     * Runs the action deferred behind the parental-control dialog once the password is reported
     * valid. Level 0, set by a kid's profile-picture tap, opens profile selection. Level 1, set
     * when a kid picks MY_PROFILES, shows selectedNavigation. After either, the level goes back to
     * -1, so a later valid-password result does nothing. Any other level returns without a reset.
     */
    private final void manageMoralityLevelPasswordValid(boolean isPasswordValid) {
        Integer level;
        if (!isPasswordValid) {
            return;
        }
        NoSubscriptionViewModel viewModel = this.profileViewModel;
        if (viewModel != null) {
            LiveData<Integer> moralityLevel = viewModel.getMoralityLevel();
            if (moralityLevel != null) {
                level = moralityLevel.getValue();
            } else {
                level = null;
            }
            // The level is read again before the comparison; a null at this second read falls to
            // the final else and returns.
            if (level != null) {
                NoSubscriptionViewModel viewModel2 = this.profileViewModel;
                if (viewModel2 != null) {
                    LiveData<Integer> moralityLevel2 = viewModel2.getMoralityLevel();
                    if (moralityLevel2 != null) {
                        level = moralityLevel2.getValue();
                    } else {
                        level = null;
                    }
                } else {
                    level = null;
                }
                if (level != null && level.intValue() == 0) {
                    showProfileSelection();
                } else if (level != null && level.intValue() == 1) {
                    showSelectedNavigationSection(this.selectedNavigation);
                } else {
                    return;
                }
                NoSubscriptionViewModel viewModel3 = this.profileViewModel;
                if (viewModel3 != null) {
                    viewModel3.setMoralityLevel(-1);
                }
            }
        }
    }

    private final void manageProfiles(List<? extends Profile> list) {
    }

    /**
     * Binds every observer to the view lifecycle, so each stops when the view is destroyed. The
     * four profile observers are added only when profileViewModel exists.
     */
    private final void observeViewModel() {
        this.viewModel.user.observe(getViewLifecycleOwner(), new PopulateHeaderFunction(this)::invoke);
        // After the items are replaced, the row of the current navigationSection is selected
        // again. For example, a section with index 3 marks row 3; with no section set yet, row 0
        // is marked.
        this.viewModel.navigationItems.observe(getViewLifecycleOwner(), items -> {
            NavigationAdapter<IItem<?, ?>> navigationAdapter = this.adapter;
            if (navigationAdapter != null) {
                navigationAdapter.setItems(items);
            }
            NavigationEntry selected = this.viewModel.navigationSection.getValue();
            int index = selected != null ? selected.getIndex() : 0;
            NavigationAdapter<IItem<?, ?>> navigationAdapter2 = this.adapter;
            if (navigationAdapter2 != null) {
                navigationAdapter2.setSelectedIndex(index);
            }
        });
        // A MY_PROFILES pick while the active profile is a kid profile is held rather than
        // applied: the entry is stored, level 1 is recorded and the dialog is shown, and the
        // section opens only after a valid password. Every other pick goes straight to
        // navigationSection.
        this.viewModel.selectedItem.observe(getViewLifecycleOwner(), navigationEnum -> {
            if (navigationEnum == NavigationEntry.MY_PROFILES) {
                NoSubscriptionViewModel noSubscriptionViewModel = this.profileViewModel;
                boolean kidProfile = false;
                if (noSubscriptionViewModel != null) {
                    LiveData<Profile> activeProfile = noSubscriptionViewModel.getActiveProfile();
                    if (activeProfile != null) {
                        Profile profile = activeProfile.getValue();
                        if (profile != null && profile.isKidProfile()) {
                            kidProfile = true;
                        }
                    }
                }
                if (kidProfile) {
                    // Kid profiles must pass the parental control before opening the profiles section
                    this.selectedNavigation = navigationEnum;
                    NoSubscriptionViewModel noSubscriptionViewModel2 = this.profileViewModel;
                    if (noSubscriptionViewModel2 != null) {
                        noSubscriptionViewModel2.setMoralityLevel(1);
                        ParentalControlDialogFragment.showWithParent(this, noSubscriptionViewModel2, true);
                    }
                    return;
                }
            }
            this.viewModel.navigationSection.setValue(navigationEnum);
        });
        // Each navigationSection value, whether from selectedItem or navigateTo, is acted on by
        // showSelectedNavigationSection.
        this.viewModel.navigationSection.observe(getViewLifecycleOwner(), new ShowNavigationSectionFunction(this)::invoke);
        this.viewModel.toast.observe(getViewLifecycleOwner(), message -> ToastHelper.show(getContext(), message));
        NoSubscriptionViewModel noSubscriptionViewModel = this.profileViewModel;
        if (noSubscriptionViewModel != null) {
            noSubscriptionViewModel.getProfiles().observe(getViewLifecycleOwner(), new ManageProfilesFunction(this)::invoke);
            noSubscriptionViewModel.getProfileUpdate().observe(getViewLifecycleOwner(), new ProfileUpdateFunction(this)::invoke);
            noSubscriptionViewModel.getActiveProfile().observe(getViewLifecycleOwner(), new ActiveProfileFunction(this)::invoke);
            noSubscriptionViewModel.getMoralityPassword().observe(getViewLifecycleOwner(), new PasswordValidFunction(this)::invoke);
        }
    }

    /**
     * A null user shows only the login view. For a user, the header shows the active profile when
     * the profiles module is on and hasValidProfile accepts that profile. Otherwise it shows the
     * ISP-based background and the full name in upper case.
     */
    private final void populateHeader(User user) {
        boolean isLoggedIn;
        Profile value;
        if (user != null) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
        FragmentNavigationBinding fragmentNavigationBinding = this.binding;
        if (fragmentNavigationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding = null;
        }
        // These five toggles run for null and non-null users alike; updateIspVisibility may then
        // hide the ISP view again.
        ViewUtils.setVisible(fragmentNavigationBinding.fragmentNavigationUserInfo, isLoggedIn);
        ViewUtils.setVisible(fragmentNavigationBinding.fragmentNavigationIsp, isLoggedIn);
        ViewUtils.setVisible(fragmentNavigationBinding.fragmentNavigationLoginView, !isLoggedIn);
        ViewUtils.setVisible(fragmentNavigationBinding.fragmentNavigationExpandIcon, isLoggedIn);
        ViewUtils.setVisible(fragmentNavigationBinding.fragmentNavigationUserInfoContainer, isLoggedIn);
        if (user != null) {
            updateIspVisibility(user);
            updateProfilesVisibility();
            FragmentNavigationBinding fragmentNavigationBinding2 = this.binding;
            if (fragmentNavigationBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding2 = null;
            }
            fragmentNavigationBinding2.fragmentNavigationEmail.setText(user.getEmail());
            Config config = getConfigHelper().getConfig();
            ConfigModules modules;
            // The profiles module counts as on only when config, its modules and isProfiles are
            // all present and true; any missing piece counts as off.
            if (config != null && (modules = config.getModules()) != null && modules.isProfiles()) {
                Profile profile = null;
                NoSubscriptionViewModel noSubscriptionViewModel = this.profileViewModel;
                LiveData<Profile> activeProfile = noSubscriptionViewModel != null ? noSubscriptionViewModel.getActiveProfile() : null;
                if (noSubscriptionViewModel != null) {
                    if (activeProfile != null) {
                        value = activeProfile.getValue();
                    } else {
                        value = null;
                    }
                    profile = value;
                }
                // With a valid profile, the early return below skips the name-and-background
                // branch.
                if (hasValidProfile(profile)) {
                    NoSubscriptionViewModel noSubscriptionViewModel2 = this.profileViewModel;
                    if (noSubscriptionViewModel2 != null) {
                        LiveData<Profile> activeProfile2 = noSubscriptionViewModel2.getActiveProfile();
                        if (activeProfile2 != null) {
                            Profile profile2 = activeProfile2.getValue();
                            if (profile2 != null) {
                                Intrinsics.checkNotNullExpressionValue(profile2, "profile");
                                populateProfileHeader(user, profile2);
                            }
                        }
                    }
                    return;
                }
            }
            FragmentNavigationBinding fragmentNavigationBinding3 = this.binding;
            if (fragmentNavigationBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding3 = null;
            }
            fragmentNavigationBinding3.fragmentNavigationHeaderBackground.setBackground(ContextCompat.getDrawable(fragmentNavigationBinding3.fragmentNavigationHeader.getContext(), ISPHelper.Companion.getNavigationMenuWithoutProfileHeaderBackground(user)));
            FragmentNavigationBinding fragmentNavigationBinding4 = this.binding;
            if (fragmentNavigationBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding4 = null;
            }
            TextView textView = fragmentNavigationBinding4.fragmentNavigationName;
            // For example, first name "a" and last name "b" become "A B"; a null part becomes the
            // text "null" through concatenation. Locale.ROOT keeps the upper-casing the same in
            // every device locale.
            String fullName = user.getFirstName() + " " + user.getLastName();
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String upperCase = fullName.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(locale)");
            textView.setText(upperCase);
        }
    }

    /**
     * Draws the profile header only when the profiles module is on; otherwise it sets only the
     * ISP-based background that populateHeader also uses.
     */
    private final void populateProfileHeader(User user, Profile profile) {
        Config config = getConfigHelper().getConfig();
        ConfigModules modules;
        boolean profilesEnabled = config != null && (modules = config.getModules()) != null && modules.isProfiles();
        if (profilesEnabled) {
            FragmentNavigationBinding fragmentNavigationBinding = this.binding;
            if (fragmentNavigationBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding = null;
            }
            fragmentNavigationBinding.fragmentNavigationHeaderBackground.setBackground(ContextCompat.getDrawable(fragmentNavigationBinding.fragmentNavigationHeader.getContext(), R.mipmap.drawer_header));
            FragmentNavigationBinding fragmentNavigationBinding2 = this.binding;
            if (fragmentNavigationBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding2 = null;
            }
            fragmentNavigationBinding2.fragmentNavigationName.setText(profile.getName());
            int avatarDrawableId = ISPHelper.Companion.getAvatarDrawableId(user, profile);
            FragmentNavigationBinding fragmentNavigationBinding3 = this.binding;
            if (fragmentNavigationBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding3 = null;
            }
            ImageHelper.clear(fragmentNavigationBinding3.fragmentNavigationProfilePicture);
            // The avatar drawable is used only when its id is non-zero and the profile also has a
            // valid picture value. Every other case goes to AvatarHelper with a square size.
            if (avatarDrawableId != 0 && StringUtils.INSTANCE.isValid(profile.getPicture())) {
                FragmentNavigationBinding fragmentNavigationBinding4 = this.binding;
                if (fragmentNavigationBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    fragmentNavigationBinding4 = null;
                }
                ImageView imageView = fragmentNavigationBinding4.fragmentNavigationProfilePicture;
                FragmentNavigationBinding fragmentNavigationBinding5 = this.binding;
                if (fragmentNavigationBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    fragmentNavigationBinding5 = null;
                }
                imageView.setImageDrawable(ContextCompat.getDrawable(fragmentNavigationBinding5.fragmentNavigationProfilePicture.getContext(), avatarDrawableId));
                return;
            }
            // getDimension returns pixels as a float; the value is truncated to int and used for
            // both width and height.
            int dimension = (int) getResources().getDimension(R.dimen.profile_picture_dim_navigation);
            AvatarHelper avatarHelper = AvatarHelper.INSTANCE;
            FragmentNavigationBinding fragmentNavigationBinding6 = this.binding;
            if (fragmentNavigationBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding6 = null;
            }
            ImageView imageView2 = fragmentNavigationBinding6.fragmentNavigationProfilePicture;
            avatarHelper.setPictureFor(imageView2, profile, dimension, dimension);
            return;
        }
        FragmentNavigationBinding fragmentNavigationBinding7 = this.binding;
        if (fragmentNavigationBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding7 = null;
        }
        fragmentNavigationBinding7.fragmentNavigationHeaderBackground.setBackground(ContextCompat.getDrawable(fragmentNavigationBinding7.fragmentNavigationHeader.getContext(), ISPHelper.Companion.getNavigationMenuWithoutProfileHeaderBackground(user)));
    }

    /**
     * Registered only with the local broadcast manager, so only in-app local broadcasts reach
     * navigationReceiver; onDestroyView unregisters it.
     */
    private final void registerReceiver(Activity activity) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(this.navigationReceiver, new IntentFilter(ACTION_UPDATE_NAVIGATION_ITEM));
    }

    /**
     * Every tap target uses this fragment's onClick, and a long press on the header opens
     * preferences. The profile picture gets a listener only when the profiles module is on.
     */
    private final void bindClickListeners() {
        FragmentNavigationBinding fragmentNavigationBinding = this.binding;
        FragmentNavigationBinding fragmentNavigationBinding2 = null;
        if (fragmentNavigationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding = null;
        }
        fragmentNavigationBinding.drawerClose.setOnClickListener(this);
        FragmentNavigationBinding fragmentNavigationBinding3 = this.binding;
        if (fragmentNavigationBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding3 = null;
        }
        fragmentNavigationBinding3.fragmentNavigationHeader.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                return openPreferences(NavigationFragment.this, view);
            }
        });
        FragmentNavigationBinding fragmentNavigationBinding4 = this.binding;
        if (fragmentNavigationBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding4 = null;
        }
        fragmentNavigationBinding4.fragmentNavigationUserInfoContainer.setOnClickListener(this);
        FragmentNavigationBinding fragmentNavigationBinding5 = this.binding;
        if (fragmentNavigationBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding5 = null;
        }
        fragmentNavigationBinding5.fragmentNavigationLoginView.setOnClickListener(this);
        Config config = getConfigHelper().getConfig();
        ConfigModules modules;
        if (config != null && (modules = config.getModules()) != null && modules.isProfiles()) {
            FragmentNavigationBinding fragmentNavigationBinding6 = this.binding;
            if (fragmentNavigationBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                fragmentNavigationBinding2 = fragmentNavigationBinding6;
            }
            fragmentNavigationBinding2.fragmentNavigationProfilePicture.setOnClickListener(this);
        }
    }

    /**
     * Returning false reports the long press as not consumed.
     */
    private static final boolean openPreferences(NavigationFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intent intent = new Intent(fragment.requireActivity(), BeemixPreferenceActivity.class);
        fragment.requireActivity().startActivity(intent);
        return false;
    }

    /**
     * An expandable entry opens the profiles section if it is closed, and any other entry closes
     * it, so the section stays open only while one of its entries is selected. The row is then
     * marked by the entry's index.
     */
    private final void selectNavigationItem(NavigationEntry navigationEnum) {
        NavigationAdapter<IItem<?, ?>> adapter2 = this.adapter;
        if (adapter2 != null) {
            if (NavigationViewModel.isExpandable(navigationEnum)) {
                if (!this.viewModel.isProfilesExpanded()) {
                    expandProfileSection();
                }
            } else {
                collapseProfileSection();
            }
            adapter2.selectItem(navigationEnum.getIndex());
        }
    }

    private final void setupRecyclerView() {
        FragmentNavigationBinding fragmentNavigationBinding = this.binding;
        if (fragmentNavigationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding = null;
        }
        fragmentNavigationBinding.fragmentNavigationRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        FastAdapter adapterBase = this.adapter;
        if (adapterBase != null) {
            // Set before the adapter is attached to the RecyclerView, because a RecyclerView
            // adapter rejects this change once it has observers.
            adapterBase.setHasStableIds(true);
        }
        FragmentNavigationBinding fragmentNavigationBinding2 = this.binding;
        if (fragmentNavigationBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding2 = null;
        }
        fragmentNavigationBinding2.fragmentNavigationRecyclerView.setAdapter(this.adapter);
    }

    private final void collapseProfileSection() {
        FragmentNavigationBinding fragmentNavigationBinding = this.binding;
        if (fragmentNavigationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding = null;
        }
        // arrow drawable for the collapsed state
        fragmentNavigationBinding.fragmentNavigationExpandIcon.setImageResource(R.drawable.expand_more_black);
        // getActivity may be null here, and it is passed on unchanged.
        this.viewModel.collapseProfiles(getActivity());
    }

    /**
     * Shows the confirmation dialog in a new transaction of the activity's fragment manager,
     * tagged confirm_logout_dialog; does nothing without an activity.
     */
    private final void showLogoutConfirmation() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(beginTransaction, "it.supportFragmentManager.beginTransaction()");
            ConfirmLogoutDialogFragment.companion.createInstance().show(beginTransaction, "confirm_logout_dialog");
        }
    }

    /**
     * HOME is the fallback when there is no activity, no intent, no extra, or an extra that is not
     * a NavigationEntry. A failed cast is logged rather than thrown.
     */
    private final NavigationEntry getInitialNavigation() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Intrinsics.checkNotNullExpressionValue(intent, "intent");
                try {
                    // This reads the key EXTRA_SELECTED_VIEW from the launching intent, not the
                    // EXTRA_NAVIGATION_ITEM key used by broadcasts.
                    NavigationEntry navigationEntry = (NavigationEntry) intent.getSerializableExtra("EXTRA_SELECTED_VIEW");
                    if (navigationEntry == null) {
                        return NavigationEntry.HOME;
                    }
                    return navigationEntry;
                } catch (Exception e) {
                    Logger.INSTANCE.logError(e);
                    return NavigationEntry.HOME;
                }
            }
        }
        return NavigationEntry.HOME;
    }

    /**
     * Opens the profile picker, tagged with its class name. It is reached from a non-kid
     * profile-picture tap, or after the parental check for level 0.
     */
    private final void showProfileSelection() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "it.supportFragmentManager");
            new SelectProfileDialogFragment().show(supportFragmentManager, SelectProfileDialogFragment.class.getName());
        }
    }

    /**
     * Ignores NONE and a detached fragment. Otherwise it selects the row, then either asks to
     * confirm logout or forwards the entry to the host. In both cases selectedNavigation returns
     * to NONE, so a held section is used only once.
     */
    private final void showSelectedNavigationSection(NavigationEntry navigationEnum) {
        NavigationCallback navigationCallback2;
        if (getActivity() != null && navigationEnum != NavigationEntry.NONE) {
            selectNavigationItem(navigationEnum);
            if (navigationEnum == NavigationEntry.LOG_OUT) {
                showLogoutConfirmation();
            } else if (!(this.navigationCallback == null || (navigationCallback2 = this.navigationCallback) == null)) {
                navigationCallback2.onNavigate(navigationEnum);
            }
            this.selectedNavigation = NavigationEntry.NONE;
        }
    }

    private final void expandProfileSection() {
        FragmentNavigationBinding fragmentNavigationBinding = this.binding;
        if (fragmentNavigationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding = null;
        }
        // The icon flips even without an activity; the view model is updated only when one is
        // present.
        fragmentNavigationBinding.fragmentNavigationExpandIcon.setImageResource(R.drawable.reverse_expand_more_black);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.viewModel.expandProfiles(activity);
        }
    }

    /**
     * Runs after populateHeader has made the ISP view visible, and hides it again when the ISP
     * value is null or empty.
     */
    private final void updateIspVisibility(User user) {
        FragmentNavigationBinding fragmentNavigationBinding = this.binding;
        if (fragmentNavigationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding = null;
        }
        ViewUtils.setVisible(fragmentNavigationBinding.fragmentNavigationIsp, !TextUtils.isEmpty(user.getISP()));
    }

    /**
     * Selects the row at once, then sets navigationSection, whose observer selects it again and
     * navigates.
     */
    private final void navigateTo(NavigationEntry navigationEnum) {
        selectNavigationItem(navigationEnum);
        this.viewModel.navigationSection.setValue(navigationEnum);
    }

    private final void updateProfilesVisibility() {
        Config config = getConfigHelper().getConfig();
        // Without a config, the container keeps its current visibility.
        if (config != null) {
            FragmentNavigationBinding fragmentNavigationBinding = this.binding;
            if (fragmentNavigationBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentNavigationBinding = null;
            }
            // A config without modules is treated as having profiles disabled, as elsewhere.
            ConfigModules modules = config.getModules();
            ViewUtils.setVisibleOr(fragmentNavigationBinding.fragmentNavigationProfilesContainer, modules != null && modules.isProfiles(), 4);
        }
    }

    /**
     * These static bridges let the function-reference classes in this package reach the private
     * handlers; each one only forwards its arguments.
     */
    public static final void manageActiveProfileOf(NavigationFragment fragment, Profile profile) {
        fragment.manageActiveProfile(profile);
    }

    public static final void manageActiveProfileUpdatedOf(NavigationFragment fragment, ProfileUpdate profileUpdate) {
        fragment.manageActiveProfileUpdated(profileUpdate);
    }

    public static final void manageMoralityLevelPasswordValidOf(NavigationFragment fragment, boolean isPasswordValid) {
        fragment.manageMoralityLevelPasswordValid(isPasswordValid);
    }

    public static final void manageProfilesOf(NavigationFragment fragment, List list) {
        fragment.manageProfiles(list);
    }

    public static final void populateHeaderOf(NavigationFragment fragment, User user) {
        fragment.populateHeader(user);
    }

    public static final void showSelectedNavigationSectionOf(NavigationFragment fragment, NavigationEntry navigationEnum) {
        fragment.showSelectedNavigationSection(navigationEnum);
    }

    /**
     * The item is acted on only when the intent carries a NavigationEntry extra and the action
     * matches. A null intent or a missing extra is ignored.
     */
    private final BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NavigationEntry navigationEntry;
            if (intent != null) {
                navigationEntry = (NavigationEntry) intent.getSerializableExtra(NavigationFragment.EXTRA_NAVIGATION_ITEM);
            } else {
                navigationEntry = null;
            }
            if (navigationEntry != null) {
                NavigationFragment navigationFragment = NavigationFragment.this;
                if (Intrinsics.areEqual(NavigationFragment.ACTION_UPDATE_NAVIGATION_ITEM, intent != null ? intent.getAction() : null)) {
                    navigationFragment.navigateTo(navigationEntry);
                }
            }
        }
    };

    /**
     * The base fragment gets the injected factory here, so an unset field throws at this point.
     */
    @Override
    public BaseViewModelActivity getViewModel() {
        return getViewModelFactory();
    }

    public final BaseViewModelActivity getViewModelFactory() {
        BaseViewModelActivity baseViewModelActivity = this.viewModelFactory;
        if (baseViewModelActivity != null) {
            return baseViewModelActivity;
        }
        // Throws when viewModelFactory was never set, so the return null after it is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        return null;
    }

    /**
     * binding is assigned before the three setup calls because each of them reads it and would
     * otherwise throw. The layout is inflated without being attached to the container.
     */
    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        ViewDataBinding inflate = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_navigation, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater, R.layo\u2026gation, container, false)");
        this.binding = (FragmentNavigationBinding) inflate;
        bindClickListeners();
        setupRecyclerView();
        updateProfilesVisibility();
        FragmentNavigationBinding fragmentNavigationBinding = this.binding;
        if (fragmentNavigationBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            fragmentNavigationBinding = null;
        }
        View root = fragmentNavigationBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override
    public Class<NavigationViewModel> getModelClass() {
        return NavigationViewModel.class;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The host context must implement NavigationCallback; any other context makes this cast
        // throw ClassCastException.
        this.navigationCallback = (NavigationCallback) context;
    }

    /**
     * Dispatches by view id. The close button sends NONE to the host, the login view sends LOG_IN,
     * and the user-info container toggles the profiles section. The profile picture acts only for
     * a logged-in user: with no active profile or a non-kid one, profile selection opens at once.
     * With a kid profile, level 0 is recorded and the parental-control dialog is shown, so
     * selection opens later from manageMoralityLevelPasswordValid. A null view matches no branch.
     */
    @Override
    public void onClick(View view) {
        Profile profile;
        Integer viewId;
        if (view != null) {
            viewId = Integer.valueOf(view.getId());
        } else {
            viewId = null;
        }
        if (viewId == null || viewId.intValue() != R.id.drawer_close) {
            if (viewId == null || viewId.intValue() != R.id.fragment_navigation_login_view) {
                if (viewId == null || viewId.intValue() != R.id.fragment_navigation_user_info_container) {
                    if (viewId != null && viewId.intValue() == R.id.fragment_navigation_profile_picture) {
                        User value = this.viewModel.user.getValue();
                        boolean isLogged = false;
                        if (value != null) {
                            isLogged = value.isLogged();
                        }
                        if (isLogged) {
                            Profile profile2 = null;
                            NoSubscriptionViewModel noSubscriptionViewModel = this.profileViewModel;
                            LiveData<Profile> activeProfile = noSubscriptionViewModel != null ? noSubscriptionViewModel.getActiveProfile() : null;
                            if (noSubscriptionViewModel != null) {
                                if (activeProfile != null) {
                                    profile2 = activeProfile.getValue();
                                }
                                profile = profile2;
                            } else {
                                profile = null;
                            }
                            if (profile == null || !profile.isKidProfile()) {
                                showProfileSelection();
                            } else if (noSubscriptionViewModel != null) {
                                noSubscriptionViewModel.setMoralityLevel(0);
                                ParentalControlDialogFragment.showWithParent(this, noSubscriptionViewModel, true);
                            }
                        }
                    }
                } else if (this.viewModel.isProfilesExpanded()) {
                    collapseProfileSection();
                } else {
                    expandProfileSection();
                }
            } else if (this.navigationCallback != null) {
                NavigationCallback navigationCallback2 = this.navigationCallback;
                if (navigationCallback2 != null) {
                    navigationCallback2.onNavigate(NavigationEntry.LOG_IN);
                    return;
                }
                return;
            } else {
                return;
            }
        } else if (this.navigationCallback != null) {
            NavigationCallback navigationCallback3 = this.navigationCallback;
            if (navigationCallback3 != null) {
                navigationCallback3.onNavigate(NavigationEntry.NONE);
                return;
            }
            return;
        } else {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Running initViewModel here makes profileViewModel available before onViewCreated adds
        // its observers and loads data.
        initViewModel();
        return onCreateView;
    }

    @Override
    public void onDestroyView() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Pairs with the registration in onViewCreated, so each created view registers the
            // receiver once.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.navigationReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The receiver and observers are set up before the initial navigation and connection state
        // reach the view model. Profiles and the user load only when online; offline, the view
        // model is still told it is disconnected.
        super.onViewCreated(view, bundle);
        boolean isOnline = NetworkHelper.get(requireContext()).isOnline();
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        registerReceiver(requireActivity);
        observeViewModel();
        // getInitialNavigation falls back to HOME when the launching intent gives no usable entry.
        this.viewModel.setInitialNavigation(getInitialNavigation());
        this.viewModel.setConnected(isOnline);
        if (isOnline) {
            NoSubscriptionViewModel noSubscriptionViewModel = this.profileViewModel;
            if (noSubscriptionViewModel != null) {
                noSubscriptionViewModel.loadProfiles();
            }
            NoSubscriptionViewModel noSubscriptionViewModel2 = this.profileViewModel;
            if (noSubscriptionViewModel2 != null) {
                noSubscriptionViewModel2.loadUser();
            }
        }
    }

    public final ConfigHelper getConfigHelper() {
        ConfigHelper configHelper2 = this.configHelper;
        if (configHelper2 != null) {
            return configHelper2;
        }
        // Throws when configHelper was never set, so the return null after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("configHelper");
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
