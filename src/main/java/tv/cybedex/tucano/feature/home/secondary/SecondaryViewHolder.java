package tv.cybedex.tucano.feature.home.secondary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvaren.R;
import com.mikepenz.fastadapter.FastAdapter;

import images.ImageLoadCallback;
import images.ImageLoader;

import java.util.List;

/**
 * The holder of a tile of a home row: the tile's size, its picture from the item's home content,
 * and the channel's logo where a subclass shows one.
 */
public abstract class SecondaryViewHolder extends FastAdapter.ViewHolder<SecondaryItem> {
    protected SecondaryViewHolder(View itemView) {
        super(itemView);
    }

    protected void setItemSize(int width, int height) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            itemView.setLayoutParams(params);
        }
    }

    /**
     * The item's picture, in the size of the tile.
     */
    protected void setupItem(Context context, SecondaryItem item) {
        ImageView image = itemView.findViewById(R.id.video_image);
        ImageLoader.load(context, image, item.getContent().getUriBuilder().build(), item.getContent().getPrimaryKey(),
                R.mipmap.placeholder_thumbnail, getImageCallback(), null);
    }

    protected abstract void bindChannelLogo(long channelID);

    /**
     * What hears the tile's image loads; none here.
     */
    protected ImageLoadCallback getImageCallback() {
        return null;
    }

    @Override
    public void unbindView(SecondaryItem item) {
        itemView.setOnClickListener(null);
    }

    @Override
    public abstract void bindView(SecondaryItem item, List<Object> payloads);
}
