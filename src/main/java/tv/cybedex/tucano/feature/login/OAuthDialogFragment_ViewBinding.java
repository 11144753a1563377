/*
 * Binds the view with id webView into the fragment's mWebView field when ButterKnife.bind runs in
 * onCreateView, and nulls that field again on unbind.
 */
package tv.cybedex.tucano.feature.login;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.calvaren.R;

import butterknife.internal.Utils;

public class OAuthDialogFragment_ViewBinding implements Unbinder {
  private OAuthDialogFragment target;

  public OAuthDialogFragment_ViewBinding(OAuthDialogFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    OAuthDialogFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
