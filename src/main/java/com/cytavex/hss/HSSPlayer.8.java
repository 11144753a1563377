/*
 * Guards and reports playback for a media player that listens to platform player, download, DRM
 * and request events. checkTvOutput probes several display routes and blocks playback if any is
 * active; otherwise it re-arms a handler message so the check repeats. requestPlayReadyLicense
 * blocks the calling thread on this object's monitor until a request callback fills the response
 * and notifies it. The callback is routed through parameterRunnables, keyed by request id. Errors
 * and buffering updates fan out to one single listener plus a listener list. setCurrentBitrate
 * keeps a running total of wall-clock time spent at each bitrate index.
 */
package com.cytavex.hss;

import internal.core.managers.FingerprintListener;
import hss.internal.tools.HSSDataSource;
import internal.core.managers.HSSStateListener;
import hss.internal.tools.TvOutUtils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.widget.FrameLayout;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class HSSPlayer implements HSSDownloadListener, HSSStateListener, HSSRequestListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
	SPlayerModuleInitHandler, FingerprintListener, LgyPlayer.AdaptiveStreamingListener,
	MediaPlayer.OnBufferingUpdateListener, LgyPlayer.ExtraInfoListener, MediaPlayer.OnVideoSizeChangedListener {

	public static boolean debugEnabled;

	public static enum PlayerState {
		UNINITIALIZED,
		INITIALIZED,
		ERROR,
		OPENING,
		OPENED,
		COMPLETED,
		PLAYING,
		SEEKING,
		BUFFERING,
	}
	
	public Handler handler;
	
	public int audioDelay = 0;
	public int updateIntervalMs = 250;
	
	public boolean autoPlay = true;
	
	public Context context = null;
	public HSSDataSource playbackModule = null;

	public FrameLayout frameLayout = null;
	public boolean bandwidthLimited = false;

	public MediaPlayer.OnErrorListener errorListener = null;
	public ArrayList<MediaPlayer.OnErrorListener> errorListeners = new ArrayList<MediaPlayer.OnErrorListener>();

	public MediaPlayer.OnBufferingUpdateListener bufferingListener = null;
	public ArrayList<MediaPlayer.OnBufferingUpdateListener> bufferingListeners = new ArrayList<MediaPlayer.OnBufferingUpdateListener>();

	/**
	 * While true, checkTvOutput runs the full route and cable probe; once false it returns true at
	 * once and stops rescheduling message 101.
	 */
	public boolean tvOutputBlocked = true; // default when instance created
	public String streamUrl = null;

	public MediaRouter mediaRouter = null;
	
	public int bitrateIndex = 0;
	public long lastBufferTime = 0;
	
	public int drmType = -1;
	
	/**
	 * Maps a bitrate index, boxed as Long, to the accumulated milliseconds spent at it; only
	 * indexes above zero are ever stored.
	 */
	public HashMap<Long, Long> bitrateDurations = new HashMap<Long,Long>();

	public HashMap<String, String> requestHeaders = new HashMap<String, String>();
	public HashMap<String, String> customHttpHeaders = null;
	/**
	 * Pending license callbacks keyed by the id RequestManager returned; reads and writes
	 * synchronize on this map itself.
	 */
	public HashMap<Integer, ParameterRunnable> parameterRunnables = new HashMap<Integer, ParameterRunnable>();

	public boolean startDrm = false;
	/**
	 * Set by LicenseResponseListener.onRequestError to 9 for an HTTP error code, 8 for any other
	 * failure.
	 */
	public int drmLicenseError = 0;
	public boolean stopped = false;
	public Object lock = new Object();

	/**
	 * Get HSS version.
	 * @return version
	 */
	public String getVersion() {
		return "5.0.32";
	}

	/**
	 * Check if TV output is activated.
	 * @param error true to reset the player and dispatch an error when TV output is on
	 * @return true if can continue
	 */
	public final boolean checkTvOutput(boolean error) {

		if (!tvOutputBlocked)
			return true;
		
		{
	
			// Get information about the media route selected for display.
	        // The currently selected route may have changed so we need to
			// requery it whenever we check the state.
			int device = 0;
			boolean blocked = false;
			// Presentation-display routes are queried only from API 18 up; an active one sets
			// device code 1.
			if (Build.VERSION.SDK_INT >= 18) {
				MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
				if (info != null && info.getPresentationDisplay() != null) {
					HSSLog.d("HSSPlayer", "checkTvOutput: chromecast is ON");
					device = 1;
					blocked = true;
				}
			}
		
			// check for car or desk mode
	        if (!blocked) {
	        	UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
	        	int modeType = uiModeManager.getCurrentModeType();
	        	if (modeType == Configuration.UI_MODE_TYPE_CAR || modeType == Configuration.UI_MODE_TYPE_DESK) {
					device = 4;
					blocked = true;
	        	}
	        }
	        
	        // check for Samsung desktop mode
	        if (!blocked) {
	        	// Reads a static field and an instance field of Configuration by reflection and
	        	// blocks with device code 4 when they are equal. Any exception, such as a missing
	        	// field, leaves blocked false.
	        	Configuration config = context.getResources()
	        			.getConfiguration();
	        	try {
	        		Class<?> configClass = config.getClass();
	        		if (configClass.getField("SEM_DESKTOP_MODE_ENABLED")
	  	        			.getInt(configClass) == configClass.getField(
	  	        			"semDesktopModeEnabled").getInt(config)) {
		    			device = 4;
		    			blocked = true;
	        		}
	        	} catch (Exception e) {
	        	}
	        }
	
	        if (!blocked) {
	        	// Creates the shared TvOutUtils lazily on first use, so later calls reuse the same
	        	// instance.
	        	if (TvOutUtils.instance == null) {
	        		TvOutUtils.instance = new TvOutUtils(context);
	        	}
	        	TvOutUtils tvUtils = TvOutUtils.instance;

	        	// vendor TV-out service queried by reflection
	        	boolean tvOn;
	        	// tvOn and tvConnected are queried only for deviceType 0 with a non-null service;
	        	// every other case, and every reflection failure, counts as false.
	        	if (tvUtils.tvOutService != null) {
	        		try {
	        			if (tvUtils.deviceType == 0) {
	        				tvOn = (Boolean) tvUtils.tvOutClass.getMethod("isEnabled", (Class<?>[]) null).invoke(tvUtils.tvOutService, (Object[]) null);
	        			} else {
	        				tvOn = false;
	        			}
	        		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
	        			tvOn = false;
	        		}
	        	} else {
	        		tvOn = false;
	        	}

	        	boolean tvConnected;
	        	if (tvUtils.tvOutService != null) {
	        		try {
	        			if (tvUtils.deviceType == 0) {
	        				tvConnected = (Boolean) tvUtils.tvOutClass.getMethod("isTvoutCableConnected", (Class<?>[]) null).invoke(tvUtils.tvOutService, (Object[]) null);
	        			} else {
	        				tvConnected = false;
	        			}
	        		} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
	        			tvConnected = false;
	        		}
	        	} else {
	        		tvConnected = false;
	        	}

	        	boolean hdmiOn = tvUtils.isHdmiOn();

	        	// the cable check depends on the vendor API found
	        	boolean hdmiConnected;
	        	try {
	        		// Device types 0, 6 and 4 query a vendor method; for type 4 any non-zero
	        		// integer means connected. Types 1, 2, 3 and 5 are treated as always
	        		// connected, and any other type as not connected.
	        		int type = tvUtils.deviceType;
	        		if (type == 0) {
	        			hdmiConnected = (Boolean) tvUtils.tvOutClass.getMethod("isHdmiCableConnected", (Class<?>[]) null).invoke(tvUtils.tvOutService, (Object[]) null);
	        		} else if (type == 6) {
	        			hdmiConnected = (Boolean) tvUtils.tvOutClass.getMethod("TvoutGetCableStatus", (Class<?>[]) null).invoke(tvUtils.tvOutService, (Object[]) null);
	        		} else if (type == 4) {
	        			hdmiConnected = ((Integer) tvUtils.tvOutClass.getMethod("nativeCheckCableConnection", (Class<?>[]) null).invoke(tvUtils.tvOutService, (Object[]) null)).intValue() != 0;
	        		} else if (type != 2 && type != 1 && type != 5 && type != 3) {
	        			hdmiConnected = false;
	        		} else {
	        			hdmiConnected = true;
	        		}
	        	} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
	        		hdmiConnected = false;
	        	}

	        	HSSLog.d("TvOutUtils", "isTVOutputGoing: tvon=" + tvOn + ", tvcon=" + tvConnected + ", hdmion=" + hdmiOn + ", hdmicon=" + hdmiConnected);

	        	// Blocks with device code 3 when either the TV-out pair or the HDMI pair are both
	        	// true. This applies only when the device is not a TV box, or when TV boxes are
	        	// allowed.
	        	if ((tvOn && tvConnected || hdmiOn && hdmiConnected)
	        			&& (!HSSAgent.is_android_tv_box() || HSSAgent.is_android_tv_box_allowed())) {
		        	HSSLog.d("HSSPlayer", "checkTvOutput: HDMI output is ON");
		        	blocked = true;
		        	device = 3;
	        	}
	        }
	        
	        // Returns false whenever output is blocked, whether or not error is set. The reset and
	        // error dispatch are posted to the handler, so they run on its thread and not inside
	        // this call.
	        if (blocked) {
	        	if (error) {
	        		final int dev = device;
		        	handler.post(new Runnable() {
						@Override
						public void run() {
				        	reset();
				        	HSSLog.e("HSSPlayer", "error: TV output ON");
				        	dispatchError(null, 272, dev);
						}
					});
	        	}
		        return false;
	        }
	        
        // Reached only when nothing is blocking. The pending message 101 is dropped before one is
        // queued again, so at most one re-check is waiting, 5000 ms out.
        handler.removeMessages(101);
		handler.sendEmptyMessageDelayed(101, 5000);
		}
		
		return true;
	}

	/**
	 * Sends a PlayReady license challenge and waits for the response.
	 * 
	 * @param challenge license challenge
	 * @param url license server url
	 * @param response receives the license
	 * @return true
	 */
	public final boolean requestPlayReadyLicense(final String challenge, final String url, final StringBuffer response) {

		// The callback appends the decoded bytes only on success; a null argument means failure
		// and leaves response untouched. In both cases it wakes the thread waiting in this method.
		ParameterRunnable runnabel = new ParameterRunnable() {

				@Override
				public void run(Object object) {
					HSSLog.d("HSSPlayer", "in playready runnable");
					String r = null;
					if (object != null) {
						byte[] answer = (byte[]) object;
						try {
							r = new String(answer, 0, answer.length);
						} catch (Exception e) {
							e.printStackTrace();
						}
						response.append(r);
					}
					// notify needs the same monitor the requester waits on. The wait releases that
					// monitor, so the callback can enter here.
					synchronized (HSSPlayer.this) {
						HSSPlayer.this.notify();
					}
				}
			} ;

		HashMap<String, String> h = new HashMap<String, String>();
		h.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
		h.put("Content-Type", "text/xml; charset=utf-8");
		// Only a User-Agent stored under the key user_agent is forwarded. customHttpHeaders is
		// added last, so its entries override the SOAPAction and Content-Type defaults.
		if (requestHeaders.containsKey("user_agent")) {
			h.put("User-Agent", requestHeaders.get("user_agent"));
		}
		if (customHttpHeaders != null) {
			h.putAll(customHttpHeaders);
		}
		
		synchronized(this) {
			if (HSSAgent.sendLicenseRequest(0, challenge.getBytes(), null, streamUrl, url, h, runnabel)) {
				HSSLog.d("HSSPlayer", "sending challenge ourselves to " + url);
				// The request id is stored while holding the map's lock. A completion arriving on
				// another thread blocks on that same lock in LicenseResponseListener, so it cannot
				// miss the entry.
				synchronized (parameterRunnables) {
					RequestManager manager = RequestManager.getInstance();
					// A new listener is registered for every request; it unregisters itself once
					// it has handled a matching id.
					manager.registerStateChangeListener(new LicenseResponseListener());
					int requestId = manager.addRequest("license_request", url, 1, challenge.getBytes(), 0, h);
					parameterRunnables.put(requestId, runnabel);
				}
				try {
					HSSLog.d("HSSPlayer", "waiting for license");
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				HSSLog.d("HSSPlayer", "should be ok now");
				HSSLog.d("HSSPlayer", "got license: " + response.toString());
			} else {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Returns true on every path; the outcome is whatever was appended to response, and
		// drmLicenseError on failure.
		return true;
	}

	/**
	 * Error dispatcher.
	 * @param mp player
	 * @param what error type
	 * @param extra error detail
	 */
	public final void dispatchError(MediaPlayer mp, int what, int extra) {
		// The state is set to ERROR before any listener runs, so listeners that query the state
		// already see ERROR.
		setState(PlayerState.ERROR);

		if (errorListener != null) {
			try {
				errorListener.onError(mp, what, extra);
			} catch (Exception e) {
			}
		}
		// Iterates over a copy, so a listener may add or remove listeners during dispatch.
		// Exceptions are swallowed so one failing listener does not stop the rest.
		for (MediaPlayer.OnErrorListener listener : new ArrayList<MediaPlayer.OnErrorListener>(errorListeners)) {
			try {
				listener.onError(mp, what, extra);
			} catch (Exception e) {
			}
		}
	}

	public final void dispatchBufferingUpdate(MediaPlayer mp, int percent) {
		if (bufferingListener != null) {
			try {
				bufferingListener.onBufferingUpdate(mp, percent);
			} catch (Exception e) {
			}
		}
		for (MediaPlayer.OnBufferingUpdateListener listener : new ArrayList<MediaPlayer.OnBufferingUpdateListener>(bufferingListeners)) {
			try {
				listener.onBufferingUpdate(mp, percent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns 16-byte input as the same array, and decodes 32-byte input as a hex string to bytes.
	 * Input of any other length yields null.
	 */
	public final byte[] toKeyBytes(byte[] raw) {

		byte[] r = null;
		if (raw.length == 16) {
			r = raw;
		} else if (raw.length == 32) {
			r = HSSUtils.parseHexString(new String(raw));
		}

		return r;
	}

	/**
	 * Listens to MediaDrm events.
	 */
	public class DrmEventListener implements MediaDrm.OnEventListener, IRequestStateChangeListener {

		public RequestManager requestManager = null;
		public HashMap<Integer, Object[]> pendingLicenseRequests = new HashMap<Integer, Object[]>();
		public HashMap<Integer, Object[]> pendingProvisionRequests = new HashMap<Integer, Object[]>();
		public boolean active = true;
		
		/**
		 * Registers with the RequestManager singleton on construction, so each new instance
		 * receives request state changes.
		 */
		public DrmEventListener() {
			requestManager = RequestManager.getInstance();
			requestManager.registerStateChangeListener(this);
		}
		
		public static boolean isActive(DrmEventListener listener) {
			return listener.active;
		}

		@Override
		public void onEvent(final MediaDrm mediaDrm, byte[] sessionId, int event,
				int extra, byte[] data) {
			HSSLog.d("HSSPlayer", "MediaDrm event: " + event);
			switch (event) {
			case MediaDrm.EVENT_KEY_REQUIRED:
				requestLicense(mediaDrm, sessionId, data, false);
				break;
			case MediaDrm.EVENT_KEY_EXPIRED:
				// Key expiry is ignored after stop. Otherwise the player is reset and error 8/11
				// is dispatched.
				if(!stopped) {
					HSSLog.e("HSSPlayer", "send onError, no DRM rights");
					reset();
					dispatchError(null, 8, 11);
				}	
				break;
			}
		}
	}

	/**
	 * Receives completions for every request RequestManager runs. Ids not present in
	 * parameterRunnables are ignored, so other requests pass through.
	 */
	public class LicenseResponseListener implements IRequestStateChangeListener {

		@Override
		public void onRequestStarted(int requestId, String url) {
		}

		@Override
		public void onRequestComplete(int requestId, byte[] data, String url, Header[] headers) {
			HSSLog.d("HSSPlayer", "received playready license");
			ParameterRunnable runnable = null;
			synchronized (parameterRunnables) {
				Integer id = Integer.valueOf(requestId);
				if (parameterRunnables.containsKey(id)) {
					runnable = parameterRunnables.remove(id);
				}
			}
			if (runnable != null) {
				runnable.run(data);
				RequestManager.getInstance().unregisterStateChangeListener(this);
			}
		}

		@Override
		public void onRequestError(int requestId, RequestErrors errorType, String errorString, byte[] data, Header[] headers) {
			// drmLicenseError is updated even when the failed id belongs to no pending license
			// callback.
			drmLicenseError = errorType == RequestErrors.HTTP_ERROR_CODE ? 9 : 8;
			ParameterRunnable runnable = null;
			synchronized (parameterRunnables) {
				Integer id = Integer.valueOf(requestId);
				if (parameterRunnables.containsKey(id)) {
					runnable = parameterRunnables.remove(id);
				}
			}
			if (runnable != null) {
				HSSLog.d("HSSPlayer", "playready license request failed");
				runnable.run(null);
				RequestManager.getInstance().unregisterStateChangeListener(this);
			}
		}
	}

	public final void setCurrentBitrate(int bitrateIndex) {
		// Time is credited to the outgoing index only after a previous call has set lastBufferTime
		// and that index is above zero. For example, index 2 with 3000 ms stored, lastBufferTime
		// 10000 and now 14000 stores 7000.
		if (this.lastBufferTime > 0 && this.bitrateIndex > 0) {
			long previousDuration = 0;
			if (bitrateDurations.containsKey(Long.valueOf(this.bitrateIndex))) {
				previousDuration = bitrateDurations.get(Long.valueOf(this.bitrateIndex));
			}
			long duration = previousDuration + (System.currentTimeMillis() - lastBufferTime);
			HSSLog.d("HSSPlayer", "we spent " + (duration / 1000.0) + " seconds at bitrate " + this.bitrateIndex);
			bitrateDurations.put(Long.valueOf(this.bitrateIndex), duration);
		} else {
			HSSLog.d("HSSPlayer", "setting current bitrate to " + bitrateIndex);
		}
		// The timestamp and index are always updated, so the next call measures from this switch.
		lastBufferTime = System.currentTimeMillis();
		this.bitrateIndex = bitrateIndex;
	}

	@Override
	public void onServerPublicKeyCompleted(boolean completed) {}

	@Override
	public void onDownloadErrorChanged(HSSDownload arg0, HSSDownloadError arg1) {}

	@Override
	public void onDownloadProgressChanged(HSSDownload arg0, long arg1, long arg2, double arg3) {}

	@Override
	public void onDownloadStatusChanged(HSSDownload arg0, HSSDownloadStatus arg1) {}

	// JNI
	private native long jni_get_io_callback();
	/**
	 * Native methods resolved at run time from a loaded library; none is called by the methods
	 * here.
	 */
	private native int marlin_init_module(byte[] license, String token, long[] custom_data, boolean download_mode);
	private native int marlin_close_module(long handle);
	private native String marlin_get_kid(long session);
	private native byte[] widevine_get_session_id(long handle);
	private native int widevine_get_level(long handle);
	private native int widevine_init_module(MediaDrm media_drm, byte[] drmSessionID, long[] drmCustomData, int decodeAsset);
	private native int widevine_close_module(long handle);
	private native boolean marlin_allowed();
	private native boolean playready_allowed();
}
