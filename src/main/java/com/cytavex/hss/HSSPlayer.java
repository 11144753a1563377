/*
 * Wraps a playback engine and Android MediaDrm behind one player object, and publishes numeric
 * error and info codes and string parameter keys. Most query methods forward to playbackModule
 * when it is set and otherwise return a fixed default such as 0 or an empty string, so they can be
 * called before an engine exists. DRM state lives in shared maps and lists: mediaDrms keyed by
 * scheme UUID, open session ids, and key status per key id. closeModule tears this state down per
 * module type, and static accessors hand it, along with drmLock, to other classes. A nested
 * listener logs MediaDrm key status changes, and copyVMXLogs copies a client log out of the app's
 * files directory and then deletes it.
 */
package com.cytavex.hss;
import internal.core.managers.HSSStateListener;
import internal.core.managers.FingerprintListener;
import core.player.internal.PlaybackEngine;
import android.content.Context;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.security.utils.Base64;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Implements the engine, download, request, state, fingerprint and MediaPlayer callback interfaces
 * itself, so one instance can be passed wherever any of those listener types is expected.
 */
public class HSSPlayer implements HSSDownloadListener, HSSStateListener, HSSRequestListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, SPlayerModuleInitHandler, FingerprintListener, LgyPlayer.AdaptiveStreamingListener, MediaPlayer.OnBufferingUpdateListener, LgyPlayer.ExtraInfoListener, MediaPlayer.OnVideoSizeChangedListener
{
    /**
     * Error codes are plain ints from separate numbering families that overlap. 8 is both
     * ERROR_DRM and ERROR_DRM_LICENSE_REQUEST_CONNECTION_FAILED, and 4 is ERROR_CODEC_UNKNOWN,
     * ERROR_DRM_TOO_MANY_SCHEMES and ERROR_TV_OUTPUT_ON_EXTRA_DESK_CONNECTED. A value can only be
     * read together with the callback or field it came in, and a switch cannot list two equal
     * constants as separate cases.
     */
    public static final int ERROR_CODEC_UNKNOWN = 4;
    public static final int ERROR_COULD_NOT_INIT_DRM_AGENT = 259;
    public static final int ERROR_DEVICE_BLOCKED = 320;
    public static final int ERROR_DEVICE_ID_UNAVAILABLE = 273;
    public static final int ERROR_DEVICE_MUST_CONNECT = 321;
    public static final int ERROR_DRM = 8;
    public static final int ERROR_DRM_AGENT_CORRUPTED = 19;
    public static final int ERROR_DRM_AGENT_INITIALIZATION_FAILED = 7;
    public static final int ERROR_DRM_ANDROID_EMULATOR_NOT_ALLOWED = 26;
    public static final int ERROR_DRM_ANDROID_TV_BOX_NOT_ALLOWED = 25;
    public static final int ERROR_DRM_ANDROID_TV_NOT_ALLOWED = 24;
    public static final int ERROR_DRM_BLOCKED_BY_FINGERPRINT = 18;
    public static final int ERROR_DRM_DECRYPT = 3;
    public static final int ERROR_DRM_DEVICE_ROOTED = 16;
    public static final int ERROR_DRM_FFMPEG_MODIFIED = 6;
    public static final int ERROR_DRM_INVALID_INIT_DATA = 14;
    public static final int ERROR_DRM_LICENSE_CONSTRAINTS = 13;
    public static final int ERROR_DRM_LICENSE_EXPIRED = 11;
    public static final int ERROR_DRM_LICENSE_FORMAT_INVALID = 10;
    public static final int ERROR_DRM_LICENSE_INSTALL_FAILED = 21;
    public static final int ERROR_DRM_LICENSE_KEY_MISMATCH = 12;
    public static final int ERROR_DRM_LICENSE_KID_MISMATCH = 20;
    public static final int ERROR_DRM_LICENSE_REQUEST_CONNECTION_FAILED = 8;
    public static final int ERROR_DRM_LICENSE_REQUEST_RESPONSE_ERROR = 9;
    public static final int ERROR_DRM_MISSING_CERTIFICATES = 15;
    public static final int ERROR_DRM_MISSING_SHARED_OBJECT = 17;
    public static final int ERROR_DRM_NO_HANDLER = 1;
    public static final int ERROR_DRM_NO_RIGHTS = 22;
    public static final int ERROR_DRM_OPEN_SESSION = 2;
    public static final int ERROR_DRM_TOO_MANY_SCHEMES = 4;
    public static final int ERROR_DRM_UNKNOWN = 23;
    public static final int ERROR_DRM_UNSUPPORTED_SCHEME = 5;
    public static final int ERROR_FILE_IO = 2;
    public static final int ERROR_FORMAT_UNKNOWN = 3;
    public static final int ERROR_HSS_NOT_INITIALIZED = 322;
    public static final int ERROR_INVALID_OPERATION = 10;
    public static final int ERROR_INVALID_PARAMS = 9;
    public static final int ERROR_LIVE_EOF = 24;
    public static final int ERROR_NOT_INITIALIZED = 5;
    public static final int ERROR_NOT_PLAYING = 7;
    public static final int ERROR_NOT_PREPARED = 6;
    public static final int ERROR_NOT_SUPPORTED = 12;
    public static final int ERROR_NO_DRM_AGENT_AVAILABLE = 336;
    public static final int ERROR_OFFLINE = 23;
    public static final int ERROR_OUT_OF_MEMORY = 11;
    /**
     * ERROR_PERSONALIZATION_FAILED and ERROR_RETRIEVING_LIBRARIES share 257. 256 is shared by
     * ERROR_PLAY_CODE, ERROR_RETRIEVING_URL and INFO_RETRIEVING_LIBRARIES.
     */
    public static final int ERROR_PERSONALIZATION_FAILED = 257;
    public static final int ERROR_PLAYER_NOT_AUTHENTICATED = 260;
    public static final int ERROR_PLAY_CODE = 256;
    public static final int ERROR_RETRIEVING_LIBRARIES = 257;
    public static final int ERROR_RETRIEVING_URL = 256;
    public static final int ERROR_ROOTED = 288;
    public static final int ERROR_STREAM_UNAUTHORIZED = 22;
    public static final int ERROR_TIMEOUT = 13;
    public static final int ERROR_TV_OUTPUT_ON = 272;
    /**
     * The four TV output extras are numbered 1 to 4, the same values as ERROR_UNKNOWN,
     * ERROR_FILE_IO, ERROR_FORMAT_UNKNOWN and ERROR_CODEC_UNKNOWN, so they must be told apart by
     * context, not by value.
     */
    public static final int ERROR_TV_OUTPUT_ON_EXTRA_DESK_CONNECTED = 4;
    public static final int ERROR_TV_OUTPUT_ON_EXTRA_HDMI_CONNECTED = 3;
    public static final int ERROR_TV_OUTPUT_ON_EXTRA_IS_CHROMECAST = 1;
    public static final int ERROR_TV_OUTPUT_ON_EXTRA_IS_SCREEN_MIRRORING = 2;
    public static final int ERROR_UNKNOWN = 1;
    public static final int HSSPLAYER_ERROR_DOWNLOAD_DATA_MISSING = 262;
    public static final int HSSPLAYER_ERROR_PROGRESSIVE_DOWNLOAD_UNAVAILABLE = 261;
    /**
     * Info codes group by their high bits: 1024 to 1026 are 0x400 plus 0 to 2, 1280 to 1285 are
     * 0x500 plus 0 to 5, and 1536 is 0x600. The lower 256, 257 and 336 collide with error codes of
     * the same value.
     */
    public static final int INFO_AUDIO_CODEC_CREATED = 1024;
    public static final int INFO_CONTENT_IS_DRM_PROTECTED = 1536;
    public static final int INFO_FIRST_IMAGE_DISPLAYED = 1026;
    public static final int INFO_PLAYER_OPEN = 1280;
    public static final int INFO_PLAYER_PAUSE = 1282;
    public static final int INFO_PLAYER_PLAY = 1281;
    public static final int INFO_PLAYER_RELEASE = 1285;
    public static final int INFO_PLAYER_SEEK = 1283;
    public static final int INFO_PLAYER_STOP = 1284;
    public static final int INFO_RETRIEVING_LIBRARIES = 256;
    public static final int INFO_RETRIEVING_LIBRARIES_DONE = 336;
    public static final int INFO_RETRIEVING_MEDIA_INFORMATION = 257;
    public static final int INFO_VIDEO_CODEC_CREATED = 1025;
    /**
     * Keys for playerParams. getMaxBufferLength reads the literal "max_buffer_length", which
     * equals PLAYER_PARAM_MAX_BUFFER_LENGTH, so renaming either string alone breaks that lookup.
     */
    public static final String PARAM_INSECURE_TLS = "tls_insecure";
    public static final String PARAM_MIN_PRESENTATION_DELAY = "min_presentation_delay";
    public static final String PARAM_TLS_NO_VERIFY = "tls_no_verify";
    public static final String PLAYER_PARAM_BANDWIDTH_FRACTION = "bandwidth_fraction";
    public static final String PLAYER_PARAM_ENABLE_SCTE35 = "enable_scte35";
    public static final String PLAYER_PARAM_FILTER_IPV6_ON_ERROR = "filter_ipv6_on_error";
    public static final String PLAYER_PARAM_FILTER_IP_VERSION_AFFINITY = "filter_ip_version_affinity";
    public static final String PLAYER_PARAM_FORCE_LOCAL_MODE = "force_local_mode";
    public static final String PLAYER_PARAM_HD_MAX_BITRATE = "HD_MAX_BITRATE";
    public static final String PLAYER_PARAM_HD_MAX_PIXELS = "HD_MAX_PIXELS";
    public static final String PLAYER_PARAM_HD_ROOT_ALLOWED = "HD_ROOT_ALLOWED";
    public static final String PLAYER_PARAM_HD_SW_DRM_ALLOWED = "HD_SW_DRM_ALLOWED";
    public static final String PLAYER_PARAM_MAX_BUFFER_LENGTH = "max_buffer_length";
    public static final String PLAYER_PARAM_MAX_DURATION_FOR_QUALITY_DECREASE = "max_duration_for_quality_decrease";
    public static final String PLAYER_PARAM_MAX_INITIAL_BITRATE = "max_initial_bitrate";
    public static final String PLAYER_PARAM_MAX_VIDEO_BITRATE = "max_video_bitrate";
    public static final String PLAYER_PARAM_MIN_DURATION_AFTER_INCREASE = "min_duration_after_increase";
    public static final String PLAYER_PARAM_MIN_DURATION_FOR_QUALITY_INCREASE = "min_duration_for_quality_increase";
    public static final String PLAYER_PARAM_NO_HARDWARE = "no_hardware";
    public static final String PLAYER_PARAM_OPTIONAL_EXTRA_SOURCES = "optional_extra_sources";
    public static final String PLAYER_PARAM_PIXELS_LIMIT = "pixels_limit";
    public static final String PLAYER_PARAM_START_LOW_PROFILE = "start_low_profile";
    public static final String PLAYER_PARAM_USER_AGENT = "user_agent";
    /**
     * Static flags are shared by every HSSPlayer instance in the process, unlike the instance
     * fields below.
     */
    public static boolean sLibraryLoaded;
    // Widevine DRM system id
    public static UUID widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    public static boolean sDebugMode = false;
    public static boolean sDrmProvisioned = false;
    public byte[] pendingKeyRequest;
    public HandlerThread handlerThread;
    /**
     * closeModule uses this to post message 103 carrying widevineUuid. It must be assigned before
     * a Widevine close, because closeModule calls it directly and a null handler throws
     * NullPointerException there.
     */
    public Handler handler;
    public int audioDelay = 0;
    public int pollInterval = 250;
    public boolean active = true;
    public Context context = null;
    public PlaybackEngine playbackModule = null;
    /**
     * Starts at INITIALIZED, not UNINITIALIZED.
     */
    public PlayerState state = PlayerState.INITIALIZED;
    public HSSDownload download = null;
    public int downloadIndex = -1;
    public SurfaceHolder surfaceHolder = null;
    public FrameLayout frameLayout = null;
    public Surface surface = null;
    public boolean surfaceReady = false;
    public MediaPlayer.OnInfoListener onInfoListener = null;
    /**
     * Each callback kind has both a single-listener field and an ArrayList. The lists are created
     * eagerly so they are never null at construction, while the single fields start null.
     */
    public ArrayList<MediaPlayer.OnInfoListener> onInfoListeners = new ArrayList<>();
    public LgyPlayer.ExtraInfoListener extraInfoListener = null;
    public ArrayList<LgyPlayer.ExtraInfoListener> extraInfoListeners = new ArrayList<>();
    public MediaPlayer.OnErrorListener onErrorListener = null;
    public ArrayList<MediaPlayer.OnErrorListener> onErrorListeners = new ArrayList<>();
    public MediaPlayer.OnPreparedListener onPreparedListener = null;
    public ArrayList<MediaPlayer.OnPreparedListener> onPreparedListeners = new ArrayList<>();
    public MediaPlayer.OnCompletionListener onCompletionListener = null;
    public ArrayList<MediaPlayer.OnCompletionListener> onCompletionListeners = new ArrayList<>();
    public MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = null;
    public ArrayList<MediaPlayer.OnBufferingUpdateListener> onBufferingUpdateListeners = new ArrayList<>();
    public LgyPlayer.OnSubtitleEventListener onSubtitleEventListener = null;
    public LgyPlayer.AdaptiveStreamingListener adaptiveStreamingListener = null;
    public ArrayList<LgyPlayer.AdaptiveStreamingListener> adaptiveStreamingListeners = new ArrayList<>();
    public MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = null;
    public ArrayList<MediaPlayer.OnVideoSizeChangedListener> onVideoSizeChangedListeners = new ArrayList<>();
    public OnPlayerCreatedListener onPlayerCreatedListener = null;
    public ArrayList<Long> positionMarks = null;
    public long startTime = 0L;
    /**
     * 86400000 is 24 × 60 × 60 × 1000, one day when read as milliseconds; getBonusDRMTime returns
     * it unchanged.
     */
    public long bonusDrmTime = 86400000L;
    public int retryCount = 0;
    public long openTime = 0L;
    public long prepareTime = 0L;
    public long playTime = 0L;
    public boolean firstPlay = true;
    public HSSRequestManager requestManager = null;
    public boolean requestPending = false;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int bitrate = 0;
    /**
     * Stays -1 until assigned; getLicenseEndDate and licenseEndDateOf both return it as is.
     */
    public long licenseEndDate = -1L;
    public String licenseMessage = null;
    public String customData = null;
    public String challengeUrl = null;
    public String cdnHeader = null;
    public byte[] challengeData = null;
    public String marlinLicenseToken = null;
    public String cdnIp = null;
    public String contentUrl = null;
    public PK12Wrapper pk12Wrapper = null;
    public String externalObjectId = null;
    public String drmServerUrl = null;
    public String userAgent = null;
    public int contentType = -1;
    public String sessionToken = null;
    public boolean routeCallbackRegistered = false;
    public MediaRouter mediaRouter = null;
    public List<Integer> trackIds = null;
    public boolean adaptiveEnabled = true;
    public int bandwidth = 0;
    public long bytesLoaded = 0L;
    public long lastPositionUpdate = 0L;
    public int volume = 100;
    public long lastSeekTime = 0L;
    /**
     * Returned by getLicenseModule and is -1 until set. closeModule's type argument uses 1, 3 and
     * 4 for its modules.
     */
    public int drmType = -1;
    /**
     * Boxed so it can be null as well as true or false; it starts null.
     */
    public Boolean hdAllowed = null;
    public boolean released = false;
    public HashMap<Long, Long> licenseStartDates = new HashMap<>();
    public HashMap<Long, Long> licenseEndDates = new HashMap<>();
    public String licenseUrl = null;
    public int frameCount = 0;
    public int lastFrameCount = 0;
    public long playSessionId = 0L;
    /**
     * Holds one MediaDrm per DRM scheme UUID. closeModule looks up the Widevine entry with
     * widevineUuid.
     */
    public HashMap<UUID, MediaDrm> mediaDrms = new HashMap<>();
    public MediaDrm drm = null;
    public byte[] keysetId = null;
    /**
     * A Widevine closeModule call closes every session id here and then empties the list.
     */
    public ArrayList<byte[]> drmSessionIds = new ArrayList<>();
    public byte[] drmSessionId = null;
    public HashMap<UUID, DrmEventListener> drmEventListeners = new HashMap<>();
    public HashMap<UUID, DrmKeyStatusListener> keyStatusListeners = new HashMap<>();
    /**
     * Exposed through drmLockOf so code outside this class can synchronize on the same monitor as
     * the DRM state.
     */
    public Object drmLock = new Object();
    public HashMap<String, String> playerParams = new HashMap<>();
    public HashMap<String, String> extraHeaders = null;
    public boolean headersSet = false;
    public HashMap<String, String> licenseHeaders = null;
    public float playbackSpeed = 1.0F;
    public int videoScalingMode = 1;
    public byte[] keyId = null;
    /**
     * Key ids per native handle; cleared together with keyStatusByKey and keyId on a Widevine
     * close.
     */
    public HashMap<Long, byte[]> handleKeyIds = new HashMap<>();
    /**
     * byte[] keys use identity equals and hashCode. A lookup only matches the very array object
     * used when putting, not an array with equal contents.
     */
    public HashMap<byte[], Boolean> keyStatusByKey = new HashMap<>();
    public HashMap<Integer, ParameterRunnable> parameterRunnables = new HashMap<>();
    public int messageCount = 0;
    public String connectTimeout = "35000";
    public boolean muted = false;
    public boolean looping = false;
    /**
     * volatile so a write from one thread is seen by others without locking.
     */
    public volatile boolean running = true;
    public boolean paused = false;
    public boolean stopAck = false;
    public boolean seeking = false;
    public int pendingSeekCount = 0;
    public boolean closing = false;
    public Object stateLock = new Object();

