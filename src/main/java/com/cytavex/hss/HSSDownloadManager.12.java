package com.cytavex.hss;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSDownloadManagerDelegate;
import com.cytavex.hss.listeners.HSSRequestListener2;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.utils.Base64;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;

import sdk.drm.core.DeviceVerifier;
import sdk.drm.core.FingerprintListener;
import sdk.drm.core.HSSStateListener;
import sdk.drm.core.PendingSegment;
import sdk.drm.core.ProtectionCheckedTask;

/**
 * Drives segment downloads and their HTTP callbacks, scans downloaded media for DRM init data, and
 * reacts to DRM library and fingerprint events.
 */
public class HSSDownloadManager {

	private static final String TAG = "HSSDownloadManager";

	// ---- manager state ---------------------------------------------------
	public HashMap<Integer, HSSDownloadRequest>                            requests            = new HashMap<>();
	public HashMap<Integer, HSSDownloadRequest>                            pendingRequests     = new HashMap<>();
	public List<HSSDownload>                                               downloads           = new ArrayList<>();
	public HashMap<HSSDownloadListener, HSSDownloadListener>               listeners           = new HashMap<>();
	public HSSRequestManager                                               hssRequestManager   = null;
	public DeviceVerifier                                                  credentialManager   = null;
	public HashMap<Long, ArrayList<PendingSegment>>                        downloadTasksById   = new HashMap<>();
	public HashMap<Long, HSSDownloadRequestSettings>                       requestSettings     = new HashMap<>();

	public int     maxDownloads = 100;
	public boolean started      = false;

	public ThreadPoolExecutor executor  = null;
	public long               startTime = SystemClock.elapsedRealtime();

	public Handler mainHandler = new Handler(Looper.getMainLooper()) {};

	public HSSDownloadManagerDelegate delegate = null;

