package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of login_loading, the overlay shown while a login runs.
 */
public class LoginLoadingBinding extends ViewDataBinding {

    private LoginLoadingBinding(View root) {
        super(root);
    }

    public static LoginLoadingBinding bind(View root) {
        return new LoginLoadingBinding(root);
    }
}
