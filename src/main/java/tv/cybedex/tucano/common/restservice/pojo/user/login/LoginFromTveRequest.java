/*
 * Request that adds the provider, user, adapter and parameter strings to the BaseRequest body map,
 * plus a device id that is looked up on every getBodyMap call.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.login;

import java.util.Map;

import sd.DeviceUtils;

import tv.cybedex.tucano.core.restservice.BaseRequest;

public class LoginFromTveRequest extends BaseRequest {

    private String providerId, userId, tveAdapter, tveParams;

    public LoginFromTveRequest(String providerId, String userId, String tveAdapter, String tveParams) {
        super();
        this.providerId = providerId;
        this.userId = userId;
        this.tveAdapter = tveAdapter;
        this.tveParams = tveParams;
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> map = super.getBodyMap();
        map.put("providerId", providerId);
        map.put("userId", userId);
        map.put("tveAdapter", tveAdapter);
        map.put("tveParams", tveParams);
        // The device id is fetched from DeviceUtils while the body is being built and is never
        // stored in the request.
        map.put("deviceId", DeviceUtils.getUniqueDeviceId());
        return map;
    }
}