    // Loads android.os.SystemProperties up front; its absence is ignored
    static
    {
        try
        {
            Class.forName("android.os.SystemProperties");
        }
        catch (ClassNotFoundException e)
        {
        }
    }

    public HSSPlayer(Context context)
    {
        // Delegates to the two-argument constructor with null as the second argument.
        this(context, null);
    }

    /**
     * These static forwarders and getters give other classes direct access to members. setStopAck
     * returns the value it stored so it can be used inside an expression. keyStatusesOf, drmLockOf
     * and mediaDrmsOf return the field objects themselves, so changes made through them affect
     * this player.
     */
    public static boolean callRefreshState(HSSPlayer player, boolean z)
    {
        return player.refreshState(z);
    }

    public static boolean setStopAck(HSSPlayer player, boolean stopAck)
    {
        player.stopAck = stopAck;
        return stopAck;
    }

    public static boolean callCheckReady(HSSPlayer player)
    {
        return player.checkReady();
    }

    public static long licenseEndDateOf(HSSPlayer player)
    {
        return player.licenseEndDate;
    }

    public static HashMap keyStatusesOf(HSSPlayer player)
    {
        return player.keyStatusByKey;
    }

    public static Object drmLockOf(HSSPlayer player)
    {
        return player.drmLock;
    }

