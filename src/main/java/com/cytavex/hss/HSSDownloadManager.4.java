package com.cytavex.hss;

import hss.core.internal.DeviceVerifier;
import hss.core.internal.PendingSegment;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSDownloadManagerDelegate;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.RequestManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Keeps the download list, the request maps and the per-download segment lists, and moves
 * downloads between states. The maps and lists are locked one by one, each on its own object.
 */
public class HSSDownloadManager {

	public Context context = null;

	public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
	public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<Integer, HSSDownloadRequest>();
	public List<HSSDownload> downloads = new ArrayList<HSSDownload>();
	public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();
	public HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener> licenseListeners = new HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener>();
	public Thread workerThread = null;

	public RequestManager requestManager = null;
	public HSSRequestManager hssRequestManager = null;
	public HSSAgent agent = null;
	public ArrayList<Integer> protectionTypes = new ArrayList<Integer>();
	public HashMap<Long, ArrayList<PendingSegment>> downloadTasksById = new HashMap<Long, ArrayList<PendingSegment>>();
	public HashMap<Long, HSSDownloadRequestSettings> requestSettings = new HashMap<Long, HSSDownloadRequestSettings>();
	public ETATool etaTool = new ETATool();
	public int maxDownloads = 100;
	public int networkConstraints = 8;
	public boolean started = false;
	public boolean acceptingDownloads = true;
	public boolean disabled = false;
	public ThreadPoolExecutor executor = null;
	public DeviceVerifier credentialManager = null;
	public HSSDownloadManagerDelegate delegate = null;
	public Comparator<HSSDownload> idComparator = new Comparator<HSSDownload>() {
		@Override
		public int compare(HSSDownload o1, HSSDownload o2) {
			// Orders downloads by ascending id.
			return (int)(o1.getId() - o2.getId());
		}
	};
	public Handler mainHandler = new Handler(Looper.getMainLooper()) { /* for sending stuff on main thread*/ };

	public QualityPresetAlgorithm qualityAlgorithm = QualityPresetAlgorithm.ALGORITHM_PIXEL_BASED;

	public FingerprintKeyListener internalListener = new FingerprintKeyListener();

	public enum QualityPresetAlgorithm {
		ALGORITHM_LEGACY,
		ALGORITHM_PIXEL_BASED
	}

	/**
	 * Does nothing until the manager is started. Any exception is discarded and also ends the
	 * loop, so the downloads after it are not retried.
	 */
	public void resetAllDownloadErrors()
	{
		if(!started)
			return;
		try
		{
			ArrayList<HSSDownload> downloads = getUnfinishedDownloads();
			for(HSSDownload download: downloads)
				retryFailedDownload(download);
		}
		catch(Exception e)
		{

		}
	}

	public void resetDownloadError(final HSSDownload download)
	{
		try {
			retryFailedDownload(download);
		}
		catch(Exception e)
		{

		}
	}

	public void restartDownloadAtNewLocation(HSSDownload download)
	{
		if(download.getState() == HSSDownloadState.DONE || download.getState() ==  HSSDownloadState.REMOVED || download.getState() == HSSDownloadState.REMOVING)
			return;
		// The caller's acceptingDownloads value is saved and put back afterwards, so this works
		// the same whether or not a restart is already under way.
		boolean oldvalue = acceptingDownloads;
		acceptingDownloads = false;
		// A running download is moved to WAITING first, and only then are its folder and cached
		// state dropped.
		if(download.getState() == HSSDownloadState.RUNNING)
			changeState(download, HSSDownloadState.WAITING);
		download.clearProperty(16384L);
		download.clearProperty(256L);
		download.clearProperty(512L);
		download.clearProperty(64L);
		download.clearProperty(4L);
		if(download.getDownloadFolder() != null)
			FileUtils.deleteDir(download.getDownloadFolder());
		// With the folder unset and the cached segment list and settings removed, the next launch
		// builds everything again at a new location and finds no segment files there.
		download.setDownloadFolder(null);
		synchronized (downloadTasksById) {
			downloadTasksById.remove(download.getId());
		}
		synchronized (requestSettings) {
			requestSettings.remove(download.getId());
		}
		acceptingDownloads = oldvalue;
		resetDownloadError(download);
		scheduleUpdate();
	}

