/*
 * The base for response payloads. It carries an optional newAuthToken that
 * CoreRestApi.handleResult copies into the request headers when it is non-null.
 */
package tv.cybedex.tucano.core.restservice;

import com.google.gson.annotations.SerializedName;

public class BaseResult {

    @SerializedName("newAuthToken")
    protected String newAuthToken;

    public String getNewAuthToken() {
        return newAuthToken;
    }

    public void setNewAuthToken(String newAuthToken) {
        this.newAuthToken = newAuthToken;
    }

    @Override
    public String toString() {
        return
                "Result{" +
                        "newAuthToken = '" + newAuthToken + '\'' +
                        "}";
    }
}
