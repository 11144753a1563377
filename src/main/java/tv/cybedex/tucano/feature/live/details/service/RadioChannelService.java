/*
 * Runs radio playback as a bound service. A client binds, receives the LocalBinder, puts a player
 * and a media source into it, then calls requestAudioFocus, which starts playback only if focus is
 * granted at once. The audio manager and focus listener are created in onCreate, so calls made
 * before that do nothing. Playback is stopped, released and its player cleared from the binder
 * when the task is removed, when the service is destroyed, or when audio focus is lost
 * permanently.
 */
package tv.cybedex.tucano.feature.live.details.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import radio.MediaSource;
import radio.RadioPlayer;

import logging.Logger;

public class RadioChannelService extends Service {

    /**
     * The binder is created in the constructor and holds the player and media source that clients
     * share with the service.
     */
    private LocalBinder binder;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    public RadioChannelService() {
        this.binder = new LocalBinder();
        // The audio manager stays null until onCreate, and requestAudioFocus checks for that.
        this.audioManager = null;
    }

    /**
     * Only an immediately granted request starts playback. A focus gain reported later through the
     * listener is only logged, so it does not start playing.
     */
    public void requestAudioFocus() {
        if (this.audioManager == null) {
            return;
        }

        if (this.audioManager.requestAudioFocus(this.focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The player can be null here, either because no client set one or because a stop path
            // has already cleared it.
            if (this.binder.getPlayer() != null) {
                this.binder.getPlayer().play(this.binder.getMediaSource());
            }
        }
    }

    /**
     * Stops and then releases the player but leaves it in the binder. It is cleared in
     * onTaskRemoved, onDestroy and on a permanent audio focus loss.
     */
    public void stopPlayback() {
        if (this.binder.getPlayer() != null) {
            this.binder.getPlayer().stop();
            this.binder.getPlayer().release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("RadioService onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        Logger.d("RadioService onCreate");

        super.onCreate();
        // The listener is created once here and reused for both the request and the abandon, which
        // is how the audio manager matches them.
        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        this.focusChangeListener = focusChange -> onAudioFocusChange(focusChange);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d("RadioService onTaskRemoved");
        super.onTaskRemoved(rootIntent);

        // The player is stopped and released while the binder still holds it, then the reference
        // is dropped, then the notification is removed and the service stops itself.
        stopPlayback();
        this.binder.setPlayer(null);
        stopForeground(true);
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("RadioService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.d("RadioService onDestroy");

        stopPlayback();
        this.binder.setPlayer(null);

        // Focus is given up with the same listener that was used to request it.
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this.focusChangeListener);
        }

        super.onDestroy();
    }

    private void onAudioFocusChange(int focusChange) {
        Logger.d("on audio focus change");

        // Only a permanent loss changes playback. Transient losses and ducking are just logged, so
        // audio keeps playing through them.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.d("RadioService on audio focus change AUDIOFOCUS_GAIN");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Logger.d("RadioService on audio focus change AUDIOFOCUS_LOSS");
                stopPlayback();
                this.binder.setPlayer(null);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logger.d("RadioService on audio focus change AUDIOFOCUS_LOSS_TRANSIENT");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logger.d("RadioService on audio focus change AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            default:
        }
    }

    /**
     * A client in the same process gets this binder from onBind and uses it to reach the service
     * and to set the player and media source that requestAudioFocus plays.
     */
    public class LocalBinder extends Binder {
        private RadioPlayer player = null;
        private MediaSource mediaSource;

        public RadioChannelService getService() {
            return RadioChannelService.this;
        }

        public RadioPlayer getPlayer() {
            return this.player;
        }

        public MediaSource getMediaSource() {
            return this.mediaSource;
        }

        public void setPlayer(RadioPlayer player) {
            this.player = player;
        }

        public void setMediaSource(MediaSource mediaSource) {
            this.mediaSource = mediaSource;
        }
    }
}
