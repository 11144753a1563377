/*
 * Supplies a new ContinueWatchingFragment through the createFragment override of
 * SingleFragmentActivity; Companion has only a private constructor and is created once, by the
 * static initializer.
 */
package tv.cybedex.tucano.feature.continuewatching;

import androidx.fragment.app.Fragment;

import zd.SingleFragmentActivity;

import fragments.ContinueWatchingFragment;

public final class ContinueWatchingActivity extends SingleFragmentActivity {

  static {
    new Companion();
  }

  @Override
  public Fragment createFragment() {
    return ContinueWatchingFragment.Companion.newInstance();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
