/*
 * Looks up the three views of a main-content row inside the given root view and assigns them to
 * the view holder's fields, then nulls them again on unbind. Each lookup is required, so a layout
 * missing one of these ids, or holding a view of the wrong class, throws at construction.
 */
package tv.cybedex.tucano.feature.vod.vodhome.main;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class VodMainContentItem$ViewHolder_ViewBinding implements Unbinder {
    private VodMainContentItem.ViewHolder target;

    public VodMainContentItem$ViewHolder_ViewBinding(VodMainContentItem.ViewHolder target, View source) {
        this.target = target;

        target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", AppCompatImageView.class);
        target.button = Utils.findRequiredView(source, R.id.video_button, "field 'button'");
        target.ivVodType = Utils.findRequiredViewAsType(source, R.id.imageview_vod_type, "field 'ivVodType'", ImageView.class);
    }

    @Override
    public void unbind() {
        VodMainContentItem.ViewHolder target = this.target;
        // Unbinding works once: target is nulled before the fields are cleared, so a second call
        // throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoImage = null;
        target.button = null;
        target.ivVodType = null;
    }
}
