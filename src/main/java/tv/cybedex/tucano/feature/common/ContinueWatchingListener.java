package tv.cybedex.tucano.feature.common;

import tv.cybedex.tucano.feature.vod.vodhome.secondary.ContinueWatchingContentItem;

/**
 * Told of a tap on a continue-watching tile (ContinueWatchingCell), or on its play button.
 */
public interface ContinueWatchingListener {
    void onItemClick(ContinueWatchingContentItem item);

    void onPlayClick(ContinueWatchingContentItem item);
}
