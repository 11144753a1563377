/*
 * Wraps a native playback engine in an Android player object. The constructor binds an
 * EventHandler to the main looper, copies a licence asset and passes paths, the package name and
 * device limits to native methods. Native code then sends events back through postEventFromNative,
 * using the WeakReference it received. Preparation is a relay: message 11001 runs step 2 on the
 * main thread, an optional PrepareThread waits up to five seconds for the video surface, and
 * message 11002 runs step 3, which attaches the surface and opens the stream. EventHandler turns
 * native what/arg codes into listener callbacks, analytics entries, view updates and DRM error
 * delivery; DRM errors raised before info 3003 wait in pendingDrmError. Static fields cache the
 * SDK version, licence path and DRM agent version for all instances.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;

import com.telvanex.common.AndroidSdkInfo;
import com.telvanex.common.VOLibraryLoader;
import com.telvanex.drm.impl.DrmAgent;
import com.telvanex.drm.impl.VerimatrixAgent;
import com.telvanex.drm.impl.WidevineSession;
import com.telvanex.exceptions.VOStatusCode;

import errors.VOPException;
import logging.VOLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public class VOPlayer
{
/**
 * Audio booster levels: off is -1 and the other three settings take 0 to 2.
 */
public static final int AUDIO_BOOSTER_EXTREME = 2;
public static final int AUDIO_BOOSTER_GENTLE = 0;
public static final int AUDIO_BOOSTER_MEDIUM = 1;
public static final int AUDIO_BOOSTER_OFF = -1;
/**
 * Certificate format selectors, numbered 0 to 2.
 */
public static final int CERTIFICATE_TYPE_DER = 1;
public static final int CERTIFICATE_TYPE_ENG = 2;
public static final int CERTIFICATE_TYPE_PEM = 0;
/**
 * Codec type values. getCodecType turns the native result into a display name with these numbers,
 * for example 5 becomes "SW" and 7 becomes "HW/MC_TU_TV". processAfterPrepare treats only 5 as
 * software decoding, and setVideoViewForSurfaceType routes 7 to the SurfaceView's own surface.
 */
public static final int CODECS_TYPE_AML = 6;
public static final int CODECS_TYPE_DEFAULT = 0;
public static final int CODECS_TYPE_HW_MC_NT = 2;
public static final int CODECS_TYPE_HW_MC_TU = 1;
public static final int CODECS_TYPE_HW_MC_TU_TV = 7;
public static final int CODECS_TYPE_HW_SF_NT = 4;
public static final int CODECS_TYPE_HW_SF_TU = 3;
public static final int CODECS_TYPE_SW = 5;
public static final int CODECS_TYPE_UNKNOWN = -1;
/**
 * Display modes handed to changeDisplayMode, which forwards them to the native layer and to each
 * attached view.
 */
public static final int DISPLAY_MODE_CROP = 2;
public static final int DISPLAY_MODE_FIT = 0;
public static final int DISPLAY_MODE_STRETCH = 1;
/**
 * Same value as the prepare status that notifyPrepareError recognises; it is reported as what 1
 * with this value as the extra.
 */
public static final int MEDIA_ERROR_BAD_LICENSE = -2113929212;
/**
 * DRM error extras. convertVOPExceptionAndForcePlayerError maps VOPException status codes onto
 * 3101 to 3107. The 3003 info handler sends 3101 or 3107 itself when it cannot start a DRM
 * session.
 */
public static final int MEDIA_ERROR_DRM = 3100;
public static final int MEDIA_ERROR_DRM_BAD_ARGUMENTS = 3103;
public static final int MEDIA_ERROR_DRM_FAIL = 3102;
public static final int MEDIA_ERROR_DRM_INIT_PARAMS_NOT_SET = 3107;
public static final int MEDIA_ERROR_DRM_LICENSE_EXPIRED = 3111;
public static final int MEDIA_ERROR_DRM_LICENSE_NOT_FOUND = 3112;
public static final int MEDIA_ERROR_DRM_MISSING_PERMISSION = 3104;
public static final int MEDIA_ERROR_DRM_NETWORK_COMMUNICATION_FAILURE = 3105;
public static final int MEDIA_ERROR_DRM_NOT_AUTHORIZED = 3108;
public static final int MEDIA_ERROR_DRM_NOT_INITIALIZED = 3110;
public static final int MEDIA_ERROR_DRM_NOT_SUPPORTED = 3101;
public static final int MEDIA_ERROR_DRM_SERVER_NOT_REACHABLE = 3109;
public static final int MEDIA_ERROR_DRM_TRUSTED_TIME_NOT_SET = 3106;
/**
 * Extra of the generic 8000 error that notifyPrepareError posts for any prepare status it does not
 * recognise, including 0.
 */
public static final int MEDIA_ERROR_ILLEGAL_STATE = 8002;
public static final int MEDIA_ERROR_MISSING_LICENSE_TIMEOUT = 8006;
/**
 * notifyPrepareError reports one recognised prepare status as this extra under what 4000.
 */
public static final int MEDIA_ERROR_NETWORK_BAD_URL = 4004;
public static final int MEDIA_ERROR_NETWORK_HTTP_BAD_GATEWAY = 4012;
public static final int MEDIA_ERROR_NETWORK_HTTP_CONFLICT = 4008;
public static final int MEDIA_ERROR_NETWORK_HTTP_FORBIDDEN = 4006;
public static final int MEDIA_ERROR_NETWORK_HTTP_GATEWAY_TIMEOUT = 4014;
public static final int MEDIA_ERROR_NETWORK_HTTP_GONE = 4009;
public static final int MEDIA_ERROR_NETWORK_HTTP_INTERNAL_SERVER_ERROR = 4010;
public static final int MEDIA_ERROR_NETWORK_HTTP_NOT_IMPLEMENTED = 4011;
public static final int MEDIA_ERROR_NETWORK_HTTP_REQUEST_TIMEOUT = 4007;
public static final int MEDIA_ERROR_NETWORK_HTTP_SERVICE_UNAVAILABLE = 4013;
public static final int MEDIA_ERROR_NETWORK_HTTP_UNAUTHORIZED = 4005;
public static final int MEDIA_ERROR_NETWORK_HTTP_VERSION_NOT_SUPPORTED = 4015;
public static final int MEDIA_ERROR_NO_ATERNATE_SUPPORTED = 1009;
public static final int MEDIA_ERROR_SECURITY = 13000;
public static final int MEDIA_ERROR_SECURITY_CASTING = 13002;
public static final int MEDIA_ERROR_SECURITY_RECORDING = 13001;
public static final int MEDIA_ERROR_UNKNOWN = 1;
/**
 * Info extras arrive as arg2 of message what 200. The extras 8003, 10001, 10002, 11001 and 11002
 * make EventHandler recompute the codec type and reconfigure the surface layouts.
 */
public static final int MEDIA_INFO_AD_SEEK_FORBIDDEN = 8007;
public static final int MEDIA_INFO_AD_SWITCH_POINT_DETECTED = 11004;
public static final int MEDIA_INFO_AES_KEYS_NOT_VALID = 1011;
public static final int MEDIA_INFO_ALTERNATE_CHANGE = 1002;
public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
public static final int MEDIA_INFO_BENCHMARK = 6000;
public static final int MEDIA_INFO_BENCHMARK_DONE = 6002;
public static final int MEDIA_INFO_BENCHMARK_FAIL = 6003;
public static final int MEDIA_INFO_BENCHMARK_STARTED = 6001;
public static final int MEDIA_INFO_CONTENT_INSERTION = 10000;
public static final int MEDIA_INFO_CURRENT_BITRATE = 1001;
public static final int MEDIA_INFO_DRM = 3000;
public static final int MEDIA_INFO_DRM_PERSONALIZATION_BEGIN = 3004;
public static final int MEDIA_INFO_DRM_PERSONALIZATION_END = 3005;
public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_BEGIN = 3001;
public static final int MEDIA_INFO_DRM_RIGHTS_ACQUISITION_END = 3002;
public static final int MEDIA_INFO_EVENT_PLAYLIST_START = 1004;
public static final int MEDIA_INFO_EVENT_PLAYLIST_STOP = 1005;
public static final int MEDIA_INFO_FIRST_FRAME_DISPLAYED = 8003;
/**
 * Fragment type values, video 0 through data 3, with -1 for unknown.
 */
public static final int MEDIA_INFO_FRAGMENT_TYPE_AUDIO = 1;
public static final int MEDIA_INFO_FRAGMENT_TYPE_DATA = 3;
public static final int MEDIA_INFO_FRAGMENT_TYPE_TEXT = 2;
public static final int MEDIA_INFO_FRAGMENT_TYPE_UNKNOWN = -1;
public static final int MEDIA_INFO_FRAGMENT_TYPE_VIDEO = 0;
public static final int MEDIA_INFO_GENERIC = 8000;
public static final int MEDIA_INFO_GENERIC_HACKING_DETECTED = 8001;
public static final int MEDIA_INFO_HD_DECODING_NOT_SUPPORTED = 1008;
public static final int MEDIA_INFO_HTTP_STREAMING = 1000;
public static final int MEDIA_INFO_METADATA_UPDATE = 802;
public static final int MEDIA_INFO_NETWORK = 4000;
public static final int MEDIA_INFO_NETWORK_DOWN = 4001;
public static final int MEDIA_INFO_NETWORK_NO_FILE = 4002;
public static final int MEDIA_INFO_NETWORK_UP = 4003;
public static final int MEDIA_INFO_NEW_CHUNK_DOWNLOADED = 1100;
public static final int MEDIA_INFO_NEW_HEADER_AVAILABLE = 1200;
public static final int MEDIA_INFO_NEW_METADATA_ID3 = 1007;
public static final int MEDIA_INFO_NEW_SUBTITLE_TRACK = 2003;
public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
public static final int MEDIA_INFO_OPEN_SUBTITLE_FILE_FAILURE = 2006;
public static final int MEDIA_INFO_PRIMARY_CONTENT_STARTED = 10001;
/**
 * Scrubbing infos. EventHandler rewrites the legacy 8004 extra into what 17000 with extra 17001
 * before listeners see it.
 */
public static final int MEDIA_INFO_SCRUBBING = 17000;
public static final int MEDIA_INFO_SCRUBBING_AVAILABLE = 17001;
public static final int MEDIA_INFO_SCRUBBING_COMPLETE = 17002;
public static final int MEDIA_INFO_SCRUBBING_LEGACY_AVAILABLE = 8004;
public static final int MEDIA_INFO_SCRUBBING_NOT_AVAILABLE = 17003;
public static final int MEDIA_INFO_SECONDARY_CONTENT_FINISHED = 10003;
public static final int MEDIA_INFO_SECONDARY_CONTENT_STARTED = 10002;
/**
 * Info listeners receive this extra in place of 1010 and 1006.
 */
public static final int MEDIA_INFO_SEEKABLE_RANGE_CHANGED = 1013;
public static final int MEDIA_INFO_SUBTITLE = 2000;
public static final int MEDIA_INFO_SUBTITLE_BEGIN = 2100;
public static final int MEDIA_INFO_SUBTITLE_END = 2200;
public static final int MEDIA_INFO_UNKNOWN = 1;
public static final int MEDIA_INFO_VAST = 11000;
public static final int MEDIA_INFO_VAST_ADVERTISEMENT = 11001;
public static final int MEDIA_INFO_VAST_NON_LINEAR_BEGIN = 11007;
public static final int MEDIA_INFO_VAST_NON_LINEAR_END = 11008;
public static final int MEDIA_INFO_VAST_NOT_ADVERTISEMENT = 11002;
public static final int MEDIA_INFO_VAST_SERVER_COOKIES = 11006;
public static final int MEDIA_INFO_VAST_SKIPPABLE_IN_SEC = 11003;
public static final int MEDIA_INFO_VIDEOEXPERIENCEHD = 7000;
public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE = 7002;
public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE = 7001;
public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
/**
 * A state change info carries an int pair in obj, which EventHandler turns into a PlayerStateInfo
 * for extended listeners.
 */
public static final int MEDIA_PLAYBACK_READY = 8010;
public static final int MEDIA_PLAYER_STATE_CHANGE = 8008;
public static final int MEDIA_SEEK_POSITION_READY = 8009;
/**
 * Seek modes for startAtWithSeekMode; plain startAt always passes 0.
 */
public static final int SEEKTO_CHUNK_ACCURATE = 0;
public static final int SEEKTO_IFRAME_ACCURATE = 1;
/**
 * Video experience modes, numbered 0 to 2.
 */
