package tv.cybedex.tucano.feature.chromecast;

import android.view.View;

import butterknife.Unbinder;

import com.calvaren.R;

import i1.b_2;
import i1.c_2;

import tv.cybedex.tucano.common.view.TucanoRadioGroup;

/**
 * Binds the two radio groups and routes close-button clicks to onClose.
 */
public class ChromeCastAudioNCaptionDialogFragment_ViewBinding implements Unbinder {
  private ChromeCastAudioNCaptionDialogFragment target;

  private View closeButton;

  public ChromeCastAudioNCaptionDialogFragment_ViewBinding(
      final ChromeCastAudioNCaptionDialogFragment target, View source) {
    this.target = target;

    target.audioRadioGroup = c_2.d(source, R.id.audio_radio_group, "field 'audioRadioGroup'", TucanoRadioGroup.class);
    target.captionRadioGroup = c_2.d(source, R.id.caption_radio_group, "field 'captionRadioGroup'", TucanoRadioGroup.class);
    closeButton = c_2.c(source, R.id.btn_close, "method 'onClose'");
    closeButton.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.onClose(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChromeCastAudioNCaptionDialogFragment target = this.target;
    // A second unbind always throws. The fragment avoids this by nulling its Unbinder after the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioRadioGroup = null;
    target.captionRadioGroup = null;

    // Drops the click listener so the button no longer references the fragment.
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
