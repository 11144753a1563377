/*
 * Request holding the same four TVE strings as the login request, but it builds them into a fresh
 * HashMap through getBodyObjectMap instead of overriding getBodyMap, so no BaseRequest entries are
 * included. The setters let callers change any field after construction, and the map reflects the
 * values held when it is built.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.login;

import java.util.HashMap;
import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

public final class SyncFromTveRequest extends BaseRequest {
    private String providerId;
    private String userId;
    private String tveAdapter;
    private String tveParams;

    public SyncFromTveRequest(String providerId, String userId, String tveAdapter, String tveParams) {
        super();

        this.providerId = providerId;
        this.userId = userId;
        this.tveAdapter = tveAdapter;
        this.tveParams = tveParams;
    }

    /**
     * Builds a new map on each call; null fields become null values, which HashMap accepts.
     */
    public final Map<String, String> getBodyObjectMap() {
        Map<String, String> map = new HashMap<>();
        map.put("providerId", this.providerId);
        map.put("userId", this.userId);
        map.put("tveAdapter", this.tveAdapter);
        map.put("tveParams", this.tveParams);
        return map;
    }

    public final String getProviderId() {
        return this.providerId;
    }

    public final String getTveAdapter() {
        return this.tveAdapter;
    }

    public final String getTveParams() {
        return this.tveParams;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public final void setTveAdapter(String tveAdapter) {
        this.tveAdapter = tveAdapter;
    }

    public final void setTveParams(String tveParams) {
        this.tveParams = tveParams;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