public static final int VIDEO_EXPERIENCE_HD = 1;
public static final int VIDEO_EXPERIENCE_OFF = 0;
public static final int VIDEO_EXPERIENCE_SIDE_BY_SIDE = 2;

  /**
   * Registry of players; finalize removes the collected instance from it.
   */
  private static Vector instances = new Vector<>();

  /**
   * Absolute path of the copied licence file. It stays null until copyLicenceToAppFolder completes
   * a copy, and the constructor passes it to the native setup calls whether or not it is null.
   */
  private static String licencePath = null;

  private static boolean initialized = false;

  /**
   * Cache for getDrmAgentVersion; UNKNOWN means it has not been computed yet.
   */
  private static DrmAgentVersion drmAgentVersion = DrmAgentVersion.UNKNOWN;

  /**
   * Set by the native version loader during loadSdkVersion and then trimmed; null means it has not
   * been loaded yet.
   */
  private static String mSDKVersionStatic = null;

  private static String mSDKCustomerStatic = null;

  private static int mSDKExpirationTimeStatic = -1;

  private static boolean mSDKChromeCastIsEnableStatic = false;

  private static boolean mSDKScrubbingIsEnableStatic = false;

  /**
   * Each of these three flags is read by passing it to the static native check
   * SqNfMPGDFGDHDZARDDEOUA12301s. Its answer for swDecodeFlag gates the playable-height cap. Its
   * answer for releaseBuildFlag chooses release or debug behaviour. Its answer for drmVersionFlag
   * chooses DRM agent version 1 or 2.
   */
  private static int swDecodeFlag = 2;

  private static int releaseBuildFlag = 3;

  private static int drmVersionFlag = 5;

  /**
   * Passed to MediaDrm by WidevineSecurityLevelQuery when it reads the security level.
   */
  private static final UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);

  /**
   * Records whether VOLibraryLoader reported the library as loaded when the class was initialised;
   * the static native setup runs only in that case.
   */
  private static boolean nativeLibLoaded;

  /**
   * Incremented on each constructor call to number the log tags.
   */
  private static int instanceCounter;

  static Boolean debugEnabled;

  /**
   * While this is true, setVideoViewForSurfaceType rebuilds the OpenGL view instead of reusing it;
   * a successful rebuild clears the flag.
   */
  private static boolean openGlDisabled;

  /**
   * Charset for subtitle encodings 0 and 1. If it is UTF-8 and the bytes do not survive a UTF-8
   * round trip, getSubtitle2 falls back to Cp1252.
   */
  private static String fallbackCharset;

  private static String subtitleCharset;

  private WidevineSession widevineSession;

  ScrubbingController scrubbingHelper;

  private FrameCallbackHandler frameCallback;

  /**
   * Combined with playbackActive by updateKeepScreenOn: the screen stays on only while both are
   * true.
   */
  private boolean keepScreenOnEnabled;

  private boolean playbackActive;

  private long mListenerContext;

  /**
   * EventHandler drops every message while this is 0.
   */
  private long mNativeContext;

  /**
   * Output surface chosen by setVideoViewForSurfaceType, either the SurfaceView's holder surface
   * or textureSurface. It is cleared when the view is detached.
   */
  private Surface mSurface;

  /**
   * Surface wrapped around the TextureView's SurfaceTexture; it is released before a new wrapper
   * replaces it.
   */
  private Surface textureSurface = null;

  private MediaPlayer mediaPlayer = null;

  private VOSurfaceView surfaceView = null;

  private VOTIFVideoOverlayView overlayView = null;

  /**
   * Last view that received a ready surface. When a different view becomes ready, this one is
   * disabled and replaced.
   */
  private VOSurfaceView previousSurfaceView = null;

  private VOSurfaceViewOpenGL mVideoViewOpenGL = null;

  /**
   * SurfaceTexture taken from the TextureView, held as Object and cast back where used. It is
   * cleared when codec type 7 selects the SurfaceView path, and reattached when a later view uses
   * the texture path.
   */
  private Object mSurfaceTextureMediaCodec = null;

  private boolean layoutsVisible = true;

  /**
   * While false, step 3 of preparation attaches surfaceView in mode 0 before opening.
   */
  private boolean videoViewReady = false;

  private long mNativeWindow = 0L;

  private long mNativeTexture = 0L;

  private long mNativeSurface = 0L;

  private long pendingTimestamp = 0L;

  private PowerManager.WakeLock wakeLock = null;

  /**
   * Encoding reported by the last subtitle read in getSubtitle2.
   */
  private int subtitleType = -1;

  private VOSystemInfo systemInfo = null;

  /**
   * When this is set and layouts are still visible, step 3 hides the player layouts before the
   * native open.
   */
  private boolean hideLayoutsPending = false;

  private int codecType = -1;

  private int displayMode = 0;

  private boolean surfaceTypeSelected = false;

  /**
   * Device limits. setDeviceAdaptation computes the two bitrates only while they are negative, so
   * -1 means not computed yet.
   */
  private int maxSwBitrate = -1;

  private int maxHwBitrate = -1;

  private int maxPlayableHeight = -1;

  /**
   * Written by the native side during getStreamURL.
   */
  private String mStreamURL = null;

  /**
   * Written by the native side during getCodecName.
   */
  private String mCodecName = null;

  private String appFilesPath = null;

  private Context appContext = null;

  /**
   * Java-side lifecycle. PREOPENING falls back to CREATED whenever preparation stops early, and
   * OPENING is set just before the native open. EventHandler sets PREPARED, PLAYING, STOPPED or
   * CREATED from native events, and finalize sets RELEASING.
   */
  private InternalState internalState = InternalState.CREATED;

  /**
   * Set by finalize. Each preparation step checks it and stops, so a collected player never opens
   * a stream.
   */
  private boolean released = false;

  /**
   * Analytics report. Every use checks it for null, so analytics are skipped while no report
   * exists.
   */
  private VOPlaybackSessionReport sessionReport = null;

  /**
   * Cleared when buffering reaches 100 percent and, for streams that are not HTTP streaming, when
   * a seek completes.
   */
  private boolean buffering = false;

  /**
   * Set by the first HTTP streaming info (what 1000) that arrives while a session report exists.
   * After that, seek completion no longer clears buffering.
   */
  private boolean httpStreaming = false;

  /**
   * Receives subtitle begin and end messages forwarded by EventHandler, which it passes to
   * handleSubtitleMessage.
   */
  private WeakPlayerHandler messageHandler = null;

  /**
   * Gates subtitle forwarding and rendering. Clearing all subtitles (2201) works even while this
   * is false.
   */
  private boolean subtitlesEnabled = false;

  private boolean subtitleVisible = false;

  private VOFingerprintData fingerprintData = null;

  private String codecTypeName = null;

  /**
   * Non-zero while the player info overlay is on. It then holds the earliest time of the next
   * overlay refresh.
   */
  private long debugStartTime = 0L;

  /**
   * Info overlay counters: alternateSwitchCount is 1 plus the number of alternates slower than the
   * current one, and alternateCount is the number of alternates. They are shown as
   * "(switch/count)".
   */
  private int alternateSwitchCount = 0;

  private int alternateCount = 0;

  VOAlternateInfo[] alternateInfos = null;

  private boolean adaptationDisabled = false;

  private boolean surfaceResetPending = false;

  private boolean debugLogging = false;

  /**
   * Created on the first DRM_TYPE_WIDEVINE information request and reused after that.
   */
  private WidevineSecurityLevelQuery securityLevelQuery = null;

  /**
   * Notified when preparation ends, whether it succeeds (what 1) or fails (what 100).
   */
  private final Object prepareLock = new Object();

  /**
   * PrepareThread waits on this for the TextureView; EventHandler notifies it on message 12001.
   */
  private final Object surfaceTextureLock = new Object();

  /**
   * PrepareThread waits on this for the SurfaceView; EventHandler notifies it on message 12002
   * while waitingForSurfaceViewFlag is set.
   */
  private final Object waitingForSurfaceView = new Object();

  /**
   * Tells the 12002 handler to wake the waiting thread instead of attaching the surface itself.
   */
  private boolean waitingForSurfaceViewFlag = false;

  private String mClickThroughURL = null;

  private MediaCrypto mediaCrypto = null;

  private DrmAgent.EDrmType drmType = DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;

  private VerimatrixAgent verimatrixAgent = null;

  /**
   * DRM error extra held back until the native DRM layer signals info 3003; 0 means none is
   * pending.
   */
  private int pendingDrmError = 0;

  /**
   * Set on info 3003. From then on, DRM errors are sent immediately instead of being stored.
   */
  private boolean drmReady = false;

  /**
   * Background license acquisition thread; cancelWidevineLicenseThread cancels and clears it.
   */
  private WidevineLicenseThread widevineThread = null;

  /**
   * Held as Object and cast to CastController at each use.
   */
  private Object castController = null;

  private String castAudioLanguage = null;

  private String castSubtitleLanguage = null;

  private String logTag;

  protected EventHandler eventHandler;

  /**
   * The listener sets are copy-on-write, so EventHandler can iterate them while listeners are
   * added or removed on another thread.
   */
  private CopyOnWriteArraySet preparedListeners;

  private CopyOnWriteArraySet bufferingListeners;

  private CopyOnWriteArraySet progressListeners;

  private CopyOnWriteArraySet completionListeners;

  private CopyOnWriteArraySet seekListeners;

  private CopyOnWriteArraySet errorListeners;

  private CopyOnWriteArraySet infoListeners;

  private CopyOnWriteArraySet extendedInfoListeners;

  private CopyOnWriteArraySet videoSizeListeners;

static {
	nativeLibLoaded = false;
	instanceCounter = 0;
	// The static native setup runs only when the loader reports the library as loaded; otherwise
	// nativeLibLoaded stays false.
	if( true == ( nativeLibLoaded = VOLibraryLoader.isLibraryLoaded() ) ) {
		SqNfMPGDFGDHDZARDDEOUA12300y();
	}
	debugEnabled = DebugLogger.isEnabled();
	openGlDisabled = false;
	// Both charsets default to Cp1252; getSubtitle2 reads subtitleCharset.
	fallbackCharset = "Cp1252";
	subtitleCharset = "Cp1252";
}

private VOPlayer() {
}

public VOPlayer( Context application ) throws SecurityException {
	// Post-increment: the first instance logs as "VOPlayer#0", the next as "VOPlayer#1".
	this.logTag = new String( "VOPlayer#" + VOPlayer.instanceCounter++ );
	VOLogger.enter( this.logTag, "VOPlayer", application );
	if( debugEnabled ) {
		DebugLogger.log( this.logTag, "Player init!" );
		DebugLogger.start();
	}
	// Native events are replayed on the main looper through EventHandler, so listener callbacks
	// run there. Without a main looper, construction fails with IllegalStateException.
	Looper looper = Looper.getMainLooper();
	if( looper != null ) {
		this.eventHandler = new EventHandler( this, looper, this.logTag + "$EventHandler" );
	} else {
		this.eventHandler = null;
	}
	if( this.eventHandler == null ) {
		VOLogger.info( this.logTag, "VOPlayer mEventHandler is null , throw IllegalStateException " );
		throw new IllegalStateException();
	}
	// postEventFromNative expects this WeakReference back as its first argument and drops events
	// once the player has been collected.
	this.SqNfMPGDFGDHDZARDDEOUA12300z( new WeakReference<>( this ), application.getApplicationInfo().dataDir );
	final AudioManager audioManager = (AudioManager)application.getSystemService( "audio" );
	( this.mediaPlayer = new MediaPlayer() ).setVolume( 1.0f, 1.0f );
	final File externalFilesDir = application.getExternalFilesDir( null );
	if( externalFilesDir != null ) {
		new StringBuilder().append( externalFilesDir.getAbsolutePath() ).append( "/voplayer_debuglogs.cfg" );
	}
	this.preparedListeners = new CopyOnWriteArraySet<>();
	this.bufferingListeners = new CopyOnWriteArraySet<>();
	this.progressListeners = new CopyOnWriteArraySet<>();
	this.completionListeners = new CopyOnWriteArraySet<>();
	this.seekListeners = new CopyOnWriteArraySet<>();
	this.errorListeners = new CopyOnWriteArraySet<>();
	this.infoListeners = new CopyOnWriteArraySet<>();
	this.extendedInfoListeners = new CopyOnWriteArraySet<>();
	this.videoSizeListeners = new CopyOnWriteArraySet<>();
	this.fingerprintData = new VOFingerprintData();
	( this.systemInfo = VOSystemInfoRetriever.getSystemInfo( application ) ).codecTypeException = -1;
	new PlayerConfig();
	new AdRequestOptions();
	// On single-core devices, multithreaded decoding is switched off.
	if( !VOPlatformAnalyzer.isMultiCoreDevice() ) {
		this.forceMultithreadDecoding( false );
	}
	this.appContext = application;
	// The licence must be copied before licencePath is handed to the native calls below. If the
	// copy fails, they receive null.
	VOPlayer.copyLicenceToAppFolder( application );
	final File filesDir = application.getFilesDir();
	if( filesDir != null ) {
		this.appFilesPath = filesDir.getAbsolutePath();
		VOLogger.enter( this.logTag, "setApplicationPath: ", this.appFilesPath );
		this.SqNfMPGDFGDHDZARDDEOUA12301m( this.appFilesPath );
	}
	this.SqNfMPGDFGDHDZARDDEOUA12301n( VOPlayer.licencePath );
	// Computes bitrate and height limits and pushes them to native before the DRM and package
	// setup calls.
	this.setDeviceAdaptation( application );
	this.SqNfMPGDFGDHDZARDDEOUA12302v( application, VOPlayer.licencePath, DrmAgent.getInitFlag() );
	this.SqNfMPGDFGDHDZARDDEOUA12301r( application.getPackageName() );
	VOLogger.setForceMinInfo( false );
	// The native answer for releaseBuildFlag decides whether the player info overlay starts on or
	// off and whether debugLogging is set.
	if( SqNfMPGDFGDHDZARDDEOUA12301s( VOPlayer.releaseBuildFlag ) ) {
		this.debugLogging = false;
		this.setDebugOption( DebugOption.DBG_OPT_SHOW_PLAYER_INFO, Boolean.FALSE );
	} else {
		this.debugLogging = true;
		this.setDebugOption( DebugOption.DBG_OPT_SHOW_PLAYER_INFO, Boolean.TRUE );
	}
	this.SqNfMPGDFGDHDZARDDEOUA12301q( "lib" + VOLibraryLoader.getLibraryName() + ".so" );
	// Only the permission-missing and aborted failures become player errors. Because drmReady is
	// still false here, the converted error is stored in pendingDrmError and sent when the native
	// layer reports info 3003. Other failures are only logged.
	try {
		DrmAgent.initialize( application );
	} catch ( VOPException vopException ) {
		if( VOStatusCode.ERROR_SECURITY_MISSING_PERMISSION == vopException.getStatusCode() ) {
			VOLogger.error( this.logTag, "VOPlayer DrmAgent.initialize returns ERROR_SECURITY_MISSING_PERMISSION" );
			this.convertVOPExceptionAndForcePlayerError( vopException );
		}
		else if( VOStatusCode.ERROR_OPERATION_ABORTED == vopException.getStatusCode() ) {
			VOLogger.error( this.logTag, "VOPlayer DrmAgent.initialize returns " + vopException.getStatusCode().toString()
				  + " " + vopException.getMessage() );
			this.convertVOPExceptionAndForcePlayerError( vopException );
		}
		else {
			VOLogger.error( this.logTag, "VOPlayer DrmAgent.initialize fails " + vopException.getStatusCode().toString() );
		}
	}
}

/**
 * Drops everything up to "VOPlayer-" and turns dots into underscores. For example,
 * "VOPlayer-5.12.1" gives "5_12_1"; without the marker, the whole version string is converted.
 */
protected static String getSdkVersionUnderscored (Context context) {
	
	String sdkVersionNumber = VOPlayer.retrieveSdkInternalVersion(context);
	
	if (sdkVersionNumber.contains("VOPlayer-")) {
		sdkVersionNumber = sdkVersionNumber.split("VOPlayer-")[1];
	}
	return sdkVersionNumber.replace(".", "_");
}

/**
 * With DRM agent version 1, the internal SDK version is returned as it is. Otherwise the DrmAgent
 * version gets "_Release" or "_Debug" appended from the native release check, so "3.1" becomes
 * "3.1_Release".
 */
public static String getSdkVersion( Context applicationContext ) throws VOPException {
	String version;
	if( DrmAgentVersion.VERSION_1 == getDrmAgentVersion() ) {
		version = VOPlayer.retrieveSdkInternalVersion( applicationContext );
	} else {
		final String drmAgentVersionName = DrmAgent.getVersion( applicationContext );
		version = drmAgentVersionName + ( SqNfMPGDFGDHDZARDDEOUA12301s( VOPlayer.releaseBuildFlag ) ? "_Release" : "_Debug" );
	}
	VOLogger.info( "VOPlayer", "getSdkVersion = " + version );
	return version;
}

/**
 * Reads security tags from a lowercase version string. Any of "_pr_", "_wvpr_", "_prwv_" or
 * "_plr_" marks it as certified, and "_general_" lowers the level. For example, "x_pr_general_y"
 * gives SL150, "x_wvpr_y" gives SL2000, and a string with none of the tags gives None.
 */
private static String getSecurityLevelForSdk( final String input ) {
	final boolean certified = input.contains( "_pr_" ) || input.contains( "_wvpr_" ) || input.contains( "_prwv_" ) || input.contains( "_plr_" );
	final boolean general = input.contains( "_general_" );
	String securityLevel;
	if( certified ) {
		if( general ) {
			securityLevel = "SL150";
		} else {
			securityLevel = "SL2000";
		}
	} else {
		securityLevel = "None";
	}
	return securityLevel;
}

/**
 * Resets pendingDrmError after sending, so the 3003 handler does not send the same error again.
 */
private void sendDrmErrorToPlayer( final int mediaErrorDrm ) {
	VOLogger.error( this.logTag, "sendDRMErrorToPlayer: " + mediaErrorDrm );
	this.SqNfMPGDFGDHDZARDDEOUA12303c( mediaErrorDrm );
	this.pendingDrmError = 0;
}

/**
 * Pushes the type's ordinal to native and mirrors the type to the cast controller when one exists.
 */
private void setDrmType( final DrmAgent.EDrmType drmType ) {
	VOLogger.enter( this.logTag, "setDRMCurrentType", drmType );
	this.drmType = drmType;
	this.SqNfMPGDFGDHDZARDDEOUA12303w( drmType.ordinal() );
	if( this.castController != null ) {
		( (CastController)this.castController ).setDrmType( drmType );
	}
}

/**
 * The surface view takes precedence; the overlay view is used only when no surface view is
 * attached. Null data clears the fingerprint with a zero rectangle. Only the surface view path
 * catches exceptions.
 */
private void setFingerprintBitmap( final VOFingerprintData voFingerprintData ) {
	VOLogger.info( this.logTag, "setFingerprintBitmap" );
	if( this.surfaceView != null ) {
		try {
			if( voFingerprintData != null ) {
				this.surfaceView.setFingerprintBitmap( voFingerprintData.getBitmap(), voFingerprintData.getX(), voFingerprintData.getY(), voFingerprintData.getWidth(), voFingerprintData.getHeight() );
				return;
			}
			this.surfaceView.setFingerprintBitmap( null, 0, 0, 0, 0 );
		} catch ( Exception e ) {
			VOLogger.error( this.logTag, "setFingerprintBitmap failed " + e );
		}
	} else if( this.overlayView != null ) {
		if( voFingerprintData != null ) {
			this.overlayView.setFingerprintBitmap( voFingerprintData.getBitmap(), voFingerprintData.getX(), voFingerprintData.getY(), voFingerprintData.getWidth(), voFingerprintData.getHeight() );
			return;
		}
		this.overlayView.setFingerprintBitmap( null, 0, 0, 0, 0 );
	}
}

private native void JarSoAlignedSqNfMPGD080802();

/**
 * Closes the playback period and records "terminated_code" as the hex what and extra plus a
 * detail. For example, what 4000 with extra 4001 gives "0xfa0 & 0xfa1 Network down", and what 1000
 * with extra 1008 gives "0x3e8 & 0x3f0 HD not supported".
 */
private void storeErrorForAnalytics( final int what, final int extra ) {
	VOLogger.debug( "VOPlayer", "storeErrorForAnalytics" );
	if( this.sessionReport == null ) {
		return;
	}
	this.sessionReport.onPlaybackStopped();
	VOLogger.debug( "VOPlayer", "storeErrorForAnalytics - DO" );
	String errorDetail;
	if( what != 1 ) {
		if( what != 1000 ) {
			if( what == 4000 ) {
				errorDetail = " Network";
				if( 4001 == extra ) {
					errorDetail = " Network" + " down";
				} else if( 4002 == extra ) {
					errorDetail = " Network" + " no file";
				}
			} else {
				errorDetail = "";
			}
		} else if( 1008 == extra ) {
			errorDetail = " HD not supported";
		} else if( 1009 == extra ) {
			errorDetail = " No alternate supported";
		} else {
			errorDetail = "";
		}
	} else if( ( extra & 0x85040000 ) == -2063335424 ) {
		// Reached when extra has every bit of 0x85040000 set; -2063335424 is that mask read as a
		// signed 32-bit int.
		errorDetail = " VMX";
	} else {
		errorDetail = "";
	}
	this.sessionReport.putValue( "terminated_code", "0x" + Integer.toHexString( what ) + " & 0x"
			+ Integer.toHexString( extra ) + errorDetail );
}

