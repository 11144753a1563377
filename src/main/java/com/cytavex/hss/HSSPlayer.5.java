/*
 * Wraps a playback module (an HSSDataSource) behind a MediaPlayer-style API, and opens content
 * either from a finished or running local download (openDownload) or from a service token that
 * first triggers a "play" service request (openToken). Each open path runs the same checks first,
 * ends the timed stats segment of the previous session, stops or releases the old module and
 * resets the per-session fields. Settings such as display, volume, headers and params are kept in
 * fields and forwarded to the module when one exists. Events go to one settable listener plus a
 * list of registered listeners per kind, and play statistics are sent whenever a timed segment
 * ends at pause, seek or reopen.
 */
package com.cytavex.hss;

import support.util.text.log.LogBuilder;
import internal.core.managers.FingerprintListener;
import player.engine.core.HSSDataSource;
import internal.core.managers.HSSStateListener;
import player.engine.core.LgyDataSource;
import player.engine.core.PlaybackGuard;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.HardwareCodec;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.security.utils.Base64;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the download, state, request, DRM-fingerprint and MediaPlayer callback interfaces, so
 * one instance receives events from the download manager, the request manager and the playback
 * engine.
 */
public class HSSPlayer implements HSSDownloadListener, HSSStateListener, HSSRequestListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, SPlayerModuleInitHandler, FingerprintListener, LgyPlayer.AdaptiveStreamingListener, MediaPlayer.OnBufferingUpdateListener, LgyPlayer.ExtraInfoListener, MediaPlayer.OnVideoSizeChangedListener {

