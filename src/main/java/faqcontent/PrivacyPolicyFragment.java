package faqcontent;

/**
 * The privacy policy.
 */
public class PrivacyPolicyFragment extends PageFragment {
    public static final Companion Companion = new Companion();

    @Override
    protected String getPageName() {
        return "privacy";
    }

    public static final class Companion {
        private Companion() {
        }

        public PrivacyPolicyFragment newInstance() {
            return new PrivacyPolicyFragment();
        }
    }
}