	public void restartDownloads()
	{
		HSSLog.d("HSSDownloadManager", "restart downloads");
		// New downloads are refused while every download is being moved back to WAITING. They are
		// accepted again before the update is scheduled.
		acceptingDownloads = false;
		List<HSSDownload> snapshot = getDownloadsSnapshot();
		for (HSSDownload download : snapshot) {
			changeState(download, HSSDownloadState.WAITING);
		}
		acceptingDownloads = true;
		scheduleUpdate();
	}

	public final void requestPlay(HSSDownload download)
	{
		String credential = DeviceVerifier.instance.getDeviceSecret();
		// Without a device secret, no play request is sent. A credential is requested instead, and
		// the caller has to ask again later.
		if(credential == null)
		{
			// no credential yet: ask for one before playing
			credentialManager.setListener(internalListener);
			DeviceVerifier verifier = credentialManager;
			// A negative id means no credential request is in flight, so at most one is sent at a
			// time.
			if(verifier.credentialRequestId < 0)
			{
				HSSRequestManager.sInstance.registerListener(verifier);
				HashMap<String, String> credentialParams = new HashMap<String, String>();
				credentialParams.put("m", "get-credential");
				credentialParams.put("e", "hss");
				if(verifier.agent.getHssServiceId() != null)
					credentialParams.put("s", verifier.agent.getHssServiceId());
				verifier.credentialRequestId = HSSRequestManager.sInstance.addServiceRequest("public_key", "hss-lite/device", null, credentialParams, null, null, 0);
			}
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("e", "play");
		params.put("m", "play");
		if(download.getToken() != null)
			params.put("t", download.getToken());
		params.put("delivery", "DOWNLOAD");
		if(download.getTokenMode() != null)
			params.put("type", download.getTokenMode());

		HashMap<String, String> headers = new HashMap<String, String>();

		// Current flag 1 marks a play or replay request in flight. launchSliceDownload checks it
		// so it does not send a second replay.
		download.setCurrent(1L);
		HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlay, download, null);
		// The request is added and its id stored under one lock, so code that reads
		// pendingRequests under this lock never sees the id without its request.
		synchronized(pendingRequests)
		{
			int reqid = hssRequestManager.addServiceRequest("play", "play/tsr", DeviceVerifier.instance.getDeviceSecret().getBytes(), params, headers, null);
			pendingRequests.put(reqid, request);
		}
	}

