/*
 * Finds the end screen's second line of text, the subscription view and the continue button once,
 * at bind time, for callers to fill in and wire up.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of fragment_thanks, the end of the sign-up.
 */
public class FragmentThanksBinding extends ViewDataBinding {
    public final TextView secondLine;
    /**
     * A plain View, so callers can show or hide it but cannot set its content without a cast.
     */
    public final View subscriptionView;
    public final Button continueButton;

    private FragmentThanksBinding(View root) {
        super(root);
        secondLine = root.findViewById(R.id.second_line);
        subscriptionView = root.findViewById(R.id.subscription_view);
        continueButton = root.findViewById(R.id.continue_button);
    }

    public static FragmentThanksBinding bind(View root) {
        return new FragmentThanksBinding(root);
    }
}