   public static boolean debugEnabled;
   /**
    * Last value given to setAudioDelay; the module gets it only if one exists at call time.
    */
   public int audioDelay = 0;
   /**
    * Holds the delay argument of setAutoAdjustBluetoothDelay, despite its name.
    */
   public int updateIntervalMs = 250;
   /**
    * Holds the enabled flag of setAutoAdjustBluetoothDelay.
    */
   public boolean autoPlay = true;
   /**
    * Null until an engine is created; most public methods return -1 or false while it is null.
    */
   public HSSDataSource playbackModule = null;
   public HSSPlayer.PlayerState state = HSSPlayer.PlayerState.INITIALIZED;
   public HSSDownload download = null;
   /**
    * Id returned by requestManager.addServiceRequest for the last openToken call.
    */
   public int pendingRequestId = -1;
   public SurfaceHolder surfaceHolder = null;
   public FrameLayout frameLayout = null;
   public Surface surface = null;
   /**
    * True between start, which calls Request.limitBandwidth(300), and pause, which lifts it with
    * limitBandwidth(0).
    */
   public boolean bandwidthLimited = false;
   public MediaPlayer.OnInfoListener infoListener = null;
   /**
    * Each event kind has one replaceable listener (set...) and a list filled by register..., which
    * skips listeners already present.
    */
   public ArrayList<MediaPlayer.OnInfoListener> infoListeners = new ArrayList<>();
   public LgyPlayer.ExtraInfoListener extraInfoListener = null;
   public ArrayList<LgyPlayer.ExtraInfoListener> extraInfoListeners = new ArrayList<>();
   public MediaPlayer.OnErrorListener errorListener = null;
   public ArrayList<MediaPlayer.OnErrorListener> errorListeners = new ArrayList<>();
   public MediaPlayer.OnPreparedListener preparedListener = null;
   public ArrayList<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<>();
   public MediaPlayer.OnCompletionListener completionListener = null;
   public ArrayList<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
   public MediaPlayer.OnBufferingUpdateListener bufferingListener = null;
   public ArrayList<MediaPlayer.OnBufferingUpdateListener> bufferingListeners = new ArrayList<>();
   public LgyPlayer.OnSubtitleEventListener subtitleEventListener = null;
   public LgyPlayer.AdaptiveStreamingListener adaptiveStreamingListener = null;
   public ArrayList<LgyPlayer.AdaptiveStreamingListener> adaptiveStreamingListeners = new ArrayList<>();
   public MediaPlayer.OnVideoSizeChangedListener videoSizeListener = null;
   public ArrayList<MediaPlayer.OnVideoSizeChangedListener> videoSizeListeners = new ArrayList<>();
   public HSSPlayer.OnPlayerCreatedListener playerCreatedListener = null;
   /**
    * Kept within 0 to 86400000 ms (24 hours) by setBonusDRMTime.
    */
   public long bonusDrmTime = 86400000L;
   /**
    * A value above zero means a play segment is being timed; pause, setPosition and both open
    * paths send stats only then.
    */
   public long playStartTime = 0L;
   public long playStartPosition = 0L;
   public long playEndPosition = 0L;
   public HSSRequestManager requestManager = null;
   /**
    * Set while an open is in progress; openDownload throws if it is already set, and it is cleared
    * after the module's open call or by reset.
    */
   public boolean playerReady = false;
   public int displayX = 0;
   public int displayY = 0;
   public int displayMode = 0;
   /**
    * Starts at -1 and is set to 0 by each open.
    */
   public long lastPosition = -1L;
   public String token = null;
   /**
    * Default buffer length param, replaced when setParam is called with "max_buffer_length";
    * openDownload sends "15000" instead for downloads that are not DONE without touching this
    * field.
    */
   public String maxBufferLength = "35000";
   public String contentUrl = null;
   public boolean debugOutput = false;
   public byte[] challengeData = null;
   public boolean extraFileRequested = false;
   public String contentKey = null;
   /**
    * Volatile because it is read outside the caller's thread; reset clears it.
    */
   public volatile boolean running = true;
   public String licenseUrl = null;
   public String customData = null;
   public boolean drmPersonalizeFailed = false;
   public boolean closing = false;
   public int drmLicenseError = 0;
   public boolean stopped = false;
   public String challengeUrl = null;
   public String cdnHeader = null;
   public String marlinLicenseToken = null;
   /**
    * Set to 2 by openDownload and 1 by openToken; -1 before any open.
    */
   public int openState = -1;
   public String externalObjectId = null;
   public boolean hasLicense = false;
   public List<Integer> drmPreferences = null;
   public long lastBufferTime = 0L;
   public int drmType = -1;
   /**
    * Three-state flag: null after each open until DRM handling sets it.
    */
   public Boolean drmPending = null;
   public String cdnIp = null;
   public int frameCount = 0;
   public int lastFrameCount = 0;
   /**
    * Set to the current time in ms at each open, so each session gets its own id.
    */
   public long playSessionId = 0L;
   /**
    * Holds player params rather than only HTTP headers: "headers", "filtered_headers",
    * "max_buffer_length" and every name passed to setParam.
    */
   public HashMap<String, String> requestHeaders = new HashMap<>();
   public HashMap<String, String> extraStats = null;
   public boolean statsDisabled = false;
   public HashMap<String, String> customHttpHeaders = null;
   public float volume = 1.0F;
   /**
    * Set by setWidevineLicenseRequestType; defaults to 1.
    */
   public int requestType = 1;


   /**
    * Logs DRM key status changes, one log line per key, with the key id in Base64 and its status
    * code.
    */
   public class DrmKeyStatusListener implements MediaDrm.OnKeyStatusChangeListener {

      public DrmKeyStatusListener() {}

      @Override
      public void onKeyStatusChange(MediaDrm drm, byte[] sessionId, List<MediaDrm.KeyStatus> keyStatuses, boolean hasNewUsableKey) {
         HSSLog.d("HSSPlayer", "onKeyStatusChange, hasNewUsableKey: " + hasNewUsableKey);
         // A null list logs only the summary line above.
         if(keyStatuses != null) {
            try {
               Iterator<MediaDrm.KeyStatus> iterator = keyStatuses.iterator();

               // Loops until the iterator is exhausted, then returns.
               while(true) {
                  if(!iterator.hasNext()) {
                     return;
                  }

                  MediaDrm.KeyStatus status = iterator.next();
                  StringBuilder builder = new StringBuilder();
                  String keyId = Base64.encodeBytes(status.getKeyId());
                  String message = builder.append("onKeyStatusChange, one KID is ").append(keyId).append(", status is ").append(status.getStatusCode()).toString();
                  HSSLog.d("HSSPlayer", message);
               }
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }
      }
   }

