/*
 * Opens the live channels screen by handing the SingleFragmentActivity base a new
 * LiveChannelsFragment, built by its newInstance factory, from createFragment.
 */
package tv.cybedex.tucano.feature.live.livechannels;

import androidx.fragment.app.Fragment;

import sg.LiveChannelsFragment;

import zd.SingleFragmentActivity;

/**
 * Activity showing all live channels
 */

public class LiveChannelsActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        return LiveChannelsFragment.newInstance();
    }
}
