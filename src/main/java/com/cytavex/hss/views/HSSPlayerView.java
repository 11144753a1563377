/*
 * Embeds a playlist-driven video player in a RelativeLayout. It inflates a controls layout, adds a
 * SurfaceView, a subtitles container and a debug panel, and drives an HSSPlayer from an
 * HSSPlaylist. The inner PlayerListener receives the click, surface, seek-bar, player and playlist
 * callbacks: a change of the playlist's current item opens that item, and the prepared and
 * completion callbacks move the State field and advance the playlist. setState applies the
 * matching UI through updateControlsForState on the main thread, and PlayerHandler messages
 * schedule progress refresh (100), control hiding (101), delayed player release (102), system-bar
 * hiding (103), buffering views (104) and bandwidth polling (105). The player is created when the
 * view is attached or an item opens, and is released releaseDelay ms after detach unless the view
 * is reattached first.
 */
package com.cytavex.hss.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSLog;
import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.R;
import com.cytavex.hss.data.HSSPlaylist;
import com.cytavex.hss.data.HSSPlaylistItem;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class is a convenience to easily setup and embed a HSSPlayer in your layout. It is possible
 * to use your own views for the player's controls.
 * <p>
 * This class manages itself the system player as well as the whole playlist feature..
 * </p>
 *
 */
public class HSSPlayerView extends RelativeLayout {

	private static final String TAG = "HSSPlayerView";

	/**
	 * The ratio button cycles through these by ordinal, so the declaration order sets the toggle
	 * sequence FIT, FIT_WITH_CROPPING, FILL, then back to FIT.
	 */
	public enum VideoScalingMode  {
		/** ratio conserved, no cropping - screen not filled - black bars may appear */
		FIT,
		/** ratio conserved, cropping - screen filled - cropping may occur */
		FIT_WITH_CROPPING,
		/** ratio and margins not conserved - screen totally filled */
		FILL
	}

    /**
     * One instance is registered on the buttons, the seek bar, the surface holder, the player and
     * the playlist. Callbacks that touch views either post their work or go through
     * setViewVisibility, showText and setState, which switch to the main thread when needed.
     */
    public class PlayerListener implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener, LgyPlayer.ExtraInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, HSSPlayer.OnPlayerCreatedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, HSSPlaylist.HSSPlaylistListener, SeekBar.OnSeekBarChangeListener, LgyPlayer.AdaptiveStreamingListener {
		@Override
		public void onClick(View v) {
			// Buttons are told apart by resource id, so a custom controls layout must reuse these
			// ids for its buttons to be wired.
			if(v.getId() == R.id.playPauseButton){
				// Only PAUSED leads to play(). Any other state calls pause(), which turns READY
				// into PAUSED without touching the player, so a first click on a READY item does
				// not start it and a second click does.
				if(state == State.PAUSED) {
					play();
				} else {
					pause();
				}
			} else if(v.getId() == R.id.fullscreenButton){
				if(!fullscreen) {
					goFullscreen();
				} else {
					goWindowed();
				}
			} else if(v.getId() == R.id.ratioButton){
				// The next mode wraps around with a modulo: from FILL (ordinal 2), (2 + 1) % 3 = 0
				// selects FIT.
				int next = (scalingMode.ordinal()+1) % (VideoScalingMode.values().length);
				setVideoScalingMode(VideoScalingMode.values()[next]);
			} else if(v.getId() == R.id.audioButton){
				// An external track-selection listener that returns true takes over the selector.
				// Without one, or when it returns false, the built-in grid overlay is shown.
				if(trackSelectionListener == null || !trackSelectionListener.onAudioTrackSelectorRequested()) {
					showAudioTrackPopup();
				}
			} else if(v.getId() == R.id.captionsButton){
				if(trackSelectionListener == null || !trackSelectionListener.onCaptionsTrackSelectorRequested()) {
					showSubtitleTrackPopup();
				}
			} else if(v.getId() == R.id.closeButton){
				if(closeEventListener != null)
					closeEventListener.onCloseButtonClicked();
			} else if(v.getId() == R.id.previousButton) {
				HSSLog.d(TAG, "previous clicked");
				// Clamped at 0, so "previous" on the first item re-selects item 0. If the playlist
				// reports that same item again, onCurrentPlaylistItemChanged returns early because
				// it is identical to currentItem.
				mPlaylist.setCurrentItem(Math.max(0, mPlaylist.getCurrentIndex() - 1));
			} else if(v.getId() == R.id.nextButton) {
				HSSLog.d(TAG, "next clicked");
				// The index from getNextItemIndex is capped at the last valid index, so "next"
				// never asks the playlist for a position past its end.
				mPlaylist.setCurrentItem(Math.min(mPlaylist.getNextItemIndex(), mPlaylist.getSize() - 1));
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			HSSLog.d(TAG,"surface created, current state: "+state+", surfaceHolder: "+holder);

			// surfaceReady gates autoplay in onPrepared: a track prepared before the surface
			// exists waits here and starts in the branch below.
			surfaceReady = true;
			if(mPlayer != null) {
				mPlayer.setDisplay(holder, 0, 0, 0);
			}
			// READY covers both the first surface after a prepare without autoplay and a surface
			// recreated after surfaceDestroyed turned PLAYING into READY. Both resume playback
			// here.
			if(state == State.READY || state == State.PLAYING) {
				// autoplay is done when track prepared
				// here we are only interested if we are paused in order to resume playback (after lock screen, returning from home, etc.)
				play();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			HSSLog.d(TAG,"surface destroyed");

			surfaceReady = false;
			// pause() moves the state to PAUSED, then it is forced to READY. surfaceCreated plays
			// only from READY or PLAYING, so this resumes playback once the surface comes back,
			// while a pause made by the user stays paused.
			if(state == State.PLAYING) {
				pause();
                setState(State.READY);
			}
			if(mPlayer != null) {
				// The display is cleared so the player stops rendering into a surface that no
				// longer exists.
				mPlayer.setDisplay(null, 0, 0, 0);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
			HSSLog.w(TAG, "surface changed: " + width + "x" + height);
			
			// The subtitles container is resized to the surface's pixel size so that subtitles
			// overlay the video area. The resize is posted so it runs on the UI thread after the
			// current surface callback returns.
			if(mSubtitlesContainer != null) {
				mSubtitlesContainer.post(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams fl = mSubtitlesContainer.getLayoutParams();
						fl.width = width;
						fl.height = height;
						HSSLog.w(TAG,
								"Setting new layout params for subtitles container, size "+width+"x"+height);
						mSubtitlesContainer.setLayoutParams(fl);
						mSubtitlesContainer.requestLayout();
					}
				});
			}
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// These fields feed updateSurfaceSize. The sample aspect ratio multiplies the width,
			// so non-square pixels change the displayed ratio.
			mVideoWidth = width;
			mVideoHeight = height;
			mSampleRatio = mPlayer.getSampleAspectRatio();

			if(videoSizeListener != null) {
				videoSizeListener.onVideoSizeChanged(mp, width, height);
			}
			
			// requestLayout leads to onMeasure, which calls updateSurfaceSize with the new video
			// size.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}});
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mVideoWidth = mPlayer.getVideoWidth();
			mVideoHeight = mPlayer.getVideoHeight();
			mSampleRatio = mPlayer.getSampleAspectRatio();
			
			if(preparedListener != null) {
				preparedListener.onPrepared(mp);
			}

			// register track list
			tracks = mPlayer.getTracks();
			// The lists are rebuilt on every prepare so tracks from the previous item do not
			// remain. A null track array leaves both lists empty, which hides the audio and
			// captions buttons in READY.
			audioTracks = new ArrayList<LgyTrack>();
			subtitleTracks = new ArrayList<LgyTrack>();
			if(tracks != null) {
				for(LgyTrack t : tracks) {
					if(t.getType() == LgyTrack.TrackType.TYPE_AUDIO) {
						audioTracks.add(t);
					} else if(t.getType() == LgyTrack.TrackType.TYPE_SUBTITLE) {
						subtitleTracks.add(t);
					}
				}
			}

			// State becomes READY before the seek and the autoplay check because play() only acts
			// from PAUSED, READY or PLAYING.
			post(new Runnable() {
				@Override
				public void run() {
					setViewVisibility(bufferingIndicator, View.INVISIBLE);
					setState(State.READY);
					requestLayout();
					
					// A positive start position seeks before playback starts. Zero or a negative
					// value starts from the beginning.
					if(currentItem != null && currentItem.startPosition() > 0) {
						if(mPlayer != null)
							mPlayer.setPosition(currentItem.startPosition());
					}

					// Without a surface, play() is deferred: surfaceCreated sees READY and starts
					// playback then.
					if(autoPlay && surfaceReady) {
						play();
					}
					
					if(debugEnabled && mPlayer != null)
						Toast.makeText(getContext(), "Chipset name: "+mPlayer.getChipsetName(), Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			HSSLog.d(TAG, "onComplete");
			
			// always call external listener before, whether mPlaylist is null or not, as it may
			// be interested in this event anyway
			if(completionListener != null) {
				// The external completion listener runs synchronously, before the posted playlist
				// advance below and even when no playlist exists.
				completionListener.onCompletion(mp);
			}

			// The advance is posted to mHandler, so setCurrentItem and the player reopen run on
			// the handler's thread rather than inside the player's callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mPlaylist == null)
						return;

					setState(State.READY);
					int prevIndex = mPlaylist.getCurrentIndex();
					int nextIndex = mPlaylist.getNextItemIndex();
					// Any next index that is not greater than the current one sends playback back
					// to item 0. For example, with current 2 and next 3 the list advances to 3;
					// with current 2 and next 0 it restarts at 0.
					if(nextIndex > prevIndex) {
						mPlaylist.setCurrentItem(nextIndex);
					} else {
						// starting over again
						mPlaylist.setCurrentItem(0);
					}
				}
			});
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			boolean playerError = false;
			
			// An external error listener that returns true suppresses every on-screen message and
			// leaves the buffering indicator as it is.
			HSSLog.d(TAG,"onError in HSSPlayerView with what=" + what + ", extra=" + extra);
			
			// pass error to external listener for agent-specific error
			if(errorListener != null && errorListener.onError(mp, what, extra))
				return true;
			
			// Specific what/extra pairs choose dedicated string resources. Code 8 with an extra
			// other than 22 or 15, and any unlisted code, fall through to the generic message that
			// embeds both numbers.
			switch (what) {
			case 8:
				if(extra == 22) {
					showText(statusView, getContext().getString(R.string.player_error_drm));
				} else if(extra == 15) {
					showText(statusView, getContext().getString(R.string.player_error_update_components));
				} else {
					playerError = true;
				}
				break;

			// TV output error
			case 272:
				showText(statusView, getContext().getString(R.string.player_error_tv_output));
				break;

			// rooted device error
			case 288:
				showText(statusView, getContext().getString(R.string.player_error_rooted));
				break;

			default:
				playerError = true;
				break;
			}

			if(playerError) {
				// generic error
				showText(statusView, getContext().getString(R.string.player_error_generic, what, extra));
			}
			
			setViewVisibility(bufferingIndicator, View.INVISIBLE);
			// The error is always reported as handled to the player once the status text and
			// buffering indicator are updated.
			return true;
		}
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, final int extra) {
			// As with errors, an external info listener returning true skips all the default
			// handling below.
			if (infoListener != null && infoListener.onInfo(mp, what, extra)) {
				return true;
			}
			// Codes 1024 and 1025 only show codec toasts when debugEnabled. The DRM codes rewrite
			// drmStatusView with the label from getDrmName. Each runs on mHandler, and exceptions
			// from the license queries are swallowed, leaving the text unchanged.
			switch (what) {
			// generic info
			case 1024:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mPlayer != null && debugEnabled)
							Toast.makeText(getContext(), "Audio codec created: "+mPlayer.getAudioCodecName(), Toast.LENGTH_LONG).show();
					}
				});
				break;