/**
 * Runs on messageHandler's thread, with arg1 as the event type and arg2 as the subtitle id.
 */
private void handleSubtitleMessage( final Message msg ) {
	VOLogger.debug( this.logTag, "subtitleUpdatesHandler - handleMessage msg.arg1 = " + msg.arg1 + " msg.arg2 = " + msg.arg2 );
	int arg1 = msg.arg1;
	// Code 2201 clears all subtitles on both views, even while subtitles are disabled.
	if( 2201 == arg1 ) {
		if( this.surfaceView != null ) {
			this.surfaceView.clearAllSubtitles();
		}
		if( this.overlayView != null ) {
			this.overlayView.clearAllSubtitles();
		}
		return;
	}
	if( this.subtitlesEnabled ) {
		VOSubtitle subtitle = null;
		// Only a begin event (2100) fetches the text. End and other events pass a null subtitle to
		// the views, and a failed decode also leaves it null.
		if( 2100 == arg1 ) {
			try {
				subtitle = this.getSubtitle2( msg.arg2 );
			} catch ( UnsupportedEncodingException ex ) {
				VOLogger.error( this.logTag, ex.getMessage() );
			}
		}
		if( this.surfaceView != null ) {
			this.surfaceView.onSubtitleEvent( msg.arg1, msg.arg2, subtitle );
		}
		if( this.overlayView != null ) {
			this.overlayView.onSubtitleEvent( msg.arg1, msg.arg2, subtitle );
		}
	}
}

/**
 * Stops the running playback period before finishing the report; each step is skipped when there
 * is no report.
 */
private void finishSessionReport() {
	if( this.sessionReport != null ) {
		this.sessionReport.onPlaybackStopped();
	}
	if( this.sessionReport != null ) {
		this.sessionReport.finish();
	}
}

/**
 * Runs on PrepareThread and blocks until the video output exists. With a TextureView it waits for
 * it to become available; with only a MediaCodec SurfaceView it waits for a valid surface. Each
 * wait polls 50 times at 100 ms, so it gives up and logs after about 5 seconds. Returns false when
 * the player was released, so step 3 is not posted.
 */
private boolean processBeforePrepareOnSecondaryThread() {
	VOLogger.debug( this.logTag, "processBeforePrepareOnSecondaryThread2" );
	if( this.released ) {
	    return false;
	} else if( 16 <= Build.VERSION.SDK_INT && this.surfaceView != null ) {
		// Below API 16, or without a view, nothing is waited for and the result depends only on
		// released.
		final VOSurfaceView surfaceView = this.surfaceView;
		
		if( ((TextureView)surfaceView.getTextureView()) != null ) {
			VOLogger.debug( "VOPlayer",  "processBeforePrepareOnSecondaryThread2 check textureView creation");
			synchronized (this.surfaceTextureLock) {
				int attempts = 0;
				try {
					// wait up to 5 seconds for the texture view to become available
					for( ; !isTextureViewAvailable() && attempts < 50; ++attempts ) {
						// Timed waits keep rechecking the condition, so a notify sent before the
						// wait began only delays the exit until the next 100 ms check.
						this.surfaceTextureLock.wait( 100L );
					}
					if( 50 <= attempts ) {
						VOLogger.error("VOPlayer",  "processBeforePrepareOnSecondaryThread2 the surface texture is not available after timeout" );
					}
				} catch ( InterruptedException ex ) {
					VOLogger.error( "VOPlayer", "processBeforePrepareOnSecondaryThread2 received InterruptedException" + ex );
				}
			}
		}
		else if( this.surfaceView.getMediaCodecSurfaceView() != null ) {
			// Makes the 12002 handler notify this wait instead of attaching the surface on the
			// main thread; it is cleared once the wait ends.
			this.waitingForSurfaceViewFlag = true;
			VOLogger.debug("VOPlayer", "processBeforePrepareOnSecondaryThread2 check surfaceView creation");

			synchronized (this.waitingForSurfaceView) {
				int attempts = 0;
				try {
					for( ; !isSurfaceViewValid() && attempts < 50; ++attempts ) {
						this.waitingForSurfaceView.wait( 100L );
					}
					if( 50 <= attempts ) {
						VOLogger.error( "VOPlayer",  "processBeforePrepareOnSecondaryThread2 the surface view is not available after timeout" );
					}
				} catch ( InterruptedException ex ) {
					VOLogger.error( "VOPlayer",  "processBeforePrepareOnSecondaryThread2 received InterruptedException" + ex );
				}
			}
			this.waitingForSurfaceViewFlag = false;
		}
	}
	return !this.released;
}


/**
 * Attaches or detaches the video view and picks the output surface. n is 0 for the MediaCodec path
 * (step 3 and message 12002) and 1 once the OpenGL surface exists (message 12000); other values
 * skip the OpenGL handling. When a surface is ready, native is told through
 * SqNfMPGDFGDHDZARDDEOUA123007 and the previous view is disabled. The stored display mode and
 * keep-screen-on state are then reapplied.
 */
private void setVideoViewForSurfaceType( final VOSurfaceView mVideoView, final int n ) {
	VOLogger.enter( this.logTag, "setVideoViewForSurfaceType", mVideoView, n );
	// Until a surface type has been selected, a non-null view is only remembered and nothing else
	// is configured.
	if( !this.surfaceTypeSelected && mVideoView != null ) {
		this.surfaceView = mVideoView;
		VOLogger.verbose( this.logTag, "setVideoViewForSurfaceType - surface player is not selected yet" );
		return;
	}
	// Becomes true only when an output surface for the chosen path actually exists.
	boolean surfaceReady = false;
	if( mVideoView != null ) {
		VOLogger.debug( this.logTag, "setVideoViewForSurfaceType - surface valid: " + mVideoView.isSurfaceValid() );
		if( !mVideoView.isSurfaceValid() ) {
			VOLogger.verbose( this.logTag, "setVideoViewForSurfaceType - videoView is not valid" );
		}
		this.surfaceView = mVideoView;
		if( this.surfaceResetPending ) {
			mVideoView.resetSurface();
		}
		if( this.surfaceView.isActive() ) {
			this.updateKeepScreenOn();
		}
		boolean reconfigureLayout;
		boolean openGlReady;
		// For modes 0 and 1, the existing OpenGL view is reused when its surface is valid and
		// OpenGL is not disabled; otherwise the OpenGL view is rebuilt.
		if( n != 0 && 1 != n ) {
			reconfigureLayout = false;
			openGlReady = false;
		} else if( mVideoView.isSurfaceValid() && mVideoView.getOpenGLView() != null && true != VOPlayer.openGlDisabled ) {
			( this.mVideoViewOpenGL = this.surfaceView.getOpenGLView() ).setOnRendererDeletedListener( new VOSurfaceViewOpenGL.RendererDeletedListener() {
					// When the renderer is deleted, the native layer is told through
					// SqNfMPGDFGDHDZARDDEOUA12303a; errors are only logged.
					@Override
					public final void onRendererDeleted() {
						try {
							VOLogger.debug( VOPlayer.this.logTag, "onRendererDeleted" );
							VOPlayer.this.SqNfMPGDFGDHDZARDDEOUA12303a();
						} catch ( Exception ex ) {
							VOLogger.warning( VOPlayer.this.logTag, "disableOpenGLRendering error:" + ex.getLocalizedMessage() );
						}
					}
				} );
			// A view different from the one used before needs its layouts reconfigured for the
			// current codec type.
			if( this.previousSurfaceView != null && this.previousSurfaceView != this.surfaceView ) {
				VOLogger.verbose( this.logTag, "setVideoViewForSurfaceType - new videoView detected -> reconfigure layout" );
				reconfigureLayout = true;
			} else {
				reconfigureLayout = false;
			}
			openGlReady = true;
		} else {
			VOLogger.verbose( this.logTag, "setVideoViewForSurfaceType - videoView is not valid recreate internal GLSurfaceView" );
			reconfigureLayout = false;
			// A successful rebuild triggers a layout reconfiguration and re-enables OpenGL, but
			// the OpenGL surface is not counted as ready yet.
			try {
				mVideoView.recreateOpenGLView( this.eventHandler );
				reconfigureLayout = true;
				VOPlayer.openGlDisabled = false;
			} catch ( IllegalArgumentException ex ) {
				VOLogger.error( this.logTag, "setVideoViewForSurfaceType - error: " + ex.getLocalizedMessage() );
			}
			openGlReady = false;
		}
		if( n == 0 ) {
			// On API 16 and later, when the native check on systemInfo passes, MediaCodec output
			// goes to a Surface instead of the OpenGL view.
			if( 16 <= this.systemInfo.androidVersion && this.SqNfMPGDFGDHDZARDDEOUA12302i( this.systemInfo ) ) {
				// Codec type 7 (CODECS_TYPE_HW_MC_TU_TV) renders into the SurfaceView's own
				// surface, rebuilding that view if needed; every other type uses the TextureView.
				if( 7 == this.SqNfMPGDFGDHDZARDDEOUA12302h( this.systemInfo, false ) ) {
					VOLogger.debug( this.logTag, "setVideoViewForSurfaceType - Mode MC-TU-TV" );
					this.mSurfaceTextureMediaCodec = null;
					if( mVideoView.getMediaCodecSurfaceView() == null ) {
						VOLogger.debug( this.logTag, "setVideoViewForSurfaceType - rebuild mediacodec surface view" );
						mVideoView.rebuildMediaCodecSurfaceView( this.eventHandler );
					}
					if( this.isSurfaceViewValid() ) {
						this.mSurface = mVideoView.getMediaCodecSurfaceView().getHolder().getSurface();
						VOLogger.debug( this.logTag, "setVideoViewForSurfaceType surface ready for MC-TU-TV mSurface=" + this.mSurface );
						surfaceReady = true;
					}
				} else {
					VOLogger.debug( this.logTag, "setVideoViewForSurfaceType - Mode MC-TU" );
					// A SurfaceTexture kept from an earlier call is reattached to the new view;
					// otherwise one is taken from the TextureView.
					if( this.mSurfaceTextureMediaCodec != null ) {
						try {
							mVideoView.setSurfaceTexture( this.eventHandler, this.mSurfaceTextureMediaCodec );
						} catch ( IllegalArgumentException ex ) {
							VOLogger.error( this.logTag, "setVideoViewForSurfaceType IllegalArgumentException" );
						} catch ( NullPointerException ex ) {
							VOLogger.error( this.logTag, "setVideoViewForSurfaceType NullPointerException" );
						}
					} else {
						SurfaceTexture texture;
						try {
							texture = (SurfaceTexture)( this.mSurfaceTextureMediaCodec = ((TextureView) mVideoView.getTextureView()).getSurfaceTexture() );
						} catch ( NullPointerException ex ) {
							// Returning here skips the layout reconfiguration, the display mode
							// and the keep-screen-on refresh at the end.
							VOLogger.error( this.logTag, "setVideoViewForSurfaceType NullPointerException (textureview not ready yet)" );
							return;
						}
						if( texture == null ) {
							VOLogger.error( this.logTag, "setVideoViewForSurfaceType mSurfaceTextureMediaCodec is null" );
							return;
						}
					}
					if( this.isTextureViewAvailable() ) {
						// The previous wrapper Surface is released before a new one replaces it,
						// so at most one wrapper is held.
						if( this.textureSurface != null ) {
							this.textureSurface.release();
						}
						this.mSurface = this.textureSurface = new Surface( (SurfaceTexture)this.mSurfaceTextureMediaCodec );
						VOLogger.info( this.logTag, "setVideoViewForSurfaceType surface ready for MC-TU mSurface=" + this.mSurface );
						surfaceReady = true;
					}
				}
			} else {
				surfaceReady = openGlReady;
			}
		} else {
			surfaceReady = openGlReady;
		}
		
		if( reconfigureLayout ) {
			try {
				this.surfaceView.reconfigureLayouts( this.codecType );
			} catch ( IllegalArgumentException ex ) {
				VOLogger.error( this.logTag, "setVideoViewForSurfaceType - error: " + ex.getLocalizedMessage() );
			}
		}
		// Only a ready surface makes this view the new previousSurfaceView, so a failed attach
		// keeps the old view enabled.
		if( surfaceReady ) {
			this.SqNfMPGDFGDHDZARDDEOUA123007( this.systemInfo );
			if( this.previousSurfaceView != null && this.previousSurfaceView != this.surfaceView ) {
				try {
					VOLogger.debug( this.logTag, "setVideoViewForSurfaceType - disable old mVideoView" );
					this.previousSurfaceView.disable();
				} catch ( Exception ex ) {
					VOLogger.error( this.logTag, "setVideoViewForSurfaceType - error: " + ex.getLocalizedMessage() );
				}
			}
			this.previousSurfaceView = this.surfaceView;
		}
		// Reapplies the stored display mode so the new view matches the current video size and
		// aspect ratio.
		this.changeDisplayMode( this.displayMode );
	}
	else {
		// Detaching: keep-screen-on is refreshed while the view is still reachable. The view, the
		// OpenGL view for modes 0 and 1, and the surface are then dropped, and native is told.
		if( this.surfaceView != null ) {
			if( this.surfaceView.isActive() ) {
				this.updateKeepScreenOn();
				this.surfaceView = null;
			}
			this.surfaceView = null;
			
			if( n == 0 || 1 == n ) {
				this.mVideoViewOpenGL = null;
			}
			this.mSurface = null;
			this.SqNfMPGDFGDHDZARDDEOUA123007( this.systemInfo );
		}
	}
	this.updateKeepScreenOn();
}

/**
 * True only when a TextureView exists and reports that its SurfaceTexture is available.
 */
private boolean isTextureViewAvailable () {
	if (surfaceView != null) {
		final TextureView tv = (TextureView)surfaceView.getTextureView();
		if (tv != null) {
			return tv.isAvailable();
		}
	}
	return false;
}

/**
 * Turns a DrmAgent failure into a DRM error extra, and an error that is already pending wins over
 * the new status. For example, ERROR_NETWORK_NO_INTERNET_CONNECTION becomes 3105,
 * ERROR_SECURITY_OS_TAMPERED becomes 8001, and any status not listed becomes 3102. The error is
 * sent now if native DRM is ready; otherwise it is stored.
 */
private void convertVOPExceptionAndForcePlayerError( VOPException vopException )
{
	VOLogger.info( this.logTag, "convertVOPExceptionAndForcePlayerError " + vopException.getStatusCode().toString()
			+ ", mDRMAgentErrorToSend=" + this.pendingDrmError );

	int n = this.pendingDrmError;
	if( n == 0 ) {
		switch( vopException.getStatusCode() ) {
			case ERROR_BAD_ARGUMENTS:
			case ERROR_DRM_CONTENT_NOT_RECOGNIZED:
			case ERROR_CONTENT_TYPE_NOT_SUPPORTED:
			case ERROR_FILE_ACCESS:
			case ERROR_INVALID_FORMAT:
				n = 3103;
				break;
			case ERROR_SECURITY_MISSING_PERMISSION:
				n = 3104;
				break;
			case ERROR_SECURITY_OS_TAMPERED:
				n = 8001;
				break;
			case ERROR_NETWORK_COMMUNICATION_FAILURE:
			case ERROR_NETWORK_SERVER_NOT_REACHABLE:
			case ERROR_NETWORK_NO_INTERNET_CONNECTION:
				n = 3105;
				break;
			case ERROR_DRM_TRUSTED_TIME_NOT_SET:
				n = 3106;
				break;
			case ERROR_NOT_SUPPORTED:
				n = 3101;
				break;
			case ERROR_NOT_INITIALIZED:
			case ERROR_DRM_PROVISIONING_NOT_SET:
				n = 3107;
				break;
			default:
				n = 3102;
				break;
		}
	}
	// the error can only be sent once the native DRM layer is ready, otherwise it is kept for later
	if( true == this.drmReady ) {
		VOLogger.info( this.logTag, "convertVOPExceptionAndForcePlayerError SEND error " + n );
		this.sendDrmErrorToPlayer( n );
	} else {
		VOLogger.info( this.logTag, "convertVOPExceptionAndForcePlayerError SAVE error " + this.pendingDrmError );
		this.pendingDrmError = n;
	}
}

/**
 * Holds the wake lock during playback. The isHeld checks keep acquire and release paired when this
 * is called repeatedly with the same value.
 */
private void setPlaybackActive( final boolean playbackActive )
{
	if( this.wakeLock != null ) {
		if( playbackActive && !this.wakeLock.isHeld() ) {
			this.wakeLock.acquire();
		} else if( !playbackActive && this.wakeLock.isHeld() ) {
			this.wakeLock.release();
		}
	}
	this.playbackActive = playbackActive;
	this.updateKeepScreenOn();
}

/**
 * Checks every link from the view to the surface, so any missing part gives false instead of a
 * NullPointerException.
 */
private boolean isSurfaceViewValid() {
	return this.surfaceView != null && this.surfaceView.getMediaCodecSurfaceView() != null
			&& this.surfaceView.getMediaCodecSurfaceView().getHolder() != null
			&& this.surfaceView.getMediaCodecSurfaceView().getHolder().getSurface() != null
			&& true == this.surfaceView.getMediaCodecSurfaceView().getHolder().getSurface().isValid();
}