	public synchronized void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
		if(disabled)
		{
			// The loop runs over a copy, so it is not disturbed if the list changes while states
			// are being changed.
			ArrayList<HSSDownload> downloads = new ArrayList<HSSDownload>(this.downloads);
			for(HSSDownload download : downloads)
			{
				HSSLog.d("HSSDownloadManager", "interrupt download " + download.getId() + " because download manager has been disabled");
				changeState(download, HSSDownloadState.WAITING);
			}
		}
		else
			scheduleUpdate();
	}

	public void setDownloadManagerDelegate(HSSDownloadManagerDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void setNetworkConstraints(int newConstraints)
	{
		// Does nothing when the value is unchanged. Only RUNNING downloads whose constraints now
		// fail are interrupted, and launchDownloads then starts whatever can run.
		if(networkConstraints != newConstraints)
		{
			networkConstraints = newConstraints;
			ArrayList<HSSDownload> activeDownloads = getUnfinishedDownloads();
			for(HSSDownload download : activeDownloads)
			{
				if(!HSSConstraintsChecker.areConstraintsMet(resolveNetworkConstraints(download)) && download.getState() == HSSDownloadState.RUNNING)
				{
					HSSLog.d("HSSDownloadManager", "interrupt download " + download.getId() + " because of the new network constraints");
					changeState(download, HSSDownloadState.WAITING);
				}
			}
			launchDownloads();
		}
	}

	/**
	 * Set a list of preferred drm agent in order of preference.
	 * If null, the list of preferred drm agents is cleared.
	 * @param types the list of preferred drm agent
	 */
	public void setPreferredDrmAgents(ArrayList<Integer> types)
	{
		if(types == null)
			protectionTypes.clear();
		else
			protectionTypes = types;
	}

	/**
	 * Defines the quality selection algorithm
	 * @param algorithm The algorithm to use. Pixel based by default.
	 */
	public void setQualitySelectionAlgorithm(QualityPresetAlgorithm algorithm)
	{
		qualityAlgorithm = algorithm;
	}

	/**
	 * Start a download
	 * @param downloadId id of the download
	 */
	public void startDownload(long downloadId)
	{
		startDownload(downloadId, true);
	}

	public final void requestReplay(HSSDownload download)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("e", "play");
		params.put("m", "replay");
		if(download.getToken() != null)
			params.put("t", download.getToken());
		if(download.getExternalId() != null)
			params.put("f", download.getFID());
		params.put("delivery", "DOWNLOAD");
		HashMap<String, String> headers = new HashMap<String, String>();

		download.setCurrent(1L);
		HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlay, download, null);
		synchronized(pendingRequests)
		{
			int reqid = hssRequestManager.addServiceRequest("replay", "play/tsr", DeviceVerifier.instance.getDeviceSecret().getBytes(), params, headers, null);
			pendingRequests.put(reqid, request);
		}
	}

	public void togglePauseForDownload(long downloadId)
	{
		HSSDownload download = getDownload(downloadId);
		if(download == null)
			HSSLog.e("HSSDownloadManager", "trying to toggle pause for download which does not exist");
		if(download != null && download.getState() == HSSDownloadState.PAUSED)
			unpauseDownload(download.getId());
		else if(download != null)
			pauseDownload(download.getId());
		// Runs even when the download does not exist.
		scheduleUpdate();
	}

	public final void launchSegmentForDownload(final HSSDownload download)
	{
		String folder = ensureDownloadFolder(download);
		Uri uri;
		try
		{
			uri = Uri.parse(download.getMainUrl());
		} catch (Exception e) {
			HSSDownloadError error = new HSSDownloadError(8,
					"the manifest/playlist url is invalid: " + download.getMainUrl());
			error.addString("nserror_description", e.getMessage());
			addFailForDownload(download, 20L, error);
			return;
		}
		ArrayList<PendingSegment> pendingSegments = null;
		synchronized (downloadTasksById) {
			pendingSegments = downloadTasksById.get(download.getId());
		}
		synchronized (downloads) {
			if (!downloads.contains(download)) {
				HSSLog.w("HSSDownloadManager", "launchSegmentForDownload " + download.getId() + ", download is not active");
				return;
			}
		}
		download.setCurrent(32L);
		download.running_requests = 0;
		if (pendingSegments == null) {
			// new pending list
			pendingSegments = new ArrayList<PendingSegment>();

			// for each segment, add a task
			long downloaded = 0;
			int downloadedSegments = 0, totalSegments = 0;
			String filepath = null;

			HSSLog.d("HSSDownloadManager", "building fragment list for download " + download.getId() + ", max segments per playlist: " + download.getMaxSegmentsPerPlaylist());

			// Segments are gathered by index across playlists. With two playlists of three
			// segments each, the order is p0s0, p1s0, p0s1, p1s1, p0s2, p1s2.
			for (int i = 0; i<download.getMaxSegmentsPerPlaylist(); ++i) {
				for (int j = 0; j<download.getPlaylists().size(); j++) {

					// If the download leaves RUNNING, building stops. Nothing is stored in
					// downloadTasksById, so the next call starts the build again.
					if (download.getState() != HSSDownloadState.RUNNING) {

						HSSLog.w("HSSDownloadManager", "download " + download.getId() + " interrupted while computing segment list");

						download.clearCurrent(32L);
						return;
					}

					HSSDownloadPlaylist plist = download.getPlaylists().get(j);
					if (!plist.download)
						continue;
					if (plist.segments == null || plist.segments.size() <= i)
						continue;

					HSSDownloadSegment seg = plist.segments.get(i);
					if (seg.uri == null) {
						continue;
					}

					totalSegments++;

					// A segment counts as done if it is flagged downloaded with a non-zero size,
					// or if its file seg_<globalIndex>_<index> already exists. In the second case
					// the file length is added to the total.
					if (seg.downloaded && seg.size != 0) {
						downloadedSegments++;
						downloaded += seg.size;
					} else {
						if(plist.globalIndex >= 0 && seg.index >= 0)
							filepath = "seg_" + plist.globalIndex + "_" + seg.index;
						File f = null;
						if(filepath != null)
							f = new File(joinPath(folder, filepath));
						if (f.exists()) {
							seg.downloaded = true;
							downloadedSegments++;
							downloaded += f.length();
						} else {
							PendingSegment ps;
							if (plist.redirectedUri != null) {
								Uri redirectUri = Uri.parse(plist.redirectedUri);

								// base path of the redirected playlist
								String path;
								int lastSlash = redirectUri.getPath().lastIndexOf('/');
								if (lastSlash > 0)
									path = redirectUri.getPath().substring(0, lastSlash + 1);
								else
									path = redirectUri.getPath();

								// handle port
								String port = "", ppre = "";
								if (redirectUri.getScheme().equals("http")) {
									// The port is written only when the URI gives one (-1 means
									// none) and it is not the default for the scheme: 80 for http,
									// 443 for https.
									if (redirectUri.getPort() != 80 && redirectUri.getPort() != -1) {
										port = String.valueOf(redirectUri.getPort());
										ppre = ":";
									}
								}
								else if (redirectUri.getScheme().equals("https")) {
									if (redirectUri.getPort() != 443 && redirectUri.getPort() != -1) {
										port = String.valueOf(redirectUri.getPort());
										ppre = ":";
									}
								}
								ps = new PendingSegment(String.format("%s://%s%s%s%s%s", redirectUri.getScheme(), redirectUri.getHost(), ppre, port, path, seg.originalUri), filepath != null ? filepath : null, false, seg.rangeStart, seg.rangeEnd, seg.index, seg);
							} else {

								// handle port
								String port = "", ppre = "";
								if (uri.getScheme().equals("http")) {
									if (uri.getPort() != 80 && uri.getPort() != -1) {
										port = String.valueOf(uri.getPort());
										ppre = ":";
									}
								}
								else if (uri.getScheme().equals("https")) {
									if (uri.getPort() != 443 && uri.getPort() != -1) {
										port = String.valueOf(uri.getPort());
										ppre = ":";
									}
								}
								ps = new PendingSegment(String.format("%s://%s%s%s%s", uri.getScheme(), uri.getHost(), ppre, port, seg.uri), filepath != null ? filepath : null , false, seg.rangeStart, seg.rangeEnd, seg.index, seg);
							}
							pendingSegments.add(ps);
						}
					}
				}
			}

			HSSLog.d("HSSDownloadManager", "built fragment list for download " + download.getId() + ", " + pendingSegments.size() + " pending segments");

			// This is checked after the loop. An empty playlist list, or zero segments per
			// playlist, sets property 32 and fails the download.
			if (download.getPlaylists().size() == 0 || download.getMaxSegmentsPerPlaylist() == 0) {
				HSSLog.e("HSSDownloadManager", "launchSegmentForDownload: missing playlists or segments for download " + download.getId());

				download.setProperty(32L);
				addFailForDownload(download, 20L, new HSSDownloadError(8, "missing segments for download, update manifest required"));
				return;
			}

			// The priority sort is applied only on a fresh start. Its argument is never below 1:
			// 10 segments per playlist give 7, and 2 give 1.
			if (downloadedSegments == 0 && download.getFragmentationType() == 3) {
				sortByPriority(pendingSegments, Math.max(1, download.getMaxSegmentsPerPlaylist() - 3));
			}

			download.setDownloaded(downloaded);
			download.setDownloadedSegments(downloadedSegments);
			download.setTotalSegments(totalSegments);
			scheduleDownloadUpdate(download);
			// The list is cached only after the counters are set. Later calls reuse it and skip
			// the build.
			synchronized (downloadTasksById) {
				downloadTasksById.put(download.getId(), pendingSegments);
			}
		}

		executor.execute(new Runnable() {
			public void run() {
				HSSDownloadManager.removeDownload(HSSDownloadManager.this, download);
			}
		});

	}

	/**
	 * Resume a paused download.
	 * @param downloadId id of the download
	 */
	public void unpauseDownload(long downloadId)
	{
		if(!started)
			return;
		final long downloadIdFinal = downloadId;
		// The state is checked when the task runs on the executor, so only a download that is
		// still PAUSED at that moment moves to WAITING.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HSSDownload download = getDownload(downloadIdFinal);
				if(download == null)
					HSSLog.e("HSSDownloadManager", "trying to unpause a download which does not exist");
				if(download != null && download.getState() == HSSDownloadState.PAUSED)
				{
					HSSLog.d("HSSDownloadManager", "unpausing download " + download.getId() + ", will change state to waiting");
					changeState(download, HSSDownloadState.WAITING);
				}
			}
		});
	}

	/**
	 * Unregister a download license listener. If the given listener is not listening, will do nothing.
	 * @param listener The listener to unregister
	 */
	public void unregisterDownloadLicenseListener(HSSDownloadLicenseListener listener)
	{
		synchronized (licenseListeners) {
			licenseListeners.remove(listener);
		}
	}

	/**
	 * Unregister a download listener. If the given listener is not listening, will do nothing.
	 * @param listener The listener to unregister
	 */
	public void unregisterDownloadListener(HSSDownloadListener listener)
	{
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public final void launchSliceDownload(final HSSDownload download)
	{
		HSSLog.d("HSSDownloadManager", "will launch slice download");
		// do we need to renew url ?
		boolean refreshNeeded = download.hasProperty(8L);

		String folderpath = ensureDownloadFolder(download);
		if(folderpath == null)
		{
			HSSLog.e("HSSDownloadManager", "dest path is null");
			setDownloadError(download, new HSSDownloadError(3, "cannot get path for download"));
			return;
		}

		if(refreshNeeded)
		{
			HSSLog.w("HSSDownloadManager", "slice url consummed, try to retrieve new one");
			// request replay or update stream information depending on token in download
			if(download.getToken() != null)
			{
				if(download.hasCurrent(1L))
					return;
				requestReplay(download);
			}
			else
			{
				if(delegate != null)
				{
					delegate.onDownloadUpdateStreamInformation(download);
					download.clearProperty(32L);
				}
			}
		}

		download.setCurrent(2L);
		HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource, folderpath, true, false, false);
		HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeSlice, download, null);

		// add request to list
		synchronized(requests)
		{
			HashMap<String, String> headers = new HashMap<String, String>();
			// If reading these values throws, the exception is only printed. The request still
			// goes out with whatever headers were set before the failure.
			try {
				headers.put("X-Lgy-Hss-A", HSSAuthentManager.instance.getUuid());
				headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.instance.getDeviceId());
				headers.put("X-Lgy-Hss-Service-Id", agent.getHssServiceId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			HSSLog.d("HSSDownloadManager", "will download slice to " + folderpath + "/s");
			int requestId = requestManager.addRequest("s", download.getSliceUrl(), 0, null, 2, settings, true, headers);
			// As with pendingRequests, the id is stored under the same lock used to add the
			// request.
			requests.put(requestId, request);
			HSSLog.d("HSSDownloadManager", "slice request added with id " + requestId);
		}
	}

}
