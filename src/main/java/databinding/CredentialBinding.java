package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of login_credential: the login and password fields, the login button and the forgotten
 * password link.
 */
public class CredentialBinding extends ViewDataBinding {
    public final TextInputLayout tilLogin;
    public final EditText etLogin;
    public final TextInputLayout tilPassword;
    public final EditText etPassword;
    public final Button btnLogin;
    public final TextView tvForgetPassword;

    private CredentialBinding(View root) {
        super(root);
        tilLogin = root.findViewById(R.id.til_login);
        etLogin = root.findViewById(R.id.et_login);
        tilPassword = root.findViewById(R.id.til_password);
        etPassword = root.findViewById(R.id.et_password);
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
