/*
 * Shows a URL in a WebView that fills the dialog; the URL travels in the fragment arguments, so it
 * survives recreation.
 */
package webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog showing a web page inside the app.
 */
public class WebDialogHelper extends DialogFragment {
    public static final Companion Companion = new Companion();
    private static final String ARG_URL = "URL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // With a WebViewClient set, links the page follows load inside this view instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws if no arguments were set, so instances must come from
        // newInstance.
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return webView;
    }

    public static final class Companion {
        private Companion() {
        }

        public WebDialogHelper newInstance(String url) {
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            WebDialogHelper dialog = new WebDialogHelper();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
