package sd;

import android.content.Context;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

/**
 * The profile the user watches as (the active one, as the back end last told it): a kid profile
 * is parentally locked, a profile with a level of morality watches restricted.
 */
public final class ProfileManager {
    private static final ProfileManager INSTANCE = new ProfileManager();

    private Profile profile;

    private ProfileManager() {
    }

    public static ProfileManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public boolean isParentalLocked() {
        return profile != null && profile.isKidProfile();
    }

    public boolean isRestricted() {
        return profile != null && profile.getMoralityLevel() != 0;
    }
}
