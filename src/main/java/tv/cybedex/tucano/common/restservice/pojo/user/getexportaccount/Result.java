/*
 * Gson-filled response that exposes the JSON "path" and "status" strings read-only through
 * getters; both stay null when their keys are absent.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.getexportaccount;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public final class Result extends BaseResult {
    @SerializedName("path")
    private String path;
    @SerializedName("status")
    private String status;

    public final String getPath() {
        return this.path;
    }

    public final String getStatus() {
        return this.status;
    }
}
