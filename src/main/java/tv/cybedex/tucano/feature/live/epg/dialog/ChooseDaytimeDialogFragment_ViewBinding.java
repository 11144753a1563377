/*
 * Connects the daytime dialog's four radio-button fields to the views in its layout and releases
 * them. The constructor looks up each button by id in the given root and checks that it is a
 * RadioButton, failing with an exception naming the field otherwise. unbind may run once, throwing
 * if the bindings were already cleared, and nulls the target and all four fields.
 */
package tv.cybedex.tucano.feature.live.epg.dialog;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;

import com.calvaren.R;

public class ChooseDaytimeDialogFragment_ViewBinding implements Unbinder {
  private ChooseDaytimeDialogFragment target;

  public ChooseDaytimeDialogFragment_ViewBinding(ChooseDaytimeDialogFragment target,
      View source) {
    this.target = target;

    target.radioButtonNow = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dialog_fragment_choose_daytime_now, "field 'radioButtonNow'", RadioButton.class);
    target.radioButtonMorning = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dialog_fragment_choose_daytime_morning, "field 'radioButtonMorning'", RadioButton.class);
    target.radioButtonNoon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dialog_fragment_choose_daytime_noon, "field 'radioButtonNoon'", RadioButton.class);
    target.radioButtonEvening = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dialog_fragment_choose_daytime_evening, "field 'radioButtonEvening'", RadioButton.class);
  }

  @Override
  public void unbind() {
    ChooseDaytimeDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButtonNow = null;
    target.radioButtonMorning = null;
    target.radioButtonNoon = null;
    target.radioButtonEvening = null;
  }
}
