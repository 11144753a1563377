/*
 * Hosts one EpgChannelsFragment built from the EpgChannelsParams passed in the launch intent, and
 * relays channel selections and screen titles from the view interface to that fragment and to the
 * toolbar.
 */
package tv.cybedex.tucano.feature.live.epgchannels.channel;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import zd.SingleFragmentActivity;

import com.calvaren.R;

import params.EpgChannelsParams;

import helpers.ToolbarHelper;

public class EpgChannelsActivity extends SingleFragmentActivity implements EpgChannelsView {


    public static void start(Context context, EpgChannelsParams ep) {
        Intent intent = new Intent(context, EpgChannelsActivity.class);
        // This extra key must match the one read in createFragment, or the fragment receives null
        // params.
        intent.putExtra("epgChannelsParamsKey", ep);
        context.startActivity(intent);
    }

    @Override
    public Fragment createFragment() {
        return EpgChannelsFragment.newInstance(getIntent().getParcelableExtra("epgChannelsParamsKey"));
    }

    @Override
    public void onChannelSelected(EpgChannelsView.ChannelSelection channelSelection) {
        // Assumes the fragment in the container is an EpgChannelsFragment; any other fragment
        // there would make this cast throw.
        EpgChannelsFragment epgChannelsFragment = (EpgChannelsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        epgChannelsFragment.selectChannel(channelSelection);
    }

    @Override
    public void setScreenTitle(String title) {
        ToolbarHelper.setTitle(this, getSupportActionBar(), title);
    }
}