    public static HashMap mediaDrmsOf(HSSPlayer player)
    {
        return player.mediaDrms;
    }

    public void addExtraSource(String source)
    {
        // With no engine the source is dropped silently.
        if (this.playbackModule != null)
            this.playbackModule.addExtraSource(source);
    }

    public boolean canSeek()
    {
        // True whenever playbackModule is set, regardless of player state or content.
        return this.playbackModule != null;
    }

    // type 1: PK12, type 3: Widevine, type 4: Marlin
    @Override
    public int closeModule(int type, long handle)
    {
        // A Widevine close runs in a fixed order: close every recorded session, clear the list,
        // detach the event listener, reset key state, post message 103, then return the native
        // close result. Key state is reset and the message posted even when no Widevine MediaDrm
        // is stored.
        switch (type)
        {
            case 3:
                HSSLog.d("HSSPlayer", "widevine close handle "+handle);
                MediaDrm drm = (MediaDrm)mediaDrms.get(widevineUuid);
                if (drm != null) {
                    Iterator<byte[]> it = drmSessionIds.iterator();
                    while (it.hasNext()) {
                        byte[] sid = it.next();
                        // A session that fails to close is logged and skipped, so the remaining
                        // sessions are still closed.
                        try {
                            drm.closeSession(sid);
                        }
                        catch (Exception e) {
                            HSSLog.d("HSSPlayer", "widevine close error (already closed?)");
                        }
                    }
                    // Clearing after the loop keeps a later close from retrying the same ids.
                    drmSessionIds.clear();
                    drm.setOnEventListener(null);
                }
                keyId = null;
                keyStatusByKey.clear();
                handleKeyIds.clear();
                handler.sendMessage(handler.obtainMessage(103, widevineUuid));
                return widevine_close_module(handle);
            // Releases the handle, then the wrapper, and drops the reference. A second call finds
            // pk12Wrapper null and still returns 0.
            case 1:
                if (pk12Wrapper != null) {
                    pk12Wrapper.releaseHandle(handle);
                    pk12Wrapper.release();
                    pk12Wrapper = null;
                }
                return 0;
            case 4:
                return marlin_close_module(handle);
        }
        // Any other type, for example 2, returns -1 without touching state.
        return -1;
    }

