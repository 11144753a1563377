/*
 * Video-on-demand player screen that drives a VideoPlayerController built on the player view and
 * the platform reporter. Audio and subtitle choices go through setAudioTrack and setSubtitleTrack,
 * which select the track and persist its ID to PreferenceStore. The language-based selectors find
 * the matching track and delegate to those two methods. A pending subtitle ID held in the
 * PlayerViewModel is applied once a playback event with state 2 arrives.
 */
package tv.cybedex.tucano.feature.vod.player;

import android.view.MenuItem;

import co.belnetra.platform.Platform;
import co.belnetra.platform.PlayerView;
import co.belnetra.platform.common.Reporter;

import playback.VideoPlayerController;
import playback.VideoPlayerControllerConfig;

import tracks.MediaTrack;

import java.util.List;

import viewmodel.PlayerViewModel;

import utils.PreferenceStore;
import utils.TrackNameFormatter;

import logging.Logger;

public class VODPlayerActivity extends PlayerLauncher<PlayerView> {
    /**
     * Holds the selected subtitle's list position plus one, or -1 when none is selected; for
     * example, selecting track 2 stores 3.
     */
    private int subtitleIndex = -1;
    private int audioIndex = 0;

    Reporter reporter = Platform.getReporter();

    @Override
    protected void initPlayer() {
        // Must run before the track methods below, since they call trackSelector.
        trackSelector = new VideoPlayerController(new VideoPlayerControllerConfig(
                this, getPlayerView(), reporter));
    }

    @Override
    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("onOptionsItemSelected item id %s", item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getSubtitleIndex() {
        return subtitleIndex;
    }

    @Override
    public int getAudioIndex() {
        return audioIndex;
    }

    @Override
    public void setAudioTrack(int audioIndex) {
        // With one audio track or none there is nothing to switch, so the index and the saved
        // preference stay unchanged.
        if (trackSelector.getAudioTracks().size() > 1) {
            this.audioIndex = audioIndex;
            MediaTrack mediaTrack = trackSelector.getAudioTracks().get(audioIndex);
            trackSelector.selectTrack(mediaTrack);
            // Persisted under PROFILE_SELECTED_AUDIO_ID, with "-1" standing for a null track.
            PreferenceStore.get(this).put("PROFILE_SELECTED_AUDIO_ID",
                    mediaTrack == null ? "-1" : mediaTrack.getId());
        }
    }

    @Override
    public void setSubtitleTrack(int index) {
        MediaTrack mediaTrack;
        if (index != -1) {
            this.subtitleIndex = index + 1;
            mediaTrack = trackSelector.getSubtitleTracks().get(index);
            trackSelector.selectTrack(mediaTrack);
        } else {
            // Deselecting is skipped when nothing was selected; otherwise the stored value minus
            // one recovers the list index, so a stored 3 deselects track 2.
            if (this.subtitleIndex > -1) {
                trackSelector.deselectTrack(
                        trackSelector.getSubtitleTracks().get(this.subtitleIndex - 1));
                this.subtitleIndex = -1;
            }
            mediaTrack = null;
        }
        // Persists the selected track ID, or "-1" after clearing.
        PreferenceStore.get(this).put("PROFILE_SELECTED_SUBTITLE_ID", mediaTrack == null ? "-1" : mediaTrack.getId());
    }

    @Override
    public void selectAudioByLanguage(String language){
        List<? extends MediaTrack> audioTracks = trackSelector.getAudioTracks();
        if (audioTracks.size() > 1) {
            for (MediaTrack audioTrack : audioTracks) {
                // The track ID and the requested language pass through the same formatter with the
                // same position number, so they match when they format to the same name; the first
                // match wins.
                String currentLanguage = TrackNameFormatter
                        .format(this, audioTrack.getId(), "audio", audioTracks.indexOf(audioTrack) + 1);
                String needLanguage = TrackNameFormatter
                        .format(this, language, "audio", audioTracks.indexOf(audioTrack) + 1);
                if(currentLanguage.equals(needLanguage)){
                    setAudioTrack(audioTracks.indexOf(audioTrack));
                    break;
                }
            }
        }
    }
    @Override
    public void selectSubtitleByLanguage(String language){
        List<? extends MediaTrack> subtitleTracks = trackSelector.getSubtitleTracks();
        if (subtitleTracks.size() > 0) {
            for (MediaTrack subtitleTrack : subtitleTracks) {
                // Unlike the audio search, positions passed to the formatter start at 0 here, and
                // a single subtitle track is enough to search.
                String currentLanguage = TrackNameFormatter
                        .format(this, subtitleTrack.getId(), "caption", subtitleTracks.indexOf(subtitleTrack));
                String needLanguage = TrackNameFormatter
                        .format(this, language, "caption", subtitleTracks.indexOf(subtitleTrack));
                if(currentLanguage.equals(needLanguage)){
                    setSubtitleTrack(subtitleTracks.indexOf(subtitleTrack));
                    break;
                }
            }
        }
    }

    @Override
    public void onPlaybackEvent(int playbackState) {
        Logger.d("videoPlayerAdapter.getSubtitleTracks size %s", trackSelector.getSubtitleTracks().size());

        // The pending ID is applied only when positive and is then cleared, so later events with
        // this state do not reselect it.
        if(playbackState == 2){
            if(((PlayerViewModel) model).selectedSubtitleId.getValue() != null
                    && ((PlayerViewModel) model).selectedSubtitleId.getValue() > 0){
                trackSelector.selectSubtitle(((PlayerViewModel) model).selectedSubtitleId.getValue());
                ((PlayerViewModel) model).selectedSubtitleId.setValue(null);
            }
        }
    }
}
