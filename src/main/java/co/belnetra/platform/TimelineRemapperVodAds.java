/*
 * Maps positions on the player timeline, where content and VOD ad breaks play back to back, to
 * positions within an ad or within the content alone, and maps content positions back for seeking.
 * The constructor turns the breaks into an ordered list of ad and content periods, with content
 * periods also carrying their start on the ads-free timeline. getPeriod finds the period holding a
 * position and, on each call, resets the last period's length from the player's duration.
 * getContentPeriod finds positions in the last content period only after that has run.
 */
package co.belnetra.platform;

import co.belnetra.platform.common.AdBreakWithStartPosition;
import co.belnetra.platform.common.AdUnit;
import co.belnetra.platform.common.AdUnitInAdBreak;
import co.belnetra.platform.common.TimeInfo;
import co.belnetra.platform.common.TimelineRemapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelineRemapperVodAds implements TimelineRemapper  {

    final List<AdBreakWithStartPosition> adBreaksWithPos;
    final List<BasePeriod> periods;

    public TimelineRemapperVodAds(List<AdBreakWithStartPosition> adBreaksWithPos) {
        super();
        this.adBreaksWithPos = adBreaksWithPos;
        periods = new ArrayList<BasePeriod>();

        long endLastPeriod = 0;
        long timeInContent = 0;
        // Break starts are player-timeline positions taken in list order. For breaks at 0 lasting
        // 30000 and at 600000 lasting 20000, this yields ad 0-30000, content 30000-600000 at
        // content 0, ad 600000-620000, and a final content period from 620000 at content 570000. A
        // break starting at or before the previous end gets no content period in between.
        for (AdBreakWithStartPosition abwp: adBreaksWithPos) {
            long timeInOriginal = abwp.getStartPositionMs();
            long timeDurationMs = 0;
            for (AdUnit au: abwp.getAdBreak().getAds()) {
                timeDurationMs += au.getDurationMs();
            }
            // Add a content period if needed
            if (endLastPeriod < timeInOriginal) {
                long durationMs = timeInOriginal - endLastPeriod;
                // save a content period
                periods.add(new ContentPeriod(endLastPeriod, durationMs, timeInContent));
                timeInContent += durationMs;
            }
            // save the ad period
            periods.add(new AdBreakPeriod(timeInOriginal, timeDurationMs, abwp));
            endLastPeriod = timeInOriginal + timeDurationMs;
        }
        // Add last remaining content
        periods.add(new ContentPeriod(endLastPeriod, 0, timeInContent));
    }

    private BasePeriod getPeriod(TimeInfo timeInMS) {
        long timeInMs = timeInMS.getPosition();
        int n = periods.size();
        int i;
        // stretch the last period so that it ends 400ms after the reported duration
        BasePeriod lastPeriod = periods.get(n-1);
        // In the example, with a reported duration of 1000000 the last period from 620000 gets
        // 380400 and ends at 1000400. This is shared state that getContentPeriod and getTimeInfo
        // read.
        if (lastPeriod.timeInOriginalMs + lastPeriod.durationMs != timeInMS.getDuration()+400) {
            lastPeriod.durationMs = timeInMS.getDuration()+400 - lastPeriod.timeInOriginalMs;
        }
        // Picks the first period ending beyond the position, or null once the position is past the
        // stretched end.
        for (i=0; i<n; i++) {
            BasePeriod period = periods.get(i);
            if (timeInMs < period.timeInOriginalMs + period.durationMs) {
                break;
            }
        }
        return i < n ? periods.get(i) : null;
    }

    private ContentPeriod getContentPeriod(long timeInMs) {
        int n = periods.size();
        for (int i=0; i<n; i++) {
            BasePeriod period = periods.get(i);
            if (period instanceof ContentPeriod) {
                ContentPeriod contentPeriod = (ContentPeriod) period;
                // Compares content time rather than player time; ad periods are skipped.
                if (timeInMs < contentPeriod.timeInContentMs + period.durationMs) {
                    return contentPeriod;
                }
            }
        }

        return null;
    }

    /**
     * Use to wrap player timeline and adapt it to where to display stuff, etc
     * @param timeInfo position and duration returned by the player timeline
     */
    @Override
    public TimeInfo getTimeInfo(TimeInfo timeInfo) {
        if (timeInfo.getIsLive() || Long.valueOf(timeInfo.getPosition()) == null) return timeInfo;
        BasePeriod period = getPeriod(timeInfo);
        if (period != null) {
            switch (period.type) {
                case AD_BREAK:
                    AdBreakPeriod adBreakPeriod = (AdBreakPeriod) period;
                    // Moves the start past each finished ad: with two ads of 10000 from 600000,
                    // position 613000 lands in ad index 1 at 3000 of 10000.
                    long timeInOriginalMs = adBreakPeriod.adBreakWithStartPosition.getStartPositionMs();
                    List<AdUnit> ads = adBreakPeriod.adBreakWithStartPosition.getAdBreak().getAds();
                    AdUnit currentAdUnit = null;
                    int i;
                    for (i=0; i<ads.size(); i++) {
                        currentAdUnit = ads.get(i);
                        if (timeInfo.getPosition() < timeInOriginalMs + currentAdUnit.getDurationMs()) {
                            break;
                        }
                        timeInOriginalMs += currentAdUnit.getDurationMs();
                    }
                    if (i<ads.size()) {
                        long positionInAdMs = timeInfo.getPosition() - timeInOriginalMs;
                        long durationInAdMs = currentAdUnit.getDurationMs();
                        AdUnitInAdBreak adUnitInAdBreak = new AdUnitInAdBreak(adBreakPeriod.adBreakWithStartPosition.getAdBreak(), i);
                        return new TimeInfo(false, positionInAdMs, durationInAdMs, null, null, adUnitInAdBreak);
                    }
                    // Reached only when the position lies beyond every ad of the break, and the
                    // method then returns null.
                    break;
                case CONTENT:
                    ContentPeriod contentPeriod = (ContentPeriod) period;
                    ContentPeriod lastPeriod = (ContentPeriod) periods.get(periods.size()-1);
                    // Content start plus the offset into the period, so 650000 maps to 570000 +
                    // 30000 = 600000. The duration uses the stretched last period, 570000 + 380400
                    // = 950400, which includes the 400 ms margin.
                    long timeInContentMs = contentPeriod.timeInContentMs +
                            (timeInfo.getPosition() - period.timeInOriginalMs);
                    long durationInContentMs = lastPeriod.timeInContentMs + lastPeriod.durationMs;
                    ArrayList<Long> vastPositions = new ArrayList<Long>(Arrays.asList(0L, durationInContentMs));

                    return new TimeInfo(false, timeInContentMs, durationInContentMs, vastPositions,null, null);
            }
            return null;
        }
        // A position past the last period comes back unchanged.
        return timeInfo;
    }

    /**
     * Use to do the mapping between content/ads timeline and player timeline
     */
    @Override
    public Long getSeekPositionForContentPosition(long positionInContentMs) {
        // Zero maps to player 0 rather than to the first content period's start, so with a break
        // at 0 the seek lands at that break.
        if (positionInContentMs == 0) return Long.valueOf(0);
        ContentPeriod period = getContentPeriod(positionInContentMs);
        if (period == null) {
            return null;
        }
        // After stretching, content 600000 falls in the period starting at content 570000 and
        // player 620000, which gives 650000.
        long playerPosition = period.timeInOriginalMs + (positionInContentMs - period.timeInContentMs);
        return playerPosition;
    }

    @Override
    public Long getSeekPosition(TimeInfo timeInfo, long timeInMs) {
        if (timeInfo.getIsLive()) return timeInMs;
        if (Long.valueOf(timeInfo.getPosition()) == null) return timeInMs;
        BasePeriod period = getPeriod(timeInfo);
        if (period == null) return timeInMs;
        switch (period.type) {
            case AD_BREAK:
                AdBreakPeriod adBreakPeriod = (AdBreakPeriod) period;
                long timeInOriginalMs = adBreakPeriod.adBreakWithStartPosition.getStartPositionMs();
                List<AdUnit> ads = adBreakPeriod.adBreakWithStartPosition.getAdBreak().getAds();
                AdUnit currentAdUnit = null;
                int i;
                for (i=0; i<ads.size(); i++) {
                    currentAdUnit = ads.get(i);
                    if (timeInfo.getPosition() < timeInOriginalMs + currentAdUnit.getDurationMs()) {
                        break;
                    }
                    timeInOriginalMs += currentAdUnit.getDurationMs();
                }
                if (i>=ads.size()) return null; // avoid crash if something is wrong
                // No seek is made while the ad has no skip position or the skip point is not yet
                // passed. Once it is passed, the seek goes to the ad's end: an ad at 600000
                // lasting 10000 with its skip at 5000, played at 606000, seeks to 610000.
                if (currentAdUnit.getSkipPositionMs() == null ||
                        timeInfo.getPosition() <= timeInOriginalMs + currentAdUnit.getSkipPositionMs()) {
                    return null;
                } else {
                    return timeInOriginalMs + currentAdUnit.getDurationMs();
                }
            // Here timeInMs is passed on as a content position and mapped onto the player
            // timeline.
            case CONTENT:
                // Already a player position, counted from the start of the player timeline.
                return getSeekPositionForContentPosition(timeInMs);
            default:
                return null;
        }
    }

    class BasePeriod {
        final long timeInOriginalMs;
        /**
         * Not final, because getPeriod rewrites it on the last period.
         */
        long durationMs;
        final PeriodType type;
        BasePeriod(long timeInOriginalMs, long durationMs, PeriodType type) {
            this.timeInOriginalMs = timeInOriginalMs;
            this.durationMs = durationMs;
            this.type = type;
        }
    }
    class ContentPeriod extends BasePeriod {
        /**
         * Start of this period on the timeline that leaves out all ads.
         */
        final long timeInContentMs;
        ContentPeriod(long timeInOriginalMs, long durationMs, long timeInContentMs) {
            super(timeInOriginalMs, durationMs, PeriodType.CONTENT);
            this.timeInContentMs = timeInContentMs;
        }
    }

    class AdBreakPeriod extends BasePeriod {
        AdBreakWithStartPosition adBreakWithStartPosition;
        AdBreakPeriod(long timeInOriginalMs, long durationMs, AdBreakWithStartPosition adBreakWithStartPosition) {
            super(timeInOriginalMs, durationMs, PeriodType.AD_BREAK);
            this.adBreakWithStartPosition = adBreakWithStartPosition;
        }
    }

    enum PeriodType {
        CONTENT,
        AD_BREAK
    }
}
