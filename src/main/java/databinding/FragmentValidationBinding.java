/*
 * Finds the code screen's views and keeps the description text in step with the view model's
 * LiveData. That LiveData is observed without a lifecycle owner, so the observer is added and
 * removed by hand: when a view model is set, and when the root is attached to or detached from a
 * window.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;

import com.calvaren.R;

import viewmodel.ValidationViewModel;

/**
 * Binding of fragment_validation, the code sent to the e-mail address: its description, six
 * figures, validating and sending the code again.
 */
public class FragmentValidationBinding extends ViewDataBinding {
    public final TextView description;
    public final EditText codeDigit1;
    public final EditText codeDigit2;
    public final EditText codeDigit3;
    public final EditText codeDigit4;
    public final EditText codeDigit5;
    public final EditText codeDigit6;
    public final Button validateButton;
    public final Button resendButton;
    private ValidationViewModel viewModel;
    /**
     * A single observer instance is kept so that the one removed is the same one that was added; a
     * new lambda on each call would never match.
     */
    private final Observer<CharSequence> descriptionObserver;

    private FragmentValidationBinding(View root) {
        super(root);
        description = root.findViewById(R.id.description);
        codeDigit1 = root.findViewById(R.id.code_digit_1);
        codeDigit2 = root.findViewById(R.id.code_digit_2);
        codeDigit3 = root.findViewById(R.id.code_digit_3);
        codeDigit4 = root.findViewById(R.id.code_digit_4);
        codeDigit5 = root.findViewById(R.id.code_digit_5);
        codeDigit6 = root.findViewById(R.id.code_digit_6);
        validateButton = root.findViewById(R.id.validate_button);
        resendButton = root.findViewById(R.id.resend_button);
        descriptionObserver = description::setText;
        // Observing forever holds a reference to the text view. Removing the observer on detach
        // and adding it back on attach limits that reference to the view's time in a window.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Adding an observer that is already on the same LiveData registers it only once,
                // so calling setViewModel and then attaching does not double the updates.
                if (viewModel != null) viewModel.getDescription().observeForever(descriptionObserver);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (viewModel != null) viewModel.getDescription().removeObserver(descriptionObserver);
            }
        });
    }

    public static FragmentValidationBinding bind(View root) {
        return new FragmentValidationBinding(root);
    }

    /**
     * The description follows the view model's.
     */
    public void setViewModel(ValidationViewModel viewModel) {
        // The old model's LiveData is released first, so a replaced model no longer writes into
        // the text view.
        if (this.viewModel != null) this.viewModel.getDescription().removeObserver(descriptionObserver);
        this.viewModel = viewModel;
        // The argument must not be null. Observing starts at once, even before the root is
        // attached, and LiveData needs this call on the main thread.
        viewModel.getDescription().observeForever(descriptionObserver);
    }
}
