/*
 * Looks up the day and date text views of an EPG tab view holder by id and stores them in its
 * fields, then nulls them again on unbind.
 */
package tv.cybedex.tucano.feature.live.epg.tabs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class EPGTabItem$ViewHolder_ViewBinding implements Unbinder {
  private EPGTabItem.ViewHolder target;

  public EPGTabItem$ViewHolder_ViewBinding(EPGTabItem.ViewHolder target, View source) {
    this.target = target;

    target.day = Utils.findRequiredViewAsType(source, R.id.tv_epg_tab_day, "field 'day'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.tv_epg_tab_date, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    EPGTabItem.ViewHolder target = this.target;
    // Unbind works once; a second call throws because the target reference was already cleared by
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.day = null;
    target.date = null;
  }
}
