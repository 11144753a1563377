package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_sign_up, the host of the sign-up steps (the navigation graph
 * sign_up_navigation).
 */
public class ActivitySignUpBinding extends ViewDataBinding {
    private ActivitySignUpBinding(View root) {
        super(root);
    }

    public static ActivitySignUpBinding bind(View root) {
        return new ActivitySignUpBinding(root);
    }
}