private native void SqNfMPGDFGDHDZARDDEOUA123002( Object object );

private native void SqNfMPGDFGDHDZARDDEOUA123003( FileDescriptor fd, long offset, long length ) throws IOException, IllegalArgumentException;

private native void SqNfMPGDFGDHDZARDDEOUA123003( String path ) throws IOException, IllegalArgumentException;

private native void SqNfMPGDFGDHDZARDDEOUA123003( String path, Map headers ) throws IOException, IllegalArgumentException;

private native void SqNfMPGDFGDHDZARDDEOUA123006();

private native void SqNfMPGDFGDHDZARDDEOUA123007( Object systemInfo );

private native void SqNfMPGDFGDHDZARDDEOUA123008();

private native void SqNfMPGDFGDHDZARDDEOUA123009();

private native void SqNfMPGDFGDHDZARDDEOUA123009At( double position, int seekMode );

private native void SqNfMPGDFGDHDZARDDEOUA12300L( float value );

private native int SqNfMPGDFGDHDZARDDEOUA12300O();

private native void SqNfMPGDFGDHDZARDDEOUA12300b();

private native void SqNfMPGDFGDHDZARDDEOUA12300c( int first, int second );

private native int SqNfMPGDFGDHDZARDDEOUA12300d( int value );

private native boolean SqNfMPGDFGDHDZARDDEOUA12300e( Object subtitle, int id );

private native Object[] SqNfMPGDFGDHDZARDDEOUA12300eTracks() throws UnsupportedOperationException;

private native int SqNfMPGDFGDHDZARDDEOUA12300g( String name, int value ) throws UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA12300h( String name, int value ) throws IOException, UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA12300i();

private native void SqNfMPGDFGDHDZARDDEOUA12300j( boolean enabled, int value );

private native void SqNfMPGDFGDHDZARDDEOUA12300k( boolean enabled );

private native void SqNfMPGDFGDHDZARDDEOUA12300m();

private native boolean SqNfMPGDFGDHDZARDDEOUA12300n();

private native int SqNfMPGDFGDHDZARDDEOUA12300p();

private native int SqNfMPGDFGDHDZARDDEOUA12300q();

private native int SqNfMPGDFGDHDZARDDEOUA12300r();

private native void SqNfMPGDFGDHDZARDDEOUA12300s();

private native void SqNfMPGDFGDHDZARDDEOUA12300t();

private native void SqNfMPGDFGDHDZARDDEOUA12300tContentProtectionDrmObject();

private native void SqNfMPGDFGDHDZARDDEOUA12300u( int value );

private native void SqNfMPGDFGDHDZARDDEOUA12300v( boolean enabled );

private native boolean SqNfMPGDFGDHDZARDDEOUA12300w();

private native int SqNfMPGDFGDHDZARDDEOUA12300x();

private static final native void SqNfMPGDFGDHDZARDDEOUA12300y();

private final native void SqNfMPGDFGDHDZARDDEOUA12300z( Object playerReference, String dataDir );

private final native void SqNfMPGDFGDHDZARDDEOUA123010();

private final native void SqNfMPGDFGDHDZARDDEOUA123011( String value );

private native void SqNfMPGDFGDHDZARDDEOUA123012( int displayMode );

private native int SqNfMPGDFGDHDZARDDEOUA123013();

private native int SqNfMPGDFGDHDZARDDEOUA123014();

private native int SqNfMPGDFGDHDZARDDEOUA123015();

private native int SqNfMPGDFGDHDZARDDEOUA123016();

private native float SqNfMPGDFGDHDZARDDEOUA123017();

private native void SqNfMPGDFGDHDZARDDEOUA123018( Buffer buffer, int first, int second, int third );

private native void SqNfMPGDFGDHDZARDDEOUA123019( int value );

