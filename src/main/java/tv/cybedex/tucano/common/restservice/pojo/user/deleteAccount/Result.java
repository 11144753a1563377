/*
 * Response holding, beyond what BaseResult carries, only the JSON "status" string, which Gson
 * fills through its annotation.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.deleteAccount;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public final class Result extends BaseResult {
    @SerializedName("status")
    private String status;
}
