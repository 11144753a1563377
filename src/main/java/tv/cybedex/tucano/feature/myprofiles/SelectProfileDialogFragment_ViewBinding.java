/*
 * Assigns the dialog's list view from the inflated layout to the fragment's field, and clears that
 * field again on unbind.
 */
package tv.cybedex.tucano.feature.myprofiles;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class SelectProfileDialogFragment_ViewBinding implements Unbinder {
  private SelectProfileDialogFragment target;

  public SelectProfileDialogFragment_ViewBinding(SelectProfileDialogFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.dialog_profile_selection_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectProfileDialogFragment target = this.target;
    // A second unbind is rejected, because the target reference is dropped on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
