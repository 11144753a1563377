/*
 * Plays a Vimeo video full screen inside a WebView, with an overlay of controls that fades out
 * during playback. start passes the video URL and title as extras. onCreate stores the URL in the
 * view model, and its observer builds the page from the raw vimeo_iframe_player template. The page
 * reports player states through the VimeoBridge JavaScript interface to onPlayerStateChanged,
 * which toggles the loading overlay, schedules control hiding or closes the screen. A view model
 * error shows a toast and finishes the activity.
 */
package tv.cybedex.tucano.feature.vod.player;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import base.BaseActivity;

import com.calvaren.R;

import androidx.databinding.DataBindingUtil;

import bindings.ActivityVimeoPlayerBinding;

import hd.DisplayHelper;

import vimeo.VimeoBridge;

import viewmodel.VimeoPlayerModel;
import viewmodel.VimeoViewModel;

import utils.ResourceUtils;
import sd.ViewUtils;

public class VimeoPlayerActivity extends BaseActivity<VimeoPlayerModel, VimeoViewModel> implements VimeoBridge.Listener {

    VimeoViewModel viewModel = new VimeoViewModel();
    ActivityVimeoPlayerBinding binding;
    /**
     * One shared instance, so that removeCallbacks can cancel the exact Runnable that postDelayed
     * queued.
     */
    Runnable hideControlsRunnable = this::hideControls;
    private String title;
    /**
     * Updated from bridge states; decides whether showing the controls also restarts the hide
     * timer.
     */
    boolean playing;
    boolean fullscreen = false;

    public static void start(Context context, String vimeoUrl, String title) {
        Intent starter = new Intent(context, VimeoPlayerActivity.class);
        starter.putExtra("VIMEO_URL", vimeoUrl);
        // onCreate reads these same keys, including the ASSET_TITTLE spelling, so both sides must
        // change together.
        starter.putExtra("ASSET_TITTLE", title);
        context.startActivity(starter);
    }

    private void setLoadingVisible(boolean visible) {
        ViewUtils.setVisible(binding.loadingLayout.getRoot(), visible);
        ViewUtils.setVisible(binding.controlsLayout, !visible);
    }

    @Override
    public void initBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vimeo_player);
        binding.setHandler(new CloseClickHandler());
    }

    public class CloseClickHandler {
        public void onClick(View view) {
            finish();
        }
    }

    @Override
    protected void initToolbar() {
        // DO NOT init toolbar
    }

    @Override
    public Class getViewModelClass() {
        return VimeoPlayerModel.class;
    }


    @Override
    public VimeoViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down brings the controls back before the event reaches the views, so a tap
        // also wakes a hidden overlay.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fadeControls(1F);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void setupFullscreen() {
        fullscreen = true;

        // The force-not-fullscreen flag is cleared first, because it would otherwise keep the
        // window out of fullscreen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display d = getWindowManager().getDefaultDisplay();
        int screenOrientation = getScreenOrientation();
        DisplayHelper.applyDisplayMode(getRootView(), d, fullscreen, screenOrientation);
    }

    protected int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String vimeoUrl = getIntent().getStringExtra("VIMEO_URL");
        title = getIntent().getStringExtra("ASSET_TITTLE");

        // The URL is set before the observers are registered; LiveData hands its latest value to a
        // new observer once the activity is started, which triggers loadPlayer.
        model.setVideoUrl(vimeoUrl);
        setupFullscreen();

        observeViewModel();
        // The loading overlay covers the controls until the page or the player reports that it is
        // ready.
        setLoadingVisible(true);
    }

    private void observeViewModel() {
        model.getVideoUrl().observe(this, url -> {
            loadPlayer(url);
        });
        model.getError().observe(this, error -> {
            onVideoError(error);
        });
    }

    private void loadPlayer(String videoId) {
        binding.titleText.setText(title);
        String html = ResourceUtils.readText(getResources().openRawResource(R.raw.vimeo_iframe_player));
        // Every <<VIDEO_ID>> placeholder in the template is replaced with the value received,
        // which here is the VIMEO_URL extra.
        html = html.replace("<<VIDEO_ID>>", videoId);
        binding.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                ViewUtils.hide(binding.loadingLayout.getRoot());
                ViewUtils.show(binding.controlsLayout);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation is loaded inside this WebView rather than handed to another
                // app.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        WebSettings webSettings = binding.webView.getSettings();
        // JavaScript is needed for the page to call the VimeoBridge interface, and media may start
        // without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // The bridge is registered before loading so that the page can call it as soon as its
        // scripts run.
        binding.webView.addJavascriptInterface(new VimeoBridge(this), "VimeoBridge");
        binding.webView.loadData(html, "text/html", "utf-8");
    }

    @Override
    public void onPlayerStateChanged(VimeoBridge.PlayerState state) {
        switch (state) {
            case LOADED:
                // LOADED hides the overlay and shows the controls, the same result as
                // onPageFinished.
                setLoadingVisible(false);
                break;

            case ERROR:
            case UNKNOWN:
                fadeControls(1F);
                break;

            case PLAYING:
                playing = true;
                // Controls hide 2.5 s after playback starts; PAUSED below cancels that.
                binding.controlsLayout.getHandler().postDelayed(hideControlsRunnable, 2500);
                break;

            case PAUSED:
                playing = false;
                binding.controlsLayout.getHandler().removeCallbacks(hideControlsRunnable);
                break;

            case ENDED:
                playing = false;
                fadeControls(1F);
                finish();
                break;
        }
    }

    private void fadeControls(Float alpha) {
        // Fading in during playback restarts the 2500 ms hide timer; fading out, or fading in
        // while paused, cancels any pending hide.
        if (alpha == 1F && playing) {
            binding.controlsLayout.getHandler().removeCallbacks(hideControlsRunnable);
            binding.controlsLayout.getHandler().postDelayed(hideControlsRunnable, 2500);
        } else {
            binding.controlsLayout.getHandler().removeCallbacks(hideControlsRunnable);
        }

        binding.controlsLayout.animate()
                .alpha(alpha)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is switched at the start when showing and at the end when
                        // hiding, so the 300 ms fade stays visible in both directions.
                        if (alpha == 1F) ViewUtils.show(binding.controlsLayout);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (alpha == 0F) ViewUtils.hide(binding.controlsLayout);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void hideControls() {
        fadeControls(0F);
    }

    /**
     * The error value is not inspected: every emission shows the toast and closes the screen.
     */
    private void onVideoError(Boolean error) {
        Toast.makeText(this, R.string.error_player_video_loading, Toast.LENGTH_LONG).show();
        finish();
    }
}
