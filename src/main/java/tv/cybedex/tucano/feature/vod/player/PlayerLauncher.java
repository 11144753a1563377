package tv.cybedex.tucano.feature.vod.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import id.PlayerSetting;

import java.util.ArrayList;
import java.util.List;

import ki.RentalMessage;

import playback.VideoPlayerController;

import timber.log.Timber;

import tracks.MediaTrack;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.vod.player.popup.PlayerSettingsItem;

import utils.PreferenceStore;
import utils.TrackNameFormatter;

import viewmodel.PlayerViewModel;

/**
 * The base of the VOD player, and how screens start it on an asset: the intent carries the asset
 * under EXTRA_RENTAL_MESSAGE. The player asks the back end for the asset's stream and plays it
 * with the controller the subclass makes in initPlayer; once it is ready, the audio and subtitle
 * languages the profile chose last are selected again. The menu offers the audio and subtitle
 * choice. A stream that cannot be had or played shows the app's error and closes the player.
 */
public abstract class PlayerLauncher<V> extends AppCompatActivity implements VideoPlayerController.Listener {
    public static final String EXTRA_RENTAL_MESSAGE = "EXTRA_RENTAL_MESSAGE";

    protected VideoPlayerController trackSelector;
    protected V playerView;
    protected ViewModel model;
    private boolean tracksRestored;

    public static void launch(Context context, RentalMessage message) {
        context.startActivity(new Intent(context, VODPlayerActivity.class).putExtra(EXTRA_RENTAL_MESSAGE, message));
    }

    public static void play(Context context, RentalMessage message) {
        launch(context, message);
    }

    public static void openPlayer(Context context, RentalMessage message) {
        launch(context, message);
    }

    /**
     * Makes trackSelector on the player view.
     */
    protected abstract void initPlayer();

    public abstract V getPlayerView();

    /**
     * The selected subtitle counted from 1, or -1 when subtitles are off.
     */
    public abstract int getSubtitleIndex();

    public abstract int getAudioIndex();

    public abstract void setAudioTrack(int audioIndex);

    /**
     * Index -1 turns subtitles off.
     */
    public abstract void setSubtitleTrack(int index);

    public abstract void selectAudioByLanguage(String language);

    public abstract void selectSubtitleByLanguage(String language);

    /**
     * The playback state, as media3's Player.STATE_* values.
     */
    public abstract void onPlaybackEvent(int playbackState);

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        playerView = (V) findViewById(R.id.vod_player_view);
        PlayerViewModel playerModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        model = playerModel;
        initPlayer();
        trackSelector.setListener(this);

        RentalMessage message = getIntent().getParcelableExtra(EXTRA_RENTAL_MESSAGE);
        AssetItem asset = message.getAsset();
        setTitle(asset.getTitle());
        playerModel.getStreamUrl().observe(this, url -> startPlayback(asset.getTitle(), url));
        playerModel.getError().observe(this, error -> onPlaybackError());
        playerModel.load(asset);
    }

    private void startPlayback(String title, String url) {
        try {
            trackSelector.play(title, url);
        } catch (RuntimeException e) {
            // The Belnetra platform refuses the stream while its SDK is not active.
            Timber.e(e);
            onPlaybackError();
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY && !tracksRestored) {
            tracksRestored = true;
            PreferenceStore preferences = PreferenceStore.get(this);
            selectAudioByLanguage(preferences.getString("PROFILE_SELECTED_AUDIO_ID", ""));
            selectSubtitleByLanguage(preferences.getString("PROFILE_SELECTED_SUBTITLE_ID", ""));
        }
        onPlaybackEvent(playbackState);
    }

    @Override
    public void onPlaybackError() {
        if (!isFinishing()) {
            Toast.makeText(this, R.string.error_player_video_loading, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vod_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_player_settings) {
            showPlayerSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the audio tracks, then subtitles off and the subtitle tracks, the selected ones
     * marked; a choice is applied and closes the list.
     */
    private void showPlayerSettings() {
        List<PlayerSettingsItem> items = new ArrayList<>();
        List<MediaTrack> audioTracks = trackSelector.getAudioTracks();
        for (int i = 0; i < audioTracks.size(); i++) {
            items.add(settingsItem(TrackNameFormatter.format(this, audioTracks.get(i).getId(), "audio", i + 1),
                    true, i, i == getAudioIndex()));
        }
        items.add(settingsItem(getString(R.string.player_subtitles_off), false, -1, getSubtitleIndex() == -1));
        List<MediaTrack> subtitleTracks = trackSelector.getSubtitleTracks();
        for (int i = 0; i < subtitleTracks.size(); i++) {
            items.add(settingsItem(TrackNameFormatter.format(this, subtitleTracks.get(i).getId(), "caption", i + 1),
                    false, i, getSubtitleIndex() == i + 1));
        }

        FastItemAdapter<PlayerSettingsItem> adapter = new FastItemAdapter<>();
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.set(items);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.player_settings_title)
                .setView(list)
                .show();
        for (PlayerSettingsItem item : items) {
            item.setListener(selected -> {
                dialog.dismiss();
                PlayerSetting setting = selected.getSetting();
                if (setting.isAudio()) {
                    setAudioTrack(setting.getIndex());
                } else {
                    setSubtitleTrack(setting.getIndex());
                }
            });
        }
    }

    private static PlayerSettingsItem settingsItem(String title, boolean audio, int index, boolean selected) {
        return new PlayerSettingsItem().setSetting(new PlayerSetting(title, audio, index)).setSelected(selected);
    }

    @Override
    protected void onDestroy() {
        if (isChangingConfigurations()) {
            ((PlayerViewModel) model).selectedSubtitleId.setValue(getSubtitleIndex());
        }
        trackSelector.release();
        super.onDestroy();
    }
}
