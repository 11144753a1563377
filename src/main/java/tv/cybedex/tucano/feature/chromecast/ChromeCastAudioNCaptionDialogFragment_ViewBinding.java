/*
 * Binds the fragment's audio and caption radio groups and its close button from the inflated view,
 * and fails when any of them is missing or has the wrong type. A close click goes through a
 * DebouncingOnClickListener to onClose, and unbind clears every binding once.
 */
package tv.cybedex.tucano.feature.chromecast;

import android.view.View;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.cybedex.tucano.common.view.TucanoRadioGroup;

public class ChromeCastAudioNCaptionDialogFragment_ViewBinding implements Unbinder {
  private ChromeCastAudioNCaptionDialogFragment target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View closeButton;

  public ChromeCastAudioNCaptionDialogFragment_ViewBinding(
      final ChromeCastAudioNCaptionDialogFragment target, View source) {
    this.target = target;

    target.audioRadioGroup = Utils.findRequiredViewAsType(source, R.id.audio_radio_group, "field 'audioRadioGroup'", TucanoRadioGroup.class);
    target.captionRadioGroup = Utils.findRequiredViewAsType(source, R.id.caption_radio_group, "field 'captionRadioGroup'", TucanoRadioGroup.class);
    closeButton = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    // DebouncingOnClickListener drops extra clicks that come right after one another, so a double
    // tap calls onClose only once.
    closeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChromeCastAudioNCaptionDialogFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioRadioGroup = null;
    target.captionRadioGroup = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
