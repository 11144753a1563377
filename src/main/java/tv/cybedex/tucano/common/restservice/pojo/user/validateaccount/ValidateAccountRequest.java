/*
 * Builds the body of an account validation call by adding the email, the token and a constant
 * idHash to the entries the base request supplies.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.validateaccount;

import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

public final class ValidateAccountRequest extends BaseRequest {

    private final String email;

    private final String token;

    public ValidateAccountRequest(String email, String token) {
        super();

        this.email = email;
        this.token = token;
    }

    @Override
    public Map<String, String> getBodyMap() {
        // Map.put replaces any same-named key the base map already holds.
        Map<String, String> bodyMap = super.getBodyMap();
        bodyMap.put("email", email);
        bodyMap.put("idHash", "123456");
        bodyMap.put("token", token);
        return bodyMap;
    }

    public final String getEmail() {
        return email;
    }

    public final String getToken() {
        return token;
    }
}
