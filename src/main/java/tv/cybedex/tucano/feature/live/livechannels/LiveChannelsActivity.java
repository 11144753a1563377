package tv.cybedex.tucano.feature.live.livechannels;

import androidx.fragment.app.Fragment;

import sg.LiveChannelsFragment;

import zd.BaseActivity;

/**
 * Activity showing all live channels
 */

public class LiveChannelsActivity extends BaseActivity {
    /**
     * Returns a new LiveChannelsFragment on each call, for the base activity to host.
     */
    @Override
    public Fragment createFragment() {
        return LiveChannelsFragment.newInstance();
    }
}
