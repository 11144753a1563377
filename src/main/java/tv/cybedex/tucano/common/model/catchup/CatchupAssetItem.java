package tv.cybedex.tucano.common.model.catchup;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * A programme kept for catch-up: its asset and when it aired (milliseconds).
 */
public class CatchupAssetItem {
    private final AssetItem assetItem;
    private final long startDate;

    public CatchupAssetItem(AssetItem assetItem, long startDate) {
        this.assetItem = assetItem;
        this.startDate = startDate;
    }

    public AssetItem getAssetItem() {
        return assetItem;
    }

    public long getStartDate() {
        return startDate;
    }
}
