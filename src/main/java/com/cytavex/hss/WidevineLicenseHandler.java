/*
 * Handles the HTTP answer to a Widevine provisioning or license request made for an offline
 * download. A null sessionId marks a provisioning reply: the device is provisioned and the
 * download task is started again. Otherwise the license is given to MediaDrm, its key IDs may be
 * checked against the download's PSSH, and its key status must allow playback and persistence. On
 * success the rights and license are stored and the next download step is launched. Every failure
 * fires the completion handler with false once and fails the download with an HSSDownloadError.
 * The MediaDrm session and the shared Widevine object are then released.
 */
package com.cytavex.hss;

import internal.core.managers.HSSTracker;
import internal.core.managers.ConfigProvider;

import android.media.MediaDrm;
import android.os.Build;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.security.utils.Base64;

import java.util.HashMap;

public class WidevineLicenseHandler implements ParameterRunnable {
	public final HSSDownloadManager.WidevineRequestTask owner;
	/**
	 * Null when the request was a provisioning request, since no session exists before
	 * provisioning.
	 */
	public final byte[] sessionId;
	public final MediaDrm drm;
	/**
	 * Used only on API 23 and above, where it is cast to HSSDownloadManager.KeyStatusWaiter.
	 */
	public final Object keyWaiter;

	public WidevineLicenseHandler(final HSSDownloadManager.WidevineRequestTask owner, byte[] sessionId, MediaDrm drm, Object keyWaiter) {
	    	this.owner = owner;
	    	this.sessionId = sessionId;
	    	this.drm = drm;
	    	this.keyWaiter = keyWaiter;
	}

