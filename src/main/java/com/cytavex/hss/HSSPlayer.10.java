/*
 * Requests Widevine licenses for a player class that implements many media and module listener
 * interfaces. DrmEventListener.requestLicense chooses the license URL and parses the PSSH data to
 * record the first key ID. It then builds a MediaDrm key request and its HTTP headers, and passes
 * the challenge to HSSAgent.sendLicenseRequest with a callback; when that call returns true, the
 * request is also queued in a RequestManager. The callback gives the response to MediaDrm, checks
 * the key status, records when the license ends and marks the key as obtained. Waiting threads are
 * woken on several failure paths and at the end of every callback run, and a failure that is not a
 * retry resets the player and reports code 8.
 */
package com.cytavex.hss;

import lib.hss.core.HSSDataSource;
import internal.core.managers.HSSStateListener;
import internal.core.managers.FingerprintListener;
import internal.core.managers.HSSTracker;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.media.NotProvisionedException;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.google.protobuf.ByteString;
import com.evvivia.hss.utils.WidevineCencHeaderOuterClass;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.utils.Base64;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Receives downloads, state changes, requests, MediaPlayer events and fingerprint callbacks
 * through its listener interfaces; the state below is shared between the caller of requestLicense
 * and the license callback, which can run on another thread.
 */
