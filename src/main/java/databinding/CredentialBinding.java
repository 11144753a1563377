package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of login_credential: the login and password fields, the login button and the forgotten
 * password link. Each field shows its own hint, so its input layout (til*) is the field itself.
 */
public class CredentialBinding extends ViewDataBinding {
    public final EditText tilLogin;
    public final EditText etLogin;
    public final EditText tilPassword;
    public final EditText etPassword;
    public final Button btnLogin;
    public final TextView tvForgetPassword;

    private CredentialBinding(View root) {
        super(root);
        etLogin = root.findViewById(R.id.et_login);
        tilLogin = etLogin;
        etPassword = root.findViewById(R.id.et_password);
        tilPassword = etPassword;
        btnLogin = root.findViewById(R.id.btn_login);
        tvForgetPassword = root.findViewById(R.id.tv_forget_password);
    }

    public static CredentialBinding bind(View root) {
        return new CredentialBinding(root);
    }

    public static CredentialBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.login_credential, null, false));
    }
}
