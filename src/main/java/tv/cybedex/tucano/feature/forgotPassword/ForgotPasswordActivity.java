/*
 * Hosts the password recovery flow in one container. The first screen is ForgotPasswordFragment,
 * and when ForgotPasswordViewModel emits a non-empty id through nextScreen, the container switches
 * to ResetPasswordFragment for that id. A ForgotPasswordInput is created with the activity and
 * handed to the view model in onCreate. The container's fragment is saved under "fragmentKey", and
 * the toolbar's home and close items both finish the activity.
 */
package tv.cybedex.tucano.feature.forgotPassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import base.BaseActivity;

import com.calvaren.R;

import databinding.ActivityForgotPasswordBinding;

import model.ForgotPasswordInput;

import passwordreset.ForgotPasswordFragment;
import passwordreset.ResetPasswordFragment;

import viewmodel.ForgotPasswordViewModel;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Input model handed to the view model in onCreate; each activity instance creates a new one
     * and passes it through setInput.
     */
    ForgotPasswordInput binding = new ForgotPasswordInput();



    @Override
    public void inflateBinding() {
        ActivityForgotPasswordBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot_password);
    }

    private void observeViewModel(ForgotPasswordViewModel viewModel) {
        // The observer is tied to this activity's lifecycle, and LiveData delivers its latest
        // value to a new observer, so after recreation openScreen can run again with the same id.
        viewModel.nextScreen.observe(this, s -> {
            openScreen(s);
        });
    }

    private void openScreen(String id) {
        // Null or empty ids are ignored, so an empty value posted to nextScreen leaves the current
        // screen in place.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        replaceFragment(ResetPasswordFragment.newInstance(id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders scopes the view model to this activity, so the same instance survives
        // configuration changes.
        ForgotPasswordViewModel viewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel.class);
        viewModel.setInput(binding);

        observeViewModel(viewModel);

        if (savedInstanceState != null) {
            // On recreation no fragment is added; the container keeps the fragment the manager
            // restored.
            getSupportFragmentManager().getFragment(savedInstanceState, "fragmentKey");
        } else {
            // Adds the first screen only when the container is empty.
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                replaceFragment(ForgotPasswordFragment.newInstance());
            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home || id == R.id.loginCloseIcon) {
            finish();
        }

        // Returns true for every item, so items other than home and close are consumed with no
        // action.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the container's current fragment under "fragmentKey", the same key onCreate
        // reads.
        getSupportFragmentManager().putFragment(outState, "fragmentKey", getSupportFragmentManager().findFragmentById(R.id.container));
    }

    public void replaceFragment(Fragment fragment) {
        // replace is not added to the back stack, so back leaves the activity instead of returning
        // to the previous step.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }


}
