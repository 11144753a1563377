package consent;

import androidx.fragment.app.Fragment;

/**
 * The fragments of the consent screens.
 */
public final class ConsentFragments {
    public static final ConsentScreen consentScreen = new ConsentScreen();

    private ConsentFragments() {
    }

    /**
     * The consent notice a new account answers.
     */
    public static final class ConsentScreen {
        private ConsentScreen() {
        }

        public Fragment newInstance() {
            return new ConsentScreenFragment();
        }
    }
}
