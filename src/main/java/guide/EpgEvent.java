/*
 * Wraps an EpgItem together with its EpgChannel for the guide. Times are converted from seconds to
 * milliseconds, so isOnAir can compare them with System.currentTimeMillis. The channel supplies
 * the name and whether recording is allowed, and that answer also selects the indicator's drawable
 * state.
 */
package guide;

import od.ImageUriBuilder;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;

/**
 * One programme of the guide's grid: the back end's EpgItem on its channel, with its times in
 * milliseconds.
 */
public class EpgEvent {
    private static final int[] RECORDABLE = {android.R.attr.state_enabled};

    private final EpgChannel channel;
    private final EpgItem program;

    public EpgEvent(EpgChannel channel, EpgItem program) {
        this.channel = channel;
        this.program = program;
    }

    public EpgItem getProgram() {
        return program;
    }

    public long getStartTime() {
        // Seconds to milliseconds: a start of 90 becomes 90000.
        return program.getStartutc() * 1000;
    }

    public long getEndTime() {
        return program.getEndutc() * 1000;
    }

    public String getTitle() {
        return program.getTitle();
    }

    public String getChannelName() {
        return channel.getChannelItem().getName();
    }

    public boolean isOnAir() {
        long now = System.currentTimeMillis();
        // The interval is half-open: the programme is on air at its start instant but no longer at
        // its end instant.
        return getStartTime() <= now && now < getEndTime();
    }

    public boolean isCatchUp() {
        return program.isCatchUpEnabled();
    }

    public boolean isRecordable() {
        return channel.getChannelItem().isAllowRecording();
    }

    public int[] getIndicatorState() {
        // A recordable event gets the shared state_enabled array, any other an empty one.
        return isRecordable() ? RECORDABLE : new int[0];
    }

    /**
     * The programme's picture at the size given.
     */
    public ImageUriBuilder resize(int width, int height) {
        return program.getEpgUriBuilder(width, height);
    }
}