   public enum PlayerState {
      UNINITIALIZED,
      INITIALIZED,
      ERROR,
      OPENING,
      OPENED,
      COMPLETED,
      PLAYING,
      SEEKING,
      BUFFERING;
   }

   /**
    * Callback that receives the engine object once it is created, together with its player type.
    */
   public interface OnPlayerCreatedListener {

      void OnPlayerCreated(Object player, HSSPlayer.HSSPlayerType type);
   }

   /**
    * Opens a stored download by id. It checks agent init (error 322 with the init failure reason),
    * the playback guard (error 320) and a concurrent open (IllegalStateException), then resets
    * session fields, loads the download and its DRM data, and opens a local file or playlist in
    * the module. It returns false on early failures, and true otherwise, even when the module open
    * reports an error through dispatchError.
    */
   public synchronized boolean openDownload(long downloadId) {
      this.setState(HSSPlayer.PlayerState.OPENING);
      this.notifyInfoListeners((MediaPlayer)null, 1280, 0);
      if(!HSSAgent.isInitialized()) {
         this.dispatchError((MediaPlayer)null, 322, HSSAgent.getInitializeFailedReason());
         return false;
      }

      if(PlaybackGuard.instance.blocked) {
         this.dispatchError((MediaPlayer)null, 320, 0);
         return false;
      }

      if(this.playerReady) {
         throw new IllegalStateException("Already opening a content");
      }

      HSSLog.d("HSSPlayer", "opening download : " + downloadId);
      // Closes the previous session's timed segment before the module is stopped, while its
      // position can still be read.
      if(this.playbackModule != null && this.playStartTime > 0L) {
         this.playEndPosition = this.playbackModule.getPosition();
         this.sendPlayStats();
      }

      // Modules other than LgyDataSource are fully released; an LgyDataSource module is only
      // stopped and reused, and any failure in that stop is ignored.
      if(this.playbackModule != null && !(this.playbackModule instanceof LgyDataSource)) {
         this.release();
      } else if(this.playbackModule != null) {
         try {
            this.stopPlayback();
         } catch (Exception ignored) {
            ;
         }
      }

      this.startHandlerThread();
      this.hasLicense = false;
      this.drmLicenseError = 0;
      this.closing = false;
      this.contentKey = null;
      this.drmPersonalizeFailed = false;
      this.drmType = -1;
      this.drmPending = null;
      this.lastPosition = 0L;
      this.extraFileRequested = false;
      this.externalObjectId = null;
      this.token = null;
      this.lastBufferTime = 0L;
      this.cdnIp = null;
      this.playSessionId = System.currentTimeMillis();
      this.frameCount = 0;
      this.lastFrameCount = 0;
      this.playStartPosition = 0L;
      this.contentUrl = null;
      this.challengeData = null;
      // If the id is unknown, this returns false without dispatching an error, and the state stays
      // OPENING.
      this.download = HSSDownloadManager.getInstance().getDownload(downloadId);
      if(this.download == null) {
         return false;
      }

      if(!this.checkLicenseValidity()) {
         return false;
      }

      // Marks the open as in progress before copying the download's license data, so a second open
      // throws.
      this.playerReady = true;
      this.openState = 2;
      this.token = this.download.getToken();
      this.externalObjectId = this.download.getCID();
      // The download's Widevine URL, Marlin token, PlayReady URL and custom data overwrite any
      // values set earlier through the setters.
      this.licenseUrl = this.download.getWidevineLicenseUrl();
      this.marlinLicenseToken = this.download.getMarlinLicenseToken();
      this.challengeUrl = this.download.getPlayreadyLicenseUrl();
      this.cdnHeader = this.download.getLicenseCustomData();
      this.contentUrl = this.download.getLicenseUrl();
      byte[] customDataBytes;
      // The custom data is also kept as bytes in challengeData; null custom data leaves it null.
      if(this.download.getLicenseCustomData() != null) {
         customDataBytes = this.download.getLicenseCustomData().getBytes();
      } else {
         customDataBytes = null;
      }

      this.challengeData = customDataBytes;
      if(this.playerReady) {
         // Creates an engine on first use, otherwise stops the current one before reuse.
         if(this.playbackModule == null) {
            this.createPlayerEngine();
         } else {
            this.stopPlayback();
         }

         // On API level 16 and up the cached hardware codec list is cleared before each open.
         if(Build.VERSION.SDK_INT >= 16) {
            HardwareCodec.clearCodecs();
         }

         this.stopped = false;
         this.hasLicense = false;
         // createPlayerEngine can leave the module null, which is reported as error 5.
         if(this.playbackModule == null) {
            this.dispatchError((MediaPlayer)null, 5, 0);
         } else {
            HSSLog.d("HSSPlayer", "player ready, setting params now");
            // Sliced downloads are read through a native I/O callback whose handle is given to the
            // module; they also need the "s" slice file in the download folder.
            if(this.download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED)) {
               long ioCallback = this.jni_get_io_callback();
               this.playbackModule.setIoCallback(ioCallback);
               HSSLog.d("HSSPlayer", "io callback is : " + ioCallback);
               if(!FileUtils.exists(HSSDownloadManager.getInstance().joinPath(this.download.getDownloadFolder(), "s"))) {
                  HSSLog.e("HSSPlayer", "slice file missing");
                  this.dispatchError((MediaPlayer)null, 2, 0);
                  // The failure is reported through dispatchError with code 2, playerReady is
                  // cleared and false is returned.
                  this.playerReady = false;
                  return false;
               }
            } else {
               // A zero handle clears any callback left over from an earlier sliced session.
               this.playbackModule.setIoCallback(0L);
            }

            // A download that is not DONE is played while it may still be progressing, so this
            // player subscribes to download events.
            if(this.download.getState() != HSSDownloadState.DONE) {
               HSSDownloadManager.getInstance().registerDownloadListener(this);
            }

            if(this.download.getState() != HSSDownloadState.DONE) {
               // Uses a shorter buffer param for an incomplete download and records it in
               // requestHeaders.
               this.requestHeaders.put("max_buffer_length", "15000");
               this.playbackModule.setParam("max_buffer_length", "15000");
            }

            // Non-fragmented content is opened from its main file path; fragmented content
            // replaces this with "local" followed by the download's main URL.
            String url = HSSDownloadManager.getInstance().getMainFilePath(this.download);
            if(this.download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_NONE) {
               String playlistPath = HSSDownloadManager.getInstance().joinPath(this.download.getDownloadFolder(), "pls");
               if(!FileUtils.exists(playlistPath)) {
                  HSSLog.e("HSSPlayer", "playlist file missing: " + playlistPath);
                  this.dispatchError((MediaPlayer)null, 2, 0);
                  // This returns true after reporting error 2.
                  // Fragmented downloads need the "pls" playlist in the download folder.
                  return true;
               }

               url = LogBuilder.create("local").append(this.download.getMainUrl()).toString();
               HSSLog.d("HSSPlayer", "using url for download: " + url + ", with forced video level=" + this.download.getForcedVideoLevel());
               HSSLog.d("HSSPlayer", "cache folder is " + this.download.getDownloadFolder());
               this.playbackModule.setParam("cache_folder", this.download.getDownloadFolder());
               // The forced video level int is turned into its decimal string; the audio level is
               // always forced to "0".
               this.playbackModule.setParam("force_video_level", LogBuilder.create("").append(this.download.getForcedVideoLevel()).toString());
               this.playbackModule.setParam("force_audio_level", "0");
            } else {
               if(!FileUtils.exists(HSSDownloadManager.getInstance().joinPath(this.download.getDownloadFolder(), "m"))) {
                  HSSLog.e("HSSPlayer", "main file missing");
                  this.dispatchError((MediaPlayer)null, 2, 0);
                  return true;
               }

               // Null params clear the cache folder and forced levels that a previous fragmented
               // session may have set on a reused module.
               this.playbackModule.setParam("cache_folder", (String)null);
               this.playbackModule.setParam("force_video_level", (String)null);
               this.playbackModule.setParam("force_audio_level", (String)null);
            }

            LogBuilder.log("opening url ", url, "HSSPlayer");
            // Any non-zero result from open is passed on as the error code, and playerReady is
            // cleared whatever the result.
            int result = this.playbackModule.open(url, false);
            this.playerReady = false;
            if(result != 0) {
               this.dispatchError((MediaPlayer)null, result, 0);
            }
         }
      }

