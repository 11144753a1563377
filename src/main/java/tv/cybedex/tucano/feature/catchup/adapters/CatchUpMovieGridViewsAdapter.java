/*
 * Binds catch-up movie items into a grid of full-width rows, on top of BaseGridAdapter. The
 * adapter supplies the row layout, the placeholder resource and two binders. bindContent shows the
 * content cover, the channel logo and the title. bindPoster shows the poster and the title. Both
 * read the current auth token from SessionManager on every bind and put it into the image URI and
 * the cache key. Both send a row click to the item's own navigator.
 */
package tv.cybedex.tucano.feature.catchup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseGridAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import java.net.URI;
import java.util.ArrayList;

import od.ImageUriBuilder;

import util.SessionManager;
import sd.ViewUtils;

import catchupmodel.CatchupMovieItem;

import images.ImageLoader;

public class CatchUpMovieGridViewsAdapter extends BaseGridAdapter<CatchUpMovieGridViewsAdapter.ViewHolder> {

    public CatchUpMovieGridViewsAdapter(Context context, ArrayList<CatchupMovieItem> data) {
        super(context, data);
    }

    @Override
    protected int getPlaceholderResId() {
        return R.mipmap.placeholder_thumbnail;
    }

    @Override
    protected ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent without attaching it, so the root gets
        // RecyclerView.LayoutParams. The ViewHolder constructor casts and edits those params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catch_up_home_secondary_content, parent, false));
    }

    private static void openCatchUpPoster(CatchupMovieItem item, View v) {
        item.getNavigator().onItemSelected(item);
    }

    private static void openCatchUpContent(CatchupMovieItem item, View v) {
        item.getNavigator().onItemSelected(item);
    }

    @Override
    protected void bindContent(ViewHolder holder, CatchupMovieItem item) {
        final String session = SessionManager.getInstance(holder.itemView.getContext()).getAuthToken();

        // The cover cache key is built from the cover type, the image id and the token. The same
        // image under a new session is therefore stored under a different key.
        ImageLoader.load(holder.itemView.getContext(), holder.imageview, item.getContent().getCoverUriBuilder().setToken(session).build(), ImageUriBuilder.KEYS.buildPath(item.getContent().getCoverType()+"", item.getContent().getImageId(), session), getPlaceholder(), null, null);

        // getDimension returns pixels for the current screen density, and the int cast drops any
        // fraction. The same value is used for both the width and the height of the logo request.
        final int dim = (int) (holder.itemView.getContext().getResources().getDimension(R.dimen.dp_48));
        final URI logoUri = new ImageUriBuilder()
                .setImageId(String.valueOf(item.getChannelId()))
                .setSize(100)
                .setWidth(dim)
                .setHeight(dim)
                .setToken(session)
                .build();

        ImageLoader.load(holder.itemView.getContext(), holder.channelLogo, logoUri, ImageUriBuilder.KEYS.cacheKey("100", item.getChannelId(),session), 0, null, null);
        // Whether the logo is shown depends on the channel id differing from -1. The hidden state
        // is INVISIBLE rather than GONE, so the logo keeps its space and the row does not shift.
        ViewUtils.setVisibility(holder.channelLogo,item.getChannelId()!= -1 ,View.INVISIBLE);

        holder.titleTextview.setText(item.getContent().getTitle());
        // The listener is set again on every bind because holders are reused. The lambda captures
        // this item, which replaces the one from the previous row.
        holder.itemView.setOnClickListener(v -> openCatchUpContent(item,v));
    }

    @Override
    protected void bindPoster(ViewHolder holder, CatchupMovieItem item) {
        final String session = SessionManager.getInstance(holder.itemView.getContext()).getAuthToken();
        ImageLoader.load(holder.itemView.getContext(), holder.imageview, item.getPoster().getPosterUriBuilder().setToken(session).build(),
                ImageUriBuilder.KEYS.buildPath(item.getPoster().getPosterType()+"",item.getPoster().getId()+"", session),
                getPlaceholder(), null, null);

        holder.titleTextview.setText(item.getPoster().getTitle());
        holder.itemView.setOnClickListener(v -> openCatchUpPoster(item,v));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_catch_up_title_textview)
        AppCompatTextView titleTextview;
        @BindView(R.id.item_catch_up_video_image)
        ImageView imageview;
        @BindView(R.id.item_catch_up_channel_logo)
        ImageView channelLogo;


        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // full width without margin
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            // The height comes from a fixed dimension resource, so every row has the same height
            // whatever the image size.
            layoutParams.height = (int) view.getContext().getResources().getDimension(R.dimen.item_catch_up_movie_grid_height);
            view.setLayoutParams(layoutParams);
        }
    }
}
