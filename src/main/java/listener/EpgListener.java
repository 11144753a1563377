package listener;

import lg.EPGEventListener;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.feature.live.epg.EPGChannelItem;

/**
 * Hears a guide row: its channel chosen, its more actions asked for, and its programmes tapped.
 */
public interface EpgListener extends EPGEventListener {
    void onChannelSelected(int time, EpgChannel channel);

    void onShowMoreActions(EPGChannelItem item);
}
