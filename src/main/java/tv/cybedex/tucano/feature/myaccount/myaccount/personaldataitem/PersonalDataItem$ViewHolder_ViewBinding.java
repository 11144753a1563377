/*
 * Binds the five views of a personal-data row into the public fields of
 * PersonalDataItem.ViewHolder, and clears them again. The constructor looks up each view by id
 * under source and casts it to the field's type. unbind nulls the same fields. Because unbind sets
 * target to null first, a second call throws IllegalStateException instead of running twice.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount.personaldataitem;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public final class PersonalDataItem$ViewHolder_ViewBinding implements Unbinder {
  private PersonalDataItem.ViewHolder target;

  public PersonalDataItem$ViewHolder_ViewBinding(PersonalDataItem.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type. The
    // quoted field name is only used in that error message.
    target.personalHeadlineTxt = Utils.findRequiredViewAsType(source, R.id.txt_v_personal_data_headline, "field 'personalHeadlineTxt'", TextView.class);
    target.personalDataDownloadTip = Utils.findRequiredViewAsType(source, R.id.txt_v_personal_data_tip, "field 'personalDataDownloadTip'", TextView.class);
    target.personalContentTxt = Utils.findRequiredViewAsType(source, R.id.txt_v_personal_data_content, "field 'personalContentTxt'", TextView.class);
    target.personalDataLoadingMsg = Utils.findRequiredViewAsType(source, R.id.txt_v_personal_data_loading_msg, "field 'personalDataLoadingMsg'", TextView.class);
    target.personalDataActionBtn = Utils.findRequiredViewAsType(source, R.id.btn_personal_data_action, "field 'personalDataActionBtn'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are nulled, so any
    // later unbind call hits the check on the next line.
    PersonalDataItem.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personalHeadlineTxt = null;
    target.personalDataDownloadTip = null;
    target.personalContentTxt = null;
    target.personalDataLoadingMsg = null;
    target.personalDataActionBtn = null;
  }
}
