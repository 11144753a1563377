package tv.cybedex.tucano.core.restservice;

import x7.c_2;

public class NetworkCheckResponse extends BaseResponse<BaseResult> {

    @c_2("Message")
    protected String message;
    @c_2("user_id")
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
        return
                "NetworkCheckResponse{" +
                        "message = '" + message + '\'' +
                        ",userId = '" + userId + '\'' +
                        "}";
    }
}
