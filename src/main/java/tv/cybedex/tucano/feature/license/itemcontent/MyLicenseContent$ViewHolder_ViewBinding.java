/*
 * Connects a MyLicenseContent.ViewHolder's three fields to the views in the inflated row, and
 * later releases them. The constructor looks each view up by id and type. `unbind` nulls the
 * fields and can succeed only once.
 */
package tv.cybedex.tucano.feature.license.itemcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class MyLicenseContent$ViewHolder_ViewBinding implements Unbinder {
  private MyLicenseContent.ViewHolder target;

  public MyLicenseContent$ViewHolder_ViewBinding(MyLicenseContent.ViewHolder target, View source) {
    this.target = target;

    target.tvLicence = Utils.findRequiredViewAsType(source, R.id.tv_licence, "field 'tvLicence'", TextView.class);
    target.ivGitHubLink = Utils.findRequiredViewAsType(source, R.id.iv_github_link, "field 'ivGitHubLink'", ImageView.class);
    target.tvLibraries = Utils.findRequiredViewAsType(source, R.id.tv_libraries, "field 'tvLibraries'", TextView.class);
  }

  @Override
  public void unbind() {
    MyLicenseContent.ViewHolder target = this.target;
    // The first call sets target to null, so any later call on the same binding ends up here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLicence = null;
    target.ivGitHubLink = null;
    target.tvLibraries = null;
  }
}
