/*
 * Manages ad listeners and the timeline remapper. addAdListener returns an AdListener instead of
 * nothing.
 */
package co.belnetra.platform.common;

public interface PlayerInterfaceAds {

    AdListener addAdListener(AdListener listener);

    void removeAdListener(AdListener listener);

    AdUnitInAdBreak getCurrentAd();

    void setTimelineRemapper(TimelineRemapper remapper);
}
