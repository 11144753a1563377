/*
 * Declares a player class that takes callbacks from many sources: MediaPlayer events, adaptive
 * streaming and extra-info callbacks from LgyPlayer, downloads, requests and DRM. It also holds
 * public configuration fields, a per-state enum, a player-type enum and a creation callback. Of
 * the nested DRM listeners, only the key-status one does work, logging each key's Base64 ID with
 * its status code.
 */
package com.cytavex.hss;
import media.player.callbacks.PlayerCallback;
import media.player.callbacks.PlayerListener;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.utils.Base64;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the listener for MediaPlayer preparation, completion, error, info,
 * buffering and video-size events.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class HSSPlayer implements HSSDownloadListener, PlayerCallback,
		HSSRequestListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		SPlayerModuleInitHandler, PlayerListener, LgyPlayer.AdaptiveStreamingListener,
		MediaPlayer.OnBufferingUpdateListener, LgyPlayer.ExtraInfoListener,
		MediaPlayer.OnVideoSizeChangedListener {

	// Static, so one value is shared by every HSSPlayer instance.
	public static boolean debugEnabled = false;


	public FrameLayout frameLayout = null;
	public boolean bandwidthLimited = false;

	// Both callbacks have empty bodies, so DRM events and request starts are accepted and ignored.
	public class DrmEventListener implements MediaDrm.OnEventListener, IRequestStateChangeListener {
		@Override
		public void onRequestStarted(int requestId, String url) {
		}

		@Override
		public void onEvent(MediaDrm drm, byte[] sessionId, int event, int extra, byte[] data) {
		}
	}

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class DrmKeyStatusListener implements MediaDrm.OnKeyStatusChangeListener {
        @Override
        public void onKeyStatusChange(MediaDrm drm, byte[] sessionId, List<MediaDrm.KeyStatus> keyInformation, boolean hasNewUsableKey) {
			HSSLog.d("HSSPlayer", "onKeyStatusChange, hasNewUsableKey: " + hasNewUsableKey);
			// A null list skips logging, leaving only the hasNewUsableKey line.
			if (keyInformation != null) {
	            // Any exception while reading or encoding a key ID ends the loop and is printed,
	            // so it never reaches the caller of onKeyStatusChange.
	            try {
	                for (MediaDrm.KeyStatus element : keyInformation) {
						HSSLog.d("HSSPlayer", "onKeyStatusChange, one KID is " + Base64.encodeBytes(element.getKeyId())
								+ ", status is " + element.getStatusCode());
	                }
	            }
	            catch(Exception e) {
	                e.printStackTrace();
	            }
			}
        }
    }

    // The trailing numbers equal each constant's ordinal, so reordering the constants would change
    // them.
    @SuppressWarnings({"WeakerAccess", "unused"})
	public enum PlayerState {
		// player was just created but not yet initialized
		UNINITIALIZED, // 0
		// player has been successfully initialized
		INITIALIZED, // 1
		// an error occurred during an operation
		ERROR, // 2
		// stream is being loaded
		OPENING, // 3
		// stream is loaded and ready to play
		OPENED, // 4
		// stream has finished playing
		COMPLETED, // 5
		// stream is playing
		PLAYING, // 6
		// player is currently seeking a new position
		SEEKING, // 7
		// player is currently buffering data
		BUFFERING // 8
	}

	@SuppressWarnings({"WeakerAccess", "unused"})
	public enum HSSPlayerType {
		TYPE_LGYPLAYER,
		TYPE_LGYSDRMPLAYER,
		TYPE_NATIVEPLAYER,
		TYPE_EXOPLAYER
	}

	// The created player arrives as Object, with the HSSPlayerType value telling which kind it is.
	public interface OnPlayerCreatedListener {
		void OnPlayerCreated(Object player, HSSPlayerType type);
	}

	// Starts empty and is public, so callers add listeners directly.
	public ArrayList<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<>();

	public LgyPlayer.AdaptiveStreamingListener adaptiveStreamingListener = null;

	public String token = null;
}
