/*
 * Plays one YouTube video full screen. `launch` puts a URL and a title into the intent. `onCreate`
 * reads them back, asks the view model to load the URL, switches the window to immersive full
 * screen and starts observing the view model. When a video id arrives, `initPlayer` ties the
 * player view to the activity lifecycle and sets a tap on the player panel to fade the header,
 * menu and controls together. Once the player is ready, `setupPlayer` starts the video from the
 * beginning and closes the activity when playback ends. A load error shows a toast and closes the
 * activity instead.
 */
package tv.cybedex.tucano.feature.vod.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.utils.FadeViewHelper;

import base.BaseActivity;

import com.calvaren.R;

import ee.YoutubePlayerBinding;

import hd.DisplayHelper;

import mi.YoutubePlayerViewModel;
import mi.YoutubePlayerViewModelFactory;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public class YoutubePlayerActivity extends BaseActivity<YoutubePlayerViewModel, YoutubePlayerViewModelFactory> {

    /**
     * The factory is handed to the base class through `provideViewModelFactory`; `model`, used
     * below, is not declared here, so it comes from `BaseActivity`.
     */
    YoutubePlayerViewModelFactory viewModel = new YoutubePlayerViewModelFactory();

    YoutubePlayerBinding binding;
    /**
     * Only `enterFullscreen` sets this, to true, and nothing in this class clears it; it is passed
     * on to `DisplayHelper`.
     */
    boolean fullscreen = false;
    private String assetTitle;

    /**
     * Returns the current `Configuration` orientation constant, which `DisplayHelper` receives
     * alongside the fullscreen flag.
     */
    protected int getOrientation() {
        return this.getResources().getConfiguration().orientation;
    }

    @Override
    public void bindLayout() {
        // `initPlayer` later reads the title, header, menu and player views from this binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_youtube_player);
        // add click handler
        BackClickHandler backClickHandler = new BackClickHandler();
        // Exposes `onBackClick` to the layout's binding expressions, so the layout's back control
        // routes to `onBackPressed`.
        binding.setHandler(backClickHandler);
    }

    @Override
    public Class getViewModelClass() {
        return YoutubePlayerViewModel.class;
    }

    @Override
    public YoutubePlayerViewModelFactory provideViewModelFactory() {
        return viewModel;
    }

    @Override
    protected void setupBaseViews() {
    }

    protected void enterFullscreen() {
        this.fullscreen = true;
        // These flags hide the status and navigation bars and let the content lay out beneath
        // them. With `IMMERSIVE`, the bars return when the user swipes in from an edge.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        DisplayHelper.applyDisplayMode(this.getContentLayout(), getWindowManager().getDefaultDisplay(), this.fullscreen, this.getOrientation());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras can be null when the activity is started without `launch`. The keys must
        // match the ones `launch` writes, letter for letter.
        String url = getIntent().getStringExtra("YOUTUBE_URL");
        this.assetTitle = getIntent().getStringExtra("ASSET_TITTLE");
        model.loadVideo(url);
        enterFullscreen();
        observeViewModel();
    }

    /**
     * Starts the player activity using url of the video
     * @param context activity context
     * @param url youtube url
     * @param title asset title
     */
    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, YoutubePlayerActivity.class);
        intent.putExtra("YOUTUBE_URL", url);
        intent.putExtra("ASSET_TITTLE", title);
        context.startActivity(intent);
    }

    private void observeViewModel() {
        // Each emitted video id runs `initPlayer`, and each load-error emission runs
        // `showLoadError`.
        model.getVideoId().observe(this, this::initPlayer);
        model.getLoadError().observe(this, this::showLoadError);
    }

    private void initPlayer(String videoId) {
        // Registering the player view as a lifecycle observer lets it react to the activity's
        // lifecycle events.
        getLifecycle().addObserver(binding.youtubePlayerView);
        this.binding.titleView.setText(assetTitle);
        View panel = binding.youtubePlayerView.findViewById(R.id.panel);
        View controlsContainer = binding.youtubePlayerView.findViewById(R.id.controls_container);
        // Header, menu and player controls each get their own fade helper. A tap on the panel
        // toggles all three, and `setupPlayer` also registers them as player listeners.
        FadeViewHelper welcomeTooltipView = new FadeViewHelper(binding.headerView);
        FadeViewHelper menu = new FadeViewHelper(binding.menuView);
        FadeViewHelper fadeable = new FadeViewHelper(controlsContainer);
        panel.setOnClickListener(view ->
                toggleControls(fadeable, welcomeTooltipView, menu, view));

        // Initialize player and set the events listener
        binding.youtubePlayerView.getYouTubePlayerWhenReady(
                youTubePlayer -> setupPlayer(videoId, welcomeTooltipView,
                        fadeable, menu, youTubePlayer));
    }

    /**
     * Each tap toggles the controls, header and menu helpers in that order; the tapped view itself
     * is not read.
     */
    private static void toggleControls(
            FadeViewHelper fadeable,
            FadeViewHelper welcomeTooltipView,
            FadeViewHelper menu,
            View view) {
        fadeable.toggleVisibility();
        welcomeTooltipView.toggleVisibility();
        menu.toggleVisibility();
    }

    /**
     * Adds views to listen youtube player events
     *
     * @param videoId              youtube video id
     * @param youTubePlayer        youtube player
     */
    private void setupPlayer(
            String videoId,
            FadeViewHelper welcomeTooltipView,
            FadeViewHelper fadeable,
            FadeViewHelper menu, YouTubePlayer youTubePlayer) {

        // The second argument is the start position in seconds, so playback always begins at the
        // start.
        youTubePlayer.loadVideo(videoId, 0);
        youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                // Only the ENDED state closes the activity; pausing, buffering and other states
                // leave it open.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    finish();
                }
            }
        });

        // The fade helpers are player listeners themselves, so they also receive the player's
        // events.
        youTubePlayer.addListener(welcomeTooltipView);
        youTubePlayer.addListener(fadeable);
        youTubePlayer.addListener(menu);
    }

    /**
     * The Boolean is not inspected: any emission, even false, shows the toast and closes the
     * activity.
     */
    private void showLoadError(Boolean error) {
        Toast.makeText(this, R.string.error_player_video_loading, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Being an inner class, the handler calls `onBackPressed` on the enclosing activity.
     */
    public class BackClickHandler{
        public void onBackClick(View view){
            onBackPressed();
        }
    }
}
