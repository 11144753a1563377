/*
 * Connects the dialog's recycler view, title and close button to its fields when constructed, and
 * undoes this in `unbind`. A close tap is forwarded to `onClose`, which dismisses the dialog. The
 * button view is kept so `unbind` can remove its listener.
 */
package tv.cybedex.tucano.feature.live;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SubFiltersDialogFragment_ViewBinding implements Unbinder {
  private SubFiltersDialogFragment target;

  private View closeButton;

  @UiThread
  public SubFiltersDialogFragment_ViewBinding(final SubFiltersDialogFragment target, View source) {
    this.target = target;

    View view;
    target.subFilterRecyclerView = Utils.findRequiredViewAsType(source, R.id.filters_recycler_view, "field 'subFilterRecyclerView'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    closeButton = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a fast double
    // tap calls `onClose` only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SubFiltersDialogFragment target = this.target;
    // The first call nulls target, so a repeated `unbind` throws here. The fragment's
    // `onDestroyView` calls it once and then drops its reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subFilterRecyclerView = null;
    target.title = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
