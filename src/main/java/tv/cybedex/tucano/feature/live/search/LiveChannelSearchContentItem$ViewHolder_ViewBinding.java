/*
 * Connects a search-result cell's holder to its layout. The constructor looks up seven child views
 * by id and stores them in the holder's fields, failing if any view is missing or has the wrong
 * type, and unbind clears them again. Unbind can run only once per binding, because it drops the
 * target reference on the first call.
 */
package tv.cybedex.tucano.feature.live.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class LiveChannelSearchContentItem$ViewHolder_ViewBinding implements Unbinder {
  private LiveChannelSearchContentItem.ViewHolder target;

  public LiveChannelSearchContentItem$ViewHolder_ViewBinding(LiveChannelSearchContentItem.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, using the quoted field description, when the id is absent
    // from source, so a layout that lacks any of these ids fails when the holder is created rather
    // than later in bindView.
    target.channelImage = Utils.findRequiredViewAsType(source, R.id.item_channel_image, "field 'channelImage'", AppCompatImageView.class);
    target.channelNumber = Utils.findRequiredViewAsType(source, R.id.item_channel_number, "field 'channelNumber'", AppCompatTextView.class);
    target.channelRadio = Utils.findRequiredViewAsType(source, R.id.item_channel_radio, "field 'channelRadio'", AppCompatTextView.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.item_channel_title, "field 'channelTitle'", AppCompatTextView.class);
    target.channelLock = Utils.findRequiredViewAsType(source, R.id.item_channel_lock, "field 'channelLock'", AppCompatImageView.class);
    target.channelContainer = Utils.findRequiredView(source, R.id.item_channel_container, "field 'channelContainer'");
    target.itemChannel = Utils.findRequiredViewAsType(source, R.id.item_channel, "field 'itemChannel'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    LiveChannelSearchContentItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields is what makes a second unbind reach the exception
    // above.
    this.target = null;

    target.channelImage = null;
    target.channelNumber = null;
    target.channelRadio = null;
    target.channelTitle = null;
    target.channelLock = null;
    target.channelContainer = null;
    target.itemChannel = null;
  }
}
