/*
 * Hosts a native video player inside a React Native view. JavaScript sets stream, DRM, boundary,
 * track and tracking properties through the setters, and each change calls loadVideoIfReady, which
 * builds a fresh player in initPlayer once the required values are present. Player state,
 * progress, brightness, volume and track callbacks go back to JavaScript as events keyed by this
 * view's id. The playback status written by the state callback is read by setPlaying to choose
 * between play and pause. The player is released on detach or host destroy, and the window stays
 * awake while the view is attached.
 */
package tv.molotov.player.reactnative;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.molotov.android.player.config.MltPlayerConfig;
import tv.molotov.android.player.config.MltVideoResolution;
import tv.molotov.android.player.data.MltDrmInfo;
import tv.molotov.android.player.data.MltTrack;
import tv.molotov.android.player.data.StreamData;
import tv.molotov.android.player.download.DownloadData;
import tv.molotov.android.player.mltplayer.MltPlayerStateListener;
import tv.molotov.android.player.mltplayer.SimpleMltPlayer;
import tv.molotov.android.player.states.MltPlayerState;
import tv.molotov.android.player.tracking.MltTrackerListener;
import tv.molotov.android.player.tracking.youbora.MltYouboraConfig;
import tv.molotov.android.player.view.MltPlayerView;
import tv.molotov.android.player.view.MltProgressionDelegate;

public class MolotovPlayerView extends FrameLayout implements LifecycleEventListener, MltPlayerStateListener, MltTrackerListener {
  private static final String TAG = MolotovPlayerView.class.getName();
  /**
   * Distance kept behind the end of the window when a seek lands at or past the live edge.
   */
  private static final long BACK_TO_LIVE_DELTA_MS = 3 * 1000;
  /**
   * Four hours, 14,400,000 ms: the timeshift window that seek maps positions into when a start
   * boundary is set.
   */
  private static final long WINDOW_SIZE_MS = 60 * 60 * 4 * 1000;
  /**
   * Minimum gap between two position events; progress callbacks arriving sooner are dropped.
   */
  private static final long POSITION_UPDATE_THROTTLING_MS = 200;

  /**
   * Event names sent to receiveEvent with this view's id.
   */
  public static final String INITIALIZE_EVENT = "onInitialize";
  public static final String ERROR_EVENT = "onError";
  public static final String PLAYBACKSTATUSUPDATE_EVENT = "onPlaybackStatusUpdate";
  public static final String PRESS_EVENT = "onVideoPress";
  public static final String POSITIONUPDATE_EVENT = "onPositionUpdate";
  public static final String DURATIONUPDATE_EVENT = "onDurationUpdate";
  public static final String BRIGHTNESSUPDATE_EVENT = "onBrightnessUpdate";
  public static final String VOLUMEUPDATE_EVENT = "onVolumeUpdate";

  private ThemedReactContext mContext;
  private RCTEventEmitter mEventEmitter;

  private MltPlayerView mPlayerView;
  private SimpleMltPlayer mPlayer;
  private MltPlayerConfig mPlayerConfig;

  private List<MltTrack> mTracks;
  private String mUrl;
  private String mToken;
  private String mLicenseUrl;
  private String mAssetId;
  private String mScheme;
  private String mProvider;
  /**
   * Defaults to true, so the first load starts playing unless JavaScript sets it false beforehand.
   */
  private Boolean mPlaying = true;
  /**
   * Seconds, with -1 meaning unset; loadVideoIfReady waits until both boundaries differ from -1.
   */
  private double mStartBoundary = -1;
  private double mEndBoundary = -1;
  /**
   * Not required by loadVideoIfReady; if it is still -1, initPlayer passes -1000 ms.
   */
  private double mDuration = -1;
  private String mYouboraAccountCode = null;
  private String mYouboraUserId = null;
  private boolean mYouboraEnabled = false;
  private boolean mFullscreenEnabled = false;
  /**
   * -1 until set; notifyTrackChanged also rewrites it when the player reports a track.
   */
  private int mTrackIndex = -1;
  private DownloadData mOfflineData = null;

  /**
   * True only after initPlayer has prepared the player and until release; setTrackIndex and
   * setPlaying call the live player only while it is true.
   */
  private Boolean mInitialized = false;

  private long lastPositionUpdateTimeMs = 0;

  private PlaybackStatus mPlaybackStatus = PlaybackStatus.NONE;

  /**
   * Latest max position from the progress callback, used by seek to place the live edge.
   */
  private long mMaxPositionMs = 0;