public class HSSPlayer implements HSSDownloadListener, HSSStateListener, HSSRequestListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, SPlayerModuleInitHandler, FingerprintListener, LgyPlayer.AdaptiveStreamingListener, MediaPlayer.OnBufferingUpdateListener, LgyPlayer.ExtraInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    public static boolean debugEnabled;

    /**
     * Key used to look up the current MediaDrm in the player's DRM map; a license is applied only
     * if that entry is still the MediaDrm that issued the request.
     */
    public static UUID widevineUuid = java.util.UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    public int audioDelay = 0;

    public int updateIntervalMs = 250;

	public HSSDataSource playbackModule = null;

	public PlayerState state = PlayerState.INITIALIZED;

    public HSSDownload download = null;
    public SurfaceHolder surfaceHolder = null;
    public FrameLayout frameLayout = null;
    public boolean bandwidthLimited = false;
    public MediaPlayer.OnBufferingUpdateListener bufferingListener = null;
    public String token = null;
    public String streamUrl = null;
    public String contentUrl = null;
    /**
     * Sent as the "customdata" header unless customData is set, in which case customData takes its
     * place.
     */
    public byte[] challengeData = null;
    /**
     * Preferred over contentUrl as the license server address; if both are null, the request fails
     * with code 14.
     */
    public String licenseUrl = null;
    public String customData = null;

    /**
     * Monitor that threads wait on for the outcome of a license request; requestLicense calls
     * notifyAll on it when it gives up.
     */
    public Object drmLock = new Object();
    /**
     * Only the "user_agent" entry is read here, and it is sent as the User-Agent header.
     */
    public HashMap<String, String> requestHeaders = new HashMap<>();
    /**
     * Added after all other headers, so any entry here replaces Content-Type, User-Agent or
     * customdata.
     */
    public HashMap<String, String> customHttpHeaders = null;
    /**
     * Key type used for online requests; a download that does not retrieve its license later
     * forces an offline key instead.
     */
    public int requestType = MediaDrm.KEY_TYPE_STREAMING;
    /**
     * Holds the first key ID from the PSSH, converted by toKeyBytes; it is left unchanged when
     * parsing fails or no key ID is declared.
     */
    public byte[] keyId = null;
    /**
     * Once true, a NotProvisionedException no longer starts provisioning and only wakes the
     * waiters.
     */
    public boolean drmPersonalizeFailed = false;
    /**
     * Set to 14 when there is no license URL or the request cannot be built or sent.
     */
    public int drmLicenseError = 0;
    /**
     * When true, no error is dispatched after a failed request resets the player.
     */
    public boolean stopped = false;

	/**
	 * Listens for MediaDrm events and request state changes and sends the license requests for the
	 * enclosing player.
	 */
	public class DrmEventListener implements MediaDrm.OnEventListener, IRequestStateChangeListener {

        /**
         * Must be set before requestLicense reaches the queuing step, because addRequest is called
         * on it without a null check.
         */
        public RequestManager mRequestManager = null;

        /**
         * Maps a RequestManager request ID to {drm, sessionId, isRetry, original data, first key
         * ID}, so a response can be matched to its session; access is guarded by the map's own
         * monitor.
         */
        public HashMap<Integer, Object[]> mPendingLicenseRequests = new HashMap<Integer, Object[]>();

		public boolean isActive = true;

        /**
         * Builds and sends one key request for the session. The raw data is kept for the
         * pending-request entry and for license storage, while the possibly trimmed psshData goes
         * to MediaDrm. isRetry stops every failure path from resetting the player or reporting an
         * error.
         */
        public void requestLicense(final MediaDrm drm, byte[] sessionId, byte[] data, final boolean isRetry) {
            byte[] psshData = data;

            try {
                HSSLog.d("HSSPlayer", "launch key request, data size is " + (data == null ? "null" : data.length));

                String url = null;
                if (licenseUrl != null) {
                    url = licenseUrl;
                } else {
                    url = contentUrl;
                }

                if (url == null) {
                    HSSLog.e("HSSPlayer", "Widevine license url required, but none provided");
                    drmLicenseError = 14;
                    synchronized (drmLock) {
                        drmLock.notifyAll();
                    }
                    return;
                }

                byte[] kid = null;

                try {
                    HSSLog.d("HSSPlayer", "pssh data: " + Base64.encodeBytes(data));
                    //Removes the 32 bytes of not related data for widevine playback
                    if ((data.length > 8) && (data[4] == 0x70) && (data[5] == 0x73) && (data[6] == 0x73) && (data[7] == 0x68)) {
                        HSSLog.w("HSSPlayer", "workaroung pssh format, length is " + data.length);
                        psshData = Arrays.copyOfRange(data, 8 + 24, data.length);
                        HSSLog.w("HSSPlayer", "workaroung pssh format, new length: " + psshData.length);
                    }

                    // A parse failure is caught below, so kid stays null and the request goes on
                    // without a key ID.
                    WidevineCencHeaderOuterClass.WidevineCencHeader cenc = WidevineCencHeaderOuterClass.WidevineCencHeader.parseFrom(psshData);

                    HSSLog.d("HSSPlayer", "widevine: " + cenc.getKeyIdCount() + " KID declared in PSSH");
                    for (int i = 0; i < cenc.getKeyIdCount(); i++){
                        ByteString keyId = cenc.getKeyId(i);

                        if (i == 0)  {
                            kid = keyId.toByteArray();
                            HSSPlayer.this.keyId = toKeyBytes(kid);
                        }
                        HSSLog.d("HSSPlayer", "widevine: one KID is " + Base64.encodeBytes(kid) + ", declared size " + keyId.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final byte[] fkid = kid;

                HSSLog.d("HSSPlayer", "widevine: will get key request for sessionId: " + (sessionId == null ? "null" : Base64.encodeBytes(sessionId)));

                // A download that does not retrieve its license later needs an offline key, so
                // requestType is ignored; for streaming playback requestType is used.
                MediaDrm.KeyRequest kreq = drm.getKeyRequest(sessionId, psshData, "video/avc", download != null && !download.retrieveLicenseLater() ? MediaDrm.KEY_TYPE_OFFLINE : requestType, null);
                onInfo(null, 512, 0);

                final HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/octet-stream");

                if (requestHeaders.containsKey("user_agent")) {
                    headers.put("User-Agent", requestHeaders.get("user_agent"));
                }

                byte[] passedData = challengeData;
                if (customData != null) {
                    passedData = customData.getBytes();
                }

                // An empty array adds no header, the same as null.
                if ((passedData != null) && (passedData.length > 0)) {
                    try {
                        headers.put("customdata", new String(passedData));
                    } catch (Exception e) {
                    }
                }

                if (customHttpHeaders != null) {
                    headers.putAll(customHttpHeaders);
                }

                if (fkid != null) {
                    Base64.encodeBytes(fkid);
                }

                // Runs with the license server's reply, or null when none arrived; its finally
                // block wakes waiters on the player's lock on every run, including the early
                // return for a stopped player.
                ParameterRunnable licenseResponseAction = new ParameterRunnable() {
                    @Override
                    public void run(Object value) {
                        try {
                            HSSLog.d("HSSPlayer", "will store key for widevine (1): " + DrmEventListener.isActive(DrmEventListener.this) + ", session_id:" + Base64.encodeBytes(sessionId));

                            if (HSSPlayer.isStopped(HSSPlayer.this)) {
                                HSSLog.d("HSSPlayer", "will store key for widevine (1): player was stopped, abort");
                                try {
                                    synchronized (HSSPlayer.getLock(HSSPlayer.this)) {
                                        HSSPlayer.getLock(HSSPlayer.this).notifyAll();
                                    }
                                } catch (Exception e2) {
                                }
                                return;
                            }

                            // A null reply leads to reset and error only when the playback state
                            // is not 0; on a retry it just returns.
                            if (value == null) {
                                HSSLog.w("HSSPlayer", "widevine license is null");
                                if (HSSPlayer.getPlaybackState(HSSPlayer.this) != 0) {
                                    if (!isRetry) {
                                        HSSLog.w("HSSPlayer", "no valid license, reset player");
                                        HSSPlayer.this.reset();
                                        if (!HSSPlayer.isStopped(HSSPlayer.this)) {
                                            HSSLog.e("HSSPlayer", "send onError, no DRM rights");
                                            HSSPlayer.forwardInfo(HSSPlayer.this, null, 8, HSSPlayer.getPlaybackState(HSSPlayer.this));
                                        }
                                    }
                                    return;
                                }
                            }

                            // Drops a response once the player holds a different MediaDrm, for
                            // example after a reset created a new one, so a key is never given to
                            // a stale session.
                            if (HSSPlayer.drmByUuid(HSSPlayer.this).get(widevineUuid) != drm) {
                                HSSLog.w("HSSPlayer", "received a license for a different media session!");
                                return;
                            }

                            byte[] keysetId;
                            try {
                                // A non-null keyset ID is returned for offline keys and is saved
                                // for later reuse.
                                keysetId = drm.provideKeyResponse(sessionId, (byte[]) value);

                                if (keysetId != null) {
                                    HSSPlayer.setCustomData(HSSPlayer.this, keysetId);
                                    HSSLog.d("HSSPlayer", "widevine: received a license with a keysetID: " + Base64.encodeBytes(keysetId));
                                }
                            } catch (Exception e1) {
                                HSSLog.e("HSSPlayer", "exception when providing key response : " + (value != null ? Base64.encodeBytes((byte[]) value) : "empty") + ", " + e1.getMessage());
                                e1.printStackTrace();
                                HSSPlayer.setPlaybackState(HSSPlayer.this, 10);
                                if (!isRetry) {
                                    HSSLog.w("HSSPlayer", "no valid license, reset player");
                                    HSSPlayer.this.reset();
                                    if (!HSSPlayer.isStopped(HSSPlayer.this)) {
                                        HSSLog.e("HSSPlayer", "send onError, no DRM rights");
                                        HSSPlayer.forwardInfo(HSSPlayer.this, null, 8, 10);
                                    }
                                }
                                return;
                            }

                            HSSPlayer.this.onInfo(null, 515, 0);

                            // These properties come from the license itself; missing keys give
                            // null, which each check below treats as not set.
                            HashMap<String, String> optionalParameters = drm.queryKeyStatus(sessionId);
                            String playbackStr = optionalParameters.get("PlaybackDurationRemaining");
                            String playAllowed = optionalParameters.get("PlayAllowed");
                            String renewAllowed = optionalParameters.get("RenewAllowed");
                            String durationStr = optionalParameters.get("LicenseDurationRemaining");
                            String licenseType = optionalParameters.get("LicenseType");
                            String persistAllowed = optionalParameters.get("PersistAllowed");
                            String renewalServerUrl = optionalParameters.get("RenewalServerUrl");

                            for (String key: optionalParameters.keySet()) {
                                HSSLog.d("HSSPlayer", "widevine_" + key + ": " + optionalParameters.get(key));
                            }

                            //test if this license don't allow playback
                            if ((playAllowed != null) && (playAllowed.equalsIgnoreCase("false"))) {
                                HSSPlayer.this.onInfo(null, 513, 22);
                                HSSPlayer.setPlaybackState(HSSPlayer.this, 11);
                                if (!isRetry) {
                                    HSSLog.w("HSSPlayer", "no valid license, reset player");
                                    HSSPlayer.this.reset();
                                    if (!HSSPlayer.isStopped(HSSPlayer.this)) {
                                        HSSLog.e("HSSPlayer", "send onError, no DRM rights");
                                        HSSPlayer.forwardInfo(HSSPlayer.this, null, 8, 11);
                                    }
                                }
                                return;
                            }

                            long playBack = -1, duration = -1, retained;
                            if (playbackStr != null) {
                                playBack = (int) Long.parseLong(playbackStr);
                            }

                            if (durationStr != null) {
                                duration = (int) Long.parseLong(durationStr);
                            }
                            // With both values positive the shorter one wins, e.g. 3600 and 1800
                            // give 1800; otherwise the larger one is kept, so 600 and a missing -1
                            // give 600, and two missing values give -1.
                            retained = (duration > 0 && playBack > 0) ? Math.min(duration, playBack) : Math.max(duration, playBack);

                            HSSLog.d("HSSPlayer", "widevine playback: " + playBack + ", duration: " + duration + ", retained: " + retained);

                            // The remaining seconds become an absolute end time in milliseconds,
                            // e.g. 1800 seconds at time T gives T + 1,800,000.
                            if (retained > 0) {
                                // If anything in this block throws, the end time is set back to -1
                                // and processing still goes on to code 514.
                                try {
                                    long start = System.currentTimeMillis();
                                    HSSPlayer.setLastPosition(HSSPlayer.this, retained * 1000L + start);
                                    if ((persistAllowed != null) && (persistAllowed.equalsIgnoreCase("true")) && (keysetId != null) && (keysetId.length > 0)) {
                                        HSSLog.i("HSSPlayer", "widevine: license is persistent, store it");
                                        ((HSSTracker) null).storeLicense(data, keysetId, start, HSSPlayer.getLicenseEndDateOf(HSSPlayer.this));
                                    }
                                    HSSPlayer.this.onInfo(null, 514, 0);
                                } catch (Exception e1) {
                                    HSSPlayer.setLastPosition(HSSPlayer.this, -1L);
                                    HSSPlayer.this.onInfo(null, 514, 0);
                                }
                            } else {
                                HSSPlayer.setLastPosition(HSSPlayer.this, -1L);
                                HSSLog.d("HSSPlayer", "no remaining duration available, always valid");
                                HSSPlayer.this.onInfo(null, 514, 0);
                            }

                            // The key map entry is set only after a successful response, and only
                            // when the PSSH gave a key ID.
                            if (fkid != null) {
                                HSSPlayer.keyStatusMap(HSSPlayer.this).put(HSSPlayer.drmBytes(HSSPlayer.this, fkid), true);
                            }
                        } catch (Exception e3) {
                            HSSLog.e("HSSPlayer", "error while providing widevine response: " + e3.getMessage());
                            HSSPlayer.this.onInfo(null, 513, 23);
                            e3.printStackTrace();
                            HSSPlayer.setPlaybackState(HSSPlayer.this, 10);
                            if (!isRetry) {
                                HSSPlayer.this.reset();
                                if (!HSSPlayer.isStopped(HSSPlayer.this)) {
                                    HSSLog.e("HSSPlayer", "send onError, no DRM rights");
                                    HSSPlayer.forwardInfo(HSSPlayer.this, null, 8, 10);
                                }
                            }
                        } finally {
                            HSSLog.d("HSSPlayer", "finally for key request complete: " + DrmEventListener.isActive(DrmEventListener.this));

                            try {
                                synchronized (HSSPlayer.getLock(HSSPlayer.this)) {
                                    HSSPlayer.getLock(HSSPlayer.this).notifyAll();
                                }
                            } catch (Exception e2) {
                            }
                        }
                    }
                };

                // throws if the license url is malformed
                new URL(url);
                // When sendLicenseRequest returns false, nothing is queued in the RequestManager
                // or stored in the pending map.
                synchronized (this) {
                    if (!HSSAgent.sendLicenseRequest(2, kreq.getData(), fkid, streamUrl, url, headers, licenseResponseAction)) {
                        return;
                    }
                }
                synchronized (mPendingLicenseRequests) {
                    // The pending map is locked while the request is added, so the ID is stored
                    // before a response arriving on another thread can look it up.
                    int reqId = mRequestManager.addRequest("key_request", url, 1, kreq.getData(), 0, headers);
                    Object[] params = new Object[]{drm, sessionId, isRetry, data, fkid};
                    mPendingLicenseRequests.put(reqId, params);
                }
            } catch (NotProvisionedException e) {
                // The first missing-provisioning error starts provisioning with the original data,
                // so the request can be made again; later ones only wake the waiters.
                if (!drmPersonalizeFailed) {
                    e.printStackTrace();
                    HSSLog.w("HSSPlayer", "need to provision device before retrieving keys");
                    requestProvision(drm, sessionId, data);
                } else {
                    e.printStackTrace();
                    HSSLog.e("HSSPlayer", "could not provision device");
                    synchronized (drmLock) {
                        drmLock.notifyAll();
                    }
                }
            } catch (Exception e) {
                // Covers a malformed URL and key request failures: code 14 is recorded and the
                // waiters are woken before the player is reset.
                e.printStackTrace();
                HSSLog.e("HSSPlayer", "could not request license");
                drmLicenseError = 14;
                synchronized (drmLock) {
                    drmLock.notifyAll();
                }
                if (!isRetry) {
                    reset();
                    if (!stopped) {
                        HSSLog.e("HSSPlayer", "send onError, no DRM rights");
                        dispatchError(null, 8, 22);
                    }
                }
            }
        }

    }

}
