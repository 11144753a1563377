/*
 * Wraps a native-backed playback engine and holds the state of one playback session: the stream
 * and license URLs, DRM selection, buffering and bitrate timings, and the registered listeners.
 * The constructor requires the agent and the device verifier to be set up already, loads the
 * native library once per process, registers the player with the verifier, starts a handler thread
 * and builds the engine. openStream then hands the preset streamUrl to the engine, and
 * stopPlayback ends the session. The handler thread creates and releases MediaDrm objects under
 * drmLock and wakes waiters on that lock. sendPlayStats turns the session timings into one stats
 * line and resets them; stopPlayback calls it while a session is running.
 */
package com.cytavex.hss;

import internal.core.managers.ConfigProvider;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.FingerprintListener;
import sdk.hss.core.HSSDataSource;
import internal.core.managers.HSSStateListener;
import sdk.hss.core.PlaybackEngine;
import sdk.hss.core.SettingsCache;
import android.content.Context;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.HardwareCodec;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyPlayer.AdaptiveStreamingListener;
import com.cytavex.player.LgyPlayer.ExtraInfoListener;
import com.cytavex.player.LgyPlayer.OnSubtitleEventListener;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.security.utils.Base64;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements the engine's callback interfaces itself, so createPlayerEngine can register this one
 * object for the completion, prepared, error, info, buffering, adaptive-streaming, extra-info,
 * video-size and module-init callbacks.
 */
