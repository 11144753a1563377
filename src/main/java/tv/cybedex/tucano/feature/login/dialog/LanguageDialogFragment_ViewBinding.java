/*
 * Connects LanguageDialogFragment's four view fields to the inflated layout and sends clicks on
 * both the back and close icons to onClose. It keeps its own references to those two views so
 * unbind can remove their click listeners after nulling the fragment's fields. A second unbind
 * throws.
 */
package tv.cybedex.tucano.feature.login.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LanguageDialogFragment_ViewBinding implements Unbinder {
  private LanguageDialogFragment target;

  /**
   * backView and closeView are kept only so unbind can detach their click listeners.
   */
  private View backView;

  private View closeView;

  public LanguageDialogFragment_ViewBinding(final LanguageDialogFragment target, View source) {
    this.target = target;

    target.languageRecyclerView = Utils.findRequiredViewAsType(source, R.id.language_recycler_view, "field 'languageRecyclerView'", RecyclerView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    View view;
    // One lookup serves both the field and the click binding; castView then checks the type, and
    // the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.language_back, "field 'btnBack' and method 'onClose'");
    target.btnBack = Utils.castView(view, R.id.language_back, "field 'btnBack'", AppCompatImageView.class);
    backView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a double
    // tap reaches onClose once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClose(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.language_close, "field 'btnClose' and method 'onClose'");
    target.btnClose = Utils.castView(view, R.id.language_close, "field 'btnClose'", AppCompatImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClose(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LanguageDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.languageRecyclerView = null;
    target.container = null;
    target.btnBack = null;
    target.btnClose = null;

    // Detaching the listeners stops the views from calling back into the fragment after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
