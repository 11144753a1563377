package tv.cybedex.tucano.core.restservice;

import x7.c_2;

public class BaseResult {

    /**
     * When non-null, CoreRestApi.handleResult stores it through headersMap.setAuthToken.
     */
    @c_2("newAuthToken")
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
