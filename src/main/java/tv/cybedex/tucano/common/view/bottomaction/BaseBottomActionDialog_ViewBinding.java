/*
 * A ButterKnife binder: the constructor looks up rv_bottom_actions in the source view and assigns
 * it to the dialog's actionsList, and unbind clears that field again.
 */
package tv.cybedex.tucano.common.view.bottomaction;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvaren.R;

public class BaseBottomActionDialog_ViewBinding implements Unbinder {
  private BaseBottomActionDialog target;

  public BaseBottomActionDialog_ViewBinding(BaseBottomActionDialog target, View source) {
    this.target = target;

    target.actionsList = Utils.findRequiredViewAsType(source, R.id.rv_bottom_actions, "field 'actionsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseBottomActionDialog target = this.target;
    // A second unbind call finds the target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionsList = null;
  }
}