public class HSSPlayer implements HSSDownloadListener, HSSStateListener,
		HSSRequestListener, OnPreparedListener, OnCompletionListener,
		OnErrorListener, OnInfoListener, SPlayerModuleInitHandler,
		FingerprintListener, AdaptiveStreamingListener, OnBufferingUpdateListener, ExtraInfoListener, OnVideoSizeChangedListener {
    
    /**
     * Shared by every instance; it is set after the first System.loadLibrary call so that later
     * constructors skip loading the library again.
     */
    public static boolean libraryLoaded = false;

	public PlayerState state = PlayerState.INITIALIZED;

	public Context context = null;
	public HSSDataSource playbackModule = null;
	public HSSDownload download = null;
	/**
	 * Written through the static setCustomData helper, which stores the array as given and returns
	 * it.
	 */
	public byte[] customLicenseData;

	/**
	 * frameCount and lastFrameCount work as a pair: sendPlayStats reports their difference as
	 * frameloss and then sets lastFrameCount to frameCount. Each stats line therefore counts only
	 * frames since the previous line, e.g. 120 and 100 give frameloss 20.
	 */
	public int frameCount = 0;
	public int lastFrameCount = 0;
	public long playSessionId = 0;

	public static boolean debugEnabled;


	/**
	 * Called by createPlayerEngine with the engine's underlying player object once the engine is
	 * configured; it is not called if engine creation throws.
	 */
	public interface OnPlayerCreatedListener{
		public void OnPlayerCreated(Object player, HSSPlayerType type);
	}
	
	/**
	 * createPlayerEngine reports TYPE_LGYSDRMPLAYER to the creation listener.
	 */
	public enum HSSPlayerType {
		TYPE_LGYPLAYER,
		TYPE_LGYSDRMPLAYER,
		TYPE_NATIVEPLAYER,
		TYPE_EXOPLAYER
	}
	
	/**
	 * These lists are only emptied by the unregister methods below; ArrayList.remove drops the
	 * first equal entry, and removing an absent listener does nothing.
	 */
	public ArrayList<OnBufferingUpdateListener> bufferingListeners = new ArrayList<OnBufferingUpdateListener>();
	public OnSubtitleEventListener subtitleEventListener = null;
	public ArrayList<ExtraInfoListener> extraInfoListeners = new ArrayList<LgyPlayer.ExtraInfoListener>();
	public ArrayList<OnVideoSizeChangedListener> videoSizeListeners = new ArrayList<MediaPlayer.OnVideoSizeChangedListener>();
	
	/**
	 * @param listener Listener to unregister to get never get info listener callback
	 */
	public void unregisterExtraInfoListener(ExtraInfoListener listener) {
		// A listener added twice stays registered once after a single call, because remove(Object)
		// removes only the first match.
		extraInfoListeners.remove(listener);
	}
	
	/**
	 * @param listener Listener to unregister to get never get onBufferingUpdate callback anymore
	 */
	public void unregisterOnBufferingListener(OnBufferingUpdateListener listener) {
		bufferingListeners.remove(listener);
	}

	/**
	 * @param listener Listener to unregister to get never get onCompletion callback anymore
	 */
	public void unregisterOnCompletionListener(OnCompletionListener listener) {
		completionListeners.remove(listener);
	}

	/**
	 * @param listener Listener to unregister to get never get onInfo callback anymore
	 */
	public void unregisterOnInfoListener(OnInfoListener listener) {
		infoListeners.remove(listener);
	}

	/**
	 * @param listener Listener to unregister to get never get onPrepared callback anymore
	 */
	public void unregisterOnPreparedListener(OnPreparedListener listener) {
		preparedListeners.remove(listener);
	}
	
	/**
	 * @param listener Listener to unregister to get never get onVideoSizeChanged callback anymore
	 */
	public void unregisterOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		videoSizeListeners.remove(listener);
	}
	
	
	/**
	 * The single-slot listeners (info, error, adaptive streaming) sit beside the list-based ones;
	 * the unregister methods above touch only the lists.
	 */
	public OnInfoListener infoListener = null;
	public ArrayList<OnInfoListener> infoListeners = new ArrayList<MediaPlayer.OnInfoListener>();
	public OnErrorListener errorListener = null;
	public ArrayList<OnPreparedListener> preparedListeners = new ArrayList<MediaPlayer.OnPreparedListener>();
	public ArrayList<OnCompletionListener> completionListeners = new ArrayList<MediaPlayer.OnCompletionListener>();
	public AdaptiveStreamingListener adaptiveStreamingListener = null;
	
	public OnPlayerCreatedListener playerCreatedListener = null;
	
	/*******  internal management of playback *****/
	
    // thread to handle player-related events

	public HandlerThread callbackThread;
	/**
	 * Created by startHandlerThread on callbackThread's looper, so every message it handles runs
	 * on that one thread, one at a time.
	 */
	public Handler handler;
	
	// internal flags
	public volatile boolean running = true;
	/**
	 * autoPlay and updateIntervalMs reach the engine only through configure in createPlayerEngine,
	 * so changes take effect only when an engine is built.
	 */
	public boolean autoPlay = true;
	/**
	 * closing is true only between the start of stopPlayback and the return of the engine's stop
	 * call.
	 */
	public boolean closing = false;
	/**
	 * Forced to true at the start of stopPlayback and reset to false once the engine has stopped.
	 */
	public boolean drmPersonalizeFailed = false;
	
	// internal flags for known status
	public long playStartTime = 0;
	/**
	 * Both positions are in milliseconds and are divided by 1000 when written into the stats line;
	 * sendPlayStats resets them to 0.
	 */
	public long playStartPosition = 0;
	public long playEndPosition = 0;
	

	// update interval of displayed progress (in milliseconds)
	public int updateIntervalMs = 250;
	
	/**
	 * openStream clears stopped and stopPlayback sets it. If a stop runs while the engine is
	 * opening, openStream sees stopped set and suppresses the open error.
	 */
	public boolean stopped = false;
	
	/**
	 * Starts out blocked; the constructor clears it only if the agent answers that TV output is
	 * allowed, so an exception there leaves it blocked.
	 */
	public boolean tvOutputBlocked = true;
	
	/**
	 * When set, stopPlayback calls Request.limitBandwidth(0) and clears the flag.
	 */
	public boolean bandwidthLimited = false;
	
	// manage request manager
	public HSSRequestManager requestManager = null;
	
	/**
	 * Cleared when the engine fails to build and on every stop.
	 */
	public boolean playerReady = false;
	
	// surface management
	public SurfaceHolder surfaceHolder = null;
	/**
	 * The holder, surface and display values are applied to the engine only when
	 * createPlayerEngine runs and they are already non-null.
	 */
	public FrameLayout frameLayout = null;
	public Surface surface = null;
	public int displayX = 0;
	public int displayY = 0;
	public int displayMode = 0;
	
	/*****  stuff big mechanics parts : token, license, url ******/

	// internal variables
	public String token = null; // external token
	public String streamUrl = null; // stream URL
	public String contentUrl = null; // custom license URL (deprecated)
	public byte[] challengeData = null; // custom data
	public String licenseUrl = null; // widevine license URL
	public String challengeUrl = null; // playready license URL
	public String cdnHeader = null; // cdn header data
	public String externalObjectId = null; // externalObjectId, used for stats when there is no download
	
	/***** other internal specifics *****/
	
	public boolean hasLicense = false;
	
	/***** Device rendering specifics **********/
	
	public MediaRouter mediaRouter = null;
	
	// preferred DRM types, in order
	public List<Integer> drmPreferences = null;
	
	/**
	 * Passed to setCurrentBitrate just before sendPlayStats formats bitrateDurations.
	 */
	public int bitrateIndex = 0;
	public long lastBufferTime = 0;
	/**
	 * openStream sets bufferingStartTime to the open time and bufferStartMark to -1. sendPlayStats
	 * accumulates any buffering still in progress and then resets both to 0.
	 */
	public long bufferingStartTime = 0L;
	/**
	 * Percent of buffer fill; a value below 100 at stop makes stopPlayback send a final 100
	 * update, so listeners are not left in a buffering state.
	 */
	public int bufferPercent = 100;
	public long bufferStartMark = 0L;
	
	/**
	 * -1 means no DRM type has been chosen. sendPlayStats then uses drmPending: null gives
	 * UNKNOWN, true gives PENDING, and false gives NONE, unless the agent wants DRM-only stats, in
	 * which case no line is stored.
	 */
	public int drmType = -1;
	/**
	 * A boxed Boolean, so null is a third state that sendPlayStats reports separately.
	 */
	public Boolean drmPending = null;
	
	/**
	 * Both maps key a bitrate to milliseconds; bufferingDurations may also hold the key -1, which
	 * sendPlayStats writes unscaled.
	 */
	public HashMap<Long, Long> bufferingDurations = new HashMap<Long, Long>();
	// durations per bitrate
	public HashMap<Long, Long> bitrateDurations = new HashMap<Long, Long>();
	public String cdnIp = null;
	
	/**** DRM specific stuff *********/
	
	public HashMap<UUID, MediaDrm> mediaDrms = new HashMap<UUID, MediaDrm>();
	public HashMap<UUID, DrmEventListener> drmEventListeners = new HashMap<UUID, DrmEventListener>();
	public HashMap<UUID, DrmKeyStatusListener> keyStatusListeners = new HashMap<UUID, DrmKeyStatusListener>();
	/**
	 * Guards MediaDrm creation in the handler; notifyAll on it wakes threads waiting for a
	 * MediaDrm and also wakes them during stopPlayback.
	 */
	public Object drmLock = new Object();
	/**
	 * Set to 2 while stopPlayback runs and to 0 after the engine stops; exposed through the static
	 * getPlaybackState and setPlaybackState helpers.
	 */
	public int drmLicenseError = 0;
	
	/**
	 * Every entry is forwarded to the engine with setParam when the engine is built.
	 */
	public HashMap<String, String> requestHeaders = new HashMap<String, String>();
	/**
	 * Merged last into the stats map, so its keys override any standard field with the same name.
	 */
	public HashMap<String, String> extraStats = null;
	
	public boolean statsDisabled = false;
	/**
	 * Default for the max_buffer_length header; settings parameters loaded in the constructor can
	 * replace it, and openStream resends whatever the header map holds.
	 */
	public String maxBufferLength = "35000";
	
	public boolean debugOutput = false;
	
	
	/**
     * Constructor for an HSSPlayer object.
     * @param context the android application context
     */
    public HSSPlayer(Context context, OnPlayerCreatedListener listener)
    {
    	// Checked before any state is touched, so a failed construction has no side effects.
    	if(HSSAgent.isInitialized() == false) {
    		throw new IllegalStateException("HSSAgent is not initialized");
    	}
    	
    	// Put first so that a max_buffer_length entry in the settings parameters, added next,
    	// overrides it.
    	requestHeaders.put("max_buffer_length", maxBufferLength);
    	
    	try {
    		// If reading the settings fails, the exception is swallowed and only the default
    		// header remains.
    		requestHeaders.putAll(SettingsCache.instance.getParams());
    	} catch(Exception e) {}
    	
    	for(String header : requestHeaders.keySet()) {
    		HSSLog.d("HSSPlayer", "default param "+header+": "+requestHeaders.get(header));
    	}
    	
    	this.context = context;
    	this.playerCreatedListener = listener;
    	
        // store reference to request manager
    	this.requestManager = HSSRequestManager.sInstance;
        
        if(!libraryLoaded) {
    		System.loadLibrary("lgyhss");
    		libraryLoaded = true;
    	}
        
        // check if tv output is allowed
        tvOutputBlocked = true;
        
        try {
        	// An exception from the agent leaves tvOutputBlocked at true.
        	tvOutputBlocked = !HSSAgent.getInstance().isTVOutputAllowed();
        } catch(Exception e) {}
        
        // create media router
        if(Build.VERSION.SDK_INT >= 16) {
        	// MEDIA_ROUTER_SERVICE is only requested on API 16 and above; below that mediaRouter
        	// stays null.
        	mediaRouter = (MediaRouter) this.context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        }
 
        // retrieve security manager
        DeviceVerifier dv = DeviceVerifier.instance;
        // This check comes after the native library load, so a throw here still leaves
        // libraryLoaded set.
        if(dv == null) {
        	HSSLog.e("HSSPlayer", "HSSSecurityManager not initialized");
        	throw new IllegalStateException("HSSSecurityManager not initialized");
        }
        
        // The player is registered as both key and value in the verifier's registeredPlayers map.
        dv.registeredPlayers.put(this, this);
        
       
        // DRM types in preference order: 3 first, then 1, then 4.
        drmPreferences = new ArrayList<Integer>();
        
        drmPreferences.add(3);
        drmPreferences.add(1);
        drmPreferences.add(4);
        
        // Started before the engine is built so that handler exists by the time any engine
        // callback arrives.
        startHandlerThread();
        
    	// The field is still null in a freshly constructed object, so the engine is always built
    	// here.
    	if (playbackModule == null) {
			createPlayerEngine();
		}
    }
    
    /**
     * Builds a fresh engine, replays the stored display, listeners, layout, configuration and
     * request headers onto it, then notifies the creation listener; openStream calls it again when
     * no engine exists.
     */
    public final void createPlayerEngine() {
		try {
			playbackModule = new PlaybackEngine(context, this);
			if(this.surfaceHolder != null)
				this.playbackModule.setDisplay(surfaceHolder, this.displayX, this.displayY, this.displayMode);
			if (this.surface != null)
				this.playbackModule.setSurface(surface);
			
			playbackModule.setOnCompletionListener(this);
			playbackModule.setOnPreparedListener(this);
			playbackModule.setOnErrorListener(this);
			playbackModule.setOnInfoListener(this);
			playbackModule.setOnBufferingUpdateListener(this);
			
			playbackModule.setAdaptiveStreamingListener(this);
			playbackModule.setExtraInfoListener(this);
			playbackModule.setDebugOutput(debugOutput);
			playbackModule.setSubtitleEventListener(subtitleEventListener);
			playbackModule.setOnVideoSizeChangedListener(this);
			
			playbackModule.setSPlayerModuleInitHandler(this);
			
			playbackModule.setFrameLayout(this.frameLayout);
			
			// Applies the current autoPlay and update interval; this is the only place they reach
			// the engine.
			playbackModule.configure(autoPlay, updateIntervalMs);
			
			for(String key : this.requestHeaders.keySet()) {
				playbackModule.setParam(key, requestHeaders.get(key));
			}
			
			if(playerCreatedListener != null) {
				playerCreatedListener.OnPlayerCreated(playbackModule.getPlayer(), HSSPlayerType.TYPE_LGYSDRMPLAYER);
			}
			
		} catch (Exception e) {
			HSSLog.e("HSSPlayer",
					"exception when trying to load the Example player : "
							+ e.getMessage() + "\n");
			e.printStackTrace();

			playerReady = false;

			HSSLog.e("HSSPlayer", "send onError, no device ID available");

			dispatchError(null, 273, 0);
		}
    }

    /*********************************
     * internal mechanics handling
     *********************************/
	
    
	public final void startHandlerThread() {
		if(callbackThread != null)
			return;
		
		callbackThread = new HandlerThread("HSSPlayerHandler");
    	// A daemon thread, so it does not keep the process alive on its own.
    	callbackThread.setDaemon(true);
    	callbackThread.start();
    	
    	// Messages: 100 checks playback availability; 101 runs the background task on a new
    	// thread; 102 creates a MediaDrm for the UUID in msg.obj; 103 releases it.
    	handler = new Handler(callbackThread.getLooper()) { 
            @Override 
            public void handleMessage(Message msg) { 
            	switch(msg.what) {
            	case 100:
            		HSSPlayer.isPlayingAvailable(HSSPlayer.this);
            		break;
            		
                case 101:
                	// run the task on its own daemon thread, retry later if the thread cannot be started
                	try {
                		Thread thread = new Thread(new Runnable() {
                			@Override
                			public void run() {
                				HSSPlayer.runBackgroundTask(HSSPlayer.this, true);
                			}
                		});
                		thread.setDaemon(true);
                		thread.start();
                	} catch(Exception e) {
                		handler.removeMessages(101);
                		handler.sendEmptyMessageDelayed(101, 2000L);
                	} catch(OutOfMemoryError e) {
                		handler.removeMessages(101);
                		handler.sendEmptyMessageDelayed(101, 2000L);
                	}
                    break;
                case 102:
                	// Creation runs on the handler thread under drmLock, so two 102 messages for
                	// the same UUID never build two MediaDrm objects.
                	synchronized(drmLock) {
                		
                        	// only create one media drm for the given UUID
                        	if(mediaDrms.get((UUID)msg.obj) == null) {
	                        	try {
	                        		// The surface is detached through ConfigProvider before a new
	                        		// MediaDrm is created, but only when a surface is set.
	                        		if(surface != null)
										ConfigProvider.getInstance().detachSurface();
	                        		
	                        		HSSLog.d("HSSPlayer", "widevine: create MediaDrm (inside handler)");
	                        		
	                        		MediaDrm d = ConfigProvider.getInstance().createMediaDrm();
	                        		
	                        		DrmEventListener eventListener = new DrmEventListener();
	                        		d.setOnEventListener(eventListener);
	                        		
	                        		// Key status listeners exist only from API 23; their callbacks
	                        		// are delivered on this handler's thread.
	                        		if(Build.VERSION.SDK_INT >= 23) {
	                        			
	                        			HSSLog.d("HSSPlayer", "widevine: attach onKeyStatusChangeListener");
	                        			DrmKeyStatusListener keysListener = new DrmKeyStatusListener();
	                        			d.setOnKeyStatusChangeListener(keysListener, handler);
	                        			keyStatusListeners.put((UUID)msg.obj, keysListener);
	                        		}
	                            	
	                            	mediaDrms.put((UUID)msg.obj, d);
	                            	drmEventListeners.put((UUID)msg.obj, eventListener);
	        					} catch (Exception e) {
	        						e.printStackTrace();
	        					}
                        	}
                        	
                        	// Reached whether creation succeeded, failed or was skipped, so
                        	// waiters always wake and must check mediaDrms themselves.
                        	drmLock.notifyAll();
                    	}
                    break;
                    
                    
                case 103:
                	try {
	                	HSSLog.d("HSSPlayer", "widevine: delete MediaDrm");
	            		// remove returns null for an unknown UUID, in which case nothing is
	            		// released.
	            		MediaDrm d = mediaDrms.remove((UUID)msg.obj);
                    	if(d != null)
                    		ConfigProvider.getInstance().releaseMediaDrm(d);
            		} catch(Exception e) {
            			e.printStackTrace();
            		}
            		break;
            	}
            }
        }; 		
	}

    /**
     * Requires streamUrl and any license fields to be set beforehand; it logs them, resets the
     * session flags, and hands the URL to the engine.
     */
    public final void openStream() {
    	HSSLog.i("HSSPlayer", "opening : " + streamUrl);
    	HSSLog.i("HSSPlayer", "custom url for license (deprecated): " + contentUrl);
    	HSSLog.i("HSSPlayer", "playready url: " + challengeUrl);
    	HSSLog.i("HSSPlayer", "widevine url: " + licenseUrl);
    	
    	if(challengeData != null && challengeData.length > 0) {
    		HSSLog.d("HSSPlayer", "we have custom data");
    	}

		// Rebuilds the engine if an earlier build failed or none exists; if it fails again, the
		// null check below returns without opening.
		if (playbackModule == null) {
			createPlayerEngine();
		}
		  
		stopped = false;
    	hasLicense = false;
		
		// try to cleanup hardware codecs before opening the stream
		if(Build.VERSION.SDK_INT >= 16)
			HardwareCodec.clearCodecs();
		
		if(cdnHeader != null) {
			cdnHeader.getBytes();
		}
		
		if(playbackModule == null) return;

		playbackModule.setParam("max_buffer_length", requestHeaders.get("max_buffer_length"));
		
		// Marks the start of initial buffering so sendPlayStats can account for it even if
		// playback never starts.
		bufferingStartTime = System.currentTimeMillis();
    	bufferStartMark = -1;
		
		// A non-zero result is reported through dispatchError unless stopPlayback ran in the
		// meantime.
		int openErr = playbackModule.openStream(streamUrl, false);
		if(openErr != 0 && stopped == false) {
			dispatchError(null, openErr, 0);
		}
    }
    
    /**
     * Builds one stats line from the current session when playStartTime is set, then clears the
     * session counters; playStartTime is zeroed in every case.
     */
    public final void sendPlayStats() {
    	
    	if(statsDisabled) return;
    	
    	if (playStartTime > 0) {
			// generate stats
			String extObjectId = null;
			String tok = token;
			String strmUrl = streamUrl;
			
			// When a download backs the session, its object ID, token and main URL replace the
			// streaming values.
			if(download != null) {
				extObjectId = download.getExternalObjectId();
			}
			if(download != null) {
				tok = download.getToken();
			}
			if(download != null) {
				strmUrl = download.getMainUrl();
			} else if(externalObjectId != null ) {
				extObjectId = externalObjectId;
			}
			
			
			String type = "";
			
			if(download != null)
				type = "download";
			else
				type = "streaming";
			
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("e", "player");
			values.put("m", "play");
			values.put("status", "ok");
			values.put("code", "0");
			values.put("v", "5.0.32(a38f94e)");
			values.put("type", type);
			
			switch(drmType) {
			case -1 :
				if(drmPending == null)
					values.put("drm", "UNKNOWN");
				else if(drmPending) {
					values.put("drm", "PENDING");
				} else {
					if(HSSAgent.getInstance().isStatsDrmOnly())
						return;
					values.put("drm", "NONE");
				}
				break;
			case 4:
				values.put("drm", "MARLIN");
				break;
			case 1:
				// The PlayReady label depends on the reported level: 150 gives PR150, 2000 gives
				// PR2000, any other value gives PR.
				int secLvlPr = getPlayreadyLevel();
				if(secLvlPr == 150)
					values.put("drm", "PR150");
				else if(secLvlPr == 2000)
					values.put("drm", "PR2000");
				else	
					values.put("drm", "PR");
				break;
			case 769:
			case 3:
				
				// Types 769 and 3 get WL1 or WL3 from the security level, plus the device and
				// provisioning UIDs in Base64 when available.
				if(ConfigProvider.getInstance().isSecurityLevel1())
					values.put("drm", "WL1");
				else
					values.put("drm", "WL3");
				
				byte[] uid = ConfigProvider.getInstance().getDeviceUid();
				String sUid = null;
				if(uid != null) {
					sUid = Base64.encodeBytes(uid);
					values.put("widevine_device_uid", sUid);
				}
				uid = ConfigProvider.getInstance().getProvisioningUid();
				if(uid != null) {
					sUid = Base64.encodeBytes(uid);
					values.put("widevine_provisioning_uid", sUid);
				}
				
				break;
			default:
				values.put("drm", "UNKNOWN");
				break;
			}
			
			
			// url redirected
			if (download != null) {
				if (download.getPlaylists() != null
						&& download.getPlaylists().size() > 0) {
					HSSDownloadPlaylist firstPlaylist = (HSSDownloadPlaylist) download.getPlaylists()
							.get(0);

					if (firstPlaylist.redirectedUri != null) {
						values.put("url_redirected", firstPlaylist.redirectedUri);
					} else {
						values.put("url_redirected", strmUrl);
					}
				} else {
					values.put("url_redirected", strmUrl);
				}
			} else {
				String urlr = "";
				
				if(playbackModule != null)
					urlr = playbackModule.getStreamUrl();
				
				if (urlr != null && urlr.length() > 0) {

					values.put("url_redirected", urlr);
				} else {
					values.put("url_redirected", strmUrl);
				}

			}
			
			// url
			if (strmUrl != null && strmUrl.length() > 0)
				values.put("url", strmUrl);
			else
				values.put("url", "");
			
			// token
			if (tok != null && tok.length() > 0) {
				values.put("t", tok);
			} else {
				values.put("t", "");
			}

			// external id
			if (extObjectId != null && extObjectId.length() > 0) {
				values.put("c", extObjectId);
			} else {
				values.put("c", "");
			}

			values.put("detail", "");
			
			// Whole seconds by integer division, e.g. 65432 ms of play gives 65.
			long duration = playStartTime != 0 ? (System.currentTimeMillis() - playStartTime) / 1000
					: 0;

			values.put("play-duration", String.valueOf(duration));
			
			
			if(playbackModule != null)
				values.put("content-duration", String.valueOf((playbackModule.getDuration() / 1000)));
			else
				values.put("content-duration", "");
			
			values.put("play-start-position", String.valueOf((playStartPosition / 1000)));
			values.put("play-end-position", String.valueOf((playEndPosition / 1000)));
			
			
			// Called first so the time spent at the current bitrate is included before the map is
			// read.
			setCurrentBitrate(this.bitrateIndex);
			
			// Bitrates are sorted ascending and seconds are rounded up, e.g. {800000:1500,
			// 1500000:30000} becomes "800000:2,1500000:30".
			if(bitrateDurations.size() > 0) {
				StringBuilder profileUseBuilder = new StringBuilder();
				
				List<Long> tmp = new ArrayList<Long>(bitrateDurations.keySet());
				Collections.sort(tmp);
				
				for(Long bitrate : tmp) {
					if(profileUseBuilder.length() > 0)
						profileUseBuilder.append(',');
					
					profileUseBuilder.append(bitrate);
					profileUseBuilder.append(':').append((long)Math.ceil(((double)bitrateDurations.get(bitrate)) / 1000d));
				}

				values.put("profileuse", profileUseBuilder.toString());
			} else {
				values.put("profileuse", "");
			}
			
			
			
	    	// Folds any buffering still in progress into bufferingDurations before it is
	    	// formatted.
	    	if(bufferingStartTime > 0) {
	    		accumulateBufferingTime();
	    	}

			if(bufferingDurations.size() > 0) {
				StringBuilder bufferingBuilder = new StringBuilder();
				
				List<Long> tmp = new ArrayList<Long>(bufferingDurations.keySet());
				Collections.sort(tmp);
				
				for(Long bitrate : tmp) {
					if(bufferingBuilder.length() > 0)
						bufferingBuilder.append(',');
					
					// Keys are divided by 1000 except -1, e.g. {-1:400, 1500000:2100} becomes
					// "-1:1,1500:3".
					bufferingBuilder.append(bitrate == -1 ? -1 : (bitrate / 1000));
					bufferingBuilder.append(':').append((long)Math.ceil(((double)bufferingDurations.get(bitrate)) / 1000d));
				}

				values.put("buffering", bufferingBuilder.toString());
			} else {
				values.put("buffering", "");
			}
			
			
			if(cdnIp != null) values.put("play-cdn-ip", cdnIp);
			else values.put("play-cdn-ip", "");
			
			values.put("play-session", String.valueOf(playSessionId));
			
			int frameLost = frameCount - lastFrameCount;
			values.put("frameloss", String.valueOf(frameLost));
			
			if(extraStats != null) {
				values.putAll(extraStats);
			}
			
			lastFrameCount = frameCount;
			
			// store stats
			HSSStatsManager.sInstance.addLineToStats(2, values);

			// Clears the per-session counters so the next play starts from zero; lastBufferTime is
			// set to now.
			playStartTime = 0;
			playStartPosition = 0;
			playEndPosition = 0;
			bitrateDurations.clear();
			bufferingDurations.clear();
			bufferingStartTime = 0;
			bufferStartMark = 0;
			lastBufferTime = System.currentTimeMillis();
		}
    	
    	playStartTime = 0;
    }
    
    /**
     * Sets the stop flags before touching the engine and wakes threads blocked on this object or
     * on drmLock, so they see stopped and running changed.
     */
    public final int stopPlayback(){
    	HSSLog.d("HSSPlayer", "stop called");
    	
    	try {
    		stopped = true;
    		running = false;
    		
    		// notify current thread to exit waiting status if needed
        	synchronized (this) {
        		this.notify();
        	}
        	
        	drmLicenseError = 2;
        	closing = true;
        	
        	drmPersonalizeFailed = true;
        	
        	synchronized (drmLock) {
    			drmLock.notifyAll();
    		}
        	
        	if(this.playbackModule != null){
        		
        		// on stop, we're sending a play stat automatically
                if (playStartTime > 0) {
                	// The end position is read before the stats line, which uses it.
                	playEndPosition = playbackModule.getCurrentPosition();
            		sendPlayStats();
    			}
                
			    // unlimit bandwidth
                if(bandwidthLimited) {
					Request.limitBandwidth(0);
					bandwidthLimited = false;
				}
                
                if(bufferPercent < 100)
                	dispatchBufferingUpdate((MediaPlayer) null, 100);
            	
            	playerReady = false;

            	// The engine's stop result is returned; -1 is returned when no engine exists or an
            	// exception is caught.
            	int res = playbackModule.stop();
            	
            	drmLicenseError = 0;
            	closing = false;
            	drmPersonalizeFailed = false;
        		
        		return res;
        	}
        	
        	playerReady = false;
    	} catch(Exception e) { 
    	}
    	
    	return -1;
    }

    /**
     * Delegates with a null fourth argument, holding this player's monitor for the whole call.
     */
    public synchronized void openStreamURL(String streamURL, String defaultToken,
			byte[] customLicenseData) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
    	openStreamURL(streamURL, defaultToken, customLicenseData, null);
    }
    
    
	/**
	 * Static accessors that read or write fields on the given instance; setCustomData and
	 * setPlaybackState return the value they stored.
	 */
	public static boolean isStopped(HSSPlayer instance) {
		return instance.stopped;
	}

	public static int getPlaybackState(HSSPlayer instance) {
		return instance.drmLicenseError;
	}

	public static byte[] setCustomData(HSSPlayer instance, byte[] customLicenseData) {
		instance.customLicenseData = customLicenseData;
		return customLicenseData;
	}

	
	public static int setPlaybackState(HSSPlayer instance, int drmLicenseError) {
		instance.drmLicenseError = drmLicenseError;
		return drmLicenseError;
	}
	
	
	/**
	 * Only logs each key ID in Base64 with its status code; the handler attaches it on API 23 and
	 * above.
	 */
	public class DrmKeyStatusListener implements MediaDrm.OnKeyStatusChangeListener {
		@Override
		public void onKeyStatusChange (MediaDrm mediaDrm, byte[] sessionId, List<MediaDrm.KeyStatus> keyInfo, boolean hasNewUsableKey) {
			HSSLog.d("HSSPlayer", "onKeyStatusChange, hasNewUsableKey: "+hasNewUsableKey);
			try {
				if(keyInfo != null) {
					for(MediaDrm.KeyStatus ks : keyInfo) {
						HSSLog.d("HSSPlayer", "onKeyStatusChange, one KID is "+Base64.encodeBytes(ks.getKeyId())+", status is "+ks.getStatusCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
