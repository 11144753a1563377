/*
 * Builds the drawer's item list in updateItems, which rebuilds it from scratch each time the user
 * LiveData changes, the account part is expanded or collapsed, or connectivity is reported. The
 * user is watched with observeForever from construction, and onCleared removes that observer.
 * Clicking an item only posts its entry to selectedItem; moving navigationSection is left to
 * whoever observes it.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.calvaren.R;
import com.mikepenz.fastadapter.IItem;

import config.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

import repository.UserRepository;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.navigation.items.NavigationContentItem;

/**
 * The drawer's state: the user in its header, the sections it lists, the section asked for
 * (selectedItem) and the one shown (navigationSection). The account entries (profiles, log out)
 * are listed while the header's account part is expanded and a user is logged in.
 */
public class NavigationViewModel extends BaseViewModel {
    /**
     * These five entries head the list in this order whatever the user or expansion state.
     */
    private static final NavigationEntry[] SECTIONS = {
            NavigationEntry.HOME, NavigationEntry.LIVE, NavigationEntry.EPG, NavigationEntry.VOD, NavigationEntry.CATCHUP};

    public final LiveData<User> user;
    public final MutableLiveData<List<IItem<?, ?>>> navigationItems = new MutableLiveData<>();
    public final MutableLiveData<NavigationEntry> navigationSection = new MutableLiveData<>();
    public final MutableLiveData<NavigationEntry> selectedItem = new MutableLiveData<>();
    public final MutableLiveData<String> toast = new MutableLiveData<>();

    private final ConfigHelper configHelper;
    /**
     * Kept in a field so the very instance passed to observeForever can be removed in onCleared.
     */
    private final Observer<User> userObserver = user -> updateItems();
    private boolean profilesExpanded;

    public NavigationViewModel(Application application, UserRepository userRepository, ConfigHelper configHelper) {
        super(application);
        this.configHelper = configHelper;
        user = userRepository.getUser();
        // Has no lifecycle owner, so it keeps firing until removed; if the user already has a
        // value, updateItems runs right away.
        user.observeForever(userObserver);
    }

    public static boolean isExpandable(NavigationEntry entry) {
        return entry == NavigationEntry.MY_PROFILES || entry == NavigationEntry.LOG_OUT;
    }

    public User getCurrentUser() {
        return user.getValue();
    }

    public boolean isProfilesExpanded() {
        return profilesExpanded;
    }

    public void expandProfiles(Activity activity) {
        profilesExpanded = true;
        updateItems();
    }

    public void collapseProfiles(Activity activity) {
        profilesExpanded = false;
        updateItems();
    }

    /**
     * The section the drawer opens on.
     */
    public void setInitialNavigation(NavigationEntry entry) {
        navigationSection.setValue(entry);
    }

    /**
     * Offline, the drawer says so.
     */
    public void setConnected(boolean connected) {
        // The list is rebuilt either way; only the offline case adds the toast.
        updateItems();
        if (!connected) {
            toast.setValue(application.getString(R.string.navigation_offline));
        }
    }

    private void updateItems() {
        List<IItem<?, ?>> items = new ArrayList<>();
        for (NavigationEntry entry : SECTIONS) {
            items.add(item(entry));
        }
        User current = user.getValue();
        // Example: expanded, logged in and profiles module on gives 5 + MY_PROFILES + LOG_OUT = 7
        // items; profiles off gives 6; collapsed, no user or logged out gives 5.
        if (profilesExpanded && current != null && current.isLogged()) {
            Config config = configHelper.getConfig();
            // A missing config or modules counts as profiles off, yet LOG_OUT is still added
            // below.
            if (config != null && config.getModules() != null && config.getModules().isProfiles()) {
                items.add(item(NavigationEntry.MY_PROFILES));
            }
            items.add(item(NavigationEntry.LOG_OUT));
        }
        navigationItems.setValue(items);
    }

    private NavigationContentItem item(NavigationEntry entry) {
        // The click handler maps the clicked item back to its entry and reports it through
        // selectedItem.
        return NavigationContentItem.create(entry, item -> selectedItem.setValue(item.getNavigation()));
    }

    @Override
    protected void onCleared() {
        // Without this, the repository's user LiveData would keep this view model reachable and
        // updating after it is cleared.
        user.removeObserver(userObserver);
        super.onCleared();
    }
}