	@Override
	public void run(Object obj) {
	    // The parameter must be an Object[] holding the response bytes at 0 and the Request at 1;
	    // any other shape throws a ClassCastException or an index error before any handling.
	    Object[] os = (Object[]) obj;
	    byte[] response = (byte[]) os[0];
	    Request req = (Request) os[1];
	    // A null body or an HTTP status of 300 or more is a failure even when a body arrived; a
	    // null request with a body counts as success.
	    if (response == null || (req != null && req.getStatusCode() >= 300)) {
		// error (no response or http status >= 300)
		String drmRequestType = "license";
		// A request with no name, or named "license", is reported as a license failure; any other
		// name counts as provisioning.
		if (req != null && (req.getName() != null && !req.getName().equals("license"))) {
		    drmRequestType = "provisioning";
		}
		HSSLog.e("HSSDownloadManager", "no response or error when retrieving a widevine " + drmRequestType + " for download " + owner.download.getId());
		// The handler is cleared right after being called so it fires only once for this attempt.
		if (owner.download.licenseCompletionHandler != null) {
		    owner.download.licenseCompletionHandler.run(false);
		    owner.download.licenseCompletionHandler = null;
		}
		// Error code 15 marks a provisioning failure and 20 a license failure.
		HSSDownloadError err = new HSSDownloadError(drmRequestType.equals("provisioning") ? 15 : 20);
		err.addString("drm", "widevine");
		// The Widevine-specific URL and custom data take precedence over the generic license ones.
		if (owner.download.getWidevineLicenseUrl() != null) {
		    err.addString("url", owner.download.getWidevineLicenseUrl());
		} else if (owner.download.getLicenseUrl() != null) {
		    err.addString("url", owner.download.getLicenseUrl());
		}
		if (owner.download.getWidevineCustomData() != null) {
		    err.addString("drm_custom_data", owner.download.getWidevineCustomData());
		} else if (owner.download.getLicenseCustomData() != null) {
		    err.addString("drm_custom_data", owner.download.getLicenseCustomData());
		}
		err.addPayload(response);
		err.addRequest(req);
		// After failing the download, control falls through to the session close and Widevine
		// release at the end of run.
		HSSDownloadManager.failDownloadOf(owner.manager, owner.download, 8L, err);
	    } else {
		try {
		    // Provisioning path: once the response is accepted, the download task runs again so
		    // that the license request can be made on the provisioned device.
		    if (sessionId == null) { // session null for provisioning
			HSSLog.d("HSSDownloadManager", "widevine, received provision response");
			drm.provideProvisionResponse(response);
			// provisioning is successful, free the drm object
			ConfigProvider.getInstance().releaseWidevine();
			// clear drm object from current
			owner.download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
			// relaunch the license step
			HSSDownloadManager.executeDownloadTask(owner.manager, owner.download);
			// Returns early because no session exists and Widevine was already released above.
			return;
		    } else {
			// license
			HSSLog.d("HSSDownloadManager", "got license for download " + owner.download.getId() 
				+ " with widevine session: " + Base64.encodeBytes(sessionId));
			// For offline licenses MediaDrm returns a key set id here; it is stored later as the
			// download's rights.
			byte[] res = drm.provideKeyResponse(sessionId, response);
			try {
			    HSSLog.d("HSSDownloadManager", "result of widevine provideKeyResponse: " 
				    + Base64.encodeBytes(res) + " for download " + owner.download.getId());
			} catch (Exception ex) {
			}
			// see if we need to wait here to make sure KID is correct
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && keyWaiter != null) {
			    HSSDownloadManager.KeyStatusWaiter waiter = (HSSDownloadManager.KeyStatusWaiter) keyWaiter;
    			    HSSLog.d("HSSDownloadManager", "widevine: wait for KID");
			    waiter.waitForKeys();
			    HSSLog.d("HSSDownloadManager", "widevine: got KID(s): " + ((waiter.keyIds != null) ? waiter.keyIds.size() : "none"));
			    HSSLog.d("HSSDownloadManager", "widevine: pssh is: " + Base64.encodeBytes(owner.pssh));
			    // stays true only if no KID could be matched
			    boolean resetDownload = true;
			    for (byte[] currentKid : waiter.keyIds) {
				HSSLog.d("HSSDownloadManager", "widevine: one KID is: " + Base64.encodeBytes(currentKid));
				try {
				    // An exception in the offset search also reaches the reset below, so it counts
				    // as a match.
				    int offset = HSSDownloadManager.callFindOffset(owner.manager, owner.pssh, currentKid);
				    if (offset == -1) {
					continue;
				    }
				    HSSLog.d("HSSDownloadManager", "widevine: found kid in license inside PSSH");
				} catch (Exception ex) {
				    ex.printStackTrace();
				    HSSLog.e("HSSDownloadManager", "exception when processing kid");
				}
			    	resetDownload = false;
			    }
			    // An empty key list lets the license through, since there is nothing to compare
			    // with the PSSH.
			    if (resetDownload && waiter.keyIds.size() > 0) {
				HSSLog.d("HSSDownloadManager", "widevine: KID not found in license");
				if (owner.download.licenseCompletionHandler != null) {
				    owner.download.licenseCompletionHandler.run(false);
				    owner.download.licenseCompletionHandler = null;
				}
				HSSDownloadError err = new HSSDownloadError(21, "received widevine license is for a different content");
				err.addString("drm", "widevine");
				if (owner.download.getWidevineLicenseUrl() != null) {
				    err.addString("url", owner.download.getWidevineLicenseUrl());
				} else if (owner.download.getLicenseUrl() != null) {
				    err.addString("url", owner.download.getLicenseUrl());
				}
				if (owner.download.getWidevineCustomData() != null) {
				    err.addString("drm_custom_data", owner.download.getWidevineCustomData());
				} else if (owner.download.getLicenseCustomData() != null) {
				    err.addString("drm_custom_data", owner.download.getLicenseCustomData());
				}
				err.addPayload(response);
				err.addRequest(req);
				HSSDownloadManager.failDownloadOf(owner.manager, owner.download, 8L, err);
				// The session is closed and Widevine released here because the early return skips
				// the common cleanup at the end.
				if (sessionId != null) {
				    try {
					HSSLog.d("HSSDownloadManager", "close widevine session for download " + owner.download.getId());
					drm.closeSession(sessionId);
				    } catch (Exception e2) {
				    }
				}
				ConfigProvider.getInstance().releaseWidevine();
				return;
			    }
			}
			// The license is accepted only if the key status reports both PlayAllowed and
			// PersistAllowed as "true" and provideKeyResponse returned a key set id; all returned
			// keys are logged.
			HashMap<String, String> keyStatus = drm.queryKeyStatus(sessionId);
			String PlaybackDurationRemaining = keyStatus.get("PlaybackDurationRemaining");
			String PlayAllowed = keyStatus.get("PlayAllowed");
			String RenewAllowed = keyStatus.get("RenewAllowed");
			String LicenseDurationRemaining = keyStatus.get("LicenseDurationRemaining");
			String LicenseType = keyStatus.get("LicenseType");
			String PersistAllowed = keyStatus.get("PersistAllowed");
			String RenewalServerUrl = keyStatus.get("RenewalServerUrl");
			for (String k : keyStatus.keySet()) {
			    String v = keyStatus.get(k);
			    HSSLog.d("HSSDownloadManager", "widevine_" + k + ": " + v);
			}
			if (res == null || PlayAllowed == null || !PlayAllowed.equalsIgnoreCase("true") || PersistAllowed == null
				|| !PersistAllowed.equalsIgnoreCase("true")) {
			    HSSLog.w("HSSDownloadManager", "invalid widevine license retrieved");
			    if (owner.download.licenseCompletionHandler != null) {
				owner.download.licenseCompletionHandler.run(false);
				owner.download.licenseCompletionHandler = null;
			    }
			    HSSDownloadError err = new HSSDownloadError(12, "license is not valid or not persistent");
			    err.addString("drm", "widevine");
			    if (owner.download.getWidevineLicenseUrl() != null) {
				err.addString("url", owner.download.getWidevineLicenseUrl());
			    } else if (owner.download.getLicenseUrl() != null) {
				err.addString("url", owner.download.getLicenseUrl());
			    }
			    if (owner.download.getWidevineCustomData() != null) {
				err.addString("drm_custom_data", owner.download.getWidevineCustomData());
			    } else if (owner.download.getLicenseCustomData() != null) {
				err.addString("drm_custom_data", owner.download.getLicenseCustomData());
			    }
			    err.addPayload(response);
			    err.addRequest(req);
			    HSSDownloadManager.failDownloadOf(owner.manager, owner.download, 8L, err);
			} else {
			    long currentTime = System.currentTimeMillis();
			    long playDuration = -1;
			    if (PlaybackDurationRemaining != null) {
				playDuration = Long.parseLong(PlaybackDurationRemaining);
			    }
			    long licenseDur = -1;
			    if (LicenseDurationRemaining != null) {
				// The duration is in seconds: "86400" gives an expiry of now plus 86,400,000 ms. A
				// value that is not a number throws and ends in error 12 through the catch below.
				licenseDur = Long.parseLong(LicenseDurationRemaining);
				// negative and Long.MAX_VALUE durations are treated as unlimited
				if (licenseDur < 0 || licenseDur == Long.MAX_VALUE) {
				    licenseDur = -1;
				}
			    }
			    // The third argument is the absolute expiry in milliseconds, or -1 when no
			    // positive duration was reported. The fourth is the Base64 key set id. The fifth
			    // tells whether a playback duration was reported.
			    HSSDownloadRights dcr = new HSSDownloadRights(-1, -1, 
				    (licenseDur <= 0) ? -1 : (currentTime + 1000 * licenseDur), 
				     Base64.encodeBytes(res), 
				    (PlaybackDurationRemaining != null));
			    owner.download.setRights(dcr);
			    HSSLog.d("HSSDownloadManager", "widevine license retrieved:\n" +  dcr.toString());
			    owner.manager.saveDownloads();
			    // The tracker stores the raw key set id against the PSSH with the same expiry as
			    // the rights.
			    HSSTracker.saveLicense(owner.pssh,  res, currentTime, (licenseDur <= 0) ? -1: (currentTime + 1000 * licenseDur));
			    owner.download.setInstalledProtectionType(HSSDownload.PROTECTION_WIDEVINE);
			    owner.download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE);
			    // clear drm object from current
			    owner.download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
			    if (owner.download.licenseCompletionHandler != null) {
				try {
				    owner.download.licenseCompletionHandler.run(true);
				} catch (Exception ex) {
				    ex.printStackTrace();
				    HSSLog.e("HSSDownloadManager", "exception in download.licenseCompletionHandler: " + ex.getMessage());
				}
				owner.download.licenseCompletionHandler = null;
			    }
			    // Moves the download on to its next step now that protection is done.
			    owner.manager.launchStep(owner.download);
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    HSSLog.e("HSSDownloadManager", "invalid widevine license received for download " + owner.download.getId());
		    try {
			HSSLog.e("HSSDownloadManager", "received license was: " + Base64.encodeBytes(response));
		    } catch (Exception ex) {
			HSSLog.e("HSSDownloadManager", "received license was (base64 encoded): " + Base64.encodeBytes(response));
		    }
		    if (owner.download.licenseCompletionHandler != null) {
			owner.download.licenseCompletionHandler.run(false);
			owner.download.licenseCompletionHandler = null;
		    }
		    HSSDownloadError err = new HSSDownloadError(12, "an exception occurred: " + e.getMessage());
		    err.addString("drm", "widevine");
		    if (owner.download.getWidevineLicenseUrl() != null) {
			err.addString("url", owner.download.getWidevineLicenseUrl());
		    } else if (owner.download.getLicenseUrl() != null) {
			err.addString("url", owner.download.getLicenseUrl());
		    }
		    if (owner.download.getWidevineCustomData() != null) {
			err.addString("drm_custom_data", owner.download.getWidevineCustomData());
		    } else if (owner.download.getLicenseCustomData() != null) {
			err.addString("drm_custom_data", owner.download.getLicenseCustomData());
		    }
		    err.addString("nserror_description", e.getMessage());
		    err.addPayload(Base64.encodeBytesToBytes(response));
		    err.addRequest(req);
		    HSSDownloadManager.failDownloadOf(owner.manager, owner.download, 8L, err);
		}
		
	    }

	    // close the session if any
	    if (sessionId != null) {
		try {
		    HSSLog.d("HSSDownloadManager", "close widevine session for download " + owner.download.getId());
		    drm.closeSession(sessionId);
		} catch (Exception e3) {
		}
	    }
	    // free the drm object
	    ConfigProvider.getInstance().releaseWidevine();
	}
    }
