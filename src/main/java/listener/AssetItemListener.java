package listener;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * A screen told of the asset chosen in it.
 */
public interface AssetItemListener {
    default void onAssetSelected(AssetItem assetItem) {
    }
}
