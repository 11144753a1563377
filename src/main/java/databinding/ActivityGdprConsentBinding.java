/*
 * Wraps the consent notice's root view with no child fields; inflate builds the layout and passes
 * its root to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of activity_gdpr_consent, the frame of the consent notice.
 */
public class ActivityGdprConsentBinding extends ViewDataBinding {
    private ActivityGdprConsentBinding(View root) {
        super(root);
    }

    public static ActivityGdprConsentBinding inflate(LayoutInflater inflater) {
        // With no parent, the root stays detached and its XML layout parameters are not applied
        // until the caller adds it to a container.
        return bind(inflater.inflate(R.layout.activity_gdpr_consent, null, false));
    }

    public static ActivityGdprConsentBinding bind(View root) {
        return new ActivityGdprConsentBinding(root);
    }
}
