package entries;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

/**
 * A tile of a movie grid: an asset or a category, and who is told of a tap on it.
 */
public class GridEntry {
    private final AssetItem asset;
    private final BasicCategory category;
    private final Listener listener;

    public GridEntry(AssetItem asset, Listener listener) {
        this(asset, null, listener);
    }

    public GridEntry(BasicCategory category, Listener listener) {
        this(null, category, listener);
    }

    private GridEntry(AssetItem asset, BasicCategory category, Listener listener) {
        this.asset = asset;
        this.category = category;
        this.listener = listener;
    }

    /**
     * Null for a category.
     */
    public AssetItem getAsset() {
        return asset;
    }

    /**
     * Null for an asset.
     */
    public BasicCategory getCategory() {
        return category;
    }

    public Listener getListener() {
        return listener;
    }

    public interface Listener {
        void onItemClick(GridEntry entry);

        void onLockClick(GridEntry entry);
    }
}
