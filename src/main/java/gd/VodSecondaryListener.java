package gd;

import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryContentItem;

/**
 * Told of a tap on a tile of a VOD row, or on its lock.
 */
public interface VodSecondaryListener {
    void onItemClicked(VodSecondaryContentItem item);

    void onLockClicked(VodSecondaryContentItem item);
}
