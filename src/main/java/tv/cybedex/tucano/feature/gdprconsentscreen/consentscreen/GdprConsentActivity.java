/*
 * Shows the GDPR consent screen by placing the consent fragment from ConsentFragments into the
 * layout's container on first creation. inflateBinding inflates the layout through view binding
 * and keeps it in the public binding field via setBinding.
 */
package tv.cybedex.tucano.feature.gdprconsentscreen.consentscreen;

import android.os.Bundle;

import base.BaseActivity;

import com.calvaren.R;

import consent.ConsentFragments;

import databinding.ActivityGdprConsentBinding;

public final class GdprConsentActivity extends BaseActivity {

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
    }

    @Override
    public void inflateBinding() {
        // The binding's root becomes the content view, which provides R.id.container for the
        // fragment transaction.
        this.setBinding(ActivityGdprConsentBinding.inflate(this.getLayoutInflater()));
        this.setContentView(this.getBinding().getRoot());
    }

    public ActivityGdprConsentBinding binding;

    public final ActivityGdprConsentBinding getBinding() {
        return this.binding;
    }

    public final void setBinding(ActivityGdprConsentBinding binding) {
        this.binding = binding;
    }

    private void showConsentFragment() {
        // replace removes whatever is already in the container, so each call shows a fresh consent
        // fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ConsentFragments.consentScreen.newInstance())
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on first creation only; on recreation the fragment manager restores the consent
        // fragment.
        if (savedInstanceState == null) {
            showConsentFragment();
        }
    }
}
