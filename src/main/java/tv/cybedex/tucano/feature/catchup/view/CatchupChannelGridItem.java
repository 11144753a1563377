/*
 * Describes one channel tile in a FastAdapter grid of catch-up channels. The caller builds the
 * item with setCatchupItem and setClickListener. FastAdapter uses getLayoutRes and getType to
 * inflate and group tiles, and getViewHolder to wrap the view. On bind, the holder loads the
 * channel logo with the current auth token and shows the channel name. A tap passes the item back
 * to the listener.
 */
package tv.cybedex.tucano.feature.catchup.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;
import java.util.Objects;

import com.mikepenz.fastadapter.items.AbstractItem;

import od.ImageUriBuilder;

import util.SessionManager;

import tv.cybedex.tucano.common.model.catchup.CatchupItem;

import images.ImageLoader;

public class CatchupChannelGridItem extends AbstractItem<CatchupChannelGridItem, CatchupChannelGridItem.ViewHolder> {

    private CatchupItem catchupItem;
    private CatchupChannelGridItem.ClickListener clickListener;

    public CatchupChannelGridItem setClickListener(CatchupChannelGridItem.ClickListener callback) {
        this.clickListener = callback;
        return this;
    }

    public CatchupChannelGridItem setCatchupItem(CatchupItem catchupItem) {
        this.catchupItem = catchupItem;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_grid_catchup;
    }

    /**
     * Two items are equal only when the class matches exactly, AbstractItem's own equality holds
     * and the wrapped CatchupItem values are equal. hashCode mixes the same two parts, so equal
     * items hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || CatchupChannelGridItem.class != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        CatchupChannelGridItem that = (CatchupChannelGridItem) o;
        return catchupItem.equals(that.catchupItem);
    }

    /**
     * The layout item id doubles as the view type, so recycled holders are shared among items
     * returning this id.
     */
    @Override
    public int getType() {
        return R.id.item_grid_catchup;
    }

    @Override
    public CatchupChannelGridItem.ViewHolder getViewHolder(View view) {
        return new CatchupChannelGridItem.ViewHolder(view);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), catchupItem);
    }

    public CatchupItem getCatchupItem() {
        return catchupItem;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<CatchupChannelGridItem> {
        @BindView(R.id.iv_catchup_channel_logo)
        ImageView       ivChannelLogo;

        @BindView(R.id.txt_v_channel_name)
        TextView titleTextView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private static void onItemClick(final CatchupChannelGridItem item, View v) {
            item.clickListener.onClick(item);
        }

        @Override
        public void bindView(final CatchupChannelGridItem item, final List<Object> payloads) {
            // The token is read on each bind, so a rebind after the session changes requests the
            // logo with the new token.
            final String session = SessionManager.getInstance(itemView.getContext()).getAuthToken();

            // The logo is requested at the dp_56 dimension converted to pixels. Its cache key
            // combines the logo id, the channel id and the token.
            ImageLoader.load(
                    itemView.getContext(),
                    ivChannelLogo,
                    item.getCatchupItem().getChannel().getLogoUriBuilder((int) itemView.getResources().getDimension(R.dimen.dp_56), true).setToken(session).build(),
                    ImageUriBuilder.KEYS.cacheKey(item.getCatchupItem().getChannel().getLogoId(true)+"", item.getCatchupItem().getChannel().getIdChannel(), session),
                    R.mipmap.placeholder_square_m, null, null);
            titleTextView.setText(item.getCatchupItem().getChannel().getName());
            // setClickListener must have been called before the tile is tapped, because the
            // handler calls the listener directly.
            itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        @Override
        public void unbindView(CatchupChannelGridItem item) {
            // Clearing the listener keeps a recycled view from reporting taps for the item it
            // showed before.
            itemView.setOnClickListener(null);
        }
    }

    public interface ClickListener {
       void onClick(CatchupChannelGridItem channelItem);
    }
}
