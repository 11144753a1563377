/*
 * Describes the main catch-up banner in a FastAdapter list: one AssetItem with a timestamp, shown
 * as a cover image with a separate button. The caller sets the asset and timestamp together, and
 * sets an ActionListener. On bind, the holder loads the cover with the current auth token. Taps on
 * the whole item go to onClick, and taps on the button go to onButtonClick.
 */
package tv.cybedex.tucano.feature.catchup.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import od.ImageUriBuilder;

import util.SessionManager;

import tv.cybedex.tucano.common.model.AssetItem;

import images.ImageLoader;

public class CatchupTopContentItem extends AbstractItem<CatchupTopContentItem, CatchupTopContentItem.ViewHolder> {
    private ActionListener actionListener;
    private AssetItem asset;

    /**
     * Stored with the asset and returned through getTimestamp; binding does not read it.
     */
    private long timestamp;
    public AssetItem getAsset() {
        return asset;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public CatchupTopContentItem setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public CatchupTopContentItem setAssetWithTimestamp(AssetItem c, long timestamp) {
        this.asset = c;
        this.timestamp = timestamp;
        return this;
    }
    
    @Override
    public int getLayoutRes() {
        return R.layout.item_home_main_content;
    }

    @Override
    public int getType() {
        return R.id.item_main_content;
    }

    public long getTimestamp(){
        return timestamp;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<CatchupTopContentItem> {
        @BindView(R.id.video_image)
        protected AppCompatImageView videoImage;
        @BindView(R.id.video_button)
        protected View button;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private static void onItemClick(final CatchupTopContentItem item, View v) {
            item.actionListener.onClick(item);
        }

        private static void onButtonClick(final CatchupTopContentItem item, View v) {
            item.actionListener.onButtonClick(item);
        }

        @Override
        public void bindView(final CatchupTopContentItem item, final List<Object> payloads) {
            final String session = SessionManager.getInstance(itemView.getContext()).getAuthToken();

            // The cover cache key combines the cover type, the image id and the session token. The
            // brand placeholder is passed as the fallback image.
            ImageLoader.load(itemView.getContext(), videoImage, item.asset.getCoverUriBuilder().setToken(session).build(),
                    ImageUriBuilder.KEYS.buildPath(item.asset.getCoverType()+"", item.asset.getImageId(), session),
                    R.drawable.brand_placeholder, null, null);
            itemView.setOnClickListener(v -> onItemClick(item, v));
            // The button has its own listener, so a tap on it goes to onButtonClick rather than to
            // the item's onClick.
            button.setOnClickListener(v -> onButtonClick(item, v));
        }

        @Override
        public void unbindView(CatchupTopContentItem item) {
            // Both listeners are cleared so a recycled view cannot report taps for its previous
            // item.
            itemView.setOnClickListener(null);
            button.setOnClickListener(null);
        }
    }

    /**
     * Both methods receive the item, so the listener can read getAsset() and getTimestamp().
     */
    public interface ActionListener {
        void onClick(CatchupTopContentItem topContentItem);
        void onButtonClick(CatchupTopContentItem topContentItem);
    }
}
