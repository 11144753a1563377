/*
 * Wraps one home content item as a FastAdapter item for full-screen home rows. The item carries
 * the content, a no-text flag and a listener. Its getters pass straight through to the content,
 * and getViewHolder hands the no-text flag to the full-screen holder that binds it.
 */
package tv.cybedex.tucano.feature.home.secondary;

import android.view.View;

import com.calvaren.R;
import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.homecontent.HomeContentItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;
import tv.cybedex.tucano.feature.home.secondary.fullscreen.FullScreenSecondaryViewHolder;

/**
 * A tile of a full-screen row of home (FullScreenSecondaryViewHolder): one item of the back end's
 * home content, and who hears a tap on it or on its play button. Without text, the tile shows the
 * picture alone.
 */
public class SecondaryItem extends AbstractItem<SecondaryItem, SecondaryViewHolder> {
    private final HomeContentItem content;
    private final boolean noText;
    private final Listener listener;

    public SecondaryItem(HomeContentItem content, boolean noText, Listener listener) {
        this.content = content;
        this.noText = noText;
        this.listener = listener;
    }

    public HomeContentItem getContent() {
        return content;
    }

    public Listener getListener() {
        return listener;
    }

    public int getHomeContentItemType() {
        return content.getHomeContentItemType();
    }

    public AssetItem getAssetItem() {
        return content.getAssetItem();
    }

    public BasicCategory getCategory() {
        return content.getCategory();
    }

    public ChannelItem getChannelItem() {
        return content.getChannelItem();
    }

    public EpgItem getEpgItem() {
        return content.getEpgItem();
    }

    @Override
    public int getType() {
        // Every SecondaryItem returns the same type id, so the adapter can recycle any of these
        // holders for any item.
        return R.id.item_home_secondary_fullscreen;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_home_secondary_fullscreen;
    }

    @Override
    public SecondaryViewHolder getViewHolder(View v) {
        // Each new holder is fixed to this item's noText flag. Because all items share one type, a
        // recycled holder may have been created by an item with a different flag.
        return new FullScreenSecondaryViewHolder(v, noText);
    }

    /**
     * The holder calls onPlayClick for the play button and onItemClick for the rest of the tile,
     * passing the item back so the receiver can read its content.
     */
    public interface Listener {
        void onPlayClick(SecondaryItem item);

        void onItemClick(SecondaryItem item);
    }
}
