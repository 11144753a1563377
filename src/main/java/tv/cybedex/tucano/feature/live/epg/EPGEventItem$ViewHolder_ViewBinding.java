/*
 * Connects the EPG event row's view holder fields to the views in its layout and releases them
 * again. The constructor looks up each of the eight views by resource id in the given root view
 * and stores it in the matching holder field. A missing view, or one of the wrong class for the
 * typed lookups, fails with an exception that names the field.
 */
package tv.cybedex.tucano.feature.live.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

public class EPGEventItem$ViewHolder_ViewBinding implements Unbinder {
  private EPGEventItem.ViewHolder target;

  public EPGEventItem$ViewHolder_ViewBinding(EPGEventItem.ViewHolder target, View source) {
    this.target = target;

    // The typed lookups cast to the field's class; thumbnailContainer and catchUp below use the
    // untyped lookup because those fields are plain View.
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_epg_event_title_textview, "field 'title'", TextView.class);
    target.subTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_epg_event_subtitle_textview, "field 'subTitle'", TextView.class);
    target.subSubtitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_epg_event_subsubtitle_textview, "field 'subSubtitle'", TextView.class);
    target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_epg_event_progressbar, "field 'progressBar'", ProgressBar.class);
    target.thumbnail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.item_epg_event_imageview, "field 'thumbnail'", ImageView.class);
    target.thumbnailContainer = butterknife.internal.Utils.findRequiredView(source, R.id.item_epg_event_thumbnail_container, "field 'thumbnailContainer'");
    target.catchUp = butterknife.internal.Utils.findRequiredView(source, R.id.item_epg_event_catchup_imageview, "field 'catchUp'");
    target.stateIndicator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.state_indicator, "field 'stateIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    EPGEventItem.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.subSubtitle = null;
    target.progressBar = null;
    target.thumbnail = null;
    target.thumbnailContainer = null;
    target.catchUp = null;
    target.stateIndicator = null;
  }
}
