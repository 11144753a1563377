/*
 * Binds every view field of a FullScreenSecondaryViewHolder by looking up view IDs in a source
 * view with ButterKnife's Utils, and clears those fields again on unbind. The constructor fills
 * the fields, so the holder can use its views only after the constructor has run. The binding
 * keeps its target only until unbind() runs; unbind() nulls the target and all the fields, and
 * calling it a second time throws IllegalStateException.
 */
package tv.cybedex.tucano.feature.home.secondary.fullscreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class FullScreenSecondaryViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind(); a null value here means the bindings have already been
   * cleared.
   */
  private FullScreenSecondaryViewHolder target;

  public FullScreenSecondaryViewHolder_ViewBinding(FullScreenSecondaryViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails with an exception if the ID is absent from source or the view has
    // the wrong class; the quoted string names the field in that error.
    target.videoImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'videoImage'", AppCompatImageView.class);
    target.channelImage = Utils.findRequiredViewAsType(source, R.id.channel_imageview, "field 'channelImage'", AppCompatImageView.class);
    target.videoTypeImageView = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_type_imageview, "field 'videoTypeImageView'", AppCompatImageView.class);
    target.videoTypeTextView = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_type_textview, "field 'videoTypeTextView'", TextView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.video_button, "field 'playButton'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_title, "field 'title'", TextView.class);
    // durationContainer, typeView, seeMore and topShadow are bound as plain View, so no type check
    // or cast is applied to them.
    target.durationContainer = Utils.findRequiredView(source, R.id.home_sub_fragment_duration_container, "field 'durationContainer'");
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_duration, "field 'durationTextView'", TextView.class);
    target.typeView = Utils.findRequiredView(source, R.id.home_sub_fragment_type_container, "field 'typeView'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.seeMore = Utils.findRequiredView(source, R.id.home_sub_fragment_see_more, "field 'seeMore'");
    target.clockImageview = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_time, "field 'clockImageview'", ImageView.class);
    target.typeTextView = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_type, "field 'typeTextView'", TextView.class);
    target.vodTypeImageView = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_vod_type, "field 'vodTypeImageView'", ImageView.class);
    target.channelLogoImageView = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_channel_logo, "field 'channelLogoImageView'", ImageView.class);
    target.programTimeTextView = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_program_time, "field 'programTimeTextView'", TextView.class);
    target.topShadow = Utils.findRequiredView(source, R.id.home_sub_fragment_top_shadow, "field 'topShadow'");
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
    target.ftaFlag = Utils.findRequiredViewAsType(source, R.id.home_sub_fragment_fta, "field 'ftaFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target has already been reset, so a
    // later call sees null and fails at the next line.
    FullScreenSecondaryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference keeps the holder from retaining the layout once it is unbound.
    target.videoImage = null;
    target.channelImage = null;
    target.videoTypeImageView = null;
    target.videoTypeTextView = null;
    target.playButton = null;
    target.title = null;
    target.durationContainer = null;
    target.durationTextView = null;
    target.typeView = null;
    target.progressBar = null;
    target.seeMore = null;
    target.clockImageview = null;
    target.typeTextView = null;
    target.vodTypeImageView = null;
    target.channelLogoImageView = null;
    target.programTimeTextView = null;
    target.topShadow = null;
    target.bottomContainer = null;
    target.ftaFlag = null;
  }
}