			case 1025:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mPlayer != null && debugEnabled)
							Toast.makeText(getContext(), "Video codec created: "+mPlayer.getVideoCodecName(), Toast.LENGTH_LONG).show();
					}
				});
				break;

			case 1026:
				HSSLog.d(TAG, "first image displayed");
				break;
			
				
			// EME/DRM info
			case 256:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							drmStatusView.setText("DRM ("+getDrmName(mPlayer.getLicenseModule())+"): personalizing agent");
						} catch (Exception e) {}
					}
				});
				break;
			
			case 336:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						drmStatusView.setText(null);
					}
				});
				break;

			case 512:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							drmStatusView.setText("DRM ("+getDrmName(mPlayer.getLicenseModule())+"): retrieving a license");
						} catch (Exception e) {}
					}
				});
				break;

			case 514:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							long time = mPlayer.getLicenseEndDate();
							// A non-positive end date is shown as an unlimited license. Any
							// positive value is converted with java.util.Date and printed with its
							// default toString.
							if(time <= 0)
								drmStatusView.setText("DRM ("+getDrmName(mPlayer.getLicenseModule())+"): license unlimited");
							else
								drmStatusView.setText("DRM ("+getDrmName(mPlayer.getLicenseModule())+"): expires on "+new Date(mPlayer.getLicenseEndDate()).toString());
						} catch (Exception e) {}
					}
				});
				break;
				
			case 513:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							drmStatusView.setText("DRM ("+getDrmName(mPlayer.getLicenseModule())+"): license retrieval failed: "+extra);
						} catch (Exception e) {}
					}
				});
				break;
			
			case 516:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							drmStatusView.setText("DRM ("+getDrmName(mPlayer.getLicenseModule())+"): no license found");
						} catch (Exception e) {}
					}
				});
				break;
				
			default:
				break;
			}
			// Every info code, known or not, is reported as handled.
			return true;
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The percentage travels as arg1 of message 104, so the handler can switch the
			// buffering indicator and play button on its own thread.
			HSSLog.d(TAG, "onBufferingUpdate: " + percent);
			// buffering update message
			mHandler.sendMessage(mHandler.obtainMessage(104, percent, 0));
		}

		/**
		 * Maps a license-module id from the player to a short label used only in drmStatusView
		 * text. Unknown ids give "?".
		 */
		public final String getDrmName(int module) {
			switch(module) {
				case 4:
					return "Marlin";

				case 1:
					return "PR";

				case 769:
					return "WDV_PR";

				case 2:
					return "VMX";

				case 3:
					return "WDV";

				default:
					return "?";
			}
		}
		
		@Override
		public void onExtraInfo(int arg1, int arg2, Object data) {
			// Exceptions from the external listener are caught and logged so they do not propagate
			// back into the player's callback.
			if(extraInfoListener != null) {
				try {
					extraInfoListener.onExtraInfo(arg1, arg2, data);
				} catch(Exception e) {
					HSSLog.e(TAG, "an exception was thrown by listener ExtraInfoListener");
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void OnPlayerCreated(Object internalPlayer, HSSPlayer.HSSPlayerType type) {
			// The raw internal player object is kept in playerObject before the external listener
			// is called, even if that listener throws.
			playerObject = internalPlayer;
			if(playerCreatedListener != null) {
				try {
					playerCreatedListener.OnPlayerCreated(internalPlayer, type);
				} catch(Exception e) {
					HSSLog.e(TAG, "an exception was thrown by listener OnPlayerCreated");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPlaylistChanged() {
			// With an empty playlist, play, previous and next are hidden. Otherwise only previous
			// and next are toggled according to the current index.
			if(mPlaylist.getSize() == 0) {
				setViewVisibility(playPauseButton, View.INVISIBLE);
				setViewVisibility(previousButton, View.INVISIBLE);
				setViewVisibility(nextButton, View.INVISIBLE);
			} else {
				// no item before the current one, hide previous
				int index = mPlaylist.getCurrentIndex();
				// Example: with 3 items at index 0, previous is hidden and next shown; at index 2,
				// previous is shown and next hidden since 2 + 1 is not below 3.
				if(index > 0) {
					setViewVisibility(previousButton, View.VISIBLE);
				} else {
					setViewVisibility(previousButton, View.INVISIBLE);
				}
				// no item after the current one, hide next
				if(index + 1 < mPlaylist.getSize()) {
					setViewVisibility(nextButton, View.VISIBLE);
				} else {
					setViewVisibility(nextButton, View.INVISIBLE);
				}
			}
		}

		@Override
		public void onCurrentPlaylistItemChanged(HSSPlaylistItem item) {
			// A null item means nothing is selected. The player is stopped and the state returned
			// to INIT unless already INIT, and the cached level, bitrate and video and display
			// sizes are reset.
			if(item == null) {
				HSSLog.w(TAG, "onCurrentPlaylistItemChanged: item null");
				if(state != State.INIT) {
					HSSLog.d(TAG, "no current item, stopping player");
					if(mPlayer != null) {
						mPlayer.stop();
						setState(State.INIT);
					}
				}
				currentItem = item;
				setViewVisibility(playPauseButton, View.INVISIBLE);
				// -1 marks the adaptive level as unknown until onNewVideoLevelSelected reports
				// one.
				mCurrentLevel = -1;
				mCurrentBitrate = 0;
				mVideoWidth = 0;
				mVideoHeight = 0;
				mDisplayWidth = 0;
				mDisplayHeight = 0;
			} else {
				// same item?
				if(currentItem == item) {
					// nothing to do
					HSSLog.w(TAG, "onCurrentPlaylistItemChanged: same item as before");
					return;
				}
				
				// new item
				// ensure previous one is stopped, before opening new one
				if(currentItem != null) {
					// The running item is stopped and the state reset to INIT before the new one
					// is configured, so callbacks from the old stream do not land in the new
					// session's state.
					HSSLog.d(TAG, "onCurrentPlaylistItemChanged: stopping current item");
					if(mPlayer != null) {
						mPlayer.stop();
						setState(State.INIT);
					}
				}
				currentItem = item;
				// Refreshes previous/next visibility for the new index before the open starts.
				onPlaylistChanged();
				mCurrentLevel = -1;
				mCurrentBitrate = 0;
				mVideoWidth = 0;
				mVideoHeight = 0;
				mDisplayWidth = 0;
				mDisplayHeight = 0;
				showText(drmStatusView, null);
				showText(videoInfoView, null);
				
				// open item now
				HSSLog.d(TAG, "onCurrentPlaylistItemChanged: open new item");
				HSSPlaylistItem openedItem = currentItem;
				// The player may have been released by release(), by message 102 or by
				// getRetainNonInstanceStateObject. A new one is created and wired through
				// attachPlayer, which also reapplies playerParams.
				if(mPlayer == null) {
					HSSLog.d(TAG, "open: creating player");
					mPlayer = new HSSPlayer(getContext(), playerCreatedListener);
					attachPlayer(mPlayer);
				}
				// Exceptions anywhere in the configuration and open sequence are caught here and
				// not reported further.
				try {
					if(openItemListener != null)
						openItemListener.onOpenItem(openedItem);
					// OPENING is set before configuration so updateControlsForState turns
					// keep-screen-on on and hides the play button while the buffering indicator
					// shows.
					setState(State.OPENING);

					boolean canSeek = openedItem.canSeek();
					if(previousButton != null)
						previousButton.setEnabled(canSeek);
					canSeek = openedItem.canSeek();
					if(nextButton != null)
						nextButton.setEnabled(canSeek);

					setViewVisibility(bufferingIndicator, View.VISIBLE);
					showText(statusView, null);
					setViewVisibility(statusView, View.INVISIBLE);

					// Every per-item setting is pushed to the player before the open call at the
					// end of this block.
					if(openedItem.getDRMPreferences() != null)
						mPlayer.setDRMPreferences(openedItem.getDRMPreferences());
					// Boolean item flags are sent to the player as the strings "1" or "0".
					mPlayer.setParam("force_local_mode", openedItem.forceLocalMode() ? "1" : "0");
					mPlayer.setParam("optional_extra_sources", openedItem.areSubtitlesOptional() ? "1" : "0");
					mPlayer.setMarlinLicenseToken(openedItem.getMarlinLicenseToken());
					mPlayer.setWidevineLicenseUrl(openedItem.getWidevineLicenseUrl());
					mPlayer.setWidevineCustomData(openedItem.getWidevineCustomData());
					mPlayer.setPlayreadyLicenseUrlAndCustomData(openedItem.getPlayreadyLicenseUrl(),
							openedItem.getPlayreadyLicenseCustomData());
					mPlayer.setBonusDRMTime(openedItem.getBonusDRMTime());
					mPlayer.setCustomHTTPHeaders(openedItem.getLicenseHeaders());
					mPlayer.setFilteredHTTPHeaders(openedItem.getFilteredHeaders());
					// A zero maximum bitrate leaves the max_video_bitrate parameter untouched on
					// the player.
					if(openedItem.getMaxVideoBitrate() != 0)
						mPlayer.setParam("max_video_bitrate", String.valueOf(openedItem.getMaxVideoBitrate()));
					// Goes through setPlayerParam, so the user agent is also stored in
					// playerParams and reapplied to any player created later.
					if(openedItem.getUserAgent() != null)
						setUserAgent(openedItem.getUserAgent());

					String downloadInfo = "";
					// A null parameter map is replaced with an empty one so the loop and the
					// containsKey lookups below can run. Item parameters are set after the
					// view-level ones from attachPlayer, so an item value replaces a view value
					// for the same key.
					if(openedItem.getPlayerParameters() == null)
						openedItem.setPlayerParameters(new HashMap<>());
					for(String key : openedItem.getPlayerParameters().keySet()) {
						mPlayer.setParam(key, (String) openedItem.getPlayerParameters().get(key));
					}

					// HD restrictions shown in the debug view
					if(openedItem.downloadId() >= 0) {
						try {
							HSSDownload download = HSSAgent.getDownloadManager().getDownload(openedItem.downloadId());
							if(download != null) {
								downloadInfo = "HD_ROOT:" + download.isHDRootAllowed();
								downloadInfo += " HD_SW_DRM:" + download.isHDSWDRMAllowed();
								downloadInfo += " HD_PIXELS:" + download.getHDPixelsLimit();
								downloadInfo += " HD_BITRATE:" + download.getHDBitrateLimit();
							} else {
								showText(downloadInfoView, "");
							}
						} catch(Exception e) {
							showText(downloadInfoView, downloadInfo);
						}
					} else {
						// Example: when overridable and the item holds HD_ROOT_ALLOWED = "1", the
						// summary starts with "HD_ROOT:1"; otherwise the agent's isHDRootAllowed
						// gives "1" or "0".
						if(HSSAgent.getInstance().isHDOverridable()
								&& openedItem.getPlayerParameters().containsKey("HD_ROOT_ALLOWED"))
							downloadInfo = "HD_ROOT:" + (String) openedItem.getPlayerParameters().get("HD_ROOT_ALLOWED");
						else
							downloadInfo = "HD_ROOT:" + (HSSAgent.getInstance().isHDRootAllowed() ? "1" : "0");

						if(HSSAgent.getInstance().isHDOverridable()
								&& openedItem.getPlayerParameters().containsKey("HD_SW_DRM_ALLOWED"))
							downloadInfo += " HD_SW_DRM:" + (String) openedItem.getPlayerParameters().get("HD_SW_DRM_ALLOWED");
						else
							downloadInfo += " HD_SW_DRM:" + (!HSSAgent.getInstance().isHDSWDRMAllowed() ? "0" : "1");

						if(HSSAgent.getInstance().isHDOverridable()
								&& openedItem.getPlayerParameters().containsKey("HD_MAX_PIXELS"))
							downloadInfo += " HD_PIXELS:" + (String) openedItem.getPlayerParameters().get("HD_MAX_PIXELS");
						else
							downloadInfo += " HD_PIXELS:" + HSSAgent.getInstance().getHDMaxPixels();

						if(HSSAgent.getInstance().isHDOverridable()
								&& openedItem.getPlayerParameters().containsKey("HD_MAX_BITRATE"))
							downloadInfo += " HD_BITRATE:" + (String) openedItem.getPlayerParameters().get("HD_MAX_BITRATE");
						else
							downloadInfo += " HD_BITRATE:" + HSSAgent.getInstance().getHDMaxBitrate();
					}
					showText(downloadInfoView, downloadInfo);

					// Source priority: a token first, then a download id of 0 or more, then the
					// stream URL with its license URL, custom data and subtitles URL.
					if(openedItem.token() != null) {
						mPlayer.openToken(openedItem.token());
					} else if(openedItem.downloadId() >= 0) {
						mPlayer.openDownload(openedItem.downloadId());
					} else {
						// Null or empty custom data is passed as null. Non-empty data is encoded
						// with String.getBytes, which uses the platform default charset.
						byte[] customData = openedItem.licenseCustomData() != null && openedItem.licenseCustomData().length() > 0
								? openedItem.licenseCustomData().getBytes() : null;
						mPlayer.openStreamURL(openedItem.url(), openedItem.licenseUrl(), customData, openedItem.getSubtitlesUrl());
					}
				} catch(Exception e) {}
			}
		}

		/**
		 * Removing message 101 cancels the pending auto-hide so the controls stay up while the
		 * thumb is dragged.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// hide controls message
			mHandler.removeMessages(101);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// The seek bar runs from 0 to 1000 (set in bindViews), so the target is per-mille of
			// the duration. For example, with a duration of 600000 ms and progress 250, the target
			// is 150000 ms.
			long newPosition = position = (int) (duration * bar.getProgress() / 1000L);
			updateProgress();

			// Subtitle views shown for the old position are removed so they do not stay on screen
			// after the jump.
			for(View view : subtitleViews.values()) {
				removeView(view);
			}
			subtitleViews.clear();
			
			mPlayer.setPosition(newPosition);
			// show() restarts the progress refresh, which stopped while the slider was pressed,
			// and reschedules the auto-hide.
			show();
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// Dragging only updates the position label. The actual seek happens once, in
			// onStopTrackingTouch.
			position = (int) ((duration * progress) / 1000L);
			if(positionView != null){
				positionView.setText(formatTime((int) position));
			}
		}

		@Override
		public void onNewVideoLevelSelected(int level, int bitrate) {
			mCurrentLevel = level;
			mCurrentBitrate = bitrate;

			// Only the first four arguments are used by the pattern. For example, a 1280x720 video
			// at 2500000 bps on level 3 gives "1280x720 / 2500kbps (3)".
			final String newinfo = String.format("%1$dx%2$d / %3$dkbps (%4$d)",
					mVideoWidth, mVideoHeight, mCurrentBitrate/1000, mCurrentLevel,
					mDisplayWidth, mDisplayHeight);

			if(adaptiveListener != null) {
				adaptiveListener.onNewVideoLevelSelected(level, bitrate);
			}

			// The text update runs through mHandler, whose looper is that of the thread that
			// constructed the view.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					videoInfoView.setText(newinfo);
				}
			});
		}

		@Override
		public void onNewAudioLevelSelected(int level, int bitrate) {
			if(adaptiveListener != null) {
				adaptiveListener.onNewAudioLevelSelected(level, bitrate);
			}
		}
	};
	
	/**
	 * A static class holding a WeakReference keeps delayed messages from retaining a detached
	 * view. Messages that arrive after the view is collected are dropped.
	 */
	public static class PlayerHandler extends Handler {
		public WeakReference<HSSPlayerView> viewRef;

		public PlayerHandler(HSSPlayerView view) {
			viewRef = new WeakReference<HSSPlayerView>(view);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			// Every message case below needs the view, so nothing runs once it has been garbage
			// collected.
			HSSPlayerView view = viewRef.get();
			if(view == null)
				return;
			
			switch (msg.what) {
			// refresh progress
			case 100:
				refreshProgress(view);
				break;

			// hide controls
			case 101:
				view.hide();
				break;

			// release player
			case 102:
				// release player in this message
				// so that it can be cancelled if a new player is associated
				if(view.mPlayer != null) {
					// The field is cleared before the player is released. onAttachedToWindow
					// removes message 102, so reattaching within releaseDelay keeps the player,
					// and a later attach creates a fresh one.
					HSSPlayer player = view.mPlayer;
					view.mPlayer = null;
					if(player != null) {
						view.detachPlayer(player);
						player.release();
					}
				}
				break;

			// hide system bars
			case 103:
				hideSystemUi(view);
				break;

			// buffering update
			case 104:
				// 100 or more means buffering is complete: the play button returns and the
				// indicator hides. Below 100 the reverse applies. Both branches call show(), which
				// refreshes progress and reschedules the auto-hide.
				if(msg.arg1 >= 100) {
					// buffer > 100%
					setBufferingActive(view, false);
					HSSLog.d(TAG, "hide buffering view");

					view.setViewVisibility(view.playPauseButton, View.VISIBLE);
					view.setViewVisibility(view.bufferingIndicator, View.INVISIBLE);
					view.show();
				} else {
					// buffer < 100%
					HSSLog.d(TAG, "show buffering view");
					setBufferingActive(view, false);

					view.setViewVisibility(view.bufferingIndicator, View.VISIBLE);
					// make sure it will not be displayed during playback (on bugged devices)
					view.setViewVisibility(view.playPauseButton, View.INVISIBLE);
					view.show();
				}
				break;
				
			// bandwidth update
			case 105:
			{
				// Polling continues every 2000 ms only while a player exists. detachPlayer removes
				// pending 105 messages, and updateDrmInfo sends a new one. A bandwidth of zero
				// hides the view.
				if(view.mPlayer != null) {
					double bandwidth = view.mPlayer.getCurrentBandwidth();
					if(bandwidth != 0) {
						try {
							String s = String.format("bandwidth: %d kb/s", (long) bandwidth);
							view.showText(view.bandwidthView, s);
						} catch(Exception e) {
							e.printStackTrace();
						}
						view.setViewVisibility(view.bandwidthView, View.VISIBLE);
					} else {
						view.setViewVisibility(view.bandwidthView, View.INVISIBLE);
					}
					sendEmptyMessageDelayed(105, 2000);
				}
			}
			break;
			
			default:
				break;
			}
		}
	}
	
	/**
	 * Saves only the player State next to the RelativeLayout state. The player and playlist are
	 * carried separately through getRetainNonInstanceStateObject.
	 */
	public static class PlayerViewParcelable implements Parcelable {
		public Parcelable superState;
		public State playerState;

		public static final Parcelable.Creator<PlayerViewParcelable> CREATOR = new Creator<HSSPlayerView.PlayerViewParcelable>() {
			@Override
			public PlayerViewParcelable[] newArray(int size) {
				return new PlayerViewParcelable[size];
			}

			@Override
			public PlayerViewParcelable createFromParcel(Parcel source) {
				Parcelable superState = source.readParcelable(null);
				// The state is stored as its ordinal, so reordering the State constants would
				// misread previously saved parcels.
				State playerState = State.values()[source.readInt()];
				return new PlayerViewParcelable(superState, playerState);
			}
		};

		public PlayerViewParcelable(Parcelable superState, State playerState) {
			this.superState = superState;
			this.playerState = playerState;
		}

		public Parcelable getSuperState() {
			return superState;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(superState, flags);
			dest.writeInt(playerState.ordinal());
		}
	}
	
	/**
	 * Values move forward from INIT through OPENING to READY, then between PAUSED and PLAYING.
	 * setState and updateControlsForState key the visible controls on them, and their ordinals are
	 * persisted by PlayerViewParcelable.
	 */
	public enum State{
		INIT,
		OPENING,
		READY,
		PAUSED,
		PLAYING
	};
	
	// styles, members
	public int seekBackgroundRes;
	/**
	 * These resource ids are read from styled attributes in the three-argument constructor and
	 * applied to the buttons and seek bar in bindViews.
	 */
	public int seekThumbRes;
	public int previousDrawableRes;
	public int nextDrawableRes;
	public int ratioDrawableRes;
	public int playDrawableRes;
	public int pauseDrawableRes;
	public int fullscreenDrawableRes;
	public int windowedDrawableRes;
	public int captionsDrawableRes;
	public int audioDrawableRes;
	public int closeDrawableRes;

	/**
	 * Play button
	 */
	public View playPauseButton = null;
	
	/**
	 * Fullscreen/windowed toggle
	 */
	public View fullscreenButton = null;
	
	/**
	 * Video scaling mode button
	 */
	public View ratioButton = null;

	/**
	 * Current audio selection button
	 */
	public View audioButton = null;

	/**
	 * Captions button
	 */
	public View captionsButton = null;

	/**
	 * Close event button
	 */
	public View closeButton = null;

	/**
	 * Previous/next media button
	 */
	public View previousButton = null;
	public View nextButton = null;
    
	/**
	 * Seek bar
	 */
    public SeekBar positionSlider = null;
    
    /*
     * Text views for time info
     */
	public TextView positionView = null;
	public TextView durationView = null;
	
	/**
	 * Status text for player
	 */
	public TextView statusView = null;
	
	/**
	 * Buffering indicator
	 */
	public View bufferingIndicator = null;
	
	/**
	 * Holds the playback control buttons
	 */
	public ViewGroup mControlsView = null;
	
	/**
	 * Surface used by player
	 */
	public SurfaceView mSurfaceView = null;
    
	/**
	 * View for track selection
	 */
	public ViewGroup trackOverlay = null;
	
	/**
	 * The debug view containing debug information
	 */
	public LinearLayout mDebugView = null;

	/**
	 * The current video resolution/bitrate/quality.
	 */
	public TextView videoInfoView = null;

	/**
	 * Drm info (agent activated, license status).
	 */
	public TextView drmStatusView = null;
	public TextView deviceStatusView = null;
	public TextView bandwidthView = null;
	
	public TextView downloadInfoView = null;

	/**
	 * The subtitles are displayed into this view.
	 */
	public FrameLayout mSubtitlesContainer = null;
	
	/**
     * Internal listener interface, used to deal with UI
     */
    public PlayerListener listener = new PlayerListener();

	/**
	 * Default controls layout. The constructor replaces it with the controlsLayout attribute
	 * before any inflation.
	 */
	public int controlsLayoutRes = R.layout.player_layout_default;
    /**
     * Adaptive level and bitrate from the last onNewVideoLevelSelected, shown in videoInfoView.
     * They are reset when a new item opens.
     */
    public int mCurrentLevel = 0;
    public long mCurrentBitrate = 0;
    public int mDisplayWidth = 0;
    public int mDisplayHeight = 0;
    /**
     * Set to 2 by setWidevineOfflineMode(true) and to 1 otherwise. It is passed to each player in
     * attachPlayer, so a change only reaches the next player created.
     */
    public int widevineMode = 1;

    // positions
    public long position = 0;
    /**
     * Position and duration are in milliseconds, the unit formatTime and the seek-bar math assume.
     */
    public long duration = 0;

    public boolean autoPlay = true;
    /**
     * Milliseconds before the controls auto-hide during playback. The constructor sets it to 3000.
     */
    public int hideDelay;
    /**
     * Milliseconds between detaching from the window and releasing the player through message 102.
     */
    public int releaseDelay = 1000;
    
    /**
     * For dynamic resize
     */
	public int mVideoWidth = 0;
	public int mVideoHeight = 0;
	/**
	 * Sample aspect ratio from the player. It stays 0 until a prepare or size callback fills it.
	 */
	public double mSampleRatio = 0;

    public HSSPlayer mPlayer = null;
    public HSSPlaylist mPlaylist = null;
    public HSSPlaylistItem currentItem = null;
	/**
	 * Read by play(), pause(), the surface callbacks and show(). Writes go through setState,
	 * except restore paths that assign it directly.
	 */
	public State state = State.INIT;
	public boolean fullscreen = false;

    /**
     * Whether the surface has been created
     */
    public boolean surfaceReady = false;
    /**
     * Filled in onPrepared. audioTracks and subtitleTracks feed the track popups and the
     * audio/captions button visibility.
     */
    public LgyTrack[] tracks = null;
    public ArrayList<LgyTrack> audioTracks = null;
    public ArrayList<LgyTrack> subtitleTracks = null;
    /**
     * Parameters set through setPlayerParam. They outlive any one player because attachPlayer
     * reapplies them to each new instance.
     */
    public HashMap<String, String> playerParams = new HashMap<String, String>();
    public boolean debugEnabled = false;

    // Subtitle views, removed on seek
	public HashMap<Integer, TextView> subtitleViews = new HashMap<Integer, TextView>();

    public PlayerHandler mHandler = new PlayerHandler(this);

	/**
	 * While true, show() schedules no auto-hide.
	 */
	public boolean bufferingActive = false;

	public VideoScalingMode scalingMode = VideoScalingMode.FIT;

    public MediaPlayer.OnPreparedListener preparedListener;
    public HSSPlayer.OnPlayerCreatedListener playerCreatedListener;
    public MediaPlayer.OnInfoListener infoListener;
    public LgyPlayer.ExtraInfoListener extraInfoListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    public MediaPlayer.OnCompletionListener completionListener;
    public LgyPlayer.AdaptiveStreamingListener adaptiveListener;
    public HSSPlayerViewListeners.OnOpenItemListener openItemListener;
    /**
     * Closing requested by user
     */
    public HSSPlayerViewListeners.OnCloseEventListener closeEventListener;
    public HSSPlayerViewListeners.OnTrackSelectionListener trackSelectionListener;

	/**
	 * These fields hold a snapshot of the windowed placement, taken by goFullscreen and used by
	 * goWindowed to put the view back at the same index with the same layout params.
	 */
	public int windowedIndex;
	public ViewGroup.LayoutParams windowedLayoutParams;
	public int savedUiVisibility;
	public ViewGroup fullscreenRoot;
	public ViewGroup windowedParent;

	// member
	public Object playerObject;
	public int trackItemLayoutRes;
	public int trackTextColorRes;
	public int trackBackgroundColor;
	/**
	 * formatBuilder is shared by every formatTime call and cleared at the start of each. The
	 * returned String is a copy, so earlier results are not affected.
	 */
	public StringBuilder formatBuilder;
    public Formatter formatter;

	/**
	 * Code-built views get no onFinishInflate, so this constructor inflates the controls layout
	 * and binds the views itself after the styled constructor has read controlsLayoutRes.
	 */
	public HSSPlayerView(Context context) {
		this(context, null, R.attr.hssPlayerViewStyle);
		LayoutInflater.from(getContext()).inflate(controlsLayoutRes, this, true);
		bindViews();
	}
	
	public HSSPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.hssPlayerViewStyle);
	}

	/**
	 * Reads drawable, layout and color resources from the hssPlayerViewStyle attribute, falling
	 * back to hssPlayerViewStyleDefault and then to each default given here. Exceptions while
	 * reading leave the remaining fields at their defaults.
	 */
	public HSSPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = null;
		hideDelay = 3000;

		try {
			a = getContext().obtainStyledAttributes(attrs, R.styleable.HSSPlayerView, defStyle, R.style.hssPlayerViewStyleDefault);

			controlsLayoutRes = a.getResourceId(R.styleable.HSSPlayerView_controlsLayout, R.layout.player_layout_default);
			audioDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_audioDrawable, R.drawable.default_audio);
			captionsDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_captionsDrawable, R.drawable.default_captions);
			closeDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_closeDrawable, R.drawable.default_close);
			fullscreenDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_fullscreenDrawable, R.drawable.default_fullscreen);
			nextDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_nextDrawable, R.drawable.default_next);
			pauseDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_pauseDrawable, R.drawable.default_pause);
			playDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_playDrawable, R.drawable.default_play);
			previousDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_previousDrawable, R.drawable.default_previous);
			ratioDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_ratioDrawable, R.drawable.default_ratio);
			windowedDrawableRes = a.getResourceId(R.styleable.HSSPlayerView_windowedDrawable, R.drawable.default_windowed);
			seekThumbRes = a.getResourceId(R.styleable.HSSPlayerView_seekThumbDrawable, R.drawable.default_seek_thumb);
			seekBackgroundRes= a.getResourceId(R.styleable.HSSPlayerView_seekBackground, R.drawable.default_seek_background);
			trackItemLayoutRes = a.getResourceId(R.styleable.HSSPlayerView_trackSelectionItemLayout, R.layout.default_track_item);
			trackTextColorRes = a.getResourceId(R.styleable.HSSPlayerView_trackSelectionTextColor, R.color.default_track_selection_color);
			trackBackgroundColor = a.getColor(R.styleable.HSSPlayerView_trackSelectionBackground, 0xCC000000);

		} catch (Exception e) {
		}
		finally {
			// release resources
			a.recycle();
		}

		
		// explicitly disable fitting system windows
		if(Build.VERSION.SDK_INT >= 14)
			setFitsSystemWindows(false);
	}

    public HSSPlaylist getPlaylist() {
    	if(mPlaylist == null) {
    		mPlaylist = new HSSPlaylist();
    		mPlaylist.registerListener(listener);
        }
        return mPlaylist;
    }
    
    /**
     * Each id lookup may return null in a custom layout. bindClick, applyBackgroundRes and
     * setViewVisibility skip null views. The surface, subtitles container and debug panel are
     * always created here.
     */
    public final void bindViews() {
		mControlsView  = (ViewGroup) findViewById(R.id.controlsContainer);
		
		closeButton = findViewById(R.id.closeButton);
		
		playPauseButton  = findViewById(R.id.playPauseButton);
		fullscreenButton  = findViewById(R.id.fullscreenButton);
		ratioButton = findViewById(R.id.ratioButton);
		
		audioButton  = findViewById(R.id.audioButton);
		captionsButton  = findViewById(R.id.captionsButton);
		
		previousButton = findViewById(R.id.previousButton);
		nextButton = findViewById(R.id.nextButton);
		
		bufferingIndicator  = findViewById(R.id.bufferingIndicator);
		
		positionView  = (TextView) findViewById(R.id.positionView);
		durationView  = (TextView) findViewById(R.id.durationView);
		statusView  = (TextView) findViewById(R.id.statusView);
		
		positionSlider  = (SeekBar) findViewById(R.id.positionSlider);
		
	    // Bind button click listeners
		bindClick(closeButton, listener);
	    
		bindClick(playPauseButton, listener);

		bindClick(fullscreenButton, listener);

		bindClick(ratioButton, listener);

		bindClick(audioButton, listener);
		bindClick(captionsButton, listener);

		bindClick(previousButton, listener);
		bindClick(nextButton, listener);
    
	    // Bind the seek bar
	    if(positionSlider != null) {
	    	// A maximum of 1000 makes progress per-mille of the duration, matching updateProgress
	    	// and onStopTrackingTouch.
	    	positionSlider.setMax(1000);
	    	positionSlider.setOnSeekBarChangeListener(listener);
	    }
		
		// apply properties to view and controls
	    applyBackgroundRes(closeButton, closeDrawableRes);
		applyBackgroundRes(playPauseButton, playDrawableRes);
		applyBackgroundRes(fullscreenButton, fullscreenDrawableRes);
		applyBackgroundRes(ratioButton, ratioDrawableRes);

		applyBackgroundRes(audioButton, audioDrawableRes);
		applyBackgroundRes(captionsButton, captionsDrawableRes);

		applyBackgroundRes(previousButton, previousDrawableRes);
		applyBackgroundRes(nextButton, nextDrawableRes);
		
		if(positionSlider != null) {
			positionSlider.setProgressDrawable(getResources().getDrawable(seekBackgroundRes));
			positionSlider.setThumb(getResources().getDrawable(seekThumbRes));
		}

		// Most controls start hidden. updateControlsForState reveals them as the state reaches
		// READY.
		setViewVisibility(bufferingIndicator, View.INVISIBLE);
		setViewVisibility(audioButton, View.INVISIBLE);
		setViewVisibility(durationView, View.INVISIBLE);
		setViewVisibility(captionsButton, View.INVISIBLE);
		setViewVisibility(closeButton, View.INVISIBLE);
		setViewVisibility(nextButton, View.INVISIBLE);
		setViewVisibility(previousButton, View.INVISIBLE);
		setViewVisibility(ratioButton, View.VISIBLE);
		setViewVisibility(positionSlider, View.INVISIBLE);
		setViewVisibility(positionView, View.INVISIBLE);
		setViewVisibility(statusView, View.INVISIBLE);
		setViewVisibility(playPauseButton, View.INVISIBLE);
		
		// The surface is added at index 0 so every inflated control draws above the video.
		mSurfaceView = new SurfaceView(getContext());
		mSurfaceView.setId(R.id.surfaceView);
		if(Build.VERSION.SDK_INT < 16)
			mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		mSurfaceView.getHolder().addCallback(listener);
		// Marking the surface secure on API 17+ keeps its content out of screenshots and
		// non-secure displays.
		if (Build.VERSION.SDK_INT>= 17)
			mSurfaceView.setSecure(true);
		addView(mSurfaceView, 0, layoutParams);

		// create the container for subtitles
		mSubtitlesContainer = new FrameLayout(getContext());
		// Inserted at index 1, above the surface. The debug panel, inserted later at index 1, ends
		// up between them: surface, debug panel, subtitles container, then the inflated controls.
		mSubtitlesContainer.setId(R.id.subtitlesContainer);
		LayoutParams fl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fl.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		mSubtitlesContainer.setLayoutParams(fl);
		addView(mSubtitlesContainer, 1);
		

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		if (!isInEditMode() && Build.VERSION.SDK_INT >= 11)
			mControlsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// A vertical debug panel with build version, device status, video info, DRM status,
		// bandwidth and download info. It is visible only when debugEnabled.
		mDebugView = new LinearLayout (getContext());
		mDebugView.setOrientation(LinearLayout.VERTICAL);
		mDebugView.setBackgroundColor(Color.TRANSPARENT);
		Paint pl = new Paint();
		pl.setAlpha(255);
		if (Build.VERSION.SDK_INT >= 11)
			mDebugView.setLayerType(View.LAYER_TYPE_HARDWARE, pl);
		else
			mDebugView.setLayerType(View.LAYER_TYPE_SOFTWARE, pl);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		LinearLayout.LayoutParams paramOtherlinear = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		paramOtherlinear.gravity = Gravity.CENTER_HORIZONTAL;
		deviceStatusView = new TextView(getContext());
		deviceStatusView.setSingleLine(true);
		deviceStatusView.setSelected(true);
		// Runs before any player exists, so the level suffix is never shown in this first call.
		// attachPlayer calls updateDrmInfo again once a player is set.
		updateDrmInfo();
		
		TextView versionView = new TextView(getContext());
		versionView.setSingleLine(true);
		versionView.setSelected(true);
		String version = HSSAgent.getBuildVersion();
		versionView.setText(version);

		drmStatusView = new TextView(getContext());
		drmStatusView.setSingleLine(true);
		drmStatusView.setSelected(true);
		
		videoInfoView = new TextView(getContext());
		videoInfoView.setSingleLine(true);
		videoInfoView.setSelected(true);
		
		bandwidthView = new TextView(getContext());
		bandwidthView.setSingleLine(true);
		bandwidthView.setSelected(true);

		downloadInfoView = new TextView(getContext());
		downloadInfoView.setSelected(true);
		
		mDebugView.addView(versionView, paramOtherlinear);
		mDebugView.addView(deviceStatusView, paramOtherlinear);
		mDebugView.addView(videoInfoView, paramOtherlinear);
		mDebugView.addView(drmStatusView, paramOtherlinear);
		mDebugView.addView(bandwidthView, paramOtherlinear);
		mDebugView.addView(downloadInfoView, paramOtherlinear);
		
		mDebugView.setVisibility(debugEnabled ? View.VISIBLE : View.GONE);
		addView(mDebugView, 1, layoutParams);
		mDebugView.setVisibility(!debugEnabled ? View.GONE : View.VISIBLE);
    }

	public final void bindClick(View v, View.OnClickListener listener) {
		if(v != null)
			v.setOnClickListener(listener);
	}

	public final void applyBackgroundRes(View v, int backgroundRes) {
		if(v != null)
			v.setBackgroundResource(backgroundRes);
	}
    
    @Override
	public void onFinishInflate() {
		// Inflating from XML with no child views loads the configured controls layout. When the
		// XML already declares children, they are used as the controls and only bound.
		super.onFinishInflate();
		
        // inflate player controls if not already loaded
        if(getChildCount() == 0) {
        	HSSLog.d(TAG, "onFinishInflate: no children, will load them");
    		LayoutInflater.from(getContext()).inflate(controlsLayoutRes, this, true);
    		bindViews();
        } else {
        	HSSLog.d(TAG, "onFinishInflate: already have children, will find references");
    		// find interesting views
    		bindViews();
        }
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
    	// The cast assumes the parcel came from onSaveInstanceState. The saved state is applied
    	// only while the view is still INIT, so a live session is not overwritten, and it is
    	// assigned directly without refreshing the controls.
    	PlayerViewParcelable ss = (PlayerViewParcelable) state;
        if(this.state == State.INIT) {
        	this.state = ss.playerState;
        }
		HSSLog.d(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(ss.getSuperState());
	}

	@Override
	public Parcelable onSaveInstanceState() {
		HSSLog.d(TAG, "onSaveInstanceState");
        Parcelable superState = super.onSaveInstanceState();
        return new PlayerViewParcelable(superState, state);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes an open track overlay, but the key is still passed to the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(trackOverlay != null) {
				removeView(trackOverlay);
				trackOverlay = null;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming ACTION_DOWN shows the controls on any tap and makes the rest of that gesture
		// come to this view.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// always consume touch and show
				show();
				return true;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onAttachedToWindow() {
		// goFullscreen and goWindowed move this view between parents, which detaches and
		// reattaches it. Removing message 102 here cancels the release scheduled by
		// onDetachedFromWindow, so the player survives the move.
		super.onAttachedToWindow();
		
		// cancel pending release
		mHandler.removeMessages(102);
		
		HSSLog.d(TAG, "onAttachedToWindow");

		// A reattach in fullscreen, such as right after goFullscreen, reapplies the flags that
		// hide the system bars.
		if(fullscreen) {
			applySystemUiFlags();
		}

		// onDetachedFromWindow removes this surface callback, so it is added back on every attach.
		mSurfaceView.getHolder().addCallback(listener);

		// create player, if necessary
		if (mPlayer == null) {
			// Without a player, one is created now so that the playlist callbacks find it ready.
			// Its listeners are registered through attachPlayer.
			mPlayer = new HSSPlayer(getContext(), playerCreatedListener);
			attachPlayer(mPlayer);
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		// On detach the player is not released immediately but through message 102 after
		// releaseDelay, the pending system-bar hide is cancelled, and the surface callback is
		// removed.
		super.onDetachedFromWindow();

		// release player after a delay
		mHandler.sendEmptyMessageDelayed(102, releaseDelay);

		// stop hiding system bars
		mHandler.removeMessages(103);
		
		mSurfaceView.getHolder().removeCallback(listener);
		
		HSSLog.d(TAG, "onDetachedFromWindow");
	}

	@Override
	public void onWindowSystemUiVisibilityChanged(int visibility) {
		// When the system bars change visibility in fullscreen, the controls are shown and message
		// 103 reapplies the hiding flags after hideDelay.
		if(fullscreen) {
			show();
			
			// trigger hiding of bars after a few seconds
			mHandler.sendEmptyMessageDelayed(103, hideDelay);
		}
	}

	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes are taken from the specs whatever their mode. The surface is resized before
		// super.onMeasure so that this measure pass already uses the new layout params.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		updateSurfaceSize(width, height);
		HSSLog.d(TAG, "onMeasure, "+width+"x"+height +" video size "+mVideoWidth+"x"+mVideoHeight+" surface size "+mSurfaceView.getLayoutParams().width+"x"+mSurfaceView.getLayoutParams().height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public static void refreshProgress(HSSPlayerView view) {
		view.updateProgress();
	}

	public static void hideSystemUi(HSSPlayerView view) {
		view.applySystemUiFlags();
	}

	/**
	 * The flags grow with the API level. From 14 the value is rebuilt as LOW_PROFILE plus
	 * HIDE_NAVIGATION, then FULLSCREEN (16) and IMMERSIVE_STICKY (19) are added to it.
	 */
	public final void applySystemUiFlags() {
		if(Build.VERSION.SDK_INT >= 11) {
			int flags = SYSTEM_UI_FLAG_LOW_PROFILE;
			if(Build.VERSION.SDK_INT >= 14) {
				flags = SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if(Build.VERSION.SDK_INT >= 16) {
				flags |= SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if(Build.VERSION.SDK_INT >= 19) {
				flags |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
				
			setSystemUiVisibility(flags);
		}
	}
	
	/**
	 * Routes the player's callbacks to the shared listener, hands it the subtitles container,
	 * reapplies every stored parameter and the request mode, then refreshes the device line, which
	 * also starts bandwidth polling.
	 */
	public final void attachPlayer(HSSPlayer player) {
		HSSLog.d(TAG, "attachPlayer");
		player.setOnBufferingUpdateListener(listener);
		player.setOnCompletionListener(listener);
		player.setOnErrorListener(listener);
		player.setOnInfoListener(listener);
		player.setExtraInfoListener(listener);
		player.setOnPreparedListener(listener);
		player.setOnVideoSizeChangedListener(listener);
		player.setAdaptiveStreamingListener(listener);
		player.setSubtitlesContainer(mSubtitlesContainer);

		// apply params
		for(String key : playerParams.keySet()) {
			HSSLog.d(TAG, "attachPlayer, apply param "+key);
			player.setParam(key, playerParams.get(key));
		}
		player.setWidevineLicenseRequestType(widevineMode);

		updateDrmInfo();
	}
    
	/**
	 * Undoes attachPlayer's wiring and stops bandwidth polling. Releasing the player stays with
	 * the caller.
	 */
	public final void detachPlayer(HSSPlayer player) {
		player.setOnBufferingUpdateListener(null);
		player.setOnCompletionListener(null);
		player.setOnErrorListener(null);
		player.setOnInfoListener(null);
		player.setOnPlayerCreatedListener(null);
		player.setExtraInfoListener(null);
		player.setOnPreparedListener(null);
		player.setOnSubtitleEventListener(null);
		player.setOnVideoSizeChangedListener(null);
		player.setAdaptiveStreamingListener(null);
		player.setSubtitlesContainer(null);
		// stop bandwidth updates
		mHandler.removeMessages(105);
		// do not release player, not up to us
	}
    
    /**
     * Refreshes position, duration and both labels, then reschedules itself through message 100
     * every 500 ms. While the slider is pressed it neither updates nor reschedules; show()
     * restarts it afterwards, and hide() cancels it.
     */
    public final void updateProgress() {
        if (mPlayer != null) {
			if (positionSlider == null || !positionSlider.isPressed()) {
				position = mPlayer.getPosition();
				duration = mPlayer.getDuration();
				// A duration of 0 or less skips the slider update. Example: position 30000 ms of
				// 120000 ms gives progress 250.
				if (positionSlider != null && duration > 0)
					positionSlider.setProgress((int) (position * 1000.0 / duration));

				if (durationView != null) {
					durationView.setText(formatTime((int) duration));
				}
				if (positionView != null) {
					positionView.setText(formatTime((int) position));
				}

				// refresh progress again later
				mHandler.sendEmptyMessageDelayed(100, 500);
			}
	    }
    }

    /**
     * Converts milliseconds to "H:MM:SS" when there is at least one hour, else "MM:SS". Example:
     * 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s and "1:02:05"; 65000 ms gives "01:05".
     */
    public final String formatTime(int timeMs) {
        int hours, minutes, seconds;

        seconds = timeMs/1000;

        minutes = (seconds/60)%60;
        hours = seconds/3600;
        seconds %= 60;
        formatBuilder.setLength(0);
        if (hours > 0)
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

	/**
	 * Null-safe visibility setter that can be called from any thread: on the main thread it
	 * applies at once, elsewhere it posts to this view.
	 */
	public final void setViewVisibility(final View v, final int visibility) {
		if(v != null) {
			if(Looper.myLooper() == Looper.getMainLooper()) {
				v.setVisibility(visibility);
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						v.setVisibility(visibility);
					}
				});
			}
		}
	}
	
	/**
	 * Sets the text and always makes the view visible, even when the text is null. Calls off the
	 * main thread are posted.
	 */
	public final void showText(final TextView v, final String text) {
		if(v != null) {
			if(Looper.myLooper() == Looper.getMainLooper()) {
				v.setText(text);
				v.setVisibility(View.VISIBLE);
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						v.setText(text);
						v.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	/**
	 * Builds the device line for the debug panel. Without an agent instance, rooted and TV output
	 * default to true and the simulated flag to false.
	 */
	public final void updateDrmInfo() {
		boolean rooted = true;
		boolean tvoutput = true;
		boolean simulated = false;
		String drm = "";

		if (null != HSSAgent.getInstance()) {
			rooted = HSSAgent.getInstance().isRootAllowed();
		}
		if (null != HSSAgent.getInstance()) {
			tvoutput = HSSAgent.getInstance().isTVOutputAllowed();
		}
		if (null != HSSAgent.getInstance()) {
			simulated = HSSAgent.isRooted();
		}
		try {

			// Each bit of the supported-agents mask appends one comma-separated label, in the
			// order 2, 1, 4, 0x40, 8, 0x20. A non-zero level from the player is appended to the
			// bit-1 label. An exception stops the list where it was reached.
			int flags = HSSAgent.instance().getSupportedDrmAgents();
			if((flags & 2) != 0)
				drm += "MARLIN";
			if((flags & 1) != 0){
				if(drm.length() > 0)
					drm += ",";

				int level=0;
				if (null != mPlayer)
					level = mPlayer.getPlayreadyLevel();
				drm += "PR";
				HSSLog.d(TAG,"playready level is "+level);
				if (level != 0)
					drm += "_" + level;
			}
			if((flags & 4) != 0){
				if(drm.length() > 0)
					drm += ",";
				drm += "VMX";
			}

			if((flags & 0x40) != 0){
				if(drm.length() > 0)
					drm += ",";
				drm += "WDV_L1";
			}

			if((flags & 8) != 0){
				if(drm.length() > 0)
					drm += ",";
				drm += "WDV_L3";
			}

			if((flags & 0x20) != 0){
				if(drm.length() > 0)
					drm += ",";
				drm += "WDV_L2";
			}
		} catch(Exception e) {
		}

		// Sending message 105 starts the bandwidth polling loop handled by PlayerHandler.
		deviceStatusView.setText("root:"+rooted+" / TV out:"+tvoutput+" / rooted:"+simulated+" / drm: "+drm);
		// start bandwidth updates
		mHandler.sendEmptyMessage(105);
	}
	
	/**
	 * Must run on the main thread; setState makes sure of that. Each state decides keep-screen-on,
	 * the play/pause icon and which controls are visible.
	 */
	public final void updateControlsForState(State newstate) {
		switch(newstate) {
			case INIT:
				mSurfaceView.getHolder().setKeepScreenOn(false);
				show();
				setViewVisibility(playPauseButton, View.INVISIBLE);
				break;

			case OPENING:
				// keep screen on
				mSurfaceView.getHolder().setKeepScreenOn(true);
				mSurfaceView.setKeepScreenOn(true);
				// While opening, the button icon already shows what the button will do after
				// prepare: pause when autoplay starts playback, play otherwise.
				if(autoPlay)
					applyBackgroundRes(playPauseButton, pauseDrawableRes);
				else
					applyBackgroundRes(playPauseButton, playDrawableRes);

				setViewVisibility(playPauseButton, View.INVISIBLE);
				show();
				break;

			case READY:
			case PAUSED:
				// show play button, time info and available track buttons
				show();
				applyBackgroundRes(playPauseButton, playDrawableRes);
				
				// The play button appears only if the buffering indicator is not visible, so the
				// two never overlap.
				if(bufferingIndicator == null || bufferingIndicator.getVisibility() != View.VISIBLE)
					setViewVisibility(playPauseButton, View.VISIBLE);

				setViewVisibility(positionView, View.VISIBLE);
				setViewVisibility(durationView, View.VISIBLE);
				setViewVisibility(positionSlider, View.VISIBLE);

				// Captions appear with at least one subtitle track. Audio needs two or more
				// tracks, since a single track offers no choice.
				setViewVisibility(captionsButton, subtitleTracks == null || subtitleTracks.size() == 0 ? View.INVISIBLE : View.VISIBLE);
				setViewVisibility(audioButton, audioTracks == null || audioTracks.size() <= 1 ? View.INVISIBLE : View.VISIBLE);
				break;

			case PLAYING:
				// keep screen on
				mSurfaceView.getHolder().setKeepScreenOn(true);
				applyBackgroundRes(playPauseButton, pauseDrawableRes);

				if(bufferingIndicator == null || bufferingIndicator.getVisibility() != View.VISIBLE)
					setViewVisibility(playPauseButton, View.VISIBLE);
				
	    		show();
				break;
			}
	}
	
	/**
	 * Computes the surface size for the current scaling mode and applies it to the surface, the
	 * subtitles container and the controls.
	 */
	public void updateSurfaceSize(int width, int height) {

		if( (mVideoWidth == 0) || (mVideoHeight == 0) ) {

			// With no video size yet, a 16:9 surface fills the width. Example: a width of 1280
			// gives a height of 720. A zero or negative width leaves the layout unchanged.
			if(width <= 0)
				return;

			// no video size known yet: use a 16/9 surface
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
			lp.width = width;
			lp.height = (width * 9) / 16;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mSurfaceView.setLayoutParams(lp);
			mSubtitlesContainer.setLayoutParams(lp);
			if(mControlsView != null) {
				lp = (RelativeLayout.LayoutParams) mControlsView.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				// The controls follow the parent when this view is MATCH_PARENT in that dimension,
				// and otherwise take the container size.
				lp.width = getLayoutParams().width == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : width;
				lp.height = getLayoutParams().height == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : height;
				mControlsView.setLayoutParams(lp);
			}
			return;
		} else {

			// An unspecified height of 0 becomes Integer.MAX_VALUE. The container ratio then drops
			// near zero, so FIT and FIT_WITH_CROPPING size the surface from the width.
			if (height == 0 )
				height = 0x7fffffff;


			/////// first compute desired ratio
			float videoRatio = (float) ((float)mVideoWidth / (float)mVideoHeight * mSampleRatio);
			float containerRatio = (float) width / (float) height;

			int w=0, h=0;
			mDisplayWidth = (int) (mVideoWidth * mSampleRatio);
			mDisplayHeight = mVideoHeight;
			final String newinfo = String.format("%1$dx%2$d / %3$dkbps (%4$d)",
					mVideoWidth, mVideoHeight, mCurrentBitrate/1000, mCurrentLevel,
					mDisplayWidth, mDisplayHeight);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					videoInfoView.setText(newinfo);
				}
			});

			// Example with a 1080x1080 container (ratio 1) and a 1.778 video: FILL uses 1080x1080,
			// FIT uses 1080x607 with bars above and below, and FIT_WITH_CROPPING uses 1920x1080
			// with both sides cropped.
			if(scalingMode == VideoScalingMode.FILL) {
				// desired ratio is total screen
				w = width;
				h = height;
				HSSLog.d(TAG, "surfaceSize: mode FILL, container="+width+"x"+height+", surface="+w+"x"+h);
			} else if(scalingMode == VideoScalingMode.FIT_WITH_CROPPING) {
				if(containerRatio > videoRatio) {
					// same ratio (using width)
					w = width;
					h = (int) (w / videoRatio);
					HSSLog.d(TAG, "surfaceSize: mode CROP, top and bottom cropped, container="+width+"x"+height+", surface="+w+"x"+h);
				} else {
					// same ratio (using height)
					h = height;
					w = (int) (h * videoRatio);
					HSSLog.d(TAG, "surfaceSize: mode CROP, left and right cropped, container="+width+"x"+height+", surface="+w+"x"+h);
				}
			} else if(scalingMode == VideoScalingMode.FIT) {
				if(containerRatio > videoRatio) {
					// scale to fit view height
					h = height;
					w = (int) (h * videoRatio);
					HSSLog.d(TAG, "surfaceSize: mode FIT, black stripes on left and right, container="+width+"x"+height+", surface="+w+"x"+h);
				} else {
					// scale to fit view width
					w = width;
					h = (int) (w / videoRatio);
					HSSLog.d(TAG, "surfaceSize: mode FIT, black stripes on top and bottom, container="+width+"x"+height+", surface="+w+"x"+h);
				}
			}

			final int surfaceWidth = w;
			final int surfaceHeight = h;
			
			RelativeLayout.LayoutParams lp;
			lp = new RelativeLayout.LayoutParams(mSurfaceView.getLayoutParams().width, mSurfaceView.getLayoutParams().height);
			lp.width = surfaceWidth;
			lp.height = surfaceHeight;
			// An oversized surface gets a negative margin of half the overflow to stay centered.
			// Example: a 1920-wide surface in a 1080-wide container gets a leftMargin of -420.
			if(lp.width > width)
				lp.leftMargin = (width - lp.width)/2;
			else
				lp.leftMargin = 0;
			if(lp.height > height)
				lp.topMargin = (height - lp.height)/2;
			else
				lp.topMargin = 0;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

			// Below API 11, a size change rebuilds the SurfaceView with the new params, after
			// pausing the player and setting READY. Equal sizes skip the rebuild.
			if(Build.VERSION.SDK_INT < 11) {
				if(lp.width != mSurfaceView.getLayoutParams().width || lp.height != mSurfaceView.getLayoutParams().height) {
					final RelativeLayout.LayoutParams layoutParams = lp;
					post(new Runnable() {
						@Override
						public void run() {
							// recreate the surface view with the new size
							if(mPlayer != null) {
								mPlayer.pause();
								setState(State.READY);
								mSurfaceView.getHolder().removeCallback(listener);
								HSSLog.d(TAG, "remove view");
								removeView(mSurfaceView);

								mSurfaceView = new SurfaceView(getContext());
								mSurfaceView.setId(R.id.surfaceView);
								mSurfaceView.getHolder().addCallback(listener);
								HSSLog.d(TAG, "add new view");
								addView(mSurfaceView, 0, layoutParams);

								mSurfaceView.invalidate();
								requestLayout();
							}
						}
					});
				}
			} else {
				mSurfaceView.setLayoutParams(lp);
				mSubtitlesContainer.setLayoutParams(lp);
			}

			if(mControlsView != null) {
				lp = (RelativeLayout.LayoutParams) mControlsView.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				lp.width = getLayoutParams().width == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : surfaceWidth;
				lp.height = getLayoutParams().height == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : surfaceHeight;
				mControlsView.setLayoutParams(lp);
			}
		}
	}

    
	public final void setState(State newstate) {
		if(state == newstate)
			return;
		
		// The field changes at once on the calling thread. A posted update reads state when it
		// runs, so it shows the latest state rather than this call's value.
		state = newstate;
		
		HSSLog.d(TAG, "changestate: "+newstate);

		// do all UI modifications from UI thread
		if(Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					updateControlsForState(state);
				}
			});
		} else {
    		// or inline
    		updateControlsForState(state);
		}
	}

	/**
	 * Static setters that also return the stored value, for callers holding only a view reference.
	 */
	public static boolean setSurfaceReady(HSSPlayerView view, boolean ready) {
		view.surfaceReady = ready;
		return view.surfaceReady;
	}

	public static boolean setBufferingActive(HSSPlayerView view, boolean active) {
	    view.bufferingActive = active;
		return view.bufferingActive;
	}

	// public methods

    /**
     * Start or resume playback.
     */
    public void play() {
    	// Only PAUSED, READY and PLAYING can start playback; INIT and OPENING are ignored. The
    	// state becomes PLAYING before start() so show() schedules the auto-hide.
    	if(mPlayer == null)
    		return;
    	
    	if (state == State.PAUSED ||
    			state == State.READY ||
    			state == State.PLAYING) {
    		setState(State.PLAYING);
    		mPlayer.start();
    	}
    }

    /**
     * Hiding the controls also stops the progress refresh, since nothing shows it.
     */
    public void hide(){
		mControlsView.setVisibility(View.GONE);

		// stop progress refresh
    	mHandler.removeMessages(100);
    }

    /**
     * Showing restarts the progress refresh through updateProgress. A new auto-hide is queued only
     * while PLAYING and not buffering, so paused controls stay visible.
     */
    public void show(){
		updateProgress();

		mControlsView.setVisibility(View.VISIBLE);
		// cancel pending hide, schedule a new one while playing
    	mHandler.removeMessages(101);

    	if (state == State.PLAYING && !bufferingActive) {
    		mHandler.sendEmptyMessageDelayed(101, hideDelay);
    	}
    }
    
    /**
     * From PLAYING the player is paused and the state becomes PAUSED, so the READY check below no
     * longer matches. From READY only the state changes, because nothing is playing.
     */
    public void pause() {
    	if(mPlayer == null)
    		return;
    	
    	if (state == State.PLAYING) {
    		mPlayer.pause();
    		setState(State.PAUSED);
    	} 
    	if (state == State.READY) {
    		setState(State.PAUSED);
    	}
    }
    
    public void setAutoPlay(boolean autoplay) {
    	autoPlay = autoplay;
    }
    
    public boolean isAutoPlay() {
    	return autoPlay;
    }

    public boolean isComplete() {
    	return mPlayer != null && mPlayer.isComplete();
    }

    public boolean isPlaying() {
    	return mPlayer != null && mPlayer.isPlaying();
    }
    
    /**
     * Immediately release the player, whereas it may still be used in
     * this setup. The player will be recreated when a track will be ready.
     */
    public void release() {
    	// The player is detached and the field cleared before release, so callbacks cannot reach
    	// the view during teardown. The next item opened creates a new player.
    	if(mPlayer != null) {
    		HSSPlayer player = mPlayer;
    		detachPlayer(player);
    		mPlayer = null;
    		
    		player.release();
    	}
    }

	/**
	 * Retrieve player instance
	 */
	public HSSPlayer getPlayer(){
		return mPlayer;
	}

	/**
	 * Call before entering fullscreen mode. We will place the player on top of the
	 * existing view hierarchy.
	 */
	public void goFullscreen() {
		// Records the parent, the index and the layout params so goWindowed can restore them. The
		// view is then moved to the root view at full size.
		if(fullscreen)
			return;

		fullscreen = true;

		if(android.os.Build.VERSION.SDK_INT >= 11)
			savedUiVisibility = getSystemUiVisibility();

		windowedLayoutParams = getLayoutParams();
		windowedParent = (ViewGroup) getParent();
		fullscreenRoot = (ViewGroup) getRootView();
		windowedIndex = windowedParent.indexOfChild(this);
		
		// Moving the view destroys its surface. Pausing into READY lets surfaceCreated resume
		// playback on the new surface.
		if(state == State.PLAYING) {
			mPlayer.pause();
			setState(State.READY);
		}

		// Removing and re-adding triggers onDetachedFromWindow then onAttachedToWindow, which
		// cancels the delayed release and reapplies the system UI flags for fullscreen.
		windowedParent.removeView(this);
		fullscreenRoot.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyBackgroundRes(fullscreenButton, windowedDrawableRes);

	}

	/**
	 * Call before exiting fullscreen mode.
	 */
	public void goWindowed() {
		if(!fullscreen)
			return;

		// clear hiding system bars message
		mHandler.removeMessages(103);
		
		// As in goFullscreen, a playing item is paused into READY so it resumes once the surface
		// is recreated in the windowed parent.
		if(state == State.PLAYING) {
			HSSPlayer player = mPlayer;
			if(player != null) {
				mPlayer.pause();
				setState(State.READY);
			}
		}

		fullscreenRoot.removeView(this);
		// Reinserted at the recorded index with the recorded params, and the system UI visibility
		// saved when entering fullscreen is restored.
		windowedParent.addView(this, windowedIndex, windowedLayoutParams);
		applyBackgroundRes(fullscreenButton, fullscreenDrawableRes);
		if(android.os.Build.VERSION.SDK_INT >= 11)
			setSystemUiVisibility(savedUiVisibility);
		
		fullscreen = false;
	}

	/**
	 * Set a listener to be called when the HSSPlayer
	 * instance is created.
	 * 
	 * @param listener
	 */
	public void setOnPlayerCreatedListener(HSSPlayer.OnPlayerCreatedListener listener){
		playerCreatedListener = listener;
	}

	/**
	 * Set a listener to be called when the HSSPlayer
	 * instance is ready.
	 * 
	 * @param listener
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener){
		preparedListener = listener;
	}

	/**
	 * Set a listener to be called when a video or audio media has terminated.
	 * 
	 * @param listener
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		completionListener = listener;
	}

	/**
	 * Set a listener to be called when video size changes.
	 *
	 * @param listener
	 */
	public void setOnVideoSizeChangeListener(MediaPlayer.OnVideoSizeChangedListener listener){
		videoSizeListener = listener;
	}

	/**
	 * Set a listener to be called when the player throws an error.
	 *
	 * @param listener
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener){
		errorListener = listener;
	}

	/**
	 * Adaptive streaming callback
	 *
	 * @param listener
	 */
	public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener listener){
		adaptiveListener = listener;
	}

	/**
	 * Callback for extra listener.
	 * 
	 * @param listener extra informations from the player about internal state/info
	 */
	public void setExtraInfoListener(LgyPlayer.ExtraInfoListener listener) {
		extraInfoListener = listener;
	}
	
	/**
	 * Set a listener to be called before a media is opened.
	 * 
	 * @param listener
	 */
	public void setOnOpenItemListener(HSSPlayerViewListeners.OnOpenItemListener listener){
		openItemListener = listener;
	}
	
    /**
	 * Set a listener that will allow application
	 * to handle audio and captions track selection.
	 * 
	 * @param listener
	 */
	public void setOnTrackSelectionChangeListener(HSSPlayerViewListeners.OnTrackSelectionListener listener){
		trackSelectionListener = listener;
	}

	/**
	 * Set a listener to be notified when a PlayerView is closed by user.
	 * 
	 * @param listener
	 */
	public void setOnCloseEventListener(HSSPlayerViewListeners.OnCloseEventListener listener){
		closeEventListener = listener;
		// The close button is visible only while a close listener is set.
		if(closeEventListener != null)
			setViewVisibility(closeButton, View.VISIBLE);
		else
			setViewVisibility(closeButton, View.INVISIBLE);
	}

	/**
	 * Set a listener to be called on player info events. If it returns
	 * <code>true</code>, the default handling is skipped.
	 * @param listener
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener){
		infoListener = listener;
	}

	/**
	 * Not supported, does nothing.
	 * @param listener
	 */
	public void setOnFullscreenListener(HSSPlayerViewListeners.OnFullscreenListener listener){
	}

	/**
	 * Toggle visibility of the player fullscreen button.
	 * @param visible
	 */
	public void showFullscreenButton(boolean visible){
		// Hiding uses GONE, so the button also frees its layout space.
		if(visible)
			setViewVisibility(fullscreenButton, View.VISIBLE);
		else
			setViewVisibility(fullscreenButton, View.GONE);
	}
	
	public void showDebugInfos(boolean show) {
		// debugEnabled also gates the codec and chipset toasts in the player callbacks.
		debugEnabled = show;
		if(mDebugView != null)
			mDebugView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setPlayerParam(String name, String value){
		// A null name is ignored. A null value removes the stored entry, so future players use
		// their default, but the null is still passed to the current player.
		if(name == null)
			return;

		if(value == null){
			HSSLog.d(TAG, "setPlayerParam, return to default for key " + name);
			playerParams.remove(name);
		}
		else {
			HSSLog.d(TAG, "setPlayerParam: " + name + "=" + value);
			playerParams.put(name, value);
		}
		// live update
		if(mPlayer != null) {
			HSSLog.d(TAG, "apply param "+name+" now on existing player");
			mPlayer.setParam(name, value);
		}
	};
	
	public void setVMXLogsEnabled(boolean enable) {
		// not used
	};

	public void setVMXServerAddressAndCompanyName(String serverAddress, String companyName) {
		// not used
	}

	public void setUserAgent(String userAgent) {
		setPlayerParam("user_agent", userAgent);
	}

	public void setWidevineOfflineMode(boolean offline) {
		// Only stored here; it reaches a player at the next attachPlayer.
		this.widevineMode = (offline ? 2 : 1);
	}
	
	public void setVideoScalingMode(VideoScalingMode mode) {
		// The layout is recomputed with the view's current size, on the main thread directly or by
		// posting to it.
		this.scalingMode = mode;

		// will be run in the UiThread to be sure we avoid multithreads on this
		final Runnable updateLayout = new Runnable() {
			@Override
			public void run() {
				HSSPlayerView.this.updateSurfaceSize(HSSPlayerView.this.getWidth(), HSSPlayerView.this.getHeight());
			}
		};

		if(android.os.Looper.myLooper() == android.os.Looper.getMainLooper())
			updateLayout.run();
		else
			post(updateLayout);
	}

	public void setRetainedNonInstanceStateObject(Object retainedObject) {
		HSSLog.d(TAG, "set retained non instance state object");
		// Expects the array built by getRetainNonInstanceStateObject: player, playlist, state,
		// fullscreen flag. Fullscreen is re-entered and the current item and video size are read
		// back.
		if(retainedObject != null) {
			Object[] array = (Object[]) retainedObject;
			mPlayer = (HSSPlayer) array[0];
			mPlaylist = (HSSPlaylist) array[1];
			state = (State) array[2];
			setState(state);
			boolean isFullscreen = ((Boolean)array[3]);
			if(isFullscreen)
				goFullscreen();

			currentItem = mPlaylist.getCurrentItem();
			mVideoWidth = mPlayer.getVideoWidth();
			mVideoHeight = mPlayer.getVideoHeight();
			mSampleRatio = mPlayer.getSampleAspectRatio();
		}
	}

	public Object getRetainNonInstanceStateObject() {
		HSSLog.d(TAG, "get retained non instance state object");
		// The array is built before the player is paused and detached. mPlayer is then cleared so
		// message 102 releases nothing and the retained instance survives.
		Object[] array = new Object[] {mPlayer, mPlaylist, state, fullscreen};
		if(mPlayer != null) {
			mPlayer.pause();
			detachPlayer(mPlayer);
			mPlayer.setDisplay(null, 0,0,0);
		}
		mPlayer = null;
		return array;
	}

	public int getHideDelay() {
		return hideDelay;
	}

	/**
	 * delay after which the control bar is hidden.
	 * @param hideDelay
	 */
	public void setHideDelay(int hideDelay) {
		this.hideDelay = hideDelay;
	}

	public final void showAudioTrackPopup() {
		// Builds a single-choice grid of audio tracks inside a full-size overlay. Tapping a track
		// selects it by its track index (the adapter's item id), and tapping outside the grid
		// closes the overlay.
		GridView gridView = new GridView(getContext());
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		gridView.setAdapter(new TrackAdapter(audioTracks, false));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mPlayer != null) {
					mPlayer.selectTrack(LgyTrack.TrackType.TYPE_AUDIO, (int) id);
				}
				removeView(trackOverlay);
				trackOverlay = null;
			}
		});
		// Maps the player's selected track index to a grid position. Example: tracks with indexes
		// 3 and 5 and selection 5 give position 1. When no track matches, the raw track index is
		// used as the position.
		int trackIndex = mPlayer.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_AUDIO);
		int selection = trackIndex;
		for(int i = 0; i < audioTracks.size(); i++) {
			if(audioTracks.get(i).getIndex() == trackIndex) {
				selection = i;
				break;
			}
		}
		gridView.setSelection(selection);
		gridView.setItemChecked(selection, true);

		trackOverlay = new FrameLayout(getContext());
		trackOverlay.setBackgroundColor(trackBackgroundColor);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		trackOverlay.addView(gridView, flp);
		trackOverlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(trackOverlay);
				trackOverlay = null;
			}
		});
		// The overlay is added last, so it covers the controls. onKeyUp also removes it on back.
		addView(trackOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final void showSubtitleTrackPopup() {
		GridView gridView = new GridView(getContext());
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		// The adapter adds a "none" entry at position 0 whose id is -1, so choosing it calls
		// selectTrack with -1.
		gridView.setAdapter(new TrackAdapter(subtitleTracks, true));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mPlayer != null) {
					mPlayer.selectTrack(LgyTrack.TrackType.TYPE_SUBTITLE, (int) id);
				}
				removeView(trackOverlay);
				trackOverlay = null;
			}
		});
		// Subtitle positions are shifted by one for the "none" entry. Example: tracks with indexes
		// 4 and 6 and selection 6 give position 2. An unmatched -1 maps to 0, the "none" entry.
		int trackIndex = mPlayer.getSelectedTrackIndex(LgyTrack.TrackType.TYPE_SUBTITLE);
		int selection = trackIndex;
		// position 0 is the "none" item
		for(int i = 0; i < subtitleTracks.size(); i++) {
			if(subtitleTracks.get(i).getIndex() == trackIndex) {
				selection = i + 1;
				break;
			}
		}
		gridView.setSelection(selection == -1 ? 0 : selection);
		gridView.setItemChecked(selection == -1 ? 0 : selection, true);

		trackOverlay = new FrameLayout(getContext());
		trackOverlay.setBackgroundColor(trackBackgroundColor);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		trackOverlay.addView(gridView, flp);
		trackOverlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(trackOverlay);
				trackOverlay = null;
			}
		});
		addView(trackOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adapts a track list for the selection grids, with an optional leading "none" entry that
	 * yields a null item and an id of -1.
	 */
	public class TrackAdapter extends BaseAdapter {
		public ArrayList<LgyTrack> items;
		public boolean hasNoneItem;
		public LayoutInflater inflater;

		public TrackAdapter(ArrayList<LgyTrack> items, boolean withNone) {
			this.items = items;
			this.hasNoneItem = withNone;
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			// The "none" entry adds one to the count, so position p maps to track p - 1.
			return hasNoneItem ? items.size() + 1 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// take care of None item
			if(hasNoneItem) {
				if(position == 0)
					return null;
				else
					return items.get(position - 1);
			} else {
				return items.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			Object item = getItem(position);
			// The id is the track's own index rather than its position, which is what the click
			// handlers pass to selectTrack.
			return item == null ? -1 : ((LgyTrack) item).getIndex();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused. New ones are inflated from trackItemLayoutRes, whose root
			// must be a TextView because of the cast below.
			if(convertView == null) {
				convertView = inflater.inflate(trackItemLayoutRes, parent, false);
			}

			TextView tv = (TextView) convertView;
			tv.setTextColor(getResources().getColorStateList(trackTextColorRes));
			
			Object item = getItem(position);
			if(item == null) {
				tv.setText(R.string.player_track_unselected);
			} else {
				LgyTrack track = (LgyTrack) item;
				String language = (String) track.getMetadatas().get("language");
				// A missing language becomes "und" and a missing name becomes "track #" plus the
				// index. Example: index 2 with no metadata gives "track #2 (und)".
				if(language == null)
					language = "und";
				String name = track.getMetadata("name");
				if(name == null)
					name = "track #" + track.getIndex();

				String title = name + " (" + language + ")";
				tv.setText(title);
			}

			return convertView;
		}
	}

}
