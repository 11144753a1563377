/*
 * First screen of the password reset. It shares the activity-scoped ForgotPasswordViewModel with
 * the following reset screen. It shows the view model's errors through the hosting BaseActivity
 * and sends the typed e-mail address to requestReset when the send button is tapped.
 */
package passwordreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.calvaren.R;

import viewmodel.ForgotPasswordViewModel;

/**
 * The first step of the password reset: the e-mail address the reset code goes to.
 */
public class ForgotPasswordFragment extends Fragment {

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so ResetPasswordFragment later gets this same instance and its
        // state.
        ForgotPasswordViewModel viewModel = new ViewModelProvider(requireActivity()).get(ForgotPasswordViewModel.class);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity<?, ?> activity = (BaseActivity<?, ?>) requireActivity();
        viewModel.error().observe(getViewLifecycleOwner(), activity::showError);
        EditText email = view.findViewById(R.id.forgot_password_email);
        // The address is read at tap time, so whatever is in the field then is sent, with no check
        // here.
        view.findViewById(R.id.forgot_password_send).setOnClickListener(v -> viewModel.requestReset(email.getText().toString()));
    }
}
