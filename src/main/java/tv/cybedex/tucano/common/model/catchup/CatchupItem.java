/*
 * Wraps a catch-up channel, and two of them are treated as the same when their channel ids match.
 */
package tv.cybedex.tucano.common.model.catchup;

import java.util.Objects;

import tv.cybedex.tucano.common.model.ChannelItem;

/**
 * A channel whose programmes can be watched again.
 */
public class CatchupItem {
    private final ChannelItem channel;

    public CatchupItem(ChannelItem channel) {
        this.channel = channel;
    }

    public ChannelItem getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        // Only the channel id is compared, so two wrappers of different channel objects with equal
        // ids count as equal.
        return o instanceof CatchupItem && ((CatchupItem) o).channel.getIdChannel() == channel.getIdChannel();
    }

    @Override
    public int hashCode() {
        // The hash is built from the same id that equals compares, which keeps equal items in the
        // same hash bucket.
        return Objects.hash(channel.getIdChannel());
    }
}
