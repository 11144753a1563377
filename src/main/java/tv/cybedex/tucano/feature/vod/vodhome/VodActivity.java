/*
 * Hosts the VOD home screen as a single fragment created through VodHomeFragment.FACTORY.
 */
package tv.cybedex.tucano.feature.vod.vodhome;

import androidx.fragment.app.Fragment;

import zd.SingleFragmentActivity;

public class VodActivity extends SingleFragmentActivity {
    @Override public Fragment createFragment() {
        return VodHomeFragment.FACTORY.create();
    }
}
