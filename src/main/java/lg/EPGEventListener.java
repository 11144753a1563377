package lg;

import guide.EpgEvent;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;

/**
 * Hears a programme of the guide tapped.
 */
public interface EPGEventListener {
    void onEventClick(int rowIndex, EpgChannel channel, int channelIndex, EpgEvent event);
}
