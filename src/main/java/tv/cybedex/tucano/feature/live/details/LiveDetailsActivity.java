/*
 * Opens one live channel and starts it playing once its data arrives. onCreate sets up the video
 * controller and watches the view model. When a channel arrives, showChannel fills the labels and
 * calls play. play checks the account's access and asks the view model for a stream. The stream
 * URL then reaches startPlayback, which either binds the radio service or plays on the PlayerView.
 * playback errors and stream errors both end in the same toast.
 */
package tv.cybedex.tucano.feature.live.details;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import co.belnetra.platform.Platform;
import co.belnetra.platform.PlayerView;

import com.calvaren.R;

import dg.LiveArgs;

import helper.ToastHelper;

import ji.AssetAccess;

import playback.VideoPlayerController;
import playback.VideoPlayerControllerConfig;

import radio.MediaSource;
import radio.RadioPlayer;

import timber.log.Timber;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;
import tv.cybedex.tucano.feature.live.details.page.NoSubscriptionDialogFragment;
import tv.cybedex.tucano.feature.live.details.service.RadioChannelService;

import viewmodel.LiveDetailsViewModel;
import viewmodel.NoSubscriptionViewModel;
import viewmodel.ViewModelFactory;

/**
 * A live channel's details: the channel the caller names, with the programme it names (else the
 * one on now), playing as it opens. The channel's stream comes from the back end and plays on the
 * Belnetra PlayerView, as the VOD player's does; a stream that cannot be had or played shows the
 * app's error. A radio channel plays through the radio service (RadioChannelService), which goes
 * on once the details close. A channel the account has no right to shows the no-subscription
 * dialog instead.
 */
public class LiveDetailsActivity extends AppCompatActivity implements VideoPlayerController.Listener {

    /**
     * launch writes the LiveArgs under this key and onCreate reads them back; the activity expects
     * them to be present.
     */
    private static final String EXTRA_LIVE_ARGS = "EXTRA_LIVE_ARGS";

    protected LiveArgs args;
    private LiveDetailsViewModel viewModel;
    private VideoPlayerController controller;
    /**
     * Set before the service is bound, so that onServiceConnected can hand the source over.
     */
    private MediaSource radioSource;
    private RadioChannelService.LocalBinder radio;
    /**
     * Stays true only when bindService succeeded, so onDestroy unbinds only a connection that
     * exists.
     */
    private boolean radioBound;
    private final ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            radio = (RadioChannelService.LocalBinder) service;
            // The steps run in this order: stop what the service is playing, give it a new player,
            // then the new source, and only then take audio focus.
            radio.getService().stopPlayback();
            radio.setPlayer(new RadioPlayer(LiveDetailsActivity.this));
            radio.setMediaSource(radioSource);
            radio.getService().requestAudioFocus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // radioBound is left true here, so onDestroy still unbinds the connection.
            radio = null;
        }
    };

    public static void launch(Activity activity, LiveArgs args) {
        activity.startActivity(new Intent(activity, LiveDetailsActivity.class)
                .putExtra(EXTRA_LIVE_ARGS, args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_details);
        // The args stay in this field because showChannel later reads the programme id from them.
        args = getIntent().getParcelableExtra(EXTRA_LIVE_ARGS);
        PlayerView playerView = findViewById(R.id.live_player_view);
        controller = new VideoPlayerController(new VideoPlayerControllerConfig(this, playerView, Platform.getReporter()));
        controller.setListener(this);
        // The play button runs the same access check and stream request as the automatic start.
        findViewById(R.id.live_details_play).setOnClickListener(v -> play());

        viewModel = new ViewModelProvider(this, new ViewModelFactory(this)).get(LiveDetailsViewModel.class);
        viewModel.getChannel().observe(this, this::showChannel);
        viewModel.getStreamUrl().observe(this, this::startPlayback);
        viewModel.getStreamError().observe(this, error -> onPlaybackError());
        viewModel.error().observe(this, message -> ToastHelper.show(this, message));
        // A view model kept across recreation already holds the channel, so the channel is fetched
        // only the first time.
        if (viewModel.getChannel().getValue() == null) {
            viewModel.load(args.getChannelId(), args.getStartUtc());
        }
    }

    private void showChannel(EpgChannel channel) {
        ((TextView) findViewById(R.id.live_details_channel_name)).setText(channel.getChannelItem().getName());
        // A negative index means the named programme is not in the channel's list. The current
        // programme is used instead, and if there is none the label shows the no-information text.
        int index = channel.getIndexOfEpg(args.getEpgId());
        EpgItem programme = index >= 0 ? channel.getEpgItems().get(index) : channel.getEpgItemFromNow();
        ((TextView) findViewById(R.id.live_details_programme)).setText(programme != null ? programme.getTitle()
                : getString(R.string.no_information_available));
        // Starts playback only while no stream URL has arrived. A channel delivered again after
        // recreation therefore does not request the stream twice.
        if (viewModel.getStreamUrl().getValue() == null) {
            play();
        }
    }

    private void play() {
        EpgChannel channel = viewModel.getChannel().getValue();
        // A tap on play before the channel has loaded does nothing.
        if (channel == null) {
            return;
        }
        ChannelItem channelItem = channel.getChannelItem();
        if (!AssetAccess.canAccessChannel(channelItem)) {
            // The dialog shares the activity's profile view model, made here with its repositories.
            new ViewModelProvider(this, new ViewModelFactory(this)).get(NoSubscriptionViewModel.class);
            new NoSubscriptionDialogFragment().show(getSupportFragmentManager(), NoSubscriptionDialogFragment.class.getName());
            return;
        }
        // The result arrives through the getStreamUrl observer set in onCreate, which calls
        // startPlayback.
        viewModel.loadStream(channelItem.getIdChannel());
    }

    private void startPlayback(String url) {
        // The channel is set at this point, because loadStream is reached only from play after its
        // null check.
        ChannelItem channelItem = viewModel.getChannel().getValue().getChannelItem();
        if (channelItem.isRadio()) {
            // startService keeps the radio running after the activity unbinds. The bind exists to
            // pass it the player and source in onServiceConnected.
            radioSource = new MediaSource(channelItem.getName(), url);
            Intent intent = new Intent(this, RadioChannelService.class);
            startService(intent);
            radioBound = bindService(intent, radioConnection, BIND_AUTO_CREATE);
            return;
        }
        try {
            controller.play(channelItem.getName(), url);
        } catch (RuntimeException e) {
            // The Belnetra platform refuses the stream while its SDK is not active.
            Timber.e(e);
            onPlaybackError();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
    }

    @Override
    public void onPlaybackError() {
        // Both the stream-error observer and the failed play call end here.
        Toast.makeText(this, R.string.error_player_video_loading, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Unbinding leaves a started radio service playing; only the video controller is released.
        if (radioBound) {
            unbindService(radioConnection);
            radioBound = false;
        }
        controller.release();
        super.onDestroy();
    }
}
