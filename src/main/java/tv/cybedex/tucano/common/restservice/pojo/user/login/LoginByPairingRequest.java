/*
 * Request that adds a single pairing "code" to the BaseRequest body map; the code is fixed at
 * construction and exposed through a getter.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.login;

import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

public final class LoginByPairingRequest extends BaseRequest {
    private final String code;

    public LoginByPairingRequest(String code) {
        super();

        this.code = code;
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> map = super.getBodyMap();

        map.put("code", code);

        return map;
    }

    public final String getCode() {
        return this.code;
    }

}
