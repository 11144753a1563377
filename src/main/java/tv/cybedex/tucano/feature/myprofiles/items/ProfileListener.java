/*
 * Callbacks for a profile chosen for use or chosen for editing.
 */
package tv.cybedex.tucano.feature.myprofiles.items;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

public interface ProfileListener {
    void onProfileSelected(Profile profile);

    void onProfileEdit(Profile profile);
}
