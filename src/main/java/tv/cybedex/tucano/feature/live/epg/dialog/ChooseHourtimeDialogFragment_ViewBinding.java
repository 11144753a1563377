/*
 * Connects the hour dialog's list field to the RecyclerView in its layout, failing with an
 * exception if the view is absent or of another type. A single permitted unbind clears the target
 * and that field.
 */
package tv.cybedex.tucano.feature.live.epg.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvaren.R;

public class ChooseHourtimeDialogFragment_ViewBinding implements Unbinder {
  private ChooseHourtimeDialogFragment target;

  public ChooseHourtimeDialogFragment_ViewBinding(ChooseHourtimeDialogFragment target,
      View source) {
    this.target = target;

    target.recyclerview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dialog_fragment_choose_hourtime_recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChooseHourtimeDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
  }
}