    /**
     * Copies <filesDir>/vmx/vrweb_client.log to the path s in 64-byte chunks, then deletes the
     * source and returns true. Any exception, such as a missing source or an unwritable s, returns
     * false and leaves the source in place. Both streams are closed in finally whichever way the
     * method exits.
     */
    public boolean copyVMXLogs(String s)
    {
        String temp;
        FileInputStream fc = null;
        FileOutputStream fw = null;
        File tmp;
        int length;
        byte[] buf;
        try {
            tmp = new File(this.context.getFilesDir().getAbsolutePath() + "/vmx");
            // mkdirs creates the vmx directory if absent. Its result is ignored because opening
            // the log below throws anyway if the file is not there.
            tmp.mkdirs();
            temp = tmp.getAbsolutePath();
            // Adds a separator only when the path lacks one, so the file name is joined correctly
            // either way.
            if(!temp.endsWith("/"))
                temp = temp + "/";
            temp = temp + "vrweb_client.log";
            fc = new FileInputStream(temp);
            fw = new FileOutputStream(s);
            buf = new byte[64];
            // read returns -1 at end of file and never returns 0 for a non-empty buffer, so the
            // loop stops after the last chunk. A 130-byte log is written as 64, 64 and 2 bytes.
            for(boolean finished = false;!finished;)
            {
                if((length = fc.read(buf)) > 0)
                    fw.write(buf, 0, length);
                else
                    finished = true;
            }
            // The source is removed only after the whole copy succeeded; the delete result is not
            // checked.
            new File(temp).delete();
            return true;
        }
        catch(Exception ex)
        {
            return false;
        }
        finally {
            if(fc != null)
            {
                try
                {
                    fc.close();
                }
                catch(IOException ex)
                {}
            }
            if(fw != null)
            {
                try
                {
                    fw.close();
                }
                catch(IOException ex)
                {}
            }
        }
    }

