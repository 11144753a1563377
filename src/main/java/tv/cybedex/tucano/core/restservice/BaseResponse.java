/*
 * A Gson-mapped response envelope holding a typed result, an error and a status flag. The result
 * type is bounded by BaseResult so that CoreRestApi.handleResult can read a refreshed auth token
 * from any response.
 */
package tv.cybedex.tucano.core.restservice;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<Result extends BaseResult> {

    @SerializedName("result")
    private Result result;
    @SerializedName("error")
    private Error error;
    @SerializedName("status")
    private boolean status;

    public Result getDefaultResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    public boolean isStatus() {
        return status;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return
                "BaseResponse{" +
                        "result = '" + result + '\'' +
                        ",error = '" + error + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}
