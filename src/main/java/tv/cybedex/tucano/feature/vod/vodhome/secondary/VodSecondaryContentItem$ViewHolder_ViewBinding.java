/*
 * Finds the eight views of a secondary-content row by id in the given root and assigns them to the
 * view holder's fields, and on unbind nulls every one of them. Each lookup is required. Both the
 * poster and cover layouts that the item can inflate must therefore contain all eight ids, or
 * construction throws. The type-checked lookups also throw if a view's class does not match its
 * field.
 */
package tv.cybedex.tucano.feature.vod.vodhome.secondary;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class VodSecondaryContentItem$ViewHolder_ViewBinding implements Unbinder {
    private VodSecondaryContentItem.ViewHolder target;

    public VodSecondaryContentItem$ViewHolder_ViewBinding(VodSecondaryContentItem.ViewHolder target, View source) {
        this.target = target;

        target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", AppCompatImageView.class);
        target.contentLock = Utils.findRequiredViewAsType(source, R.id.imageview_home_content_lock, "field 'contentLock'", ImageView.class);
        target.continueWatchingBar = Utils.findRequiredViewAsType(source, R.id.progressbar_home_item_secondary, "field 'continueWatchingBar'", ProgressBar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.video_image_title, "field 'title'", AppCompatTextView.class);
        target.subTitleTextView = Utils.findRequiredViewAsType(source, R.id.video_image_subtitle, "field 'subTitleTextView'", AppCompatTextView.class);
        target.titleContainerShadow = Utils.findRequiredView(source, R.id.title_container_shadow, "field 'titleContainerShadow'");
        target.titleContainer = Utils.findRequiredView(source, R.id.title_container, "field 'titleContainer'");
        target.ivVodType = Utils.findRequiredViewAsType(source, R.id.iv_vod_type, "field 'ivVodType'", ImageView.class);
    }

    @Override
    public void unbind() {
        VodSecondaryContentItem.ViewHolder target = this.target;
        // Unbinding works once: target is nulled before the fields are cleared, so a repeated call
        // throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoImage = null;
        target.contentLock = null;
        target.continueWatchingBar = null;
        target.title = null;
        target.subTitleTextView = null;
        target.titleContainerShadow = null;
        target.titleContainer = null;
        target.ivVodType = null;
    }
}
