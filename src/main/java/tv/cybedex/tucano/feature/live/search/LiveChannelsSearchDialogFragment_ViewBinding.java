/*
 * Connects the search dialog's fields and click handlers to its inflated view. The constructor
 * finds five required views and stores them in the dialog, and routes clicks on the clear and back
 * buttons to onClear and onBack through debouncing listeners. unbind nulls those fields and
 * removes both click listeners. It can run only once, and a second call throws.
 */
package tv.cybedex.tucano.feature.live.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveChannelsSearchDialogFragment_ViewBinding implements Unbinder {
  private LiveChannelsSearchDialogFragment target;

  /**
   * Both button references are kept so unbind can remove the click listeners it set.
   */
  private View clearButton;

  private View backButton;

  public LiveChannelsSearchDialogFragment_ViewBinding(LiveChannelsSearchDialogFragment target, View source) {
    this.target = target;

    target.searchRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_recycler_view, "field 'searchRecyclerView'", RecyclerView.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.search_field, "field 'searchField'", AppCompatEditText.class);
    View view;
    // A single lookup serves both the field and the click handler, and castView then checks the
    // view's type.
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'clearBtn' and method 'onClear'");
    target.clearBtn = Utils.castView(view, R.id.btn_clear, "field 'clearBtn'", ImageView.class);
    clearButton = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a burst of
    // taps calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClear(p0);
      }
    });
    target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.layout_message_with_logo_textview, "field 'noResultTextView'", TextView.class);
    target.noResultView = Utils.findRequiredViewAsType(source, R.id.no_result_view, "field 'noResultView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LiveChannelsSearchDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchRecyclerView = null;
    target.searchField = null;
    target.clearBtn = null;
    target.noResultTextView = null;
    target.noResultView = null;

    clearButton.setOnClickListener(null);
    clearButton = null;
    // The back button has no field in the dialog, so this reference is the only way to detach its
    // listener.
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
