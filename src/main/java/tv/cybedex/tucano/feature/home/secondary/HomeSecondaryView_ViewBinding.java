/*
 * Connects HomeSecondaryView to its layout: finds the title, list, see-all icon and header
 * container, failing on any missing or mistyped view, and sends clicks on the header to
 * seeAllClick. The header view is also kept in its own field so unbind can remove its click
 * listener after clearing the target's fields.
 */
package tv.cybedex.tucano.feature.home.secondary;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvaren.R;

public class HomeSecondaryView_ViewBinding implements Unbinder {
  private HomeSecondaryView target;

  private View headerContainerView;

  public HomeSecondaryView_ViewBinding(final HomeSecondaryView target, View source) {
    this.target = target;

    View view;
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.home_secondary_content_title, "field 'titleTV'", AppCompatTextView.class);
    target.contentRV = Utils.findRequiredViewAsType(source, R.id.home_secondary_content_recycler, "field 'contentRV'", RecyclerView.class);
    target.seeAll = Utils.findRequiredView(source, R.id.imageview_home_see_all, "field 'seeAll'");
    view = Utils.findRequiredView(source, R.id.home_see_all, "field 'headerContainer' and method 'seeAllClick'");
    target.headerContainer = view;
    headerContainerView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap triggers
    // see-all once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seeAllClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeSecondaryView target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTV = null;
    target.contentRV = null;
    target.seeAll = null;
    target.headerContainer = null;

    headerContainerView.setOnClickListener(null);
    headerContainerView = null;
  }
}
