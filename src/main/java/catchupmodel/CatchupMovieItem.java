package catchupmodel;

import entries.GridEntry;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

/**
 * A tile of a catch-up grid: a programme (its content) or a category (its poster), and the channel
 * the grid lists, -1 for none. A tap goes to the grid's listener.
 */
public class CatchupMovieItem extends GridEntry {
    private final long channelId;

    public CatchupMovieItem(AssetItem content, long channelId, Listener listener) {
        super(content, listener);
        this.channelId = channelId;
    }

    public CatchupMovieItem(BasicCategory poster, long channelId, Listener listener) {
        super(poster, listener);
        this.channelId = channelId;
    }

    public AssetItem getContent() {
        return getAsset();
    }

    public BasicCategory getPoster() {
        return getCategory();
    }

    public long getChannelId() {
        return channelId;
    }

    public Navigator getNavigator() {
        return item -> getListener().onItemClick(item);
    }

    public interface Navigator {
        void onItemSelected(CatchupMovieItem item);
    }
}
