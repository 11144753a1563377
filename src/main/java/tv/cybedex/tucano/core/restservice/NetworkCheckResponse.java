/*
 * A connectivity-check response that maps a message and a user id. Its status always reports
 * success, so CoreRestApi.handleResult never throws for it.
 */
package tv.cybedex.tucano.core.restservice;

import com.google.gson.annotations.SerializedName;

public class NetworkCheckResponse extends BaseResponse<BaseResult> {

    @SerializedName("Message")
    protected String message;
    @SerializedName("user_id")
    protected String userId;

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean isStatus() {
        return true;
    }

    @Override
    public String toString() {
        // Only this class's own fields appear in the text, not the inherited result, error or
        // status.
        return
                "NetworkCheckResponse{" +
                        "message = '" + message + '\'' +
                        ",userId = '" + userId + '\'' +
                        "}";
    }
}
