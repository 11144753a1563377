/*
 * Fills AssetSubFragment's view fields from a layout where every view is optional, so one binding
 * serves layouts that hold only some of these views. Each lookup leaves its field null when the id
 * is absent, which means the fragment has to null-check any of them before use. unbind clears
 * every field set here and works only once.
 */
package tv.cybedex.tucano.feature.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class AssetSubFragment_ViewBinding implements Unbinder {
  private AssetSubFragment target;

  public AssetSubFragment_ViewBinding(AssetSubFragment target, View source) {
    this.target = target;

    // Returns null when source has no view with this id, instead of throwing as a required lookup
    // would.
    target.videoImage = Utils.findOptionalViewAsType(source, R.id.video_image, "field 'videoImage'", AppCompatImageView.class);
    target.channelImage = Utils.findOptionalViewAsType(source, R.id.channel_imageview, "field 'channelImage'", AppCompatImageView.class);
    target.videoTypeImageView = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_type_imageview, "field 'videoTypeImageView'", AppCompatImageView.class);
    target.videoTypeTextView = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_type_textview, "field 'videoTypeTextView'", TextView.class);
    target.playButton = Utils.findOptionalViewAsType(source, R.id.video_button, "field 'playButton'", ImageView.class);
    target.title = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_title, "field 'title'", TextView.class);
    // Plain findViewById also gives null for a missing id, and its result is typed as whatever the
    // field declares, with no type check.
    target.durationContainer = source.findViewById(R.id.home_sub_fragment_duration_container);
    target.durationTextView = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_duration, "field 'durationTextView'", TextView.class);
    // Like durationContainer, this goes through plain findViewById with no type check.
    target.typeView = source.findViewById(R.id.home_sub_fragment_type_container);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_progress_bar, "field 'progressBar'", ProgressBar.class);
    // Plain findViewById, so a layout without a "see more" view leaves this null.
    target.seeMore = source.findViewById(R.id.home_sub_fragment_see_more);
    target.clockImageview = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_time, "field 'clockImageview'", ImageView.class);
    target.typeTextView = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_type, "field 'typeTextView'", TextView.class);
    target.vodTypeImageView = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_vod_type, "field 'vodTypeImageView'", ImageView.class);
    target.ftaFlag = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_fta, "field 'ftaFlag'", ImageView.class);
    target.channelLogoImageView = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_channel_logo, "field 'channelLogoImageView'", ImageView.class);
    target.programTimeTextView = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_program_time, "field 'programTimeTextView'", TextView.class);
    // Plain findViewById, so this is null in layouts with no top shadow.
    target.topShadow = source.findViewById(R.id.home_sub_fragment_top_shadow);
    target.bottomContainer = Utils.findOptionalViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
    target.seeMoreButton = Utils.findOptionalViewAsType(source, R.id.home_sub_fragment_see_more_button, "field 'seeMoreButton'", TextView.class);
  }

  @Override
  public void unbind() {
    AssetSubFragment target = this.target;
    // Clearing target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each field the constructor set, so the fragment keeps no views after unbind.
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
    target.ftaFlag = null;
    target.channelLogoImageView = null;
    target.programTimeTextView = null;
    target.topShadow = null;
    target.bottomContainer = null;
    target.seeMoreButton = null;
  }
}
