package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_forgot_password, the password reset: the container of its steps.
 */
public class ActivityForgotPasswordBinding extends ViewDataBinding {
    private ActivityForgotPasswordBinding(View root) {
        super(root);
    }

    public static ActivityForgotPasswordBinding bind(View root) {
        return new ActivityForgotPasswordBinding(root);
    }
}
