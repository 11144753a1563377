package tv.cybedex.tucano.feature.live.epgchannels.channel;

/**
 * The guide's screen, as its fragment tells it of a channel chosen and of its title.
 */
public interface EpgChannelsView {
    void onChannelSelected(ChannelSelection channelSelection);

    void setScreenTitle(String title);

    /**
     * The channel whose programmes the guide shows.
     */
    final class ChannelSelection {
        private final long channelId;

        public ChannelSelection(long channelId) {
            this.channelId = channelId;
        }

        public long getChannelId() {
            return channelId;
        }
    }
}