      return true;
   }

   /**
    * Opens a stream URL by delegating to the four-argument overload with no license data and no
    * subtitles.
    */
   public synchronized void openStreamURL(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
      this.openStreamURL(url, (String)null, (byte[])null, (String)null);
   }

   /**
    * Same as openStreamURL, but passes the subtitles URL to the four-argument overload.
    */
   public synchronized void openStreamURLWithExternalSubtitles(String url, String subtitlesUrl) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
      this.openStreamURL(url, (String)null, (byte[])null, subtitlesUrl);
   }

   /**
    * Opens content by token. It runs the same init and guard checks as openDownload, resets the
    * session, then sends an asynchronous "play" service request to "play/tsr" instead of opening
    * the module directly. A null or empty token gives error 9. requestManager must be assigned
    * before this call, because the field starts as null.
    */
   public synchronized void openToken(String newToken) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
      this.setState(HSSPlayer.PlayerState.OPENING);
      this.notifyInfoListeners((MediaPlayer)null, 1280, 0);
      if(!HSSAgent.isInitialized()) {
         this.dispatchError((MediaPlayer)null, 322, HSSAgent.getInitializeFailedReason());
         return;
      }

      if(PlaybackGuard.instance.blocked) {
         this.dispatchError((MediaPlayer)null, 320, 0);
         return;
      }

      if(newToken != null && !newToken.isEmpty()) {
         if(this.playbackModule != null && this.playStartTime > 0L) {
            this.playEndPosition = this.playbackModule.getPosition();
            this.sendPlayStats();
         }

         // With no module at all, this branch still calls stopPlayback, and any exception from it
         // is ignored.
         if(this.playbackModule != null && !(this.playbackModule instanceof LgyDataSource)) {
            this.release();
         } else {
            HSSLog.d("HSSPlayer", "openToken, stop player first");
            try {
               this.stopPlayback();
            } catch (Exception ignored) {
               ;
            }
         }

         this.startHandlerThread();
         this.externalObjectId = null;
         this.lastBufferTime = 0L;
         this.cdnIp = null;
         this.playSessionId = System.currentTimeMillis();
         this.frameCount = 0;
         this.lastFrameCount = 0;
         this.playStartPosition = 0L;
         // Clears download so that state from an earlier openDownload does not leak into the token
         // session.
         this.download = null;
         this.hasLicense = false;
         this.contentKey = null;
         this.extraFileRequested = false;
         this.drmLicenseError = 0;
         this.closing = false;
         this.drmPersonalizeFailed = false;
         this.drmType = -1;
         this.drmPending = null;
         this.lastPosition = 0L;
         this.token = newToken;
         this.openState = 1;
         this.playerReady = true;
         this.stopped = false;
         // Reports 0 percent buffering to listeners while the service request is pending.
         this.onBufferingUpdate((MediaPlayer)null, 0);
         this.requestManager.registerListener(this);
         HashMap<String, String> params = new HashMap<>();
         HashMap<String, String> headers = new HashMap<>();
         // The request carries the ROM id header and the params delivery=streaming, t=token,
         // m=play and e=play.
         headers.put("X-Lgy-Hss-Rom-Id", HSSAuthentManager.instance.getRomId());
         params.put("delivery", "streaming");
         params.put("t", this.token);
         params.put("m", "play");
         params.put("e", "play");
         this.onInfo((MediaPlayer)null, 257, 0);
         // This object was registered on the request manager above, so the reply comes back
         // through its request callbacks; the returned id is kept to match it.
         this.pendingRequestId = this.requestManager.addServiceRequest("play", "play/tsr", null, params, headers, null);
         return;
      }

      this.dispatchError((MediaPlayer)null, 9, 0);
   }

   /**
    * Returns -1 with no module; otherwise it sends info 1282, ends the timed stats segment, lifts
    * the bandwidth limit set by start and returns the module's pause result.
    */
   public int pause() {
      if(this.playbackModule == null) {
         return -1;
      } else {
         int infoCode = 1282;
         this.notifyInfoListeners((MediaPlayer)null, infoCode, 0);
         // The played segment is reported at pause time and playStartTime is cleared.
         if(this.playStartTime > 0L) {
            this.playEndPosition = this.playbackModule.getPosition();
            this.sendPlayStats();
            this.playStartTime = 0L;
         }

         if(this.bandwidthLimited) {
            Request.limitBandwidth(0);
            this.bandwidthLimited = false;
         }

         return this.playbackModule.pause();
      }
   }

   /**
    * Adds a listener to the list unless an equal one is already there, so repeated registration
    * delivers events once.
    */
   public void registerAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener listener) {
      if(!this.adaptiveStreamingListeners.contains(listener)) {
         this.adaptiveStreamingListeners.add(listener);
      }

   }

   public void registerErrorListener(MediaPlayer.OnErrorListener listener) {
      if(!this.errorListeners.contains(listener)) {
         this.errorListeners.add(listener);
      }

   }

   public void registerExtraInfoListener(LgyPlayer.ExtraInfoListener listener) {
      if(!this.extraInfoListeners.contains(listener)) {
         this.extraInfoListeners.add(listener);
      }

   }

   public void registerOnBufferingListener(MediaPlayer.OnBufferingUpdateListener listener) {
      if(!this.bufferingListeners.contains(listener)) {
         this.bufferingListeners.add(listener);
      }

   }

   public void registerOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
      if(!this.completionListeners.contains(listener)) {
         this.completionListeners.add(listener);
      }

   }

   public void registerOnInfoListener(MediaPlayer.OnInfoListener listener) {
      if(!this.infoListeners.contains(listener)) {
         this.infoListeners.add(listener);
      }

   }

   public void registerOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
      if(!this.preparedListeners.contains(listener)) {
         this.preparedListeners.add(listener);
      }

   }

   public void registerOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
      if(!this.videoSizeListeners.contains(listener)) {
         this.videoSizeListeners.add(listener);
      }

   }

   /**
    * Full release through releasePlayer(true); reset uses releasePlayer(false).
    */
   public void release() {
      this.releasePlayer(true);
   }

   /**
    * Sets stopped and clears running even without a module, then releases the module and clears
    * playerReady.
    */
   public void reset() {
      this.stopped = true;
      this.running = false;
      if(this.playbackModule == null) {
         return;
      }

      this.releasePlayer(false);
      this.playerReady = false;
   }

   /**
    * Returns false with no module, otherwise the module's result.
    */
   public boolean selectTrack(LgyTrack.TrackType type, int index) {
      boolean selected;
      if(this.playbackModule != null) {
         selected = this.playbackModule.selectTrack(type, index);
      } else {
         selected = false;
      }

      return selected;
   }

   public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener listener) {
      this.adaptiveStreamingListener = listener;
   }

   public void setAudioDelay(int delay) {
      this.audioDelay = delay;
      if(this.playbackModule != null) {
         this.playbackModule.setAudioDelay(delay);
      }

   }

   /**
    * Stores the enabled flag in autoPlay and the delay in updateIntervalMs, then forwards both to
    * the module if present.
    */
   public void setAutoAdjustBluetoothDelay(boolean enabled, int delay) {
      this.autoPlay = enabled;
      this.updateIntervalMs = delay;
      if(this.playbackModule != null) {
         this.playbackModule.setAutoAdjustBluetoothDelay(enabled, delay);
      }

   }

   /**
    * Clamps to 0 to 86400000 ms; e.g. 100000000 becomes 86400000 and -5 becomes 0.
    */
   public void setBonusDRMTime(long bonusTime) {
      if(bonusTime > 86400000L) {
         this.bonusDrmTime = 86400000L;
      } else if(bonusTime < 0L) {
         this.bonusDrmTime = 0L;
      } else {
         this.bonusDrmTime = bonusTime;
      }
   }

   /**
    * Joins each entry as "name: value\r\n", e.g. {A=1} gives "A: 1\r\n", in HashMap iteration
    * order. It stores the result under "headers" and forwards it; null removes the entry and sends
    * null to the module.
    */
   public void setCustomHTTPHeaders(HashMap<String, String> headers) {
      this.customHttpHeaders = headers;
      if(headers != null) {
         StringBuilder builder = new StringBuilder();
         Iterator<String> iterator = headers.keySet().iterator();

         while(iterator.hasNext()) {
            String name = iterator.next();
            builder.append(name).append(": ").append(headers.get(name)).append("\r\n");
         }

         this.requestHeaders.put("headers", builder.toString());
         if(this.playbackModule != null) {
            HSSDataSource module = this.playbackModule;
            String value = builder.toString();
            module.setParam("headers", value);
         }
      } else {
         this.requestHeaders.remove("headers");
         if(this.playbackModule != null) {
            this.playbackModule.setParam("headers", (String)null);
         }
      }

   }

   public void setCustomStats(HashMap<String, String> stats) {
      this.extraStats = stats;
   }

   public void setDRMPreferences(List<Integer> preferences) {
      this.drmPreferences = preferences;
   }

   /**
    * A holder whose surface is not valid is replaced by null, so the module is given no display
    * rather than a broken one.
    */
   public void setDisplay(SurfaceHolder holder, int x, int y, int mode) {
      if(holder != null && !holder.getSurface().isValid()) {
         HSSLog.e("HSSPlayer", "setDisplay called with invalid surface, ignore");
         holder = null;
      }

      this.surfaceHolder = holder;
      this.displayX = x;
      this.displayY = y;
      this.displayMode = mode;
      HSSLog.d("HSSPlayer", "setDisplay called");
      if(this.playbackModule != null) {
         this.playbackModule.setDisplay(this.surfaceHolder, x, y, mode);
      }

   }

   public void setExtraInfoListener(LgyPlayer.ExtraInfoListener listener) {
      this.extraInfoListener = listener;
   }

   /**
    * Each name is followed by "\r\n", e.g. [X, Y] gives "X\r\nY\r\n", stored under
    * "filtered_headers"; null removes the entry and sends null.
    */
   public void setFilteredHTTPHeaders(ArrayList<String> headers) {
      if(headers != null) {
         StringBuilder builder = new StringBuilder();
         Iterator<String> iterator = headers.iterator();

         while(iterator.hasNext()) {
            String name = iterator.next();
            builder.append(name).append("\r\n");
         }

         this.requestHeaders.put("filtered_headers", builder.toString());
         if(this.playbackModule != null) {
            HSSDataSource module = this.playbackModule;
            String value = builder.toString();
            module.setParam("filtered_headers", value);
         }
      } else {
         this.requestHeaders.remove("filtered_headers");
         if(this.playbackModule != null) {
            this.playbackModule.setParam("filtered_headers", (String)null);
         }
      }

   }

   /**
    * Returns false with no module, otherwise the module's result.
    */
   public boolean setLivePosition(long position) {
      boolean result;
      if(this.playbackModule != null) {
         result = this.playbackModule.setLivePosition(position);
      } else {
         result = false;
      }

      return result;
   }

   public void setMarlinLicenseToken(String licenseToken) {
      this.marlinLicenseToken = licenseToken;
   }

   public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
      this.bufferingListener = listener;
   }

   public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
      this.completionListener = listener;
   }

   public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
      this.errorListener = listener;
   }

   public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
      this.infoListener = listener;
   }

   public void setOnPlayerCreatedListener(HSSPlayer.OnPlayerCreatedListener listener) {
      this.playerCreatedListener = listener;
   }

   public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
      this.preparedListener = listener;
   }

   public void setOnSubtitleEventListener(LgyPlayer.OnSubtitleEventListener listener) {
      this.subtitleEventListener = listener;
      if(this.playbackModule != null) {
         this.playbackModule.setSubtitleEventListener(listener);
      }

   }

   public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
      this.videoSizeListener = listener;
   }

   /**
    * Null names or values are ignored. Every other pair is recorded in requestHeaders, but it
    * reaches the engine only when the module is an LgyDataSource whose player exists.
    */
   public void setParam(String name, String value) {
      if(name != null && value != null) {
         if("max_buffer_length".equals(name)) {
            this.maxBufferLength = value;
         }

         this.requestHeaders.put(name, value);
         if(this.playbackModule != null && this.playbackModule instanceof LgyDataSource && this.playbackModule.getPlayer() != null) {
            ((LgyPlayer)this.playbackModule.getPlayer()).setParam(name, value);
         }
      }

   }

   /**
    * Stores the PlayReady URL in challengeUrl and its custom data in cdnHeader; openDownload
    * overwrites both from the download.
    */
   public void setPlayreadyLicenseUrlAndCustomData(String url, String licenseCustomData) {
      this.challengeUrl = url;
      this.cdnHeader = licenseCustomData;
   }

   /**
    * Seeks to the requested position, capped at getMaximumPosition. For example, with a maximum of
    * 60000 a request for 90000 seeks to 60000, while playStartPosition records 90000. A running
    * stats segment is closed and a new one starts at this call.
    */
   public boolean setPosition(long position) {
      if(this.playbackModule == null) {
         return false;
      } else {
         StringBuilder askBuilder = new StringBuilder();
         String askMessage = askBuilder.append("ask seek to ").append(position).toString();
         HSSLog.d("HSSPlayer", askMessage);
         this.setState(HSSPlayer.PlayerState.SEEKING);
         this.notifyInfoListeners((MediaPlayer)null, 1283, 0);
         long target = Math.min(this.getMaximumPosition(), position);
         if(this.playStartTime > 0L) {
            this.playEndPosition = this.playbackModule.getPosition();
            this.sendPlayStats();
            this.playStartTime = System.currentTimeMillis();
         }

         this.playStartPosition = position;
         StringBuilder seekBuilder = new StringBuilder();
         String seekMessage = seekBuilder.append("will seek to ").append(position).toString();
         HSSLog.d("HSSPlayer", seekMessage);
         return this.playbackModule.seekTo(target);
      }
   }

   /**
    * Stores the flag in debugOutput and forwards it to the module if present.
    */
   public void setScreenOnWhilePlaying(boolean screenOn) {
      this.debugOutput = screenOn;
      if(this.playbackModule != null) {
         this.playbackModule.setScreenOnWhilePlaying(screenOn);
      }

   }

   public void setStatsDisabled(boolean disabled) {
      this.statsDisabled = disabled;
   }

   public void setSubtitlesContainer(FrameLayout container) {
      this.frameLayout = container;
      if(this.playbackModule != null) {
         this.playbackModule.setSubtitlesContainer(container);
      }

   }

   public void setSurface(Surface newSurface) {
      this.surface = newSurface;
      if(this.playbackModule != null) {
         this.playbackModule.setSurface(newSurface);
      }

   }

   public void setVolume(float newVolume) {
      this.volume = newVolume;
      if(this.playbackModule != null) {
         this.playbackModule.setVolume(newVolume);
      }

   }

   public void setWidevineCustomData(String data) {
      this.customData = data;
   }

   public void setWidevineLicenseRequestType(int type) {
      this.requestType = type;
   }

   public void setWidevineLicenseUrl(String url) {
      this.licenseUrl = url;
   }

   /**
    * Sets PLAYING, sends info 1281 and limits bandwidth to 300 before the license check. If the
    * check fails, it returns -1 with that state and limit still in place. playStartTime starts a
    * stats segment only when the module's play returns 0.
    */
   public int start() {
      if(this.playbackModule == null) {
         return -1;
      } else {
         this.setState(HSSPlayer.PlayerState.PLAYING);
         this.notifyInfoListeners((MediaPlayer)null, 1281, 0);
         Request.limitBandwidth(300);
         this.bandwidthLimited = true;
         if(!this.checkLicenseValidity()) {
            return -1;
         } else {
            int result = this.playbackModule.play();
            if(result == 0) {
               this.playStartTime = System.currentTimeMillis();
            }

            return result;
         }
      }
   }

   /**
    * Sends info 1284 to listeners before stopping, and returns stopPlayback's result.
    */
   public int stop() {
      int infoCode = 1284;
      this.notifyInfoListeners((MediaPlayer)null, infoCode, 0);
      return this.stopPlayback();
   }

   /**
    * Removes the first equal listener; a listener that was never registered is ignored.
    */
   public void unregisterAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener listener) {
      this.adaptiveStreamingListeners.remove(listener);
   }

   public void unregisterErrorListener(MediaPlayer.OnErrorListener listener) {
      this.errorListeners.remove(listener);
   }

}
