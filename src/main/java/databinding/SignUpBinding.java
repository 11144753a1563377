/*
 * Wraps the sign-up entry layout and finds its one button. Inflate creates the layout unattached,
 * so a container can add it among other views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of login_sign_up: the button that opens the sign-up.
 */
public class SignUpBinding extends ViewDataBinding {
    public final Button btnLoginSignUp;

    private SignUpBinding(View root) {
        super(root);
        btnLoginSignUp = root.findViewById(R.id.btn_login_sign_up);
    }

    public static SignUpBinding bind(View root) {
        return new SignUpBinding(root);
    }

    public static SignUpBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root comes back detached.
        return bind(inflater.inflate(R.layout.login_sign_up, null, false));
    }
}
