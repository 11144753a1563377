/*
 * Looks up the views of the player layout once, by id, on a root that is already inflated. The
 * close button stays private and can be reached only through setHandler.
 */
package bindings;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

import databinding.LoginLoadingBinding;

import tv.cybedex.tucano.feature.vod.player.VimeoPlayerActivity;

/**
 * Binding of activity_vimeo_player: the page's web view, the controls over it (title and close
 * button, which calls the handler) and the loading overlay.
 */
public class ActivityVimeoPlayerBinding extends ViewDataBinding {
    public final WebView webView;
    public final View controlsLayout;
    public final TextView titleText;
    public final LoginLoadingBinding loadingLayout;
    private final View closeButton;

    private ActivityVimeoPlayerBinding(View root) {
        super(root);
        webView = root.findViewById(R.id.web_view);
        controlsLayout = root.findViewById(R.id.controls_layout);
        titleText = root.findViewById(R.id.title_text);
        // The loading overlay is an included layout, so it gets its own nested binding built from
        // the included view.
        loadingLayout = LoginLoadingBinding.bind(root.findViewById(R.id.loading_layout));
        closeButton = root.findViewById(R.id.close_button);
    }

    /**
     * The only way to build this binding. It inflates nothing: the caller passes the root.
     */
    public static ActivityVimeoPlayerBinding bind(View root) {
        return new ActivityVimeoPlayerBinding(root);
    }

    public void setHandler(VimeoPlayerActivity.CloseClickHandler handler) {
        // Each call replaces the close button's earlier click listener.
        closeButton.setOnClickListener(handler::onClick);
    }
}
