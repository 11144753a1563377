package credentials;

import android.widget.EditText;

import java.util.Map;

import sd.DeviceUtils;

import tv.cybedex.tucano.core.restservice.BaseRequest;

/**
 * The login and password typed in the login screen, read when the login is asked for, sent as
 * the body of the login call.
 */
public class LoginCredentials extends BaseRequest {
    private final String login;
    private final String password;

    public LoginCredentials(EditText login, EditText password) {
        this(login.getText().toString().trim(), password.getText().toString());
    }

    /**
     * Those of an account just signed up.
     */
    public LoginCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Both fields are filled.
     */
    public boolean isComplete() {
        return !login.isEmpty() && !password.isEmpty();
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> map = super.getBodyMap();
        map.put("login", login);
        map.put("password", password);
        // The back end counts the account's devices by this id.
        map.put("deviceId", DeviceUtils.getUniqueDeviceId());
        return map;
    }
}
