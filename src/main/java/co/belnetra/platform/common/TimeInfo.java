/*
 * Snapshot of playback timing: a live flag, position, duration, seek range, an optional
 * presentation start time and ad-unit data. Every field is final and set only by the constructor,
 * so each update needs a new instance. TimelineRemapper.getTimeInfo takes one snapshot and returns
 * another.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

/** Latest media time information. */
public class TimeInfo {
    /**
     * Live state is given explicitly, because a duration of 0 only means unknown and does not by
     * itself mark a stream as live.
     */
    final boolean isLive;

    /** Current media position. */
    final long position;

    /** Media duration or 0 if unknown, such as for most live streams. */
    final long duration;

    /** List containing the bounds for media seeking. */
    final ArrayList<Long> seekRange;

    /**
     * Boxed Long, so null is accepted here, unlike the primitive position and duration.
     */
    final Long presentationStartTime;

    final AdUnitInAdBreak adUnitInAdBreak;

    /**
     * The seekRange list is stored by reference and not copied, so later changes to the caller's
     * list show through getSeekRange.
     */
    public TimeInfo(
                boolean isLive,
                long position,
                long duration,
                ArrayList<Long> seekRange,
                Long presentationStartTime,
                AdUnitInAdBreak adUnitInAdBreak) {
        this.isLive = isLive;
        this.position = position;
        this.duration = duration;
        this.seekRange = seekRange;
        this.presentationStartTime = presentationStartTime;
        this.adUnitInAdBreak = adUnitInAdBreak;
    }

    public boolean getIsLive() {
        return isLive;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public ArrayList<Long> getSeekRange() {
        return seekRange;
    }

    public Long getPresentationStartTime() {
        return presentationStartTime;
    }

    public AdUnitInAdBreak getAdUnitInAdBreak() {
        return adUnitInAdBreak;
    }

    @Override
    public String toString() {
        return "TimeInfo{" +
                "isLive=" + isLive +
                ",position=" + position +
                ",duration=" + duration +
                ",seekRange=" + seekRange +
                ",presentationStartTime=" + presentationStartTime +
                ",adUnitInAdBreak=" + adUnitInAdBreak +
                "}";
    }
}
