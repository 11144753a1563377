package tv.cybedex.tucano.common.restservice.pojo.user.profile;

import com.google.gson.annotations.SerializedName;

/**
 * A viewer profile of the account.
 */
public class Profile {
    @SerializedName("isDefault")
    private boolean isDefault;

    public boolean isDefault() {
        return isDefault;
    }
}
