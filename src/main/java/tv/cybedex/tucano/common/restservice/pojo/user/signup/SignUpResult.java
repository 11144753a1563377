package tv.cybedex.tucano.common.restservice.pojo.user.signup;

import com.google.gson.annotations.SerializedName;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * A sign-up the back end took: whether the account waits for the code sent to its e-mail address.
 */
public class SignUpResult extends BaseResult {
    @SerializedName("emailValidation")
    private boolean emailValidation;

    public boolean isEmailValidation() {
        return emailValidation;
    }
}
