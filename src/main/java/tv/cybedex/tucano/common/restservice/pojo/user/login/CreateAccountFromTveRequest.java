/*
 * Request that copies six caller-supplied strings, including the acceptTerms flag, into the
 * BaseRequest body map under keys named after the fields.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.login;

import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

public class CreateAccountFromTveRequest extends BaseRequest {

    String providerId, username, userId, tveAdapter, tveParams;
    /**
     * The constructor always replaces this "0" default with its argument, even when that argument
     * is null.
     */
    String acceptTerms = "0";

    public CreateAccountFromTveRequest(String providerId, String userId, String tveAdapter, String tveParams, String username, String acceptTerms) {
        this.providerId = providerId;
        this.userId = userId;
        this.tveAdapter = tveAdapter;
        this.tveParams = tveParams;

        this.username = username;
        this.acceptTerms = acceptTerms;
    }

    @Override
    public Map<String, String> getBodyMap() {
        // Each value is put exactly as given, so null arguments become null entries; these puts
        // follow the base entries and overwrite any base entry with the same key.
        Map<String, String> map = super.getBodyMap();
        map.put("providerId", providerId);
        map.put("userId", userId);
        map.put("tveAdapter", tveAdapter);
        map.put("tveParams", tveParams);
        map.put("username", username);
        map.put("acceptTerms", acceptTerms);
        return map;
    }
}
