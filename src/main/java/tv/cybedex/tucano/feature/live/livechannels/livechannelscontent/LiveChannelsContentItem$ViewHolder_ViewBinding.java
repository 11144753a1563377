/*
 * Connects a LiveChannelsContentItem row's view fields to the views of its inflated layout, and
 * releases them again. The constructor looks up each view by id under the source view and stores
 * it on the holder. unbind later clears the same fields and may run only once for each binding.
 */
package tv.cybedex.tucano.feature.live.livechannels.livechannelscontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class LiveChannelsContentItem$ViewHolder_ViewBinding implements Unbinder {

    /**
     * Holder being bound; unbind sets it to null, which marks the binding as cleared.
     */
    private LiveChannelsContentItem.ViewHolder holder;

    public LiveChannelsContentItem$ViewHolder_ViewBinding(LiveChannelsContentItem.ViewHolder target, View source) {
        this.holder = target;

        // Each lookup finds the view by id under source and casts it to the field's type. A
        // missing view raises an exception whose message names the field, so the row layout must
        // contain every id listed here.
        target.ivPlayButton = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlayButton'", ImageView.class);
        target.ivBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'ivBackgroundImage'", ImageView.class);
        target.ivChannelLogo = Utils.findRequiredViewAsType(source, R.id.iv_channel_logo, "field 'ivChannelLogo'", ImageView.class);
        target.tvChannelTitle = Utils.findRequiredViewAsType(source, R.id.tv_channel_name, "field 'tvChannelTitle'", TextView.class);
        target.tvProgramTitle = Utils.findRequiredViewAsType(source, R.id.tv_program_name, "field 'tvProgramTitle'", TextView.class);
        target.tvProgramTime = Utils.findRequiredViewAsType(source, R.id.tv_start_n_end, "field 'tvProgramTime'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        // These two fields are plain View, so the view is looked up without a cast.
        target.selectedView = Utils.findRequiredView(source, R.id.item_live_list_content_selected_view, "field 'selectedView'");
        target.tvRadioTag = Utils.findRequiredView(source, R.id.tv_radio_tag, "field 'tvRadioTag'");
        target.ivContentLock = Utils.findRequiredViewAsType(source, R.id.iv_content_lock, "field 'ivContentLock'", ImageView.class);
        target.ivFtaFlag = Utils.findRequiredViewAsType(source, R.id.iv_fta_flag, "field 'ivFtaFlag'", ImageView.class);
        target.ivFavourite = Utils.findRequiredViewAsType(source, R.id.iv_favourite, "field 'ivFavourite'", ImageView.class);
        target.progressBarChannel = Utils.findRequiredViewAsType(source, R.id.pb_channel, "field 'progressBarChannel'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        // Reading and then nulling holder first makes a second unbind call fail with
        // IllegalStateException instead of clearing nothing.
        LiveChannelsContentItem.ViewHolder target = this.holder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        // Clearing every field leaves the holder with no references to the layout's views.
        target.ivPlayButton = null;
        target.ivBackgroundImage = null;
        target.ivChannelLogo = null;
        target.tvChannelTitle = null;
        target.tvProgramTitle = null;
        target.tvProgramTime = null;
        target.tvDuration = null;
        target.selectedView = null;
        target.tvRadioTag = null;
        target.ivContentLock = null;
        target.ivFtaFlag = null;
        target.ivFavourite = null;
        target.progressBarChannel = null;
    }
}