  /**
   * The status strings JavaScript receives in playback status events.
   */
  public enum PlaybackStatus {
    NONE("none"),
    STARTED("started"),
    STARTING("starting"),
    PAUSED("paused"),
    IDLE("idle"),
    FINISHED("finished");

    private String name;

    PlaybackStatus(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  };

  /**
   * The emitter is fetched before init, because the click listener installed there sends through
   * it.
   */
  public MolotovPlayerView(ThemedReactContext contextKotlin) {
    super(contextKotlin);
    mContext = contextKotlin;
    mEventEmitter = mContext.getJSModule(RCTEventEmitter.class);
    init(contextKotlin);
  }

  /**
   * An unchanged non-null value is ignored, so re-sent props do not rebuild the player; null
   * always passes through. Any accepted change after the view is ready makes initPlayer replace
   * the running player, and the other setters follow the same pattern.
   */
  public void setUrl(String url) {
    if (url != null && url.equals(mUrl)) {
      return;
    }

    Log.v(TAG, "setUrl");

    this.mUrl = url;
    loadVideoIfReady();
  }

  public void setToken(String token) {
    if (token != null && token.equals(mToken)) {
      return;
    }

    Log.v(TAG, "setToken");

    this.mToken = token;
    loadVideoIfReady();
  }

  public void setAssetId(String assetId) {
    if (assetId != null && assetId.equals(mAssetId)) {
      return;
    }

    Log.v(TAG, "setAssetId");

    this.mAssetId = assetId;
    loadVideoIfReady();
  }

  public void setLicenseUrl(String licenseUrl) {
    if (licenseUrl != null && licenseUrl.equals(mLicenseUrl)) {
      return;
    }

    Log.v(TAG, "setLicenseUrl");

    this.mLicenseUrl = licenseUrl;
    loadVideoIfReady();
  }

  public void setProvider(String provider) {
    if (provider != null && provider.equals(mProvider)) {
      return;
    }

    Log.v(TAG, "setProvider");

    this.mProvider = provider;
    loadVideoIfReady();
  }

  public void setScheme(String scheme) {
    if (scheme != null && scheme.equals(mScheme)) {
      return;
    }

    Log.v(TAG, "setScheme");

    this.mScheme = scheme;
    loadVideoIfReady();
  }

  /**
   * No equality check, so every call rebuilds the list and, if ready, the player.
   */
  public void setTracks(ReadableArray tracks) {
    mTracks = buildTracks(tracks);
    loadVideoIfReady();
  }

  /**
   * A null map clears offline data, which puts the url and tracking requirements back in force.
   */
  public void setOfflineData(ReadableMap offlineData) {
    mOfflineData = buildDownloadData(offlineData);
    loadVideoIfReady();
  }

  /**
   * Once initialized, the track is switched on the existing player instead of rebuilding it.
   */
  public void setTrackIndex(int trackIndex) {
    if (trackIndex == mTrackIndex) {
      return;
    }

    this.mTrackIndex = trackIndex;
    Log.v(TAG, "setTrackIndex");
    if (mInitialized) {
      mPlayer.switchTrack(mTracks.get(trackIndex));
    } else {
      loadVideoIfReady();
    }
  }

  /**
   * Before initialization the value is only stored; initPlayer applies it when the player is
   * built.
   */
  public void setPlaying(Boolean playing) {
    Log.v(TAG, "setPlaying");
    this.mPlaying = playing;
    if (!mInitialized) {
      return;
    }

    // Play is sent for any status except STARTED and pause only for STARTED, so a false value
    // while STARTING sends nothing.
    if (mPlaying && !mPlaybackStatus.name().equalsIgnoreCase(PlaybackStatus.STARTED.name())) {
      this.mPlayer.play();
    } else if (!mPlaying && mPlaybackStatus.name().equalsIgnoreCase(PlaybackStatus.STARTED.name())) {
      this.mPlayer.pause();
    }
  }

  public void setStartBoundary(double startBoundary) {
    if (startBoundary == mStartBoundary) {
      return;
    }

    Log.v(TAG, "setStartBoundary");
    this.mStartBoundary = startBoundary;
    loadVideoIfReady();
  }

  public void setEndBoundary(double endBoundary) {
    if (endBoundary == mEndBoundary) {
      return;
    }

    Log.v(TAG, "setEndBoundary");
    this.mEndBoundary = endBoundary;
    loadVideoIfReady();
  }

  public void setDuration(double duration) {
    if (duration == mDuration) {
      return;
    }

    Log.v(TAG, "setDuration");
    this.mDuration = duration;
    loadVideoIfReady();
  }

