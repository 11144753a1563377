/*
 * Holds ProfileItem rows for an account's profiles. setSelectedProfile tells every current item
 * which profile is active.
 */
package oh;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.List;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.myprofiles.items.ProfileItem;

/**
 * The list of an account's profiles, with the active one highlighted.
 */
public class ProfileAdapter extends FastItemAdapter<ProfileItem> {

    public void setItems(List<ProfileItem> items) {
        set(items);
    }

    public void setSelectedProfile(Profile profile) {
        for (ProfileItem item : getAdapterItems()) {
            // Each item compares itself with the given profile; the adapter only passes the
            // profile along.
            item.updateSelected(profile);
        }
    }
}
