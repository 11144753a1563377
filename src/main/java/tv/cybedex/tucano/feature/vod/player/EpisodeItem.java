/*
 * Renders one episode row in a FastAdapter list for the VOD player. Callers configure an
 * EpisodeItem with its asset, season, episode number, playing flag and click listener. FastAdapter
 * inflates item_vod_player_episode, creates a ViewHolder through getViewHolder and calls bindView.
 * bindView reads those fields to fill the title, description, duration, icons, now-playing label
 * and a 16:9 thumbnail. Clicks on the whole row go back to the listener with the item's asset.
 */
package tv.cybedex.tucano.feature.vod.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import icons.AssetIconUtils;

import com.mikepenz.fastadapter.items.AbstractItem;

import utils.TimeFormatter;
import utils.ViewUtils;

import tv.cybedex.tucano.common.model.AssetItem;

import covers.CoverUriBuilder;

import imaging.ImageLoader;

public class EpisodeItem extends AbstractItem<EpisodeItem, EpisodeItem.ViewHolder> {

    /**
     * Must be set before the row is bound, because bindView dereferences it without a null check.
     */
    private AssetItem assetItem = null;
    private EpisodeItemListener listener = null;
    /**
     * Defaults used when the setters are never called: episode 1 of season "1", not playing.
     */
    int episodeNumber = 1;
    String season = "1";
    boolean playing = false;

    public void setSeason(String season) {
        this.season = season;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public EpisodeItem setListener(EpisodeItemListener listener) {
        this.listener = listener;
        return this;
    }

    public EpisodeItem setAssetItem(AssetItem assetItem) {
        this.assetItem = assetItem;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_vod_player_episode;
    }

    @Override
    public int getType() {
        // FastAdapter uses this value as the view type, so holders are recycled among items that
        // return the same ID.
        return R.id.item_vod_player_episode;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<EpisodeItem> {

        @BindView(R.id.item_vod_player_episode_title_textview)
        TextView title;
        @BindView(R.id.item_vod_player_episode_desc_textview)
        TextView desc;
        @BindView(R.id.item_vod_player_episode_imageview)
        ImageView imageView;
        @BindView(R.id.item_vod_player_episode_progress_bar)
        ProgressBar pBar;
        @BindView(R.id.item_vod_player_episode_currently_playing)
        TextView currentlyPlaying;
        @BindView(R.id.item_vod_player_episode_duration_textview)
        TextView duration;
        @BindView(R.id.item_vod_player_episode_vod_type)
        ImageView ivVodType;
        @BindView(R.id.item_vod_player_episode_player)
        ImageView ivPlay;

        /**
         * Read once per holder from the item_vod_player_episode_width dimension, truncated to
         * whole pixels, and used as the thumbnail request width.
         */
        int thumbnailWidth = -1;
        String episodePattern;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            thumbnailWidth = (int) view.getContext().getResources().getDimension(R.dimen.item_vod_player_episode_width);

            // Format string that takes the episode number, the season and the title in that order,
            // as passed in bindView.
            episodePattern = view.getContext().getString(R.string.episode_pattern);
        }

        private void bindDuration(AssetItem assetItem) {
            // A zero or negative duration, or no asset at all, hides the label instead of showing
            // an empty time.
            if(assetItem != null && assetItem.getDuration() > 0) {
                duration.setText(TimeFormatter.Companion.formatDuration(assetItem.getDuration(), "H", "MN"));
                ViewUtils.show(duration);
            } else {
                ViewUtils.hide(duration);
            }
        }

        private static void onItemClick(EpisodeItem item, View view) {
            // Rows without a listener ignore clicks.
            if(item.listener == null) return;

            item.listener.onEpisodeClick(item.assetItem);
        }

        @Override
        public void bindView(EpisodeItem item, List<Object> payloads) {

            title.setText(String.format(episodePattern, item.episodeNumber, item.season, item.assetItem.getTitle()));
            desc.setText(item.assetItem.getDescription());
            // A fresh listener is set on every bind so that a recycled view reports the item it
            // currently shows.
            itemView.setOnClickListener(view -> onItemClick(item, view));
            bindDuration(item.assetItem);
            if(ivVodType != null) {
                AssetIconUtils.Companion.setVodTypeIcon(ivVodType, item.assetItem, true);
            }
            AssetIconUtils.Companion.setPlayIcon(ivPlay, null, item.assetItem);
            ViewUtils.setVisibility(currentlyPlaying, item.playing, 4);

            CoverUriBuilder uriBuilder = item.assetItem.getCoverUriBuilder();
            // Without a cover builder, the placeholder is shown and the image request is skipped.
            if(uriBuilder == null) {
                imageView.setImageResource(R.mipmap.placeholder_thumbnail);
                return;
            }
            Context context = itemView.getContext();
            int width = thumbnailWidth;
            // Height keeps a 16:9 ratio using integer division; for example, width 320 gives 320 *
            // 9 / 16 = 180.
            int height = (width * 9) / 16;

            ImageLoader.loadImage(context, imageView,
                    uriBuilder.build(width, height),
                    null, R.mipmap.placeholder_thumbnail,
                    null, null);
        }

        /**
         * Nothing is cleared here; the next bindView overwrites the views it sets.
         */
        @Override
        public void unbindView(EpisodeItem item) {
        }
    }
}