private native void SqNfMPGDFGDHDZARDDEOUA12301L( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12301a( int value ) throws UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA12301b( int value ) throws UnsupportedOperationException;

private native int SqNfMPGDFGDHDZARDDEOUA12301c();

private native int SqNfMPGDFGDHDZARDDEOUA12301e();

private native boolean SqNfMPGDFGDHDZARDDEOUA12301f();

private native void SqNfMPGDFGDHDZARDDEOUA12301g( int value );

private native void SqNfMPGDFGDHDZARDDEOUA12301k( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12301m( String applicationPath );

private native void SqNfMPGDFGDHDZARDDEOUA12301n( String licencePath );

private native void SqNfMPGDFGDHDZARDDEOUA12301o( String companyName );

private native void SqNfMPGDFGDHDZARDDEOUA12301p( String bootAddress );

private native void SqNfMPGDFGDHDZARDDEOUA12301q( String libraryName );

private native void SqNfMPGDFGDHDZARDDEOUA12301r( String packageName );

/**
 * Static native check that receives swDecodeFlag, releaseBuildFlag or drmVersionFlag; its boolean
 * drives the height cap, release or debug choices, and the DRM agent version.
 */
private static native boolean SqNfMPGDFGDHDZARDDEOUA12301s( int flag );

private native void SqNfMPGDFGDHDZARDDEOUA12301t( String name, String value );

private native void SqNfMPGDFGDHDZARDDEOUA12301u( String name, int value );

private native void SqNfMPGDFGDHDZARDDEOUA12301v( String name, int value, String otherName, int otherValue );

private native void SqNfMPGDFGDHDZARDDEOUA12301w( String value );

private native Object[] SqNfMPGDFGDHDZARDDEOUA12301x();

private native int SqNfMPGDFGDHDZARDDEOUA12301y( String name ) throws UnsupportedOperationException;

private native Object[] SqNfMPGDFGDHDZARDDEOUA12301z();

private native int SqNfMPGDFGDHDZARDDEOUA123020( int value );

private static native void SqNfMPGDFGDHDZARDDEOUA123021( String licencePath );

private native void SqNfMPGDFGDHDZARDDEOUA123022( boolean enabled ) throws UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA123023( int value ) throws UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA123024( int value ) throws UnsupportedOperationException;

private native int SqNfMPGDFGDHDZARDDEOUA123025() throws UnsupportedOperationException;

private native boolean SqNfMPGDFGDHDZARDDEOUA123026() throws UnsupportedOperationException;

private native boolean SqNfMPGDFGDHDZARDDEOUA123027() throws UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA123028( boolean enabled );

private native void SqNfMPGDFGDHDZARDDEOUA123029( Buffer buffer, int size );

private native int SqNfMPGDFGDHDZARDDEOUA123029Size();

private final native void SqNfMPGDFGDHDZARDDEOUA12302L( Object object );

private native boolean SqNfMPGDFGDHDZARDDEOUA12302b( Object fingerprintData );

private native int SqNfMPGDFGDHDZARDDEOUA12302bSize();

private native void SqNfMPGDFGDHDZARDDEOUA12302d( boolean enabled ) throws UnsupportedOperationException;

private native int[] SqNfMPGDFGDHDZARDDEOUA12302e();

private static native boolean SqNfMPGDFGDHDZARDDEOUA12302f( String first, String second, int firstValue, int secondValue, boolean enabled );

private native void SqNfMPGDFGDHDZARDDEOUA12302g( int maxSwBitrate, int maxHwBitrate, int maxPlayableHeight );

/**
 * Its result is used as a CODECS_TYPE value; getCodecType passes true as the second argument and
 * the surface paths pass false.
 */
private native int SqNfMPGDFGDHDZARDDEOUA12302h( Object systemInfo, boolean refresh );

private native boolean SqNfMPGDFGDHDZARDDEOUA12302i( Object systemInfo );

private native void SqNfMPGDFGDHDZARDDEOUA12302j( int first, int second );

private native void SqNfMPGDFGDHDZARDDEOUA12302k( String name, Object value ) throws IllegalArgumentException, UnsupportedOperationException;

private native int SqNfMPGDFGDHDZARDDEOUA12302m();

private native int SqNfMPGDFGDHDZARDDEOUA12302n();

private native boolean SqNfMPGDFGDHDZARDDEOUA12302o();

private native int SqNfMPGDFGDHDZARDDEOUA12302p();

private native void SqNfMPGDFGDHDZARDDEOUA12302q( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12302r( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12302s( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12302t( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12302v( Context context, String licencePath, boolean flag );

private native void SqNfMPGDFGDHDZARDDEOUA12302w( String url, int value, Object object ) throws IOException, IllegalArgumentException;

private native void SqNfMPGDFGDHDZARDDEOUA12302x();

private native void SqNfMPGDFGDHDZARDDEOUA12302y();

private native void SqNfMPGDFGDHDZARDDEOUA12302z( boolean enabled );

private native void SqNfMPGDFGDHDZARDDEOUA123030( Buffer buffer, int size );

/**
 * getContentProtectionAudioHeader calls this size query first, then SqNfMPGDFGDHDZARDDEOUA123030
 * to fill a buffer of that size.
 */
private native int SqNfMPGDFGDHDZARDDEOUA123030Size();

private native void SqNfMPGDFGDHDZARDDEOUA123032( Buffer buffer, int size );

private native int SqNfMPGDFGDHDZARDDEOUA123032Size();

private native void SqNfMPGDFGDHDZARDDEOUA123035( int first, int second ) throws IllegalArgumentException, UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA123036( int option, boolean enabled ) throws IllegalArgumentException, UnsupportedOperationException;

private native void SqNfMPGDFGDHDZARDDEOUA123037();

private native void SqNfMPGDFGDHDZARDDEOUA123038( int first, boolean enabled, int second );

private native void SqNfMPGDFGDHDZARDDEOUA123039( long first, long second );

private native void SqNfMPGDFGDHDZARDDEOUA12303a();

private native void SqNfMPGDFGDHDZARDDEOUA12303b( boolean enabled );

private native void SqNfMPGDFGDHDZARDDEOUA12303c( int error );

private native Object SqNfMPGDFGDHDZARDDEOUA12303f( int value );

private native void SqNfMPGDFGDHDZARDDEOUA12303g( boolean enabled );

/**
 * refreshSubtitleRenderingView reads the result as a width and height pair.
 */
private native int[] SqNfMPGDFGDHDZARDDEOUA12303l();

private native void SqNfMPGDFGDHDZARDDEOUA12303m();

private native void SqNfMPGDFGDHDZARDDEOUA12303n( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12303o( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12303p( String name, String value );

private native void SqNfMPGDFGDHDZARDDEOUA12303q( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12303r( int value ) throws IllegalStateException;

private native int SqNfMPGDFGDHDZARDDEOUA12303s();

private native int SqNfMPGDFGDHDZARDDEOUA12303t();

private native void SqNfMPGDFGDHDZARDDEOUA12303u( int mediaType );

private native boolean SqNfMPGDFGDHDZARDDEOUA12303v();

private native void SqNfMPGDFGDHDZARDDEOUA12303w( int drmType );

private native void SqNfMPGDFGDHDZARDDEOUA12303x( Object object, boolean enabled );

private native void SqNfMPGDFGDHDZARDDEOUA12303z( String first, int firstValue, int secondValue, String second, String third );

private native void SqNfMPGDFGDHDZARDDEOUA12304a( String value );

private native void SqNfMPGDFGDHDZARDDEOUA12304b();

private native int SqNfMPGDFGDHDZARDDEOUA12304c();

private native int SqPLTGDFGDHDZARDDEOUA12304d( boolean enabled ) throws UnsupportedOperationException;

/**
 * Fills session analytics once the stream is prepared; without a report it does nothing. A
 * duration of 0 counts as LIVE with content_duration -1. Otherwise the session is VOD with the
 * duration in seconds, so 125400 ms gives 125.
 */
private void processAfterPrepare() {
	VOLogger.debug( this.logTag, "processAfterPrepare" );
	if( this.sessionReport == null ) {
		return;
	}
	final int duration = this.getDuration();
	if( duration == 0 ) {
		this.sessionReport.putValue( "session_type", "LIVE" );
		this.sessionReport.putValue( "content_duration", -1 );
	} else {
		this.sessionReport.putValue( "session_type", "VOD" );
		this.sessionReport.putValue( "content_duration", duration / 1000 );
	}
	// getCodecType also refreshes codecTypeName for the info overlay; only type 5 counts as SW.
	if( 5 != this.getCodecType() ) {
		this.sessionReport.putValue( "decoder_type", "HW" );
	} else {
		this.sessionReport.putValue( "decoder_type", "SW" );
	}
	// Native states 0, 1 and 2 map to NONE, DISABLED and ENABLED; any other value records nothing.
	switch( this.SqNfMPGDFGDHDZARDDEOUA12302p() ) {
		case 0:
			this.sessionReport.putValue( "videoShield", "NONE" );
			break;
		case 1:
			this.sessionReport.putValue( "videoShield", "DISABLED" );
			break;
		case 2:
			this.sessionReport.putValue( "videoShield", "ENABLED" );
			break;
		default:
			break;
	}
	this.sessionReport.putValue( "new_alt_bitrate", this.getHttpStreamingAlternateBitrate() );
}

/**
 * Last preparation step on the main thread. It attaches the view if that has not happened yet,
 * hides layouts if requested, sets OPENING and opens natively. A failure becomes a prepare error
 * built from the hex status in the exception message.
 */
private void processBeforePrepareOnMainThreadStep3() {
	if( !this.released ) {
		VOLogger.debug( this.logTag, "processBeforePrepareOnMainThreadStep3 " + this.videoViewReady );
		int status = 0;
		try {
			if( !this.videoViewReady ) {
				this.setVideoViewForSurfaceType( this.surfaceView, 0 );
			}
			if( this.hideLayoutsPending && this.layoutsVisible ) {
				this.hidePlayerLayouts();
			}
			this.internalState = InternalState.OPENING;
			this.SqNfMPGDFGDHDZARDDEOUA123008();
		} catch ( IllegalStateException ex ) {
			VOLogger.error( this.logTag, "processBeforePrepareOnMainThreadStep3 IllegalStateException" );
			try {
				// The status is parsed as a long and then cast, so a value such as 0x80000000
				// becomes the negative int -2147483648 and can match the negative codes in
				// notifyPrepareError. A message without "status=0x" throws on parts[1], which is
				// caught and leaves status at 0, reported as the generic 8000/8002 error.
				final String[] parts = ex.getMessage().split( "status=0x" );
				if( parts != null ) {
					status = (int)Long.parseLong( parts[1].trim(), 16 );
				}
			} catch ( Exception readException ) {
				VOLogger.debug( this.logTag, "processBeforePrepareOnMainThreadStep3 exception when reading status" );
			}
			this.notifyPrepareError( status );
		}
	}
	// Reached when the player was released before opening; the state returns to CREATED.
	if( InternalState.PREOPENING == this.internalState ) {
		this.internalState = InternalState.CREATED;
	}
}

/**
 * Like getSdkVersionUnderscored, but it also prefixes tags found anywhere in the full version.
 * Later checks wrap earlier ones, so "vo_" would end up first. For example, "wv_plr_VOPlayer-4.2"
 * gives "4.2", then "plr_4.2", then "wv_plr_4.2", which is returned as "wv_plr_4_2".
 */
protected static String getSdkVersionWithTags (Context context) {
	
	String sdkVersionNumber = VOPlayer.retrieveSdkInternalVersion(context);
	
	if (sdkVersionNumber.contains("VOPlayer-")) {
		String sdkVersionNumberTagged = sdkVersionNumber.split("VOPlayer-")[1];
		
		if (sdkVersionNumber.contains("plr_")) {
			sdkVersionNumberTagged = "plr_" + sdkVersionNumberTagged;
		}
		if (sdkVersionNumber.contains("wv_")) {
			sdkVersionNumberTagged = "wv_" + sdkVersionNumberTagged;
		}
		if (sdkVersionNumber.contains("vsc_")) {
			sdkVersionNumberTagged = "vsc_" + sdkVersionNumberTagged;
		}
		if (sdkVersionNumber.contains("vmx_")) {
			sdkVersionNumberTagged = "vmx_" + sdkVersionNumberTagged;
		}
		if (sdkVersionNumber.contains("vo_")) {
			sdkVersionNumberTagged = "vo_" + sdkVersionNumberTagged;
		}
		sdkVersionNumber.contains("mrl_");
		sdkVersionNumber = sdkVersionNumberTagged;
	}
	return sdkVersionNumber.replace(".", "_");
}

/**
 * Posts what 100 so that prepare failures go through the same main-looper error handling as native
 * errors. Recognised statuses become no file (4000/4002), bad URL (4000/4004) or bad licence
 * (1/-2113929212); any other status becomes 8000/8002.
 */
private void notifyPrepareError( final int status ) {
	if( this.eventHandler != null ) {
		final Message message = this.eventHandler.obtainMessage( 100 );
		if( status == -2121990136 ) {
			message.arg1 = 4000;
			message.arg2 = 4002;
		} else if( status == -2121989880 ) {
			message.arg1 = 4000;
			message.arg2 = 4004;
		} else if( status == -2113929212 ) {
			message.arg1 = 1;
			message.arg2 = -2113929212;
		} else {
			message.arg1 = 8000;
			message.arg2 = 8002;
		}
		this.eventHandler.sendMessage( message );
	}
}

private void hidePlayerLayouts() {
	VOLogger.info( this.logTag, "hidePlayerLayouts" );
	if( this.surfaceView != null ) {
		try {
			this.surfaceView.hidePlayerLayouts();
		} catch ( Exception e ) {
			VOLogger.error( this.logTag, "hidePlayerLayouts failed " + e );
		}
	}
}

/**
 * Updates analytics for HTTP streaming infos (what 1000): 1004 marks an EVENT session, 1002
 * records the new alternate bitrate, 1001 the bandwidth, and 1006 the duration in seconds.
 */
private void processInfoEvent( final int what, final int extra ) {
	if( this.sessionReport != null && 1000 == what ) {
		this.httpStreaming = true;
		if( 1004 == extra ) {
			this.sessionReport.putValue( "session_type", "EVENT" );
		} else if( 1002 == extra ) {
			final Integer bitrate = this.getHttpStreamingAlternateBitrate();
			this.sessionReport.putValue( "new_alt_bitrate", bitrate );
		} else if( 1001 == extra ) {
			final Integer bandwidth = this.getBandwidth();
			this.sessionReport.putValue( "bandwidth", bandwidth );
		} else if( 1006 == extra ) {
			final Integer duration = this.getDuration() / 1000;
			this.sessionReport.putValue( "content_duration", duration );
		}
	}

	// An alternate change can change the video size and pixel aspect ratio, so the display mode is
	// reapplied. The surface view takes precedence; the overlay is updated only when there is no
	// surface view.
	if( what == 1000 && extra == 1002 ) {
		if( this.surfaceView != null ) {
			try {
				this.surfaceView.setPixelAspectRatio( this.getVideoPixelAspectRatio() );
			} catch ( IllegalArgumentException ex ) {
				VOLogger.error( this.logTag, "handleMessage IllegalArgumentException" );
			} catch ( NullPointerException ex ) {
				VOLogger.error( this.logTag, "handleMessage NullPointerException" );
			}
			this.surfaceView.setDisplayMode( this.displayMode, this.getVideoWidth(), this.getVideoHeight() );
			return;
		}
		if( this.overlayView != null ) {
			this.overlayView.setPixelAspectRatio( this.getVideoPixelAspectRatio() );
			this.overlayView.setDisplayMode( this.displayMode, this.getVideoWidth(), this.getVideoHeight() );
		}
	}
}

/**
 * Loads the version on the first call and then returns the cached, trimmed value. It stays null if
 * the native loader sets nothing.
 */
protected static String retrieveSdkInternalVersion( Context context ) {
	if( VOPlayer.mSDKVersionStatic == null ) {
		VOPlayer.loadSdkVersion( context );
		if( VOPlayer.mSDKVersionStatic != null ) {
			VOPlayer.mSDKVersionStatic = VOPlayer.mSDKVersionStatic.trim();
		}
	}
	VOLogger.info( "VOPlayer", "retrieveSdkInternalVersion = " + VOPlayer.mSDKVersionStatic );
	return VOPlayer.mSDKVersionStatic;
}

private void setVerimatrixCompanyName(final String s) {
	VOLogger.enter(this.logTag, "setVerimatrixCompanyName", s);
	if (s != null) {
		this.SqNfMPGDFGDHDZARDDEOUA12301o(s);
	}
}

/**
 * Bitrate limits are computed only while still negative, so earlier values are kept. The height
 * cap applies when the native check for swDecodeFlag is false and adaptation is not disabled: a
 * screen height below 720 becomes 640, so 480 gives 640 while 1080 stays 1080. Otherwise -1 is
 * sent. All three values go to native in one call.
 */
private void setDeviceAdaptation(final Context context) {
	if (this.maxSwBitrate < 0) {
		this.maxSwBitrate = BitrateHelper.getMaxBitrate(context, false);
	}
	if (this.maxHwBitrate < 0) {
		this.maxHwBitrate = BitrateHelper.getMaxBitrate(context, true);
	}
	int n;
	VOLogger.info("VOPlayer", "getMaxPlayableHeight START");

	if (true != SqNfMPGDFGDHDZARDDEOUA12301s(swDecodeFlag) && true != this.adaptationDisabled) {
		n = VOSystemInfoRetriever.getSystemInfo(context).screenHeight;
		if (720 > n) {
			n = 640;
		}
		VOLogger.info("VOPlayer", "getMaxPlayableHeight END " + n);
	} else {
		n = -1;
	}

	this.maxPlayableHeight = n;
	VOLogger.info(this.logTag, "setDeviceAdaptation sw: " + this.maxSwBitrate + ", hw: " + this.maxHwBitrate + ", maxPlayableHeight: " + this.maxPlayableHeight);

	this.SqNfMPGDFGDHDZARDDEOUA12302g(this.maxSwBitrate, this.maxHwBitrate, this.maxPlayableHeight);
}

/**
 * For HTTP streams, the buffering flag is left to buffering updates.
 */
private void internalOnSeekComplete() {
	VOLogger.debug( this.logTag, "internalOnSeekComplete" );
	if( !this.httpStreaming ) {
		this.buffering = false;
	}
}

/**
 * A percent of 100 or more records end_buffering and clears the flag; lower values record
 * new_buffering while the flag is clear.
 */
private void updateBufferingAnalytics( final int percent ) {
	if( this.sessionReport == null ) {
		return;
	}
	if( percent >= 100 ) {
		this.sessionReport.putValue( "end_buffering", null );
		this.buffering = false;
		return;
	}
	if( !this.buffering ) {
		this.sessionReport.putValue( "new_buffering", percent );
	}
}

private void setVerimatrixBootAddress(final String s) {
	VOLogger.enter(this.logTag, "setVerimatrixBootAddress", s);
	if (s != null) {
		this.SqNfMPGDFGDHDZARDDEOUA12301p(s);
	}
}

/**
 * Renders the debug info overlay on whichever views are attached. With show set and a report
 * present, it builds the text; otherwise it clears the overlay. Bitrates are divided by 1000, so
 * an alternate of 2500000 shows as "2500kbps". A failed DRM query leaves out the DRM line.
 */
private void showPlayerInfo( final boolean show ) {
	String drmInformation = null;
	try {
		drmInformation = this.getDrmInformation();
	} catch ( VOPException ex ) {
	}
	VOLogger.info( this.logTag, "showPlayerInfo" );
	final VOSurfaceView view = this.surfaceView;
	if( view != null || this.overlayView != null ) {
		try {
			if( show && this.sessionReport != null ) {
				String info = "url:" + this.getStreamURL() + "\nmaxSwBr:" + this.maxSwBitrate + "kbps,maxHwBr:" + this.maxHwBitrate + "kbps,maxPlayableHeight:" + this.maxPlayableHeight
						+ "\nr:" + this.getVideoWidth() + "x" + this.getVideoHeight() + ",alt:" + this.getHttpStreamingAlternateBitrate() / 1000 + "kbps(" + this.alternateSwitchCount + "/" + this.alternateCount + "),bw:"
						+ this.getBandwidth() / 1000 + "kbps,buf:" + this.getBufferedDuration() + "ms\ndispMode:" + this.displayMode + " State : " + this.getPlayerState()
						+ ",codecType:" + this.codecTypeName + "\ndemoL:" + this.surfaceResetPending + ",debugN;" + this.debugLogging + this.sessionReport.getSummary();
				if( this.preparedListeners != null ) {
					info = info + "\nacodec : " + this.getCodecName( MediaType.VOMediaTypeAudio );
					info = info + ", vcodec : " + this.getCodecName( MediaType.VOMediaTypeVideo );
				}
				if( drmInformation != null ) {
					info = info + drmInformation;
				}
				if( this.surfaceView != null ) {
					this.surfaceView.showPlayerInfo( info );
				}
				if( this.overlayView != null ) {
					this.overlayView.showPlayerInfo( info );
				}
				return;
			}
			if( view != null ) {
				view.showPlayerInfo( null );
			}
			if( this.overlayView != null ) {
				this.overlayView.showPlayerInfo( null );
			}
		} catch ( Exception e ) {
			VOLogger.error( this.logTag, "showPlayerInfo failed " + e );
		}
	}
}

/**
 * Works only while subtitles are visible. It resets the overlay and applies the render size read
 * from native, ignoring it unless both width and height are non-zero. The surface view takes
 * precedence; the overlay view is used only when there is no surface view.
 */
private void refreshSubtitleRenderingView() {
	int[] renderSize = null;
	if( this.surfaceView != null && true == this.subtitleVisible ) {
		this.surfaceView.resetOverlay();
		try {
			renderSize = this.SqNfMPGDFGDHDZARDDEOUA12303l();
		} catch ( IllegalStateException e ) {
			VOLogger.debug( this.logTag, "refreshSubtitleRenderingView IllegalStateException " + e );
		}
		if( renderSize != null && renderSize.length == 2 && renderSize[0] != 0 && renderSize[1] != 0 ) {
			this.surfaceView.setSubtitleRenderSize( renderSize[0], renderSize[1] );
		}
		return;
	}
	if( this.overlayView != null && true == this.subtitleVisible ) {
		this.overlayView.resetOverlay();
		try {
			renderSize = this.SqNfMPGDFGDHDZARDDEOUA12303l();
		} catch ( IllegalStateException e ) {
			VOLogger.debug( this.logTag, "refreshSubtitleRenderingView IllegalStateException " + e );
		}
		if( renderSize != null && renderSize.length == 2 && renderSize[0] != 0 && renderSize[1] != 0 ) {
			this.overlayView.setSubtitleRenderSize( renderSize[0], renderSize[1] );
		}
	}
}

/**
 * The licence is copied first so the static native loader gets a path; the native side sets
 * mSDKVersionStatic, which is then trimmed.
 */
private static void loadSdkVersion(final Context context )
{
	if( VOPlayer.mSDKVersionStatic == null ) {
		copyLicenceToAppFolder( context );
		// the native side fills mSDKVersionStatic
		SqNfMPGDFGDHDZARDDEOUA123021( VOPlayer.licencePath );
		if( VOPlayer.mSDKVersionStatic != null ) {
			VOPlayer.mSDKVersionStatic = VOPlayer.mSDKVersionStatic.trim();
		}
	}
}

/**
 * Asks native for the header size, then has native write the header into a direct buffer of that
 * size, whose memory native code can address. A size of 0 or less gives null.
 */
private ByteBuffer getContentProtectionAudioHeader() {
	VOLogger.enter( this.logTag, "getContentProtectionAudioHeader" );
	final int audioHeaderSize = this.SqNfMPGDFGDHDZARDDEOUA123030Size();
	if( audioHeaderSize <= 0 ) {
		return null;
	}
	final ByteBuffer audioHeader = ByteBuffer.allocateDirect( audioHeaderSize );
	if( audioHeader != null ) {
		this.SqNfMPGDFGDHDZARDDEOUA123030( audioHeader, audioHeaderSize );
	}
	VOLogger.info( this.logTag, "SqNfMPGDFGDHDZARDDEOUA123030Size = " + audioHeaderSize );
	return audioHeader;
}

/**
 * Cancelling only sets the thread's flag; the thread stops at its next check and is neither
 * interrupted nor joined.
 */
private void cancelWidevineLicenseThread()
{
	if( this.widevineThread != null ) {
		VOLogger.info( this.logTag, "cancel Widevine license acquisition thread" );
		this.widevineThread.cancel();
		this.widevineThread = null;
	}
}

private native void nativeMP_setHttpStreamingAbrControlSettings( final Object abrControls ) throws IllegalArgumentException, UnsupportedOperationException;

private native void nativeMP_setHttpStreamingOutputHttpHeaderFiltering( final int mode, final String filter );

private native void nativeMP_signalTIFMode();

/**
 * Errors from the view are logged and ignored.
 */
private void reconfigureSurfaceLayouts( final int codecType ) {
	VOLogger.info( this.logTag, "reconfigureSurfaceLayouts codecType = " + codecType );
	if( this.surfaceView != null ) {
		try {
			this.surfaceView.reconfigureLayouts( codecType );
		} catch ( Exception e ) {
			VOLogger.error( this.logTag, "reconfigureSurfaceLayouts failed " + e );
		}
	}
}

/**
 * Builds the "\nDRM: ..." line for the info overlay from drmType. For DRM_TYPE_PLAYREADY, the
 * level comes from the lowercased version string chosen by the native check on drmVersionFlag. For
 * DRM_TYPE_WIDEVINE, MediaDrm is queried on API 18 and later.
 */
private String getDrmInformation() throws VOPException {
	switch( this.drmType ) {
		case DRM_TYPE_UNKNOWN:
			return new StringBuilder().append( "\nDRM: " ).append( "Clear content" ).toString();
		case DRM_TYPE_PLAYREADY:
			try {
				return "\nDRM: PlayReady -> Security level : " + getSecurityLevelForSdk( ( SqNfMPGDFGDHDZARDDEOUA12301s( VOPlayer.drmVersionFlag )
						? retrieveSdkInternalVersion( this.appContext ) : DrmAgent.getVersion( this.appContext ) ).toLowerCase() );
			} catch ( Exception e ) {
				return new StringBuilder().append( "\nDRM: " ).append( "PlayReady -> Security level : Unknown" ).toString();
			}
		case DRM_TYPE_WIDEVINE: {
			String securityLevel;
			if( Build.VERSION.SDK_INT >= 18 ) {
				if( this.securityLevelQuery == null ) {
					this.securityLevelQuery = new WidevineSecurityLevelQuery();
				}
				securityLevel = this.securityLevelQuery.getSecurityLevel();
			} else {
				securityLevel = "None";
			}
			return "\nDRM: Widevine -> Security level : " + securityLevel;
		}
		case DRM_TYPE_VODRM:
			return new StringBuilder().append( "\nDRM: " ).append( "VoDrm -> Security level : Software" ).toString();
		case DRM_TYPE_VERIMATRIX:
			return new StringBuilder().append( "\nDRM: " ).append( "Verimatrix -> Security level : Software" ).toString();
		case DRM_TYPE_MARLIN:
			return new StringBuilder().append( "\nDRM: " ).append( "Marlin -> Security level : Software" ).toString();
		default:
			return new StringBuilder().append( "\nDRM: " ).append( "Unknown" ).toString();
	}
}

// called from native code
private static void postEventFromNative( final Object o, final int what, final int arg1, final int arg2, final Object obj ) {
	// Called by native with the WeakReference given at construction. A null reference or a
	// collected player drops the event; otherwise what, arg1, arg2 and obj are queued unchanged on
	// EventHandler.
	VOLogger.info( "LVMP", "postEventFromNative " + what + ", " + arg1 + ", " + arg2 + ", " + obj );
	if( o == null ) {
		VOLogger.warning( "LVMP", "postEventFromNative, null player reference => quit here" );
	} else {
		final VOPlayer voPlayer = (VOPlayer)((WeakReference)o).get();
		if( voPlayer != null ) {
			if( voPlayer.eventHandler != null ) {
				final Message obtainMessage = voPlayer.eventHandler.obtainMessage( what, arg1, arg2, obj );
				voPlayer.eventHandler.sendMessage( obtainMessage );
			}
			return;
		}
		VOLogger.warning( "LVMP", "postEventFromNative, mp = null" );
	}
}

/**
 * Same size-then-fill sequence as getContentProtectionAudioHeader, for the video header.
 */
private ByteBuffer getContentProtectionVideoHeader() {
	VOLogger.enter( this.logTag, "getContentProtectionVideoHeader" );
	final int videoHeaderSize = this.SqNfMPGDFGDHDZARDDEOUA123032Size();
	if( videoHeaderSize <= 0 ) {
		return null;
	}
	final ByteBuffer videoHeader = ByteBuffer.allocateDirect( videoHeaderSize );
	if( videoHeader != null ) {
		this.SqNfMPGDFGDHDZARDDEOUA123032( videoHeader, videoHeaderSize );
	}
	VOLogger.info( this.logTag, "SqNfMPGDFGDHDZARDDEOUA123032Size = " + videoHeaderSize );
	return videoHeader;
}

/**
 * Copies the licence asset into the files directory when no licence path is known or its file is
 * gone. It copies in 1 KB chunks and sets licencePath only after the copy completes. A missing
 * asset or a write error is logged and leaves licencePath unchanged.
 */
private static void copyLicenceToAppFolder( final Context context ) {
	if( context != null && ( ( VOPlayer.licencePath != null ? !new File( VOPlayer.licencePath ).exists() : true ) || VOPlayer.licencePath == null ) ) {
		final AssetManager assets = context.getAssets();
		try {
			final InputStream open = assets.open( "quickplayer.lic" );
			final String string = context.getFilesDir().getAbsolutePath() + "/quickplayer.lic";
			final File file = new File( string );
			final OutputStream fileOutputStream = new FileOutputStream( file );
			final byte[] buffer = new byte[1024];
			int read;
			while( ( read = open.read( buffer ) ) > 0 ) {
				fileOutputStream.write( buffer, 0, read );
			}
			fileOutputStream.close();
			open.close();
			VOPlayer.licencePath = string;
			VOLogger.info( "VOPlayer", "copyLicenceInAppFolder " + VOPlayer.licencePath );
		} catch ( IOException ex ) {
			VOLogger.error( "VOPlayer", "copyLicenceInAppFolder error when copying licence => the default SDK configuration will be used." );
		}
	}
}

/**
 * The screen is kept on only while both keepScreenOnEnabled and playbackActive are true.
 */
private void updateKeepScreenOn() {
	if (surfaceView != null) {
		surfaceView.setKeepScreenOn( keepScreenOnEnabled && playbackActive );
	}
}

/**
 * Second preparation step on the main thread. It resends the DRM type, passes the boot address and
 * company name from verimatrixAgent, and prepares the view surface for the codec type. released is
 * checked between steps and returns the state to CREATED.
 */
private void processBeforePrepareOnMainThreadStep2() {
	if( this.released ) {
		this.internalState = InternalState.CREATED;
		return;
	}
	this.setDrmType( this.drmType );
	try {
		final DrmAgent.EDrmType currentType = this.drmType;
		final DrmAgent.EDrmType playReady = DrmAgent.EDrmType.DRM_TYPE_PLAYREADY;
		final DrmAgent.EDrmType widevine = DrmAgent.EDrmType.DRM_TYPE_WIDEVINE;
		final DrmAgent.EDrmType voDrm = DrmAgent.EDrmType.DRM_TYPE_VODRM;
	} catch ( Exception e ) {
		VOLogger.warning( this.logTag, "processBeforePrepareOnMainThreadStep2 failed " + e );
		this.notifyPrepareError( 0 );
		return;
	}
	if( this.verimatrixAgent != null ) {
		this.setVerimatrixBootAddress( this.verimatrixAgent.getBootAddress() );
		this.setVerimatrixCompanyName( this.verimatrixAgent.getCompanyName() );
	}
	if( this.released ) {
		this.internalState = InternalState.CREATED;
		return;
	}
	if( this.surfaceView != null ) {
		VOLogger.debug( this.logTag, "processBeforePrepareOnMainThreadStep2" );
		try {
			// Surface preparation failures are only logged, and preparation continues.
			this.surfaceView.prepareSurface( this.SqNfMPGDFGDHDZARDDEOUA12302h( this.systemInfo, false ), this.eventHandler );
		} catch ( Exception e ) {
			VOLogger.warning( this.logTag, "processBeforePrepareOnMainThreadStep2 failed " + e );
		}
	} else {
		VOLogger.warning( this.logTag, "processBeforePrepareOnMainThreadStep2 - null video view" );
	}
	if( this.released ) {
		this.internalState = InternalState.CREATED;
	}
}

/**
 * Computed on the first call from the native check on drmVersionFlag, then cached for all players.
 */
public static DrmAgentVersion getDrmAgentVersion()
{
	VOLogger.enter("VOPlayer", "getDRMAgentVersion - START");
	if( DrmAgentVersion.UNKNOWN == VOPlayer.drmAgentVersion) {
		VOPlayer.drmAgentVersion = ( SqNfMPGDFGDHDZARDDEOUA12301s( VOPlayer.drmVersionFlag ) ? DrmAgentVersion.VERSION_1 : DrmAgentVersion.VERSION_2 );
	}
	VOLogger.debug("VOPlayer", "getDRMAgentVersion - END: " + VOPlayer.drmAgentVersion);
	return VOPlayer.drmAgentVersion;
}

protected final float getVideoPixelAspectRatio() {
	VOLogger.enter( this.logTag, "getVideoPixelAspectRatio" );
	return this.SqNfMPGDFGDHDZARDDEOUA123017();
}

public int getDuration()
{
	return SqNfMPGDFGDHDZARDDEOUA12300r();
}

public int getHttpStreamingAlternateBitrate() {
	final int bitrate = this.SqNfMPGDFGDHDZARDDEOUA12301e();
	VOLogger.info( this.logTag, "getHttpStreamingAlternateBitrate = " + bitrate );
	return bitrate;
}

public int getBandwidth() {
	return SqNfMPGDFGDHDZARDDEOUA12301c();
}

/**
 * Returns the start and end of the extended range, so {0, 60000, 60000} gives {0, 60000}.
 */
public int[] getHttpStreamingSeekableRange() {
	VOLogger.enter( this.logTag, "getHttpStreamingSeekableRange" );
	return Arrays.copyOfRange( this.getHttpStreamingSeekableRangeExtended(), 0, 2 );
}

/**
 * When native returns no range, or its first entry is -1, the result falls back to {0, duration,
 * duration}; a duration of 60000 gives {0, 60000, 60000}.
 */
protected int[] getHttpStreamingSeekableRangeExtended() {
	VOLogger.enter( this.logTag, "getHttpStreamingSeekableRangeExtended" );
	int[] seekableRange = this.SqNfMPGDFGDHDZARDDEOUA12302e();
	if( seekableRange == null || -1 == seekableRange[0] ) {
		seekableRange = new int[] { 0, 0, 0 };
		seekableRange[1] = seekableRange[2] = this.getDuration();
	}
	return seekableRange;
}

/**
 * Casting overrides the native state. Otherwise the native value indexes PlayerState, so 4 gives
 * PLAYING and the enum order must match native.
 */
public PlayerState getPlayerState() {
	PlayerState playerState;
	if( this.isChromeCastAvailable() ) {
		playerState = PlayerState.CASTING;
	} else {
		playerState = PlayerState.values()[this.SqNfMPGDFGDHDZARDDEOUA12304c()];
	}
	VOLogger.debug( "VOPlayer", "SQP_PlayerState : " + playerState );
	return playerState;
}

/**
 * The native call refreshes mStreamURL before it is read.
 */
public String getStreamURL() {
	// the native side refreshes mStreamURL
	this.SqNfMPGDFGDHDZARDDEOUA123006();
	VOLogger.info( "VOPlayer", "getStreamURL mStreamURL = " + this.mStreamURL );
	return this.mStreamURL;
}

/**
 * Has native fill a VOSubtitle for the given id, then decodes its bytes by encoding: 0 or 1 use
 * subtitleCharset, 2 uses UTF-8, 3 uses UTF-16LE, and any other value uses "unicode". Returns null
 * when native finds no subtitle.
 */
public VOSubtitle getSubtitle2(final int id) throws UnsupportedEncodingException {
	VOLogger.enter(this.logTag, "getSubtitle");
	final VOSubtitle subtitle = new VOSubtitle("emptySub");
	if (!this.SqNfMPGDFGDHDZARDDEOUA12300e(subtitle, id)) {
		VOLogger.warning(this.logTag, "getSubtitle : no subtitle found");
		return null;
	}
	this.subtitleType = subtitle.getEncoding();
	switch (this.subtitleType) {
		case 0:
		case 1: {
			// With subtitleCharset set to UTF-8, bytes that are not valid UTF-8 change length
			// through the decode and re-encode. For example, the single byte 0xE9 becomes a 3-byte
			// replacement character, so the text falls back to Cp1252.
			final boolean useSubtitleCharset = !VOPlayer.subtitleCharset.equals("UTF-8")
					|| new String(subtitle.getData(), "UTF-8").getBytes().length == subtitle.getData().length;
			final byte[] bytes = subtitle.getData();
			if (useSubtitleCharset) {
				subtitle.setText(bytes, VOPlayer.subtitleCharset);
			} else {
				subtitle.setText(bytes, "Cp1252");
			}
			break;
		}
		case 2:
			subtitle.setText(subtitle.getData(), "UTF-8");
			break;
		case 3:
			subtitle.setText(subtitle.getData(), "UTF-16LE");
			break;
		default:
			subtitle.setText(subtitle.getData(), "unicode");
			break;
	}
	VOLogger.info(this.logTag, "getSubtitle() : str=" + subtitle.getText());
	return subtitle;
}

public int getVideoHeight() {
	VOLogger.enter(this.logTag, "getVideoHeight");
	return this.SqNfMPGDFGDHDZARDDEOUA123015();
}

public int getVideoWidth() {
	VOLogger.enter(this.logTag, "getVideoWidth");
	return this.SqNfMPGDFGDHDZARDDEOUA123013();
}

/**
 * Returns false when probing the cast library throws an Exception; otherwise the casting state
 * comes from CastController.
 */
public boolean isChromeCastAvailable()
{
	try {
		// probes for the cast library
		int castVersion = com.google.android.gms.cast.c_2.b;
	} catch (Exception e) {
		VOLogger.warning(this.logTag, "ChromeCast feature not available on the platform.");
		return false;
	}

	return CastController.isCasting();
}

protected native void SqNfMPGDFGDHDZARDDEOUA12303h( boolean enabled );

protected native void SqNfMPGDFGDHDZARDDEOUA12303i( int value );

protected native void SqNfMPGDFGDHDZARDDEOUA12303j( float value );

protected native void SqNfMPGDFGDHDZARDDEOUA12303k( float first, float second, float third );

/**
 * Releases the wake lock and keep-screen-on first, stops the analytics period, then pauses either
 * the cast session or the native player.
 */
public void pause(){
	VOLogger.enter( this.logTag, "pause" );
	DebugLogger.log( this.logTag, "pause" );
	this.setPlaybackActive( false );
	if( this.sessionReport != null ) {
		this.sessionReport.onPlaybackStopped();
	}
	if( this.isChromeCastAvailable() ) {
		CastController.pause();
	} else {
		this.SqNfMPGDFGDHDZARDDEOUA12300m();
	}
}

/**
 * DBG_OPT_SHOW_PLAYER_INFO is handled in Java: true starts the overlay timer, and false resets the
 * overlay counters and clears it. Other options go to native by ordinal, so reordering DebugOption
 * changes what native receives. DBG_OPT_FORCE_MIN_INFO is also applied to VOLogger.
 */
public void setDebugOption( final DebugOption option, final Boolean b ) throws IllegalArgumentException, UnsupportedOperationException
{
	VOLogger.enter( this.logTag, "setDebugOption", option );
	VOLogger.trace( this.logTag, "setDebugOption" );
	if( DebugOption.DBG_OPT_SHOW_PLAYER_INFO == option ) {
		if( b ) {
			this.debugStartTime = System.currentTimeMillis();
		} else {
			this.debugStartTime = 0L;
			this.codecTypeName = null;
			this.alternateSwitchCount = 0;
			this.alternateCount = 0;
			this.alternateInfos = null;
			this.showPlayerInfo( false );
		}
	} else {
		if( DebugOption.DBG_OPT_FORCE_MIN_INFO == option ) {
			VOLogger.setForceMinInfo( b );
		}
		this.SqNfMPGDFGDHDZARDDEOUA123036( option.ordinal(), b );
	}
}

/**
 * Uses seek mode 0, SEEKTO_CHUNK_ACCURATE.
 */
public void startAt(final double position) {
	VOLogger.enter( this.logTag, "startAt", position );
	VOLogger.trace( this.logTag, "startAt > " );
	this.startAtWithSeekMode( position, 0 );
}

/**
 * Marks playback as active. It then either loads the cast session with tracks, languages, a live
 * flag (duration 0) and the seekable range, or starts the analytics period and native playback at
 * the given position.
 */
public void startAtWithSeekMode( final double position, final int seekMode ) {
	VOLogger.enter( this.logTag, "startAt", position, seekMode );
	VOLogger.trace( this.logTag, "startAt > " );
	this.setPlaybackActive( true );
	// This cast path never starts the analytics period.
	if( this.isChromeCastAvailable() ) {
		( (CastController)this.castController ).load( position, (VOAudioTrack[])this.SqNfMPGDFGDHDZARDDEOUA12301x(), this.castAudioLanguage, (VOSubtitleTrack[])this.SqNfMPGDFGDHDZARDDEOUA12300eTracks(), this.castSubtitleLanguage, this.getDuration() == 0, this.getHttpStreamingSeekableRange() );
	} else {
		if ( this.sessionReport != null ) {
			this.sessionReport.onPlaybackStarted();
		}
		this.SqNfMPGDFGDHDZARDDEOUA123009At( position, seekMode );
	}
}

/**
 * Runs when the player is collected. It marks the player released so that pending preparation
 * steps stop, cancels license acquisition, removes the player from the registry, calls native
 * teardown and closes the analytics report.
 */
@Override
protected void finalize() {
	VOLogger.info(this.logTag, "finalize - START");
	
	this.internalState = InternalState.RELEASING;
	
	this.released = true;
	
	this.cancelWidevineLicenseThread();
	
	VOPlayer.instances.remove( this );
	
	this.SqNfMPGDFGDHDZARDDEOUA123010();
	
	this.finishSessionReport();
	
	this.sessionReport = null;
	
	VOLogger.info(this.logTag, "finalize - STOP");
}

/**
 * Applies the mode to native first, then to each attached view with the current aspect ratio and
 * video size.
 */
public void changeDisplayMode( final int displayMode ) {
	VOLogger.enter( this.logTag, "changeDisplayMode", displayMode );
	this.SqNfMPGDFGDHDZARDDEOUA123012( displayMode );
	if( this.surfaceView != null ) {
		try {
			this.surfaceView.setPixelAspectRatio( this.getVideoPixelAspectRatio() );
		} catch ( IllegalArgumentException ex ) {
			VOLogger.error( this.logTag, "changeDisplayMode IllegalArgumentException" );
		} catch ( NullPointerException ex ) {
			VOLogger.error( this.logTag, "changeDisplayMode NullPointerException" );
		}
		this.surfaceView.setDisplayMode( displayMode, this.getVideoWidth(), this.getVideoHeight() );
	}
	if( this.overlayView != null ) {
		this.overlayView.setPixelAspectRatio( this.getVideoPixelAspectRatio() );
		this.overlayView.setDisplayMode( displayMode, this.getVideoWidth(), this.getVideoHeight() );
	}
	// Stored last, so later view attachments reapply this mode.
	this.displayMode = displayMode;
}

public void forceMultithreadDecoding(final boolean forceMultithread) {
	VOLogger.enter(this.logTag, "forceMultithreadDecoding", forceMultithread);
	this.SqNfMPGDFGDHDZARDDEOUA12300k(forceMultithread);
}

/**
 * May return null when native reports no alternates.
 */
public VOAlternateInfo[] getAlternatesInfo() {
	VOLogger.enter(this.logTag, "getAlternatesInfo");
	final VOAlternateInfo[] alternateInfos = (VOAlternateInfo[])this.SqNfMPGDFGDHDZARDDEOUA12301z();
	if (alternateInfos == null) {
		VOLogger.info(this.logTag, "getAlternatesInfo : returned alternates info is NULL");
	}
	else {
		VOLogger.debug(this.logTag, "getAlternatesInfo, " + alternateInfos.length);
	}
	return alternateInfos;
}

/**
 * Native writes mCodecName for type 1 (audio) or 0 (video). A null or empty name becomes
 * "voplayer.sw.unknow", and an unknown media type returns "Media type Unknow".
 */
public String getCodecName( final MediaType mediaType )
{
	VOLogger.enter( "VOPlayer", "getCodecName - START" );
	String codecName = "Media type Unknow";
	switch( mediaType ) {
		case VOMediaTypeAudio:
			// the native side fills mCodecName
			this.SqNfMPGDFGDHDZARDDEOUA12303u( 1 );
			codecName = this.mCodecName;
			break;
		case VOMediaTypeVideo:
			this.SqNfMPGDFGDHDZARDDEOUA12303u( 0 );
			codecName = this.mCodecName;
			break;
		default:
			break;
	}
	if( codecName == null || codecName.equals( "" ) ) {
		codecName = "voplayer.sw.unknow";
	}
	VOLogger.debug( "VOPlayer", "getCodecName - END: " + codecName );
	return codecName;
}

/**
 * Asks native for the codec type and caches a readable name for the info overlay; values outside 1
 * to 7 leave the name null.
 */
public int getCodecType() {
	final int codecType = this.SqNfMPGDFGDHDZARDDEOUA12302h( this.systemInfo, true );
	String codecTypeName;
	switch( codecType ) {
		case 1:
			codecTypeName = "HW/MC_TU";
			break;
		case 2:
			codecTypeName = "HW/MC_NT";
			break;
		case 3:
			codecTypeName = "HW/SF_TU";
			break;
		case 4:
			codecTypeName = "HW/SF_NT";
			break;
		case 5:
			codecTypeName = "SW";
			break;
		case 6:
			codecTypeName = "HW/AML";
			break;
		case 7:
			codecTypeName = "HW/MC_TU_TV";
			break;
		default:
			codecTypeName = null;
			break;
	}
	this.codecTypeName = codecTypeName;
	return codecType;
}

/**
 * Buffered duration as reported by native; showPlayerInfo prints it in milliseconds.
 */
public int getBufferedDuration()
{
	return SqNfMPGDFGDHDZARDDEOUA12300q();
}

/**
 * Callback stubs: messages are not consumed and frames are ignored.
 */
private static final class FrameCallbackHandler implements Handler.Callback, Choreographer.FrameCallback
{
	@Override
	public boolean handleMessage( Message msg ) {
		return false;
	}

	@Override
	public void doFrame( long frameTimeNanos ) {
	}
}

/**
 * ABR settings passed to native. The maximum buffer level has bounds of 20 and 300, and the int
 * fields start at -1.
 */
public static class AbrControls {
	public static final int ABR_CONTROLS_MAX_BUFFER_LEVEL_MAX = 300;
	public static final int ABR_CONTROLS_MAX_BUFFER_LEVEL_MIN = 20;
	public int m_iMaxBufferValue = -1;
	public int m_iLatencyValue = -1;
	public boolean m_bDisableHlsv4AudioOnly = false;
}

public static class AdBannerParameters {
	public boolean visibility = false;
	public boolean closable = false;
	public int duration = -1;
	public String requestURL = null;
	OnAdBannerEventListener eventListener = null;

	/**
	 * Clears the single listener, whatever argument is passed.
	 */
	public void removeOnAdBannerEventListener(OnAdBannerEventListener listener) {
		eventListener = null;
	}

	public void setOnAdBannerEventListener(OnAdBannerEventListener listener) {
		eventListener = listener;
	}

	public interface OnAdBannerEventListener {
		void onAdBannerEvent(AdBannerEvent adBannerEvent, Object obj);
	}

	public enum AdBannerEvent {
		AD_BANNER_EVENT_CHANGED,
		AD_BANNER_EVENT_CLICKED,
		AD_BANNER_EVENT_REPORTED,
		AD_BANNER_EVENT_DIMENSIONS_CHANGED
	}
}

/**
  Structure used to handle the transition between previous player state and new player state.
*/
public static class PlayerStateInfo {
	/**
	 * The ints are PlayerState ordinals; a value outside 0 to 9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public PlayerStateInfo( int previousState, int newState ) {
		PlayerState initialState = PlayerState.IDLE;
		PlayerState previous = PlayerState.values()[previousState];
		PlayerState next = PlayerState.values()[newState];
	}

	public PlayerStateInfo( PlayerState previousState, PlayerState newState ) {
		PlayerState initialState = PlayerState.IDLE;
	}
}

/**
   Enumeration of player debug options
 */
public enum DebugOption
{
	/**
	 * Ordinals are sent to native by setDebugOption, so the order matters.
	 */
	DBG_OPT_FORCE_MIN_INFO,
	DBG_OPT_OUTPUT_TO_FILE,
	DBG_OPT_SHOW_PLAYER_INFO
}

/**
 * Carried as msg.obj of the non-linear ad infos 11007 and 11008; adId identifies which ad to hide.
 */
public static class AdInformation {
	/// The ad id.
	public int 	adId;
	/// The ad mime type.
	public String  mimeType;
	/// The primary media uri used for the ad.
	public String  mediaUri;
	/// The ad width.
	public int 	width;
	/// The ad height.
	public int 	height;
	/// The ad expanded width.
	public int 	expandedWidth;
	/// The ad expanded height.
	public int 	expandedHeight;
	public boolean maintainAspectRatio;
	public boolean scalable;
	public boolean closable;

	public AdInformation( String mimetype, String mediaUri, int id, int width, int height, int expandedWidth, int expandedHeight, boolean aspectRatio, boolean scalable, boolean closable )
	{
		this.adId = id;
		this.mimeType = mimetype;
		this.mediaUri = mediaUri;
		this.width  = width;
		this.height = height;
		this.expandedWidth = expandedWidth;
		this.expandedHeight = expandedHeight;
		this.maintainAspectRatio = aspectRatio;
		this.scalable = scalable;
		this.closable = closable;
	}
}

/**
 * The int fields default to -1 and the flags to false.
 */
public static class AdRequestOptions {
	public boolean nonLinearClosable;
	public int nonLinearDurationOverride;
	public boolean vmapAutoRefresh;
	public int vmapAutoRefreshPeriod;

	public AdRequestOptions ()
	{
		nonLinearClosable = false;
		nonLinearDurationOverride = -1;
		vmapAutoRefresh = false;
		vmapAutoRefreshPeriod = -1;
	}
}

public interface OnExtendedInfoListener {
	boolean onExtendedInfo(VOPlayer event, int what, int extra, Object obj );
}

/**
 * The return value is not read by EventHandler.
 */
public interface OnInfoListener {
	boolean onInfo(VOPlayer event, int what, int extra );
}

/**
 * Returning false lets completion listeners run after the error.
 */
public interface OnErrorListener {
	boolean onError(VOPlayer event, int what, int extra );
}

public interface OnVideoSizeChangedListener {
	void onVideoSizeChanged(VOPlayer event, int width, int height );
}

public interface OnSeekCompleteListener {
	void onSeekComplete(VOPlayer event );
}

public interface OnProgressListener {
	void onProgress(VOPlayer event, int position);
}

public interface OnBufferingUpdateListener {
	void onBufferingUpdate(VOPlayer event, int percent);
}

public interface OnCompletionListener {
	void onCompletion(VOPlayer event );
}

public interface OnPreparedListener {
	void onPrepared( VOPlayer event );
}

/**
 * Runs on the main looper and dispatches native what codes: 1 prepared, 2 completion, 3 buffering,
 * 4 seek, 5 size, 6 progress, 100 error and 200 info, plus 110xx preparation steps and 120xx
 * surface events.
 */
protected final class EventHandler extends Handler
{
	private String logTagName = "";

	private VOPlayer player;

	protected EventHandler( VOPlayer mp, Looper looper, String nameTag ) {
		super( looper );
		this.player = mp;
		logTagName = nameTag;
	}

	@Override
	public final void handleMessage( Message msg ) {
		Message infoMessage = msg;
		VOLogger.debug( logTagName, "handleMessage " + msg.what + ", " + msg.arg1 + ", " + msg.arg2 );
		// A zero native context means the native player is gone, so queued events are dropped.
		if( player.mNativeContext == 0L ) {
			VOLogger.warning( logTagName, "MediaPlayer went away with unhandled events" );
			return;
		}

		switch( msg.what ) {
			case 0:
				return;
			// Prepared: sets PREPARED, fills analytics, optionally counts alternates for the
			// overlay, wakes prepare waiters, then notifies listeners or resumes a cast session.
			case 1: {
				VOPlayer.this.internalState = InternalState.PREPARED;
				VOPlayer.this.processAfterPrepare();
				// While the overlay is on, counts alternates. For example, bitrates 500000,
				// 1000000 and 2000000 with a current bitrate of 1000000 give a count of 3 and a
				// switch index of 2.
				if( 0L < VOPlayer.this.debugStartTime ) {
					VOPlayer.this.alternateInfos = VOPlayer.this.getAlternatesInfo();
					if( VOPlayer.this.alternateInfos != null ) {
						VOPlayer.this.alternateCount = VOPlayer.this.alternateInfos.length;
						VOPlayer.this.alternateSwitchCount = 1;
						final int alternateBitrate = VOPlayer.this.getHttpStreamingAlternateBitrate();
						for( int i = 0; i < VOPlayer.this.alternateCount; i++ ) {
							if( VOPlayer.this.alternateInfos[i].getBitrate() < alternateBitrate ) {
								VOPlayer.this.alternateSwitchCount++;
							}
						}
					}
				}
				synchronized( VOPlayer.this.prepareLock ) {
					VOPlayer.this.prepareLock.notify();
				}
				// A pending cast resume restarts at the cast position instead of notifying
				// prepared listeners, and pauses again unless casting is active or playback was
				// requested.
				if( VOPlayer.this.castController != null && true == ( (CastController)VOPlayer.this.castController ).hasPendingResume() ) {
					VOPlayer.this.startAt( ( (CastController)VOPlayer.this.castController ).getResumePosition() );
					if( !VOPlayer.this.isChromeCastAvailable() && !( (CastController)VOPlayer.this.castController ).isPlaybackRequested() ) {
						VOPlayer.this.pause();
					}
					( (CastController)VOPlayer.this.castController ).setPendingResume( false );
				} else if( VOPlayer.this.preparedListeners != null ) {
					VOLogger.info( logTagName, "handleMessage, prepared listener present" );
					for( OnPreparedListener onPreparedListener : (CopyOnWriteArraySet<OnPreparedListener>)VOPlayer.this.preparedListeners ) {
						onPreparedListener.onPrepared( player );
					}
				} else {
					VOLogger.warning( logTagName, "handleMessage, prepared listener not present" );
				}
				// Now that the video size is known, the aspect ratio, display mode and subtitle
				// render size are applied.
				if( VOPlayer.this.surfaceView != null ) {
					try {
						VOPlayer.this.surfaceView.setPixelAspectRatio( VOPlayer.this.getVideoPixelAspectRatio() );
					} catch ( IllegalArgumentException ex ) {
						VOLogger.error( logTagName, "handleMessage IllegalArgumentException" );
					} catch ( NullPointerException ex ) {
						VOLogger.error( logTagName, "handleMessage NullPointerException" );
					}
					VOPlayer.this.surfaceView.setDisplayMode( VOPlayer.this.displayMode, VOPlayer.this.getVideoWidth(), VOPlayer.this.getVideoHeight() );
					VOPlayer.this.refreshSubtitleRenderingView();
				}
				if( VOPlayer.this.overlayView != null ) {
					VOPlayer.this.overlayView.setDisplayMode( VOPlayer.this.displayMode, VOPlayer.this.getVideoWidth(), VOPlayer.this.getVideoHeight() );
					VOPlayer.this.overlayView.setPixelAspectRatio( VOPlayer.this.getVideoPixelAspectRatio() );
				}
				return;
			}
			case 2:
				// Completion: sets STOPPED, stops the analytics period, notifies listeners, then
				// releases the wake lock and keep-screen-on.
				VOPlayer.this.internalState = InternalState.STOPPED;
				if( VOPlayer.this.sessionReport != null ) {
					VOPlayer.this.sessionReport.onPlaybackStopped();
				}
				if( VOPlayer.this.completionListeners != null ) {
					VOLogger.info( logTagName, "handleMessage, onCompletion listener present" );
					for( OnCompletionListener onCompletionListener : (CopyOnWriteArraySet<OnCompletionListener>)VOPlayer.this.completionListeners ) {
						onCompletionListener.onCompletion( player );
					}
				} else {
					VOLogger.warning( logTagName, "handleMessage, onCompletion listener not present" );
				}
				VOPlayer.this.setPlaybackActive( false );
				return;
			// Buffering: analytics are updated before listeners receive the percent in arg1.
			case 3:
				VOPlayer.this.updateBufferingAnalytics( msg.arg1 );
				if( VOPlayer.this.bufferingListeners != null ) {
					VOLogger.info( logTagName, "handleMessage, onBufferingUpdate listener present" );
					for( OnBufferingUpdateListener onBufferingUpdateListener : (CopyOnWriteArraySet<OnBufferingUpdateListener>)VOPlayer.this.bufferingListeners ) {
						onBufferingUpdateListener.onBufferingUpdate( player, msg.arg1 );
					}
					return;
				}
				VOLogger.info( logTagName, "handleMessage, onBufferingUpdate listener not present" );
				return;
			// Seek complete: the buffering flag is updated before listeners run.
			case 4:
				VOPlayer.this.internalOnSeekComplete();
				if( VOPlayer.this.seekListeners != null ) {
					VOLogger.info( logTagName, "handleMessage, onSeekComplete listener present" );
					for( OnSeekCompleteListener onSeekCompleteListener : (CopyOnWriteArraySet<OnSeekCompleteListener>)VOPlayer.this.seekListeners ) {
						onSeekCompleteListener.onSeekComplete( player );
					}
					return;
				}
				VOLogger.info( logTagName, "handleMessage, onSeekComplete listener not present" );
				return;
			// Size change: width is in arg1 and height in arg2; listeners run first, then the
			// views.
			case 5:
				if( VOPlayer.this.videoSizeListeners != null ) {
					for( OnVideoSizeChangedListener videoSizeChangeListener : (CopyOnWriteArraySet<OnVideoSizeChangedListener>)VOPlayer.this.videoSizeListeners ) {
						videoSizeChangeListener.onVideoSizeChanged( player, msg.arg1, msg.arg2 );
					}
				}
				if( VOPlayer.this.surfaceView != null ) {
					VOPlayer.this.surfaceView.onVideoSizeChanged( msg.arg1, msg.arg2 );
				}
				if( VOPlayer.this.overlayView != null ) {
					VOPlayer.this.overlayView.onVideoSizeChanged( msg.arg1, msg.arg2 );
				}
				return;
			case 6:
				if( VOPlayer.this.progressListeners != null ) {
					for( OnProgressListener onProgressListener : (CopyOnWriteArraySet<OnProgressListener>)VOPlayer.this.progressListeners ) {
						onProgressListener.onProgress( player, msg.arg1 );
					}
				}
				return;
			// Runs step 2, and if the state is still PREOPENING afterwards, runs step 3 either now
			// or after PrepareThread's wait.
			case 11001: {
				VOLogger.info( logTagName, "handleMessage, prepare mediaplayer step2" );
				VOPlayer.this.processBeforePrepareOnMainThreadStep2();
				if( InternalState.PREOPENING == VOPlayer.this.internalState ) {
					boolean processBeforePrepareStep3Now = false;
					// A background wait is needed when a TextureView exists but is not available,
					// or when there is no TextureView and the SurfaceView is not valid.
					if( 16 <= Build.VERSION.SDK_INT && VOPlayer.this.surfaceView != null ) {
						final TextureView textureView = (TextureView)VOPlayer.this.surfaceView.getTextureView();
						// wait for the surface on a background thread when it is not ready yet
						if( !VOPlayer.this.isTextureViewAvailable() && textureView != null
								|| !VOPlayer.this.isSurfaceViewValid() && textureView == null ) {
							new PrepareThread().start();
						} else {
							processBeforePrepareStep3Now = true;
						}
					} else {
						processBeforePrepareStep3Now = true;
					}
					if( processBeforePrepareStep3Now ) {
						VOLogger.info( logTagName, "handleMessage, prepare mediaplayer step3 immediatly" );
						VOPlayer.this.processBeforePrepareOnMainThreadStep3();
					}
				}
				return;
			}
			// Posted by PrepareThread once the surface wait ends.
			case 11002:
				VOLogger.info( logTagName, "handleMessage, prepare mediaplayer step3" );
				VOPlayer.this.processBeforePrepareOnMainThreadStep3();
				return;
			case 11003: {
				long pendingTimestamp = VOPlayer.this.pendingTimestamp;
				FrameCallbackHandler frameCallback = VOPlayer.this.frameCallback;
				throw null;
			}
			case 11004:
				VOPlayer.this.refreshSubtitleRenderingView();
				return;
			// The OpenGL surface of the view in obj now exists, so the view is attached with mode
			// 1.
			case 12000:
				VOLogger.info( logTagName, "handleMessage, GL surface created" );
				if( msg.obj != null ) {
					player.setVideoViewForSurfaceType( (VOSurfaceView)msg.obj, 1 );
				}
				return;
			// Wakes PrepareThread's TextureView wait.
			case 12001:
				VOLogger.info( logTagName, "handleMessage, surfacetexture is available" );
				synchronized( VOPlayer.this.surfaceTextureLock ) {
					VOPlayer.this.surfaceTextureLock.notify();
				}
				return;
			case 12002:
				VOLogger.info( logTagName, "handleMessage, default surface created" );
				// After the native call, the view is attached here unless PrepareThread is
				// waiting. In that case the thread is only woken, and step 3 attaches the surface.
				VOPlayer.this.SqNfMPGDFGDHDZARDDEOUA12304b();
				if( !VOPlayer.this.waitingForSurfaceViewFlag ) {
					VOPlayer.this.setVideoViewForSurfaceType( VOPlayer.this.surfaceView, 0 );
					return;
				}
				synchronized( VOPlayer.this.waitingForSurfaceView ) {
					VOPlayer.this.waitingForSurfaceView.notify();
				}
				return;
			// Info events: arg1 is the category and arg2 the extra. Some extras are handled
			// internally and some are rewritten. The labelled block ends early for messages that
			// still go to listeners, while a few codes return without notifying anyone.
			case 200: {
				int extraCode = msg.arg2;
				infoProcessing: {
					// First frame, primary or secondary content start, and ad or non-ad starts can
					// change the decoder, so the codec type and layouts are refreshed.
					if( 8003 == extraCode || 10001 == extraCode || 10002 == extraCode || 11001 == extraCode || 11002 == extraCode ) {
						VOPlayer.this.codecType = VOPlayer.this.getCodecType();
						VOLogger.info( logTagName, "handleMessage, reconfigure surface for codecType=" + VOPlayer.this.codecType );
						VOPlayer.this.reconfigureSurfaceLayouts( VOPlayer.this.codecType );
					} else if( 1200 == msg.arg1 ) {
						VOLogger.info( logTagName, "handleMessage, new header available " + msg.obj.toString() );
						if( VOPlayer.this.extendedInfoListeners != null ) {
							for( OnExtendedInfoListener onExtendedInfoListener : (CopyOnWriteArraySet<OnExtendedInfoListener>)VOPlayer.this.extendedInfoListeners ) {
								if( msg.obj != null ) {
									onExtendedInfoListener.onExtendedInfo( player, msg.arg1, msg.arg2, msg.obj );
								}
							}
						}
					} else if( 8008 == extraCode ) {
						// Only extended listeners see state changes, as a PlayerStateInfo built
						// from the int pair in obj.
						VOLogger.info( logTagName, "handleMessage, Player state changed " );
						if( VOPlayer.this.extendedInfoListeners != null ) {
							for( OnExtendedInfoListener onExtendedInfoListener : (CopyOnWriteArraySet<OnExtendedInfoListener>)VOPlayer.this.extendedInfoListeners ) {
								if( msg.obj != null ) {
									PlayerStateInfo playerStateInfo = new PlayerStateInfo( ( (int[])msg.obj )[0], ( (int[])msg.obj )[1] );
									onExtendedInfoListener.onExtendedInfo( player, msg.arg1, msg.arg2, playerStateInfo );
									// While the overlay is on, each state change redraws it and
									// moves the next refresh 500 ms ahead.
									if( 0L < VOPlayer.this.debugStartTime ) {
										VOPlayer.this.debugStartTime = System.currentTimeMillis() + 500L;
										VOPlayer.this.showPlayerInfo( true );
									}
								}
							}
						}
					} else {
						// Playing only updates the internal state; no listener is told.
						if( 8005 == extraCode ) {
							VOPlayer.this.internalState = InternalState.PLAYING;
							return;
						}
						// New fingerprint: native reports the size, a direct buffer of that size
						// is filled by native, and the bitmap is shown only when the fill
						// succeeds.
						if( 2004 == extraCode ) {
							VOLogger.info( logTagName, "handleMessage MEDIA_INFO_NEW_FINGERPRINT view:" + String.valueOf( VOPlayer.this.surfaceView ) );
							if( VOPlayer.this.surfaceView != null ) {
								final int fingerprintDataSize = VOPlayer.this.SqNfMPGDFGDHDZARDDEOUA12302bSize();
								if( fingerprintDataSize > 0 ) {
									ByteBuffer byteBuffer = ByteBuffer.allocateDirect( fingerprintDataSize );
									if( byteBuffer != null ) {
										VOPlayer.this.fingerprintData.setBuffer( byteBuffer, fingerprintDataSize );
										if( VOPlayer.this.SqNfMPGDFGDHDZARDDEOUA12302b( VOPlayer.this.fingerprintData ) ) {
											VOPlayer.this.setFingerprintBitmap( VOPlayer.this.fingerprintData );
										}
									}
								}
							}
							player.eventHandler.removeMessages( 2004 );
							return;
						}
						// Fingerprint removed: the buffer and the displayed bitmap are cleared.
						if( 2005 == extraCode ) {
							VOLogger.info( logTagName, "handleMessage MEDIA_INFO_NO_FINGERPRINT" );
							VOPlayer.this.fingerprintData.setBuffer( null, 0 );
							VOPlayer.this.setFingerprintBitmap( null );
							player.eventHandler.removeMessages( 2005 );
							return;
						}
						// Native DRM is ready. Any pending error is sent; otherwise
						// DRM_TYPE_WIDEVINE starts license acquisition on API 18 and later, or
						// sends 3101 below it, and other types send 3107.
						if( 3003 == extraCode ) {
							VOLogger.info( logTagName, "handleMessage MEDIA_INFO_DRM_CREATE_MEDIADRM" );
							VOPlayer.this.drmReady = true;
							if( VOPlayer.this.pendingDrmError != 0 ) {
								VOLogger.error( logTagName, "send DRM error previously detected:" + VOPlayer.this.pendingDrmError );
								VOPlayer.this.sendDrmErrorToPlayer( VOPlayer.this.pendingDrmError );
							} else if( VOPlayer.this.drmType == DrmAgent.EDrmType.DRM_TYPE_WIDEVINE ) {
								if( AndroidSdkInfo.apiLevel >= 18 ) {
									if( VOPlayer.this.widevineThread != null ) {
										final WidevineSession widevineSession = VOPlayer.this.widevineSession;
										throw null;
									}
									VOLogger.debug( logTagName, "new license acquisition for Widevine" );
									VOPlayer.this.widevineThread = new WidevineLicenseThread();
									VOPlayer.this.widevineThread.start();
								} else {
									VOLogger.info( logTagName, "handleMessage - API < 18, DRM not supported" );
									VOPlayer.this.sendDrmErrorToPlayer( 3101 );
								}
							} else {
								VOLogger.error( logTagName, "DRM type not recognized " + String.valueOf( VOPlayer.this.drmType ) );
								VOPlayer.this.sendDrmErrorToPlayer( 3107 );
							}
						} else if( 1001 == extraCode ) {
							// Bitrate change: after the native call, the overlay refreshes at most
							// once per 500 ms. When the scheduled time has passed, it redraws and
							// schedules the next refresh 500 ms later.
							VOPlayer.this.SqNfMPGDFGDHDZARDDEOUA12303m();
							if( 0L < VOPlayer.this.debugStartTime && VOPlayer.this.debugStartTime <= System.currentTimeMillis() ) {
								VOPlayer.this.debugStartTime = System.currentTimeMillis() + 500L;
								VOPlayer.this.showPlayerInfo( true );
							}
						} else if( 1002 == extraCode ) {
							// Alternate change: recomputes the overlay switch index against the
							// new bitrate.
							if( 0L < VOPlayer.this.debugStartTime ) {
								VOPlayer.this.alternateSwitchCount = 1;
								final int alternateBitrate = VOPlayer.this.getHttpStreamingAlternateBitrate();
								for( int i = 0; i < VOPlayer.this.alternateCount; i++ ) {
									if( VOPlayer.this.alternateInfos[i].getBitrate() < alternateBitrate ) {
										VOPlayer.this.alternateSwitchCount++;
									}
								}
							}
						} else {
							// Subtitle begin and end go to messageHandler as what 0, with the type
							// in arg1 and the id in arg2; listeners still receive the event
							// afterwards.
							if( ( VOPlayer.this.surfaceView != null || VOPlayer.this.overlayView != null ) && VOPlayer.this.subtitlesEnabled ) {
								int type = msg.arg1;
								if( 2100 == type || 2200 == type ) {
									// forward subtitle begin/end to the subtitle handler, dropping pending ones for the same id
									final Message beginMessage = Message.obtain( null, 0, 2100, msg.arg2 );
									final Message endMessage = Message.obtain( null, 0, 2200, msg.arg2 );
									VOPlayer.this.messageHandler.removeMessages( 0, beginMessage );
									VOPlayer.this.messageHandler.removeMessages( 0, endMessage );
									infoMessage = Message.obtain( null, 0, msg.arg1, msg.arg2 );
									VOPlayer.this.messageHandler.sendMessage( infoMessage );
									break infoProcessing;
								}
							}
							// The legacy scrubbing extra reaches listeners as 17000/17001.
							if( 8004 == msg.arg2 ) {
								final ScrubbingController scrubbingController = VOPlayer.this.scrubbingHelper;
								msg.arg1 = 17000;
								msg.arg2 = 17001;
							} else {
								if( VOPlayer.this.surfaceView != null ) {
									int adCode = msg.arg2;
									// Non-linear ad begin shows the ad from obj and end hides it
									// by adId, after the overlay is reset.
									if( 11007 == adCode || 11008 == adCode ) {
										VOPlayer.this.surfaceView.resetOverlay();
										if( 11007 == msg.arg2 && msg.obj != null ) {
											VOPlayer.this.surfaceView.showNonLinearAd( (AdInformation)msg.obj );
										}
										if( 11008 == msg.arg2 && msg.obj != null ) {
											AdInformation adInformation = (AdInformation)msg.obj;
											VOPlayer.this.surfaceView.hideNonLinearAd( adInformation.adId );
										}
										break infoProcessing;
									}
								}
								int refreshCode = msg.arg2;
								if( 1010 == refreshCode || 1006 == refreshCode || 1005 == refreshCode ) {
									final ScrubbingController scrubbingController = VOPlayer.this.scrubbingHelper;
								}
							}
						}
					}
				}
				// Listeners skip 3003, header infos (arg1 1200) and state changes, which are
				// handled above. Extended listeners are reached only when infoListeners is
				// non-null.
				if( VOPlayer.this.infoListeners != null ) {
					VOLogger.info( logTagName, "handleMessage, onInfo listener present" );
					int infoExtra = infoMessage.arg2;
					if( 1010 != infoExtra && 1006 != infoExtra ) {
						if( 3003 != infoExtra && 1200 != infoMessage.arg1 && 8008 != infoExtra ) {
							for( OnInfoListener onInfoListener : (CopyOnWriteArraySet<OnInfoListener>)VOPlayer.this.infoListeners ) {
								onInfoListener.onInfo( player, infoMessage.arg1, infoMessage.arg2 );
							}
							for( OnExtendedInfoListener onExtendedInfoListener : (CopyOnWriteArraySet<OnExtendedInfoListener>)VOPlayer.this.extendedInfoListeners ) {
								onExtendedInfoListener.onExtendedInfo( player, infoMessage.arg1, infoMessage.arg2, null );
							}
						}
					} else {
						// duration/range refreshes are reported as a seekable range change
						for( OnInfoListener onInfoListener : (CopyOnWriteArraySet<OnInfoListener>)VOPlayer.this.infoListeners ) {
							onInfoListener.onInfo( player, infoMessage.arg1, 1013 );
						}
						for( OnExtendedInfoListener onExtendedInfoListener : (CopyOnWriteArraySet<OnExtendedInfoListener>)VOPlayer.this.extendedInfoListeners ) {
							onExtendedInfoListener.onExtendedInfo( player, infoMessage.arg1, 1013, null );
						}
					}
				} else {
					VOLogger.info( logTagName, "handleMessage, onInfo listener not present" );
				}
				// Analytics and display updates run after listeners, using the possibly rewritten
				// codes.
				VOPlayer.this.processInfoEvent( infoMessage.arg1, infoMessage.arg2 );
				return;
			}
			// Error: resets the state to CREATED, wakes prepare waiters, records analytics, then
			// lets listeners handle the error.
			case 100: {
				VOPlayer.this.internalState = InternalState.CREATED;
				synchronized( VOPlayer.this.prepareLock ) {
					VOPlayer.this.prepareLock.notify();
				}
				VOPlayer.this.storeErrorForAnalytics( msg.arg1, msg.arg2 );
				if( 3100 == msg.arg1 && 3112 == msg.arg2 && VOPlayer.this.drmType == DrmAgent.EDrmType.DRM_TYPE_WIDEVINE ) {
					VOLogger.info( logTagName, "MEDIA_ERROR_DRM_LICENSE_NOT_FOUND - delete widevine keys" );
					final WidevineSession widevineSession = VOPlayer.this.widevineSession;
					throw null;
				}
				VOLogger.error( logTagName, "Error (" + msg.arg1 + "," + msg.arg2 + ")" );
				// Holds the value returned by the last listener iterated.
				boolean handled = false;
				if( VOPlayer.this.errorListeners != null ) {
					VOLogger.info( logTagName, "handleMessage, onError listener present" );
					for( OnErrorListener onErrorListener : (CopyOnWriteArraySet<OnErrorListener>)VOPlayer.this.errorListeners ) {
						handled = onErrorListener.onError( player, msg.arg1, msg.arg2 );
					}
				} else {
					VOLogger.warning( logTagName, "handleMessage, onError listener not present" );
				}
				VOLogger.error( logTagName, "Error handled by onError listener: " + handled );
				// An unhandled error is also reported as completion.
				if( VOPlayer.this.completionListeners != null && !handled ) {
					for( OnCompletionListener onCompletionListener : (CopyOnWriteArraySet<OnCompletionListener>)VOPlayer.this.completionListeners ) {
						onCompletionListener.onCompletion( player );
					}
				}
				VOPlayer.this.setPlaybackActive( false );
				return;
			}
			default:
				VOLogger.error( logTagName, "handleMessage, Unknown message type " + msg.what );
				return;
		}
	}
}

public enum EUniqueIdentifierType {
	VOPLAYER_ID,
	LEGACY_CSP_ID,
	LEGACY_QUICKPLAYER_ID,
	DEFAULT_ID
}

/**
 * getCodecName sends 1 for audio and 0 for video, not these ordinals.
 */
public enum MediaType {
	VOMediaTypeUnkwown,
	VOMediaTypeVideo,
	VOMediaTypeAudio
}

/**
 * UNKNOWN marks the getDrmAgentVersion cache as empty.
 */
public enum DrmAgentVersion {
	UNKNOWN,
	VERSION_1,
	VERSION_2
}

/**
   Enumeration of possible playback states
 */
public enum PlayerState {
	/**
	 * Native state values index this enum in getPlayerState and PlayerStateInfo, so its order must
	 * match native; getPlayerState returns CASTING while casting.
	 */
	IDLE,
	INITIALIZED,
	PREPARING,
	PREPARED,
	PLAYING,
	PLAYBACK_COMPLETE,
	PAUSED,
	ERROR,
	RELEASED,
	CASTING
}

/**
 * Preparation and playback stages tracked in Java only; see internalState.
 */
private enum InternalState {
	CREATED,
	PREOPENING,
	OPENING,
	PREPARED,
	PLAYING,
	PAUSED,
	BUFFERING,
	STOPPED,
	RELEASING
}

/**
 * Reads the audio and then the video content protection headers off the main thread. It checks the
 * synchronized cancel flag before each step, so cancelWidevineLicenseThread stops it between
 * steps.
 */
private final class WidevineLicenseThread extends Thread {

	private boolean cancelled = false;

	private WidevineLicenseThread() {
	}

	private synchronized boolean isCancelled() {
		return this.cancelled;
	}
	
	public final synchronized void cancel()
	{
		this.cancelled = true;
	}

	@Override
	public final void run()
	{
		VOLogger.info(VOPlayer.this.logTag, "acquireWidevineLicenseBackgroundThreadStep");
		if (isCancelled()) {
			VOLogger.warning(VOPlayer.this.logTag, "acquireWidevineLicenseBackgroundThreadStep canceled before start");
			return;
		}
		final ByteBuffer audioHeader = VOPlayer.this.getContentProtectionAudioHeader();
		if( audioHeader != null ) {
			// Drains the buffer into a byte array of its remaining size.
			audioHeader.get( new byte[audioHeader.remaining()] );
		}
		if (isCancelled()) {
			VOLogger.warning(VOPlayer.this.logTag, "acquireWidevineLicenseBackgroundThreadStep canceled before getting video header");
			return;
		}
		final ByteBuffer videoHeader = VOPlayer.this.getContentProtectionVideoHeader();
		if( videoHeader != null ) {
			videoHeader.get( new byte[videoHeader.remaining()] );
		}
		if( !isCancelled() ) {
			final WidevineSession widevineSession = VOPlayer.this.widevineSession;
			throw null;
		}
		VOLogger.warning(VOPlayer.this.logTag, "acquireWidevineLicenseBackgroundThreadStep canceled before setting");
	}
}

/**
 * If the surface wait succeeds, posts 11002 so that step 3 runs on the main looper; if the player
 * was released or has no handler, PREOPENING returns to CREATED.
 */
private final class PrepareThread extends Thread {

	private PrepareThread() {
	}

	@Override
	public final void run() {
		VOLogger.info(VOPlayer.this.logTag, "PrepareBackgroundThreadStep2");
		if (VOPlayer.this.processBeforePrepareOnSecondaryThread() && VOPlayer.this.eventHandler != null) {
			final Message obtainMessage = VOPlayer.this.eventHandler.obtainMessage( 11002 );
			VOPlayer.this.eventHandler.sendMessage( obtainMessage );
		}
		else if( InternalState.PREOPENING == VOPlayer.this.internalState ) {
			VOPlayer.this.internalState = InternalState.CREATED;
		}
	}
}

/**
 * Creates the MediaDrm on first use and reuses it; any failure, or an API below 18, gives "none".
 */
private final class WidevineSecurityLevelQuery
{
	private MediaDrm mediaDrm = null;

	public WidevineSecurityLevelQuery()
	{
	}

	public final String getSecurityLevel()
	{
		if( AndroidSdkInfo.apiLevel >= 18 ) {
			try {
				if( this.mediaDrm == null ) {
					this.mediaDrm = new MediaDrm( VOPlayer.widevineUuid );
				}
				return this.mediaDrm.getPropertyString( "securityLevel" );
			} catch ( Exception ex ) {
				return "none";
			}
		}
		return "none";
	}
}

/**
 * Holds the player weakly, so queued subtitle messages do not keep it alive; messages that arrive
 * after collection are dropped. It uses the no-argument Handler constructor, so it runs on the
 * looper of the thread that creates it.
 */
private static final class WeakPlayerHandler extends Handler {

	WeakReference playerRef;

	public WeakPlayerHandler(final WeakReference playerRef) {
		this.playerRef = playerRef;
	}

	@Override
	public final void handleMessage( Message msg ) {
		if( this.playerRef.get() != null ) {
			( (VOPlayer)this.playerRef.get() ).handleSubtitleMessage( msg );
		}
	}
}
}
