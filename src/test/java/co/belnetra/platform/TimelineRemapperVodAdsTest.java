/*
 * Checks TimelineRemapperVodAds on a 200 s player timeline with a 15 s break at its start and a 30
 * s break occupying player time 60000 to 90000, skippable 5 s in. Content positions leave the ad
 * time out, so player position 100000 maps to 100000 − 15000 − 30000 = 55000. Seeks map back by
 * adding the breaks before the target: content 50000 lies past the second break's content start of
 * 45000 and becomes 95000, while content 5000 becomes 20000.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.belnetra.platform.common.AdBreak;
import co.belnetra.platform.common.AdBreakWithStartPosition;
import co.belnetra.platform.common.AdUnit;
import co.belnetra.platform.common.TimeInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A VOD timeline with a 15 s ad break at 0 and a 30 s one (skippable after 5 s) at 60 s. */
public class TimelineRemapperVodAdsTest {
    private final TimelineRemapperVodAds remapper = new TimelineRemapperVodAds(List.of(
            new AdBreakWithStartPosition(new AdBreak(new ArrayList<>(List.of(new AdUnit("a", 15000, null)))), 0),
            new AdBreakWithStartPosition(new AdBreak(new ArrayList<>(List.of(new AdUnit("b", 30000, 5000L)))), 60000)));

    private static TimeInfo at(long positionMs) {
        return new TimeInfo(false, positionMs, 200000, null, null, null);
    }

    @Test
    public void contentPositionsMapToPlayerPositionsAcrossAdBreaks() {
        assertEquals(55000, remapper.getTimeInfo(at(100000)).getPosition());
        assertEquals(Long.valueOf(95000), remapper.getSeekPosition(at(100000), 50000));
        assertEquals(Long.valueOf(20000), remapper.getSeekPosition(at(100000), 5000));
        // At 62000 the player is 2 s into the second break, before its 5 s skip point, so the seek
        // is refused.
        assertNull("no skip before the skip position", remapper.getSeekPosition(at(62000), 50000));
        assertEquals(Long.valueOf(90000), remapper.getSeekPosition(at(66000), 50000));
    }

    @Test
    public void aPositionPastTheReportedEndIsLeftAsThePlayerGaveIt() {
        assertEquals(201000, remapper.getTimeInfo(at(201000)).getPosition());
        assertEquals(Long.valueOf(50000), remapper.getSeekPosition(at(201000), 50000));
    }
}
