/*
 * Second screen of the password reset, on the same activity-scoped ForgotPasswordViewModel as the
 * first step. It shows the address passed in the arguments, sends the code and the two passwords
 * to resetPassword, and shows errors raised after it opened. When passwordReset emits, it shows a
 * confirmation toast and finishes the activity, which ends the whole reset.
 */
package passwordreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.calvaren.R;

import viewmodel.ForgotPasswordViewModel;

/**
 * The second step of the password reset: the code sent to the address, and the new password typed
 * twice. Once it is set, the reset closes.
 */
public class ResetPasswordFragment extends Fragment {
    /**
     * Bundle key for the address shown in the description; newInstance is the only place that sets
     * it.
     */
    private static final String ARG_EMAIL = "email";

    public static ResetPasswordFragment newInstance(String email) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ForgotPasswordViewModel viewModel = new ViewModelProvider(requireActivity()).get(ForgotPasswordViewModel.class);
        BaseActivity<?, ?> activity = (BaseActivity<?, ?>) requireActivity();
        // An error of the first step, still held, is not this step's.
        String earlier = viewModel.error().getValue();
        viewModel.error().observe(getViewLifecycleOwner(), message -> {
            // Reference comparison: only the exact string object held when the view was made is
            // skipped. A new error with the same text is still shown.
            if (message != earlier) {
                activity.showError(message);
            }
        });
        // Any emitted value closes the flow, because the value is not read. If passwordReset
        // already holds a value when the view is made, LiveData delivers it at once and the
        // activity finishes.
        viewModel.passwordReset.observe(getViewLifecycleOwner(), reset -> {
            Toast.makeText(activity, R.string.reset_password_done, Toast.LENGTH_LONG).show();
            activity.finish();
        });
        ((TextView) view.findViewById(R.id.reset_password_description))
                .setText(getString(R.string.reset_password_description, requireArguments().getString(ARG_EMAIL)));
        EditText code = view.findViewById(R.id.reset_password_code);
        EditText password = view.findViewById(R.id.reset_password_new);
        EditText confirmation = view.findViewById(R.id.reset_password_confirm);
        // All three fields are read at tap time and passed as typed; checking the code and
        // matching the passwords is left to the view model.
        view.findViewById(R.id.reset_password_send).setOnClickListener(v -> viewModel.resetPassword(
                code.getText().toString(), password.getText().toString(), confirmation.getText().toString()));
    }
}
