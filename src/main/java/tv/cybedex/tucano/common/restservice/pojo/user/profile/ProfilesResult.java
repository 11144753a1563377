package tv.cybedex.tucano.common.restservice.pojo.user.profile;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The profiles of the account and the id of the active one (-1 when none is chosen); a choice of
 * profile also carries the token later calls are made for it with.
 */
public class ProfilesResult extends BaseResult {
    @SerializedName("profiles")
    private List<Profile> profiles;
    @SerializedName("activeProfileId")
    private long activeProfileId = Profile.NO_PROFILE_ID;
    @SerializedName("profileToken")
    private String profileToken;

    public List<Profile> getProfiles() {
        return profiles;
    }

    public long getActiveProfileId() {
        return activeProfileId;
    }

    public String getProfileToken() {
        return profileToken;
    }
}
