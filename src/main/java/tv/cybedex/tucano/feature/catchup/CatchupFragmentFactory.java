package tv.cybedex.tucano.feature.catchup;

import androidx.fragment.app.Fragment;

/**
 * Makes the catch-up screen of a catalog.
 */
public final class CatchupFragmentFactory {
    private CatchupFragmentFactory() {
    }

    public static Fragment newCatchupFragment(long catalogId) {
        return CatchupHomeFragment.newInstance(catalogId);
    }
}