  public void setYouboraAccountCode(String youboraAccountCode) {
    if (youboraAccountCode != null && youboraAccountCode.equals(mYouboraAccountCode)) {
      return;
    }

    Log.v(TAG, "setYouboraAccountCode");
    this.mYouboraAccountCode = youboraAccountCode;
    loadVideoIfReady();
  }

  public void setYouboraUserId(String youboraUserId) {
    if (youboraUserId != null && youboraUserId.equals(mYouboraUserId)) {
      return;
    }

    Log.v(TAG, "setYouboraUserId");
    this.mYouboraUserId = youboraUserId;
    loadVideoIfReady();
  }

  public void setYouboraEnabled(boolean youboraEnabled) {
    if (youboraEnabled == mYouboraEnabled) {
      return;
    }

    Log.v(TAG, "setYouboraEnabled");
    this.mYouboraEnabled = youboraEnabled;
    loadVideoIfReady();
  }

  public void setFullscreenEnabled(boolean fullscreenEnabled) {
    if (fullscreenEnabled == mFullscreenEnabled) {
      return;
    }

    Log.v(TAG, "setFullscreenEnabled");
    this.mFullscreenEnabled = fullscreenEnabled;
    loadVideoIfReady();
  }

  /**
   * Example with a start boundary of 1000 s and max position 600,000 ms: timelineStart is
   * 1,600,000; seeking to 1200 s gives 1,600,000 - 1,200,000 = 400,000 and a target of 14,400,000
   * - 400,000 = 14,000,000 ms. Seeking to 2000 s goes to 14,397,000 ms. With a boundary of zero or
   * below, including unset, the seconds are simply turned into milliseconds.
   */
  public void seek(long seekPositionInSec) {
    long seekPosition = seekPositionInSec * 1000;
    long timelineStart = (long) (mMaxPositionMs + mStartBoundary * 1000);

    if (mStartBoundary > 0) {
      if (seekPosition < timelineStart) {
        timelineStart -= seekPosition;
        // We are in the effective timeline, remove the timeshift live offset
        seekPosition = WINDOW_SIZE_MS - timelineStart;
      } else {
        // Back to live
        seekPosition = WINDOW_SIZE_MS - BACK_TO_LIVE_DELTA_MS;
      }
    }

    this.mPlayer.seekTo(seekPosition, false);
  }