	/**
	 * Moves a finished segment from its temp path into the download directory, marks it downloaded
	 * and may start the next batch. Only segment 0 can trigger a protection scan. Any exception
	 * fails the download with error 3 and flag 20L.
	 */
	public final void processSegmentForDownload(HSSDownload download, byte[] payload, String tempPath,
			PendingSegment segment, Request request) {
		try {
			String fileName = segment.fileName;
			String destPath = buildFilePath(getDownloadDirectory(download), fileName);
			File file = new File(destPath);
			// An older copy at the destination is deleted so the rename has a free target.
			if (file.exists()) {
				file.delete();
			}
			// the move is tried twice before giving up
			if (!new File(tempPath).renameTo(file) && !file.exists()
					&& !new File(tempPath).renameTo(file) && !file.exists()) {
				// Reached only if both renames fail and the destination still does not exist. A
				// file appearing there anyway counts as success.
				throw new Exception("could not rename file");
			}
			int runningRequests;
			// Lock order is segment, then download. runningRequests is captured under the lock, so
			// the refill check below uses the count this call left.
			synchronized (segment) {
				segment.running = false;
				HSSDownloadSegment downloadSegment = segment.segment;
				downloadSegment.downloaded = true;
				downloadSegment.size = request.getDownloadedSize();
				synchronized (download) {
					download.running_requests--;
					runningRequests = download.running_requests;
				}
			}
			boolean checkProtection;
			synchronized (download) {
				HSSLog.i(TAG, "received segment " + segment.index + "(" + segment.url + ") for download "
						+ download.getId() + ", total_running: " + download.running_requests);
				// Flag 8L is set under the download lock, so only one thread scans. Type 3 also
				// skips the scan while 8L is already set. Types 1 and 4 skip only on property
				// 1024L or a nonzero index.
				if (download.getFragmentationType() == 3 && !download.hasProperty(1024L) && !download.hasCurrent(8L)
						&& segment.index == 0) {
					download.setCurrent(8L);
					checkProtection = true;
				} else if (download.getFragmentationType() == 4 && !download.hasProperty(1024L) && segment.index == 0) {
					download.setCurrent(8L);
					checkProtection = true;
				} else if (download.getFragmentationType() != 1 || download.hasProperty(1024L) || segment.index != 0) {
					checkProtection = false;
				} else {
					download.setCurrent(8L);
					checkProtection = true;
				}
			}
			if (checkProtection) {
				HSSLog.d(TAG, "Will check protection for download " + download.getId());
				try {
					// The whole segment file is read into memory for the PSSH searches.
					byte[] fileData = FileUtils.getFile(destPath);
					byte[] widevinePssh = findWidevinePssh(fileData);
					boolean foundPssh;
					if (widevinePssh != null) {
						HSSLog.d(TAG, "found widevine PSSH for download " + download.getId());
						foundPssh = true;
					} else {
						foundPssh = false;
					}
					if (widevinePssh != null) {
						// The header is added only when the protection type is new. updateDownload
						// still runs on every hit.
						if (download.addProtectionType(5)) {
							download.setProperty(2048L);
							download.addDRMHeader(widevinePssh);
						}
						updateDownload(download);
					}
					byte[] playReadyPssh = findPlayReadyPssh(fileData);
					if (playReadyPssh != null) {
						HSSLog.d(TAG, "found Playready PSSH for download " + download.getId());
						foundPssh = true;
					}
					if (playReadyPssh != null) {
						if (download.addProtectionType(2)) {
							download.setProperty(2048L);
							download.addDRMHeader(playReadyPssh);
						}
						updateDownload(download);
					}
					byte[] marlinPssh = findMarlinPssh(fileData);
					if (marlinPssh != null) {
						HSSLog.d(TAG, "found Marlin PSSH for download " + download.getId());
						foundPssh = true;
					}
					if (marlinPssh != null) {
						if (download.addProtectionType(4)) {
							download.setProperty(2048L);
							download.addDRMHeader(marlinPssh);
						}
						updateDownload(download);
					}
					// Property 1024L stays unset only for type 4 when 2048L is set but this file
					// held no PSSH, so a later segment 0 scans again.
					if (download.getFragmentationType() != 4 || !download.hasProperty(2048L)
							|| download.hasProperty(2048L) && foundPssh) {
						download.setProperty(1024L);
					}
					// Queued even when no PSSH was found.
					executor.execute(new ProtectionCheckedTask(this, download));
				} catch (Exception e) {
					HSSLog.e(TAG, "error checking for protection of download " + download.getId());
				} finally {
					// Cleared on every path, so a later segment 0 is not blocked by a failed scan.
					download.clearCurrent(8L);
				}
			}
			HSSLog.d(TAG, "process segment " + segment.index + " for download " + download.getId()
					+ " done, cur_running=" + runningRequests);
			// A download removed from the list clears 32L and starts no further segments.
			synchronized (downloads) {
				if (!downloads.contains(download)) {
					HSSLog.w(TAG, "processSegmentForDownload: download " + download.getId()
							+ " no longer running, stop here");
					download.clearCurrent(32L);
					return;
				}
			}
			// While 16L is set, no new segments are started here.
			if (download.hasCurrent(16L)) {
				HSSLog.w(TAG, "processSegmentForDownload: download " + download.getId()
						+ " is updating playlists, stop here");
				download.clearCurrent(32L);
				return;
			}
			// The next batch starts when the count falls to 0 or exactly to two thirds of
			// maxDownloads. With 100 that is 100*2/3 = 66 by integer division. A count that passes
			// 66 without landing on it starts nothing.
			if (runningRequests == 0 || runningRequests == maxDownloads * 2 / 3) {
				startNextSegments(download);
			}
		} catch (Exception e) {
			// Any exception above ends here, not only a failed move.
			synchronized (downloadTasksById) {
				segment.running = false;
			}
			e.printStackTrace();
			HSSLog.e(TAG, "processSegmentForDownload error for download " + download.getId() + ", exception: "
					+ e.getMessage());
			HSSDownloadError error = new HSSDownloadError(3, "Could not move temporary file to destination folder");
			error.addString("nserror_description", e.getMessage());
			error.addRequest(request);
			error.addPayload(payload);
			addFailForDownload(download, 20L, error);
		}
	}

	/* ---- request / callback listener classes ------------------------- */

	public class HSSRequestCompletionListener implements HSSRequestListener2 {
		@Override
		public void onHSSRequestComplete(final int code, final byte[] data, final String base64Data,
				final String url, final Map<String, String> headers, final Request request) {
			// remove() under the lock means each code is handled once, and unknown codes are
			// dropped. The handling runs on the executor, off the callback thread.
			synchronized (pendingRequests) {
				final HSSDownloadRequest dlRequest = pendingRequests.remove(code);
				if (dlRequest != null) {
					executor.execute(new Runnable() {
						public void run() {
							handleRequestResponse(HSSDownloadManager.this,
									dlRequest, data, base64Data, headers, request);
						}
					});
				}
			}
		}

