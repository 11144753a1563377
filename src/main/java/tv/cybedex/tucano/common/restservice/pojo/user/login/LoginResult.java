package tv.cybedex.tucano.common.restservice.pojo.user.login;

import com.google.gson.annotations.SerializedName;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * A login the back end accepted: the session token (newAuthToken), who logged in, and whether the
 * user still has to give the GDPR consents.
 */
public class LoginResult extends BaseResult {
    @SerializedName("id")
    private int id;
    @SerializedName("email")
    private String email;
    @SerializedName("gdprRequired")
    private boolean gdprRequired;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public boolean isGdprRequired() {
        return gdprRequired;
    }
}