  /**
   * Taps anywhere on this view are reported as press events with an empty payload.
   */
  private void init(Context contextKotlin) {
    Log.v(TAG, "init");
    this.mPlayerView = new MltPlayerView(contextKotlin);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        WritableMap event = Arguments.createMap();
        mEventEmitter.receiveEvent(getId(), PRESS_EVENT, event);
      }
    });

    ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.mPlayerView.setLayoutParams(lp);
    // Index 0 keeps the player surface beneath any other children, filling this view.
    addView(mPlayerView, 0, lp);
  }

  /**
   * A null array yields an empty list, which still counts as set for loadVideoIfReady.
   */
  private List<MltTrack> buildTracks(ReadableArray rawList) {
    if (rawList != null) {
      List<MltTrack> list = new ArrayList<MltTrack>();
      for (int i = 0; i < rawList.size(); i++) {
        MltTrack track = new MltTrack();
        track.setLabel(rawList.getMap(i).getString("label"));
        track.setAudioTrackCode(rawList.getMap(i).getString("track_audio"));
        track.setSubtitleTrackCode(rawList.getMap(i).getString("track_text"));
        list.add(track);
      }
      return list;
    } else {
      return new ArrayList<MltTrack>();
    }
  }

  /**
   * Numbers come from the bridge as doubles and are cast to float or long. A null map returns
   * null, which selects online playback again.
   */
  private DownloadData buildDownloadData(ReadableMap map) {
    if (map != null) {
      return new DownloadData(
        map.getString("uid"),
        map.getString("uri"),
        map.getString("type"),
        map.getString("serializedTrackKeys"),
        map.getInt("state"),
        (float) map.getDouble("downloadPercentage"),
        (long) map.getDouble("downloadedBytes"),
        map.getString("serializedAssetResponse"),
        map.getString("licenseKeySetId"),
        (long) map.getDouble("expiresAtMillis"),
        (long) map.getDouble("lastPlaybackPosition"),
        (long) map.getDouble("playbackWindowDurationSeconds"),
        (long) map.getDouble("updatedAt")
      );
    }

    return null;
  }

  private void initPlayer() {
    Log.v(TAG, "initPlayer");
    // DRM info is built only when scheme, license url, provider, asset id and token are all
    // non-null; otherwise the stream is prepared without it.
    MltDrmInfo mltDrmInfo = (mScheme != null && mLicenseUrl != null && mProvider != null && mAssetId != null & mToken != null)
        ? new MltDrmInfo(mScheme, mLicenseUrl, mProvider, mAssetId, mToken, null, false)
        : null;

    // Seconds become milliseconds after dropping the fraction, so 12.7 s gives 12,000 ms. The
    // selected track comes from mTrackIndex, which loadVideoIfReady has already required to be
    // set; an index past the end of the list selects none. Offline playback reads the download's
    // own uri.
    StreamData streamData = new StreamData(
      Uri.parse(mOfflineData != null ? mOfflineData.getUri() : mUrl),
      mOfflineData,
      mltDrmInfo,
      new Double(mStartBoundary).longValue() * 1000,
      new Double(mEndBoundary).longValue() * 1000,
      new Double(mDuration).longValue() * 1000,
      mTracks,
      mTrackIndex < mTracks.size() ? mTracks.get(mTrackIndex) : null
    );

    // Null account code or user id become empty strings; the device value comes from
    // Utils.detectDevice.
    MltYouboraConfig youboraConfig = new MltYouboraConfig(
      mYouboraAccountCode != null ? mYouboraAccountCode : "",
      mYouboraEnabled,
      Utils.detectDevice(mContext),
      false,
      mYouboraUserId != null ? mYouboraUserId : ""
    );

    // Resolution is always HIGH here; fullscreen and tracking settings come from the props.
    mPlayerConfig = new MltPlayerConfig(
      mFullscreenEnabled,
      youboraConfig,
      MltVideoResolution.HIGH
    );

    // Each reload releases the previous player before building the next, so only one player is
    // kept.
    if (this.mPlayer != null) {
      mPlayer.release();
    }

    mInitialized = false;
    // The player is bound to the host's current activity and renders into mPlayerView, reporting
    // state and tracking to this view.
    this.mPlayer = new SimpleMltPlayer.Builder(mContext.getCurrentActivity(), mPlayerView)
      .setPlayerConfig(mPlayerConfig)
      .setPlayerStateListener(this)
      .setTrackerListener(this)
      .build();

    // The stream is prepared first, then the stored mPlaying value picks play or pause.
    this.mPlayer.prepare(streamData);
    if (mPlaying) {
      this.mPlayer.play();
    } else {
      this.mPlayer.pause();
    }

    mInitialized = true;
    // Sent with a null payload after every rebuild, not only the first one.
    this.mEventEmitter.receiveEvent(getId(), INITIALIZE_EVENT, null);
  }

  /**
   * Offline playback needs boundaries, track index and tracks. Online playback also needs the url,
   * plus account code and user id when tracking is enabled. Duration and DRM fields are never
   * required.
   */
  private void loadVideoIfReady() {
    if (mOfflineData != null) {
      // If we play a video while offline, we don't need other parameters
      if (mStartBoundary == -1 || mEndBoundary == -1 || mTrackIndex == -1 || mTracks == null) {
        return;
      }
    } else {
      if (mUrl == null || mStartBoundary == -1 || mEndBoundary == -1 || mTrackIndex == -1 || mTracks == null) {
        return;
      }

      if (mYouboraEnabled && (mYouboraAccountCode == null || mYouboraUserId == null)) {
        return;
      }
    }

    initPlayer();
  }

  /**
   * Clearing mInitialized first stops setTrackIndex and setPlaying from calling into the released
   * player.
   */
  private void releasePlayer() {
    Log.v(TAG, "releasePlayer");
    if (this.mPlayer != null) {
      mInitialized = false;
      mPlayer.release();
    }
  }

  /**
   * Measures the player view to exactly this view's measured size and lays it out again.
   */
  private void reLayout(View v) {
    if (v == null) {
      return;
    }
    v.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    v.layout(v.getLeft(), v.getTop(), v.getMeasuredWidth(), v.getMeasuredHeight());
  }

  private void stopPlayback() {
    releasePlayer();
  }

  /**
   * Public entry point for releasing the player from outside the view.
   */
  public void cleanUpResources() {
    stopPlayback();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Keeps the activity screen awake while the view is attached; detach clears the flag.
    mContext.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // After detach, nothing rebuilds the player until a setter reaches loadVideoIfReady again.
    stopPlayback();
    mContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
    stopPlayback();
  }

  @Override
  public void onMltPlayerStateChanged(MltPlayerState playerState) {
    // Ready codes map as 1 paused, 2 started, 3 or 4 starting, 5 finished. An event is sent for
    // every ready state, so an unknown code re-sends the previous status.
    if (playerState instanceof MltPlayerState.MltPlayerReadyState) {
      switch (((MltPlayerState.MltPlayerReadyState) playerState).getCurrentReadyState()) {
        case 1:
          mPlaybackStatus = PlaybackStatus.PAUSED;
          break;
        case 2:
          mPlaybackStatus = PlaybackStatus.STARTED;
          break;
        case 3:
        case 4:
          mPlaybackStatus = PlaybackStatus.STARTING;
          break;
        case 5:
          mPlaybackStatus = PlaybackStatus.FINISHED;
          break;
        default:
          // Unknown ready states keep the previous status
          break;
      }
      WritableMap event = Arguments.createMap();
      event.putString("status", mPlaybackStatus.getName());
      this.mEventEmitter.receiveEvent(getId(), PLAYBACKSTATUSUPDATE_EVENT, event);
    } else if (playerState instanceof MltPlayerState.MltPlayerFailureState) {
      String failure;
      switch (((MltPlayerState.MltPlayerFailureState) playerState).getCurrentFailureState()) {
        case 1:
          failure = "Source error";
          break;
        case 2:
          failure = "Renderer error";
          break;
        case 3:
          failure = "Unexpected error";
          break;
        case 4:
          failure = "Seek error";
          break;
        default:
          failure = "Unknown error";
      }
      WritableMap event = Arguments.createMap();
      event.putString("error", failure);
      this.mEventEmitter.receiveEvent(getId(), ERROR_EVENT, event);
    } else if (playerState instanceof MltPlayerState.MltPlayerIdleState) {
      mPlaybackStatus = PlaybackStatus.IDLE;
      WritableMap event = Arguments.createMap();
      event.putString("status", mPlaybackStatus.getName());
      this.mEventEmitter.receiveEvent(getId(), PLAYBACKSTATUSUPDATE_EVENT, event);
    }
    // Runs after every state change, including state types that send no event.
    reLayout(mPlayerView);
  }

  @Override
  public void onStartTracker() {
  }

  @Override
  public void onStopTracker() {
  }

  @Override
  public void notifyPlayBackProgression(MltProgressionDelegate.MltProgression progression) {
    long now = new Date().getTime();

    // Example: a callback at 1,150 ms after the last event is dropped, one at 1,201 ms is sent and
    // restarts the window.
    if (now > lastPositionUpdateTimeMs + POSITION_UPDATE_THROTTLING_MS) {
      WritableMap event = Arguments.createMap();
      // Player position is shifted by the start boundary so JavaScript sees seconds on its own
      // timeline.
      event.putDouble("position", mStartBoundary + (progression.getPositionMs() / 1000));
      mEventEmitter.receiveEvent(getId(), POSITIONUPDATE_EVENT, event);

      // Integer division, so 7,250,900 ms becomes 7,250 s.
      Long newDuration = progression.getDurationMs() / 1000;
      // mDuration is not updated here, so while the reported duration differs from the prop, a
      // duration event goes out with every position event.
      if (newDuration != mDuration) {
        WritableMap event2 = Arguments.createMap();
        event2.putDouble("duration", newDuration);
        mEventEmitter.receiveEvent(getId(), DURATIONUPDATE_EVENT, event2);
      }

      // Refreshed only on passes that are not throttled, so seek may use a value up to 200 ms old.
      mMaxPositionMs = progression.getMaxPositionMs();

      lastPositionUpdateTimeMs = now;
    }
  }

  @Override
  public void notifyBrightnessChanged(int brightness) {
    WritableMap event = Arguments.createMap();
    event.putDouble("brightness", brightness);
    mEventEmitter.receiveEvent(getId(), BRIGHTNESSUPDATE_EVENT, event);
  }

  @Override
  public void notifyVolumeChanged(int volume) {
    WritableMap event = Arguments.createMap();
    event.putDouble("volume", volume);
    mEventEmitter.receiveEvent(getId(), VOLUMEUPDATE_EVENT, event);
  }

  @Override
  public void notifyTrackChanged(MltTrack track) {
    if (mTracks != null) {
      for (int i = 0; i < mTracks.size(); i++) {
        if (track.getLabel().equals(mTracks.get(i).getLabel())) {
          mTrackIndex = i;
          return;
        }
      }
    }
  }
}
