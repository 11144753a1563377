/*
 * Shows an authorization web page full screen inside a dialog and hands back the redirect URL that
 * carries an authorization code. newInstance puts the page URL into the arguments and attaches the
 * listener. onCreateView binds the WebView through ButterKnife and loads that URL with JavaScript
 * enabled and caching turned off. Every navigation passes through the WebViewClient. On the first
 * URL containing "code=", it gives the whole URL to the listener and dismisses the dialog.
 * onDestroyView releases the view bindings.
 */
package tv.cybedex.tucano.feature.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvaren.R;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

public class OAuthDialogFragment extends DialogFragment {

	/**
	 * Set in onCreateView and cleared in onDestroyView, so it is null before a view exists and
	 * after it is torn down.
	 */
	private Unbinder unbinder;
	@BindView(R.id.webView)
	WebView mWebView;

	/**
	 * Held only in this field, not in the arguments Bundle, so it has to be supplied through
	 * newInstance or setCallback.
	 */
	private OAuthDialogFragment.AuthCodeListener callback;

	public OAuthDialogFragment() {
		// The created adapter is never used
		new FastItemAdapter<>();
	}

	public static OAuthDialogFragment newInstance(String url, OAuthDialogFragment.AuthCodeListener callback) {

		Bundle args = new Bundle();
		// onCreateView reads the URL back under this same key, so the two strings must match.
		args.putString("URL", url);
		OAuthDialogFragment fragment = new OAuthDialogFragment();
		fragment.setArguments(args);
		fragment.setCallback(callback);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadAuthPage(String url) {

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// A URL carrying "code=" is the redirect with the authorization code
			private boolean handleUrl(String url) {
				if (url.contains("code=")) {
					if (callback != null)
						callback.onCodeReceived(url);
					// Returning true keeps the WebView from loading the redirect target after the
					// dialog closes.
					dismiss();
					return true;
				}
				// Returning false lets the WebView load the page normally.
				return false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					// The request-based overload forwards the URL string to the string overload,
					// so both entry points reach handleUrl.
					return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrl(url);
			}
		});

		// Clearing history, form data and cache, then disabling the cache, makes the page load
		// fresh from the network instead of from earlier stored content.
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.loadUrl(url);
	}

	public void setCallback(OAuthDialogFragment.AuthCodeListener callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_oauth_dialog, container, false);
		unbinder = ButterKnife.bind(this, v);

		// Expects the arguments set by newInstance; a fragment made with the bare constructor has
		// none.
		loadAuthPage(getArguments().getString("URL"));

		return v;
	}

	@Override
	public void onDestroyView() {
		if (unbinder != null)
			unbinder.unbind();
		unbinder = null;
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// A transparent window background leaves only the layout's own background visible, and
		// MATCH_PARENT on both sides makes the dialog fill the screen.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Receives the complete redirect URL string, despite the parameter name.
	 */
	public interface AuthCodeListener {
		void onCodeReceived(String code);
	}
}
