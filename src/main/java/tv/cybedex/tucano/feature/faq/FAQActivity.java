/*
 * Shows one of three help screens (FAQ, terms of service or privacy policy) in a single container,
 * chosen by an integer "type" extra. Companion.start builds the intent with that integer and an
 * "is_standalone" flag. onCreate calls initFragment, which maps the integer back to a fragment and
 * hands it the whole extras bundle as its arguments. The fragment is added only on first creation,
 * so a recreated activity keeps the fragment the fragment manager restored.
 */
package tv.cybedex.tucano.feature.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import com.calvaren.R;

import databinding.ActivityFaqBinding;

import faqcontent.FaqFragment;
import faqcontent.PrivacyPolicyFragment;
import faqcontent.TosFragment;

/**
 * Used for standalone faq screen. Or for opening specific routes for terms of service etc
 */
public final class FAQActivity extends BaseActivity {


    /**
     * The int value, not the ordinal, is what Companion.start writes to the "type" extra and what
     * initFragment compares against, so the two agree only through getValue.
     */
    public enum FaqType {
        FAQ(0),
        TOS(1),
        PRIVACY_POLICY(2);

        private final int value;

        FaqType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Public field holding the inflated layout binding; it is null until inflateBinding assigns it
     * through setBinding.
     */
    public ActivityFaqBinding binding;

    public FAQActivity() {
    }

    @Override
    public void inflateBinding() {
        this.setBinding(ActivityFaqBinding.inflate(this.getLayoutInflater()));
        this.setContentView(this.getBinding().getRoot());
    }

    public final ActivityFaqBinding getBinding() {
        return this.binding;
    }

    public final void setBinding(ActivityFaqBinding binding) {
        this.binding = binding;
    }

    private void initFragment(Bundle savedInstanceState) {
        // Only on first creation; after a configuration change the fragment manager restores the
        // existing fragment, and a second replace would discard its state.
        if (savedInstanceState == null) {
            Bundle extras = this.getIntent().getExtras();
            Integer type;
            if (extras != null) {
                // Bundle.getInt returns 0 when "type" is absent, so an intent that has extras but
                // no type still resolves to FAQ, whose value is 0.
                type = extras.getInt("type");
            } else {
                // With no extras at all, type stays null and the final else branch picks the FAQ
                // fragment.
                type = null;
            }

            Fragment fragment;
            // Example: start(context, FaqType.TOS) puts 1, so the second branch creates
            // TosFragment; an unknown number such as 5 falls through to FAQ.
            if (type != null && type == FaqType.FAQ.getValue()) {
                fragment = FaqFragment.newInstance();
            } else if (type != null && type == FaqType.TOS.getValue()) {
                fragment = TosFragment.newInstance();
            } else if (type != null && type == FaqType.PRIVACY_POLICY.getValue()) {
                fragment = PrivacyPolicyFragment.Companion.newInstance();
            } else {
                fragment = FaqFragment.newInstance();
            }
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // The fragment receives the same extras bundle as its arguments, including the
            // "is_standalone" flag.
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initFragment(savedInstanceState);
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        /**
         * Reached as FAQActivity.companion.start(...), because Companion's constructor is private
         * and the static field holds its only instance; the extras it writes are the ones
         * initFragment reads.
         */
        public void start(Context context, FaqType faqType) {
            Intent intent = new Intent(context, FAQActivity.class);
            intent.putExtra("is_standalone", true);
            intent.putExtra("type", faqType.getValue());
            context.startActivity(intent);
        }

    }
    public static final Companion companion = new Companion();
}
