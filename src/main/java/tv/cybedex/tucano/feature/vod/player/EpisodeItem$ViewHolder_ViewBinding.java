/*
 * Connects EpisodeItem.ViewHolder's view fields to the views inside an inflated episode row, and
 * releases them again. The constructor looks each field up by its view ID and required type.
 * unbind hands the holder back by nulling every field and may run only once per binding.
 * ButterKnife.bind locates this class by the holder's binary name plus _ViewBinding, so this class
 * name must stay in step with the holder.
 */
package tv.cybedex.tucano.feature.vod.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public class EpisodeItem$ViewHolder_ViewBinding implements Unbinder {

    private EpisodeItem.ViewHolder target;

    public EpisodeItem$ViewHolder_ViewBinding(EpisodeItem.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws when the ID is absent or the view has another type; the quoted field
        // name only labels that error.
        target.title = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_title_textview, "field 'title'", TextView.class);
        target.desc = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_desc_textview, "field 'desc'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_imageview, "field 'imageView'", ImageView.class);
        target.pBar = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_progress_bar, "field 'pBar'", ProgressBar.class);
        target.currentlyPlaying = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_currently_playing,
                "field 'currentlyPlaying'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_duration_textview, "field 'duration'", TextView.class);
        target.ivVodType = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_vod_type, "field 'ivVodType'", ImageView.class);
        target.ivPlay = Utils.findRequiredViewAsType(source,
                R.id.item_vod_player_episode_player, "field 'ivPlay'", ImageView.class);
    }

    @Override
    public void unbind() {
        EpisodeItem.ViewHolder target = this.target;
        // A second unbind fails here; the target reference is cleared before the fields, so the
        // check catches every repeat call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.desc = null;
        target.imageView = null;
        target.pBar = null;
        target.currentlyPlaying = null;
        target.duration = null;
        target.ivVodType = null;
        target.ivPlay = null;
    }
}