    public String getAudioCodecName()
    {
        if (this.playbackModule != null)
            return this.playbackModule.getAudioCodecName();
        return "";
    }

    public int getAudioDelay()
    {
        // Refreshes the cached value from the engine when present. After the engine is gone, the
        // last value read is returned, or 0 if none was ever read.
        if (this.playbackModule != null)
            this.audioDelay = this.playbackModule.getAudioDelay();
        return this.audioDelay;
    }

    public long getBonusDRMTime()
    {
        return this.bonusDrmTime;
    }

    public long getBufferLength()
    {
        // Like the other engine getters, returns 0 when no engine is set, so callers cannot tell
        // an empty buffer from a missing engine.
        if (this.playbackModule != null)
            return this.playbackModule.getBufferLength();
        return 0L;
    }

    public String getChipsetName()
    {
        Class systemProperties;
        String chipset = "";
        try
        {
            // Reads ro.board.platform by reflection on SystemProperties.get(String). The class
            // object is passed as the receiver, which invoke ignores for a static method. Any
            // reflection failure leaves chipset as "" and returns it.
            systemProperties = Class.forName("android.os.SystemProperties");
            chipset = (String)systemProperties.getMethod("get", new Class[] { String.class }).invoke(systemProperties, new Object[] { "ro.board.platform" });
            return chipset;
        }
        catch (Exception e)
        {
        }
        return chipset;
    }

