/*
 * Wraps a redirect location string in the BaseResponse shape: the location is fixed at
 * construction, the status check always reports success, and each call for the error builds a new
 * Error carrying code -500.
 */
package tv.cybedex.tucano.common.restservice.pojo.redirecturi;

import lombok.Getter;

import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;
import tv.cybedex.tucano.core.restservice.Error;

import com.google.gson.annotations.SerializedName;

public final class RedirectUriResponse extends BaseResponse<BaseResult> {

    @SerializedName("location")
    @Getter private final String location;

    public RedirectUriResponse(String location) {
        this.location = location;
    }

    @Override
    public boolean isStatus() {
        return true;
    }

    @Override
    public Error getError() {
        Error error = new Error();
        error.setCode(-500);
        return error;
    }
}
