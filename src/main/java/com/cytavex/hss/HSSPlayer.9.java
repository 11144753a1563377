/*
 * Widevine licensing and provisioning for a MediaPlayer-based player run here, with the
 * license-server traffic kept off the waiting thread. The inner DrmEventListener sends
 * provisioning requests, keeps the details of each outstanding request in maps keyed by request
 * id, and handles the network callbacks. On a callback it hands the response to MediaDrm, reads
 * the key status, and records the license expiry and key state in fields of the outer player. The
 * completion paths call notifyAll on drmLock to wake any thread waiting there for a DRM step to
 * finish. Failures either mark the stream as needing a license or reset the player and report an
 * error.
 */
package com.cytavex.hss;

import internal.core.managers.HSSStateListener;
import internal.core.managers.FingerprintListener;
import internal.core.managers.HSSTracker;
import hss.internal.core.HSSDataSource;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.utils.Base64;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * The player is registered as the listener for many playback, download and DRM callbacks, so the
 * outer object's fields hold state shared by the callback threads.
 */
public class HSSPlayer implements HSSDownloadListener, HSSStateListener,
		HSSRequestListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, SPlayerModuleInitHandler,
		FingerprintListener, LgyPlayer.AdaptiveStreamingListener, MediaPlayer.OnBufferingUpdateListener, LgyPlayer.ExtraInfoListener, MediaPlayer.OnVideoSizeChangedListener 
{
	public static boolean initialized;
	/**
	 * Holds the keySetId most recently returned by provideKeyResponse, when that id is non-null.
	 */
	public byte[] customLicenseData;
	public int state = 0;
	public int updateInterval = 250;
	public boolean enabled = true;
	public HSSDataSource dataSource = null;
	public SurfaceHolder surfaceHolder = null;
	public FrameLayout layout = null;
	public boolean prepared = false;
	public MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
	/**
	 * Absolute wall-clock expiry of the current license in milliseconds, or -1 when no positive
	 * remaining duration was reported.
	 */
	public long licenseEndMillis = -1L;
	public String streamUrl = null;
	public String contentUrl = null;
	public String licenseUrl = null;
	/**
	 * Current MediaDrm session; the provisioning paths open one only while this is null.
	 */
	public byte[] drmSessionId = null;
	/**
	 * Every session opened by the provisioning paths is appended here.
	 */
	public ArrayList<byte[]> drmSessionIds = new ArrayList<byte[]>();
	/**
	 * Monitor notified when a provisioning or license step ends, whether it succeeds or fails.
	 */
	public Object drmLock = new Object();
	public HashMap<String, String> requestHeaders = new HashMap<String, String>();
	public HashMap<String, String> customHttpHeaders = null;
	/**
	 * Records true under the toKeyBytes form of a key id once its license has been stored and play
	 * was not refused.
	 */
	public HashMap<byte[], Boolean> keyStatusByKey = new HashMap<byte[], Boolean>();
	public boolean licenseRequested = false;
	/**
	 * Error detail passed to dispatchError; it keeps the last value set by the license callbacks.
	 */
	public int drmLicenseError = 0;
	/**
	 * Checked before keys are stored and before an error is dispatched, so a stopped player
	 * neither takes keys nor reports errors.
	 */
	public boolean stopped = false;

	/**
	 * Sends DRM network requests and handles their results; pending request data is looked up
	 * again by request id when the RequestManager callbacks arrive.
	 */
	public class DrmEventListener implements MediaDrm.OnEventListener, IRequestStateChangeListener {
		public RequestManager requestManager = null;
		/**
		 * License entries are laid out as {MediaDrm, scope passed to provideKeyResponse, Boolean
		 * that suppresses reset and error when true, init data, key id}.
		 */
		public HashMap<Integer, Object[]> pendingLicenseRequests = new HashMap<Integer, Object[]>();
		/**
		 * Provisioning entries are laid out as {MediaDrm, session id, client data}.
		 */
		public HashMap<Integer, Object[]> pendingProvisionRequests = new HashMap<Integer, Object[]>();
		public boolean active = true;
		
		@Override
		public void onEvent(MediaDrm drm, byte[] sessionId, int event, int extra, byte[] data) 
		{
		}

		public static boolean setActive(DrmEventListener listener, boolean active)
		{
			listener.active = active;
			return active;
		}

		/**
		 * Works out a target URL, sends the provisioning request, and records it so that
		 * onRequestComplete can install the certificate.
		 */
		public void requestProvision(final MediaDrm drm, final byte[] sessionId, final byte[] data) 
		{
			try
			{
				HSSLog.d("HSSPlayer", "launch provision request");

				// licenseUrl is preferred; contentUrl is the fallback.
				String url = null;
				if (licenseUrl != null)
					url = licenseUrl;
				else
					url = contentUrl;
				
				MediaDrm.ProvisionRequest provisionRequest = drm.getProvisionRequest();
				// A default URL from MediaDrm overrides both, with the request data appended as
				// the signedRequest parameter.
				if (provisionRequest.getDefaultUrl() != null)
				{
					url = provisionRequest.getDefaultUrl() + "&signedRequest=" + new String(provisionRequest.getData());
					HSSLog.d("HSSPlayer", "should send provision request to url: " + url);
				}
				
				// This happens only when licenseUrl, contentUrl and the default URL are all null;
				// waiters are woken so they do not block on a request that was never sent.
				if (url == null)
				{
					HSSLog.e("HSSPlayer", "Widevine license url required, but none provided");
					HSSPlayer.setStreamLicenseRequired(HSSPlayer.this, true);
					synchronized(drmLock)
					{
						drmLock.notifyAll();
					}
					return;
				}
	
				onInfo(null, 256, 0);
				// Callback that installs a provisioning response and opens a session if none
				// exists yet; its finally block always wakes drmLock waiters.
				ParameterRunnable method = new ParameterRunnable()
				{
	
					@Override
					public void run(Object param) 
					{
						try
						{
							HSSLog.d("HSSPlayer", "will store provision certificate for widevine: " + (param != null ? ((byte[])param).length : 0));
							
							drm.provideProvisionResponse((byte[])param);
							if (drmSessionId ==  null)
							{
								HSSLog.d("HSSPlayer", "provision certificate stored, open session now");
								drmSessionId = drm.openSession();
								drmSessionIds.add(drmSessionId);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							HSSPlayer.setStreamLicenseRequired(HSSPlayer.this, true);
						}
						finally
						{
							// notify main thread
							try
							{
								synchronized(drmLock)
								{
									drmLock.notifyAll();
								}
							}
							catch (Exception e){}
						}
					}
				};
				// send request now ...
				byte[] listener = new byte[0];
				HashMap<String, String> headers = new HashMap<String, String>();
				if (requestHeaders.containsKey("user_agent"))
					headers.put("User-Agent", requestHeaders.get("user_agent"));
				
				synchronized (this)
				{
					// When sendLicenseRequest returns false the method returns here, so nothing is
					// added to pendingProvisionRequests and drmLock is not notified.
					if (!HSSAgent.sendLicenseRequest(1, listener, null, streamUrl, url, customHttpHeaders, method))
						return;
				}
				
				// Adding the request and storing its entry under the same lock the callbacks use
				// to remove entries means a fast callback cannot miss the entry.
				synchronized (pendingProvisionRequests) 
				{
					int requestId = requestManager.addRequest("provision_request", url, 1, listener, 0, customHttpHeaders);
					pendingProvisionRequests.put(requestId, new Object[]{drm, sessionId, data});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				HSSPlayer.setStreamLicenseRequired(HSSPlayer.this, true);
				
				synchronized(drmLock)
				{
					drmLock.notifyAll();
				}
			}
		}

		/**
		 * Resolves the request id against pending license requests first, then provisioning
		 * requests; an id found in neither map is ignored.
		 */
		@Override
		public void onRequestComplete(int requestId, byte[] response, String resultUrl,
				Header[] headers) 
		{
			Object[] license = null;
			synchronized (pendingLicenseRequests) 
			{
				license = pendingLicenseRequests.remove(requestId);
			}
			
			if (license != null)
			{
				MediaDrm drm = (MediaDrm)license[0];
				byte[] initData = (byte[])license[3];
				byte[] keyId = (byte[])license[4];
				
				try 
				{
					// If the player was stopped, the key response is discarded and only the
					// waiters are woken.
					if ( ! stopped)
					{
						HSSLog.d("HSSPlayer", "will store key for widevine (2): " + active + ", data: " + (license[1] == null ? "empty" : Base64.encodeBytes((byte[])license[1])));
	
						byte[] keySetId = drm.provideKeyResponse((byte[])license[1], response);
						if (keySetId != null)
						{
							customLicenseData = keySetId;
							HSSLog.d("HSSPlayer", "widevine: received a license with a keysetID: " + Base64.encodeBytes(keySetId));
						}
						onInfo(null, 515, 0);
						
						// The MediaDrm key status map supplies play permission, remaining
						// durations and persistence, which the steps below read.
						HashMap<String, String> infos = drm.queryKeyStatus((byte[])license[1]);
						
						String playback = infos.get("PlaybackDurationRemaining");
						String allowed = infos.get("PlayAllowed");
						String renew = infos.get("RenewAllowed");
						String license_time = infos.get("LicenseDurationRemaining");
						String license_type = infos.get("LicenseType");
						String persist = infos.get("PersistAllowed");
						String renewal_server_url = infos.get("RenewalServerUrl");
						for (String info : infos.keySet())
							HSSLog.d("HSSPlayer", "widevine_" + info + ": " + infos.get(info));
						
						// A "false" PlayAllowed, in any case, sets error 11 and returns before
						// expiry handling and before the key is marked; the finally block still
						// notifies drmLock.
						if (allowed != null && allowed.equalsIgnoreCase("false"))
						{
							onInfo(null, 513, 22);
							
							drmLicenseError = 11;
							// Entries whose third element is true skip the reset and error report.
							if (!(Boolean)license[2])
							{
								HSSLog.w("HSSPlayer", "no valid license, reset player");
								reset();
								if (!stopped)
								{
									HSSLog.e("HSSPlayer", "send onError, no DRM rights");
									dispatchError(null, 8, drmLicenseError);
								}
							}
							return;
						}
						
						HSSLog.d("HSSPlayer", "widevine license infos " + playback + "  " + license_time);
						// When either duration is missing, licenseEndMillis keeps its previous
						// value.
						if (playback != null && license_time != null) 
						{
							try
							{
								// Durations are in seconds. If both are positive the smaller wins:
								// 3600 and 7200 give 3600, so licenseEndMillis becomes now +
								// 3,600,000. Otherwise the larger wins: 0 and 7200 give 7200.
								long formatted_playback = (int)Long.parseLong(playback);
								long formatted_license = (int)Long.parseLong(license_time);
								long relevent = formatted_playback;
								if (formatted_playback > 0 && formatted_license > 0)
									relevent = Math.min(formatted_playback, formatted_license);
								else
									relevent = Math.max(formatted_playback, formatted_license);
								HSSLog.d("HSSPlayer", "widevine playback: " + formatted_playback + ", license: " + formatted_license + ", relevent: " + relevent);
								long currentTime = System.currentTimeMillis();
								if (relevent <= 0)
									licenseEndMillis = -1;
								else
									licenseEndMillis = currentTime + (relevent * 1000);
								
								// Storage needs a non-empty keySetId and PersistAllowed "true";
								// the record holds the init data, the time of issue and the
								// computed expiry.
								if (keySetId != null && persist != null && persist.equalsIgnoreCase("true") && keySetId.length > 0)
								{
									HSSLog.i("HSSPlayer", "widevine: license is persistent, store it");
									HSSTracker.storeLicense(initData, keySetId, currentTime, licenseEndMillis);
								}
								else
								{
                                    HSSLog.i("HSSPlayer", "widevine: license is not persistent");
								}
								
								onInfo(null, 514, 0);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								HSSLog.w("HSSPlayer", "exception when handling license end date: " + e.getMessage());
								onInfo(null, 514, 0);
							}
						}
						else
						{
							HSSLog.d("HSSPlayer", "no remaining duration available, always valid");
							onInfo(null, 514, 0);
						}
						
						// Keys are marked only after the expiry has been handled, so a refused
						// license never marks its key.
						if (keyId != null)
							keyStatusByKey.put(toKeyBytes(keyId), true);
					}
	    			else
	    			{
	    				HSSLog.d("HSSPlayer", "will store key for widevine (1): player was stopped, abort");
	    				try
	    				{
	    					synchronized(drmLock)
	    					{
	    						drmLock.notifyAll();
	    					}
	    				}
	    				catch (Exception e){}
	    			}
				} 
				catch (Exception e) 
				{
					onInfo(null, 513, 23);
					
					HSSLog.w("HSSPlayer", "exception when handling license: " + e.getMessage());
					e.printStackTrace();
					drmLicenseError = 10;
					if (!(Boolean)license[2])
					{
						HSSLog.w("HSSPlayer", "exception when handling license, stop player");
						reset();
						if (!stopped)
						{
							HSSLog.e("HSSPlayer", "send onError, no DRM rights");
							dispatchError(null, 8, drmLicenseError);
						}
					}
				}
				finally
				{
					HSSLog.d("HSSPlayer", "finally for key request complete: " + active);
					try
					{
						synchronized(drmLock)
						{
							drmLock.notifyAll();
						}
					}
					catch (Exception e){}
				}
			}
			else if (license == null)
			{
				synchronized (pendingProvisionRequests) 
				{
					license = pendingProvisionRequests.remove(requestId);
				}
				if (license != null)
				{
					// Provisioning entry fields are unpacked; clientData is only logged.
					MediaDrm drm = (MediaDrm)license[0];
					byte[] sessionId = (byte[])license[1];
					byte[] clientData = (byte[])license[2];
					
					try 
					{
						HSSLog.d("HSSPlayer", "will store provision certificate for widevine, received data size: " + (clientData == null ? "null" : clientData.length));
						drm.provideProvisionResponse(response);
						
						if (drmSessionId ==  null)
						{
							HSSLog.d("HSSPlayer", "stored provision certificate for widevine, open session");
							drmSessionId = drm.openSession();
							HSSLog.d("HSSPlayer", "stored provision certificate for widevine, session opened: " + Base64.encodeBytes(drmSessionId));
							drmSessionIds.add(drmSessionId);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						HSSLog.e("HSSPlayer", "exception when opening widevine session or providing certificate response: " + e.getMessage());
						HSSPlayer.setStreamLicenseRequired(HSSPlayer.this, true);
					}
					finally
					{
						// notify main thread
						try
						{
							synchronized(drmLock)
							{
								drmLock.notifyAll();
							}
						}
						catch (Exception e){}
					}
				}
			}
		}

		/**
		 * Each failed request is routed the same way as a success, by looking it up in the license
		 * map and then the provisioning map.
		 */
		@Override
		public void onRequestError(int requestId, RequestErrors error,
				String resultUrl, byte[] resultHttpBody, Header[] headers) 
		{
			Object[] license = null;
			synchronized (pendingLicenseRequests) 
			{
				license = pendingLicenseRequests.remove(requestId);
			}
			
			if (license != null)
			{
				// An HTTP error code gives 9; any other request error gives 8.
				drmLicenseError = error == RequestErrors.HTTP_ERROR_CODE ? 9 : 8;
				try
				{
					// Waiters are woken before reset and error dispatch, so they resume even if
					// those calls are slow.
					synchronized(drmLock)
					{
						drmLock.notifyAll();
					}
				}
				catch (Exception e){}
				
				if (!(Boolean)license[2])
				{
					reset();
					if (!stopped)
					{
						HSSLog.e("HSSPlayer", "send onError, no DRM rights");
						dispatchError(null, 8, drmLicenseError);
					}
				}
			}
			else 
			{
				synchronized (pendingProvisionRequests) 
				{
					license = pendingProvisionRequests.remove(requestId);
				}
				// A failed provisioning request marks the stream as needing a license instead of
				// resetting the player.
				if (license != null)
				{
					HSSPlayer.setStreamLicenseRequired(HSSPlayer.this, true);
					
					try
					{
						synchronized(drmLock)
						{
							drmLock.notifyAll();
						}
					}
					catch (Exception e){}
				}
			}
		}
	}

}