    public double getCurrentBandwidth()
    {
        // Returns 0.0 rather than a measured value when no engine is set.
        if (this.playbackModule != null)
            return this.playbackModule.getCurrentBandwidth();
        return 0.0D;
    }

    public long getDuration()
    {
        if (this.playbackModule != null)
            return this.playbackModule.getDuration();
        return 0L;
    }

    public long getLicenseEndDate()
    {
        return this.licenseEndDate;
    }

    public String getLicenseMessage()
    {
        return this.licenseMessage;
    }

    public int getLicenseModule()
    {
        return this.drmType;
    }

    public long getLiveDVRWindow()
    {
        // The DVR window, live duration and live position getters all fall back to 0 without an
        // engine.
        if (this.playbackModule != null)
            return this.playbackModule.getLiveDVRWindow();
        return 0L;
    }

    public long getLiveDuration()
    {
        if (this.playbackModule != null)
            return this.playbackModule.getLiveDuration();
        return 0L;
    }

    public long getLivePosition()
    {
        if (this.playbackModule != null)
            return this.playbackModule.getLivePosition();
        return 0L;
    }

    public long getMaxBufferLength()
    {
        // Missing or non-numeric values give 0: "5000" yields 5000, "5s" yields 0, and a negative
        // string such as "-1" passes through as -1.
        String value = this.playerParams.get("max_buffer_length");
        long length = 0L;
        if (value == null)
            return length;
        try
        {
            length = Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
        }
        return length;
    }