		@Override
		public void onHSSRequestError(final int code, final HSSError error,
				final byte[] data, final String message,
				final int errorCode, final Map<String, String> headers,
				final Request request) {
			synchronized (pendingRequests) {
				final HSSDownloadRequest dlRequest = pendingRequests.remove(code);
				if (dlRequest != null) {
					executor.execute(new Runnable() {
						public void run() {
							handleRequestError(HSSDownloadManager.this,
									dlRequest, error, data, headers, request);
						}
					});
				}
			}
		}
	}

	public class DownloadRequestListener
			implements IRequestStateChangeListener2, IRequestProgressListener, IRequestRedirectionListener {

		@Override
		public int onProgressChanged(int id, final long downloaded, final long total) {
			synchronized (requests) {
				HSSDownloadRequest dlRequest = requests.get(id);
				if (dlRequest != null) {
					if (dlRequest.type == HSSDownloadRequest.RequestType.RequestTypeMainFile) {
						final HSSDownloadRequest req = dlRequest;
						executor.execute(new Runnable() {
							public void run() {
								onRequestProgress(HSSDownloadManager.this, req, downloaded, total);
							}
						});
						return (int)(total / 1000);
					}
				}
			}
			return 0;
		}

		@Override
		public boolean onRedirectionPossible(int id, int type, String redirectUrl) {
			HSSLog.d(TAG, "on redirection possible for request " + id + " to url " + redirectUrl);
			HSSDownloadRequest dlRequest;
			synchronized (requests) {
				dlRequest = requests.get(id);
			}
			if (dlRequest != null) {
				handleRedirect(dlRequest, redirectUrl);
			}
			// Redirects are always allowed. Only known requests go through handleRedirect.
			return true;
		}

		@Override
		public void onRequestComplete(int id, final byte[] data, final String base64Data,
				Header[] headers, final Request request) {
			HSSDownloadRequest dlRequest;
			synchronized (requests) {
				// Removing the entry makes a repeated callback for the same id log as unknown.
				dlRequest = requests.remove(id);
			}
			try {
				if (dlRequest != null) {
					HSSLog.d(TAG, "onRequestComplete (ours): " + id);
					final HSSDownloadRequest finalDlRequest = dlRequest;
					executor.execute(new Runnable() {
						public void run() {
							handleRequestResponse(HSSDownloadManager.this,
									finalDlRequest, data, base64Data, null, request);
						}
					});
				} else {
					HSSLog.d(TAG, "onRequestComplete (unknown): " + id);
				}
			} catch (Exception e) {
				HSSLog.e(TAG, "exception in onRequestComplete: " + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void onRequestError(int id, final RequestErrors errorType, String message,
				final byte[] errorData, Header[] headers, final Request request) {
			// Cancelled requests get no error handling and keep their entry in requests.
			if (errorType == RequestErrors.CANCELLED) return;
			HSSDownloadRequest dlRequest;
			synchronized (requests) {
				dlRequest = requests.remove(id);
			}
			if (dlRequest != null) {
				HSSLog.d(TAG, "onRequestError (ours): " + id);
				// The ordinal of the error type is used, or -1 when there is none.
				int internalError = errorType != null ? errorType.ordinal() : -1;
				String desc = "Network error of type " + errorType + ", content: ";
				if (errorData != null) {
					try {
						// Bodies under 1024 bytes are appended as text in the default charset.
						// Larger ones contribute only their first 1024 bytes, Base64-encoded.
						if (errorData.length < 1024) {
							desc += new String(errorData);
						} else {
							desc += "(b64) " + Base64.encodeBytes(errorData, 0, 1024);
						}
					} catch (Exception e) {
						if (errorData.length > 1024) {
							desc += "(b64) " + Base64.encodeBytes(errorData, 0, 1024);
						} else {
							desc += "(b64) " + Base64.encodeBytes(errorData);
						}
					}
				}
				final HSSDownloadRequest finalDlRequest = dlRequest;
				HSSError hssError = new HSSError(0, internalError, desc);
				// Unlike completions, errors are handled on the calling thread.
				handleRequestError(HSSDownloadManager.this,
						finalDlRequest, hssError, errorData, null, request);
			}
		}

		@Override
		public void onRequestStarted(int id, final String url) {
			HSSDownloadRequest dlRequest;
			synchronized (requests) {
				dlRequest = requests.get(id);
			}
			if (dlRequest != null && dlRequest.type == HSSDownloadRequest.RequestType.RequestTypeMainFile) {
				final HSSDownloadRequest request = dlRequest;
				executor.execute(new Runnable() {
					public void run() {
						onRequestFinished(HSSDownloadManager.this, request, url);
					}
				});
			}
		}
	}

	public class LibraryStatusListener implements HSSStateListener {
		@Override
		public void onLibraryStatusChanged(int status, Object data) {
			HSSLog.d(TAG, "onLibraryStatusChanged: " + status);
			// Status 3 resumes every active download. Status 4 fails each one with error 15 and
			// flag 8L.
			if (status == 3) {
				HSSLog.d(TAG, "lib download completed OK");
				for (HSSDownload download : (List<HSSDownload>) activeDownloadsOf(HSSDownloadManager.this)) {
					HSSLog.d(TAG, "lib download completed OK - resume download " + download.getId());
					scheduleDownloadTask(HSSDownloadManager.this, download);
				}
			} else if (status == 4) {
				HSSLog.d(TAG, "lib download failed");
				for (HSSDownload download : (List<HSSDownload>) activeDownloadsOf(HSSDownloadManager.this)) {
					HSSDownloadError pkError = new HSSDownloadError(15, "Could not get drm certificates");
					addFailForDownload(download, 8L, pkError);
				}
			}
		}
	}

	public class FingerprintKeyListener implements FingerprintListener {
		@Override
		public void onFingerprintCompleted(boolean success) {
			// This reads the verifier's accepted state rather than the success argument. Only
			// protected downloads are affected.
			if (DeviceVerifier.instance.isFingerprintAccepted()) {
				for (HSSDownload download : (List<HSSDownload>) activeDownloadsOf(HSSDownloadManager.this)) {
					if (download.isProtected()) {
						scheduleDownloadTask(HSSDownloadManager.this, download);
					}
				}
			} else {
				for (HSSDownload download : (List<HSSDownload>) activeDownloadsOf(HSSDownloadManager.this)) {
					if (download.isProtected()) {
						HSSDownloadError pkError = new HSSDownloadError(16,
								"Could not send fingerprint or fingerprint not accepted");
						failDownload(HSSDownloadManager.this, download, 8L, pkError);
					}
				}
			}
		}

		@Override
		public void onServerPublicKeyCompleted(boolean success) {
			for (HSSDownload download : (List<HSSDownload>) activeDownloadsOf(HSSDownloadManager.this)) {
				// Downloads with property 1L ignore the server public key result.
				if (!download.hasProperty(1L)) {
					if (success) {
						scheduleDownloadTask(HSSDownloadManager.this, download);
					} else {
						HSSDownloadError pkError = new HSSDownloadError(17, "could not get server public key");
						failDownload(HSSDownloadManager.this, download, 12L, pkError);
					}
				}
			}
		}
	}

	/* ====================================================================
	   Key-status waiter: collects the key ids reported by MediaDrm and
	   lets a caller block until they arrive or ten seconds have passed.
	   ==================================================================== */
	public static class KeyStatusWaiter implements MediaDrm.OnKeyStatusChangeListener {

		public List<byte[]> keyIds = new ArrayList<>();
		public boolean keysReceived = false;

		/**
		 * The download argument is not kept.
		 */
		public KeyStatusWaiter(HSSDownload download) {
		}

		/**
		 * Returns at once if keys already arrived. Otherwise it waits at most 10 s and may return
		 * with keysReceived still false, so callers must check it.
		 */
		public void waitForKeys() {
			synchronized (this) {
				if (keysReceived) return;
				try { wait(10000L); } catch (Exception ignored) {}
			}
		}

		@Override
		public void onKeyStatusChange(
				MediaDrm md, byte[] sessionId,
				List<MediaDrm.KeyStatus> keyStatuses,
				boolean hasNewUsableKey) {
			HSSLog.d(TAG, "onKeyStatusChange, hasNewUsableKey: " + hasNewUsableKey);
			try {
				if (keyStatuses != null) {
					for (MediaDrm.KeyStatus status : keyStatuses) {
						HSSLog.d(TAG, "onKeyStatusChange, one KID is " + Base64.encodeBytes(status.getKeyId()));
						// Ids are added before the synchronized block. The waiter reacquires the
						// same monitor after notify, so it sees them.
						keyIds.add(status.getKeyId());
					}
				}
				// keysReceived is set even when keyStatuses is null or empty.
				synchronized (this) {
					keysReceived = true;
					notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public enum QualityPresetAlgorithm {
		ALGORITHM_LEGACY,
		ALGORITHM_PIXEL_BASED
	}

}