    public static abstract interface OnPlayerCreatedListener
    {
        /**
         * Receives the created player as Object together with its HSSPlayerType, so a receiver
         * must cast based on the type.
         */
        public abstract void OnPlayerCreated(Object player, HSSPlayerType typePlayer);
    }

    /**
     * A non-static inner class tied to an HSSPlayer instance; its private constructor limits
     * creation to HSSPlayer code. It only logs each key id in Base64 with its status code and
     * changes no player state.
     */
    public class DrmKeyStatusListener implements MediaDrm.OnKeyStatusChangeListener
    {
        private DrmKeyStatusListener()
        {
        }

        @Override
        public void onKeyStatusChange(MediaDrm mediaDrm, byte[] sessionId, List<MediaDrm.KeyStatus> keyInformation, boolean hasNewUsableKey)
        {
            HSSLog.d("HSSPlayer", "onKeyStatusChange, hasNewUsableKey: " + hasNewUsableKey);
            // A null status list ends the callback after the summary log line.
            if (keyInformation == null)
                return;
            // An exception while encoding or logging stops the loop, so the remaining keys go
            // unlogged.
            try
            {
                Iterator<MediaDrm.KeyStatus> iterator = keyInformation.iterator();
                while (true)
                {
                    if (!iterator.hasNext())
                        return;
                    MediaDrm.KeyStatus keyStatus = iterator.next();
                    HSSLog.d("HSSPlayer", "onKeyStatusChange, one KID is " + Base64.encodeBytes(keyStatus.getKeyId()) + ", status is " + keyStatus.getStatusCode());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Ordinals follow this declaration order, so any code comparing or storing ordinals depends on
     * the listing staying as it is.
     */
    public static enum PlayerState {UNINITIALIZED, INITIALIZED, ERROR, OPENING, OPENED, COMPLETED, PLAYING, SEEKING, BUFFERING}
}
