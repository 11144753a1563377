package com.cytavex.hss;

import common.util.text.log.LogBuilder;
import hss.download.core.DeviceVerifier;
import hss.download.core.DownloadTask;
import hss.download.core.PendingSegment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSDownloadManagerDelegate;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages downloads. Most of the work runs on its own worker thread.
 */
public class HSSDownloadManager 
{	
	static {
		try {
			Class.forName("android.os.SystemProperties");
		}
		catch (ClassNotFoundException e1) { }
	}
	
	public static HSSDownloadManager instance;

	public static HSSDownloadManager getInstance() {
		return instance;
	}
	
	public static boolean isInitialized = false;

	public HashMap<Long,HSSDownload> downloadsById = null;
	public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
	public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<Integer, HSSDownloadRequest>();
	public List<HSSDownload> downloads = new ArrayList<HSSDownload>();
	/**
	 * Each listener maps to itself, so the map works as a set with no duplicates.
	 */
	public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();
	public HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener> licenseListeners = new HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener>();
	public Thread workerThread = null;
	/**
	 * volatile so a value written on one thread is seen by readers on others.
	 */
	public volatile Handler handler = null;
	public ETATool etaTool = new ETATool();
	public HSSRequestManager hssRequestManager = null;
	public RequestManager requestManager = null;
	public DeviceVerifier credentialManager = null;
	public HSSLibraryManager libraryManager = null;
	public HSSAgent agent = null;
	public Context context = null;
	public long nextDownloadId = 0;
	public boolean disabled = false;
	public boolean acceptingDownloads = true;
	public boolean started = false;
	public HSSDownloadManagerDelegate delegate = null;
	
	public HashMap<Long, ArrayList<PendingSegment>> downloadTasksById = new HashMap<Long, ArrayList<PendingSegment>>();
	
	public HashMap<Long, HSSDownloadRequestSettings> requestSettings = new HashMap<Long, HSSDownloadRequestSettings>();

	public int maxDownloads = 100;
	public int networkConstraints = 8;
	public ThreadPoolExecutor executor = null;
	/**
	 * elapsedRealtime is monotonic and unaffected by wall-clock changes.
	 */
	public long startTime = SystemClock.elapsedRealtime();
	
	public ArrayList<Integer> protectionTypes = new ArrayList<Integer>();
	
	public Comparator<HSSDownload> idComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			HSSDownload a = (HSSDownload) lhs;
			HSSDownload b = (HSSDownload) rhs;
			return (int)(a.getId() - b.getId()); //may overflow for ids that are very far apart
		}
	};
	
	public static enum QualityPresetAlgorithm {
		ALGORITHM_LEGACY,
		ALGORITHM_PIXEL_BASED;
	}

	public Handler mainHandler = new Handler(Looper.getMainLooper()) {};
	public QualityPresetAlgorithm qualityPresetAlgorithm = QualityPresetAlgorithm.ALGORITHM_PIXEL_BASED;
	public final Object initLock = new Object();
	public final Object downloadsSaveLock = new Object();
	public final Object saveLock = new Object();
	public boolean downloadsSaveInProgress = false;
	public boolean saveInProgress = false;
	public boolean downloadsSaveScheduled = false;
	public boolean updateScheduled = false;
	public long lastDownloadsSaveTimeMs = 0L;
	public long lastSaveTimeMs = 0L;
	public DeviceVerifierListener internalListener = new DeviceVerifierListener();
	public LibraryListener libraryListener = new LibraryListener();
	public RequestListener requestListener = new RequestListener();
	public RequestEventListener requestEventListener = new RequestEventListener();

	public HSSDownloadManager(Context context, HSSAgent agent)
	{
		this.context = context;
		this.agent = agent;
		this.requestManager = RequestManager.getInstance();
		requestManager.registerProgressListener(requestEventListener);
		requestManager.registerRedirectionListener(requestEventListener);
		requestManager.registerStateChangeListener(requestEventListener);
		this.hssRequestManager = HSSRequestManager.sInstance;
		hssRequestManager.registerListener(requestListener);
		credentialManager = DeviceVerifier.instance;
		libraryManager = HSSLibraryManager.getInstance();
		libraryManager.addListener(libraryListener);
		// Replaces the field's initial value of 8 with the agent's default.
		networkConstraints = agent.getParams().defaultNetworkConstraints;
		
        
        //this thread pool executor has three core threads, each one is shut down after 10 sec without work
        executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even the core threads stop when idle, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        
        // All listeners are registered before the worker thread starts.
        credentialManager.addListener(internalListener);
		startWorkerThread();
	}
	
	public static String accessDownloadDirectory(HSSDownloadManager manager, HSSDownload download) {
		return manager.getDownloadDirectory(download);
	}
	
	public static void accessSavePlaylists(HSSDownloadManager manager, HSSDownload download) {
		manager.savePlaylists(download);
	}
	
	public static void accessProcessQueue(HSSDownloadManager manager) {
		manager.processQueue();
	}
	
	public static void accessFinishDownload(HSSDownloadManager manager, HSSDownload download) {
		manager.finishDownload(download);
	}
	
	public static void accessStartDownload(HSSDownloadManager manager, HSSDownload download) {
		manager.startDownload(download);
	}
	
	private long getFileSizeForDownloadAtPath(String path) {
		ArrayList<HSSDownload> list;
		synchronized (this) {
			list = new ArrayList<HSSDownload>(downloadsById.values());
		}
		for (HSSDownload download : list) {
			String mainFilePath = getMainFilePath(download);
			// Exact, case-sensitive match, unlike the case-insensitive match in
			// getPieceDataForDownloadAtPath.
			if (mainFilePath != null && mainFilePath.equals(path)) {
				HSSLog.d("HSSDownloadManager", LogBuilder.of("getting size for download to play : ").append(download.getSize())
						.append(" and downloaded : ").append(download.getBytesDownloaded()).toString());
				long size;
				// Size preference is the declared size, then bytes downloaded, then the length of
				// the file on disk. A path matching no download gives 0.
				if (download.getSize() == 0L) {
					size = download.getBytesDownloaded();
				} else {
					size = download.getSize();
				}
				//fall back to the size of the file on disk
				return size == 0L ? new File(mainFilePath).length() : size;
			}
		}
		return 0L;
	}
	
	//returns the slice data of the sliced download stored at this path
	private byte[] getPieceDataForDownloadAtPath(String path) {
		ArrayList<HSSDownload> allDownloads = getAllDownloads();
		HSSLog.d("HSSDownloadManager", LogBuilder.of("in get piece data for download at path : ").append(path != null ? path : "no path").toString());
		for (HSSDownload download : allDownloads) {
			// Only downloads with property 2 match; a null path, an unsliced download or no match
			// gives null. getAllDownloads may block here until the manager is started.
			if (download.hasProperty(2L) && path != null && path.equalsIgnoreCase(getMainFilePath(download))) {
				HSSLog.d("HSSDownloadManager", "found matching download");
				byte[] data = CUtils.nDFTB(DeviceVerifier.instance.getSecureContext(), DeviceVerifier.instance.getSecureKey(),
						joinPath(getDownloadDirectory(download), "s"));
				HSSLog.d("HSSDownloadManager", LogBuilder.of("download was sliced, do we have a piece ? ").append(data != null ? "yes" : "no").toString());
				return data;
			}
		}
		return null;
	}
	
	public final void prepareDownload(HSSDownload d) {
		boolean checkProtection;
		
		synchronized (d) {
			// Runs the protection check at most once: setting current 8 inside the lock claims it,
			// so a concurrent call sees it and skips.
			if (!d.hasProperty(1024L) && !d.hasCurrent(8L) && !d.hasProperty(2L)) {
				d.setCurrent(8L);
				checkProtection = true;
			} else {
				checkProtection = false;
			}
			
			d.clearCurrent(4L);
			d.setProperty(64L);
		}
		
		//check the beginning of the main file for a DRM header
		if (checkProtection) {
			if (extractDrmHeader(HSSUtils.getDataAtPath(getMainFilePath(d), 512000)) != null) {
				d.addProtectionType(2);
				d.setProperty(2048L);
			}
			// Set even when no header is found, so the first 512000 bytes are never scanned again.
			d.setProperty(1024L);
			d.clearCurrent(8L);
		}
		
		executor.execute(new DownloadTask(this, d));
	}
	
	public final void retryFailedDownload(HSSDownload d) {
		//gonna retry the downloads, reset error and fails
		d.clearFails();
		
		// An error of type 13 is kept; any other error is cleared.
		if (d.getError() != null && d.getError().type != 13) {
			setDownloadError(d, (HSSDownloadError) null);
		}
	}
	
	public void scheduleDownloadUpdate(HSSDownload d) {
		synchronized (saveLock) {
			// Needs handler to be set already; handler is dereferenced with no null check.
			if (lastSaveTimeMs + 10000L < System.currentTimeMillis()) {
				//remove pending 110 messages and send one now
				handler.removeMessages(110);

				Message msg = handler.obtainMessage(110, d);
				handler.sendMessage(msg);
			} else {
				//do not send more than one 110 msg
				if (!updateScheduled) {
					updateScheduled = true;
					Message msg = handler.obtainMessage(110, d);
					// Delay is the time left in the 10 s window, held between 1 and 1000 ms: a
					// save 9.4 s ago gives 600 ms, a save 2 s ago gives 8000 ms, which is capped
					// to 1000 ms. updateScheduled is cleared in savePlaylists, so at most one
					// delayed 110 message is armed between saves.
					handler.sendMessageDelayed(msg, Math.min(Math.max(1L, ((lastSaveTimeMs + 10000L) - System.currentTimeMillis())), 1000L));
				}
			}
		}
	}
	
	public final void savePlaylists(HSSDownload download) {
		if (!started)
			return;
		
		synchronized (saveLock) {
			// Cleared before the in-progress check, so a call dropped below still lets
			// scheduleDownloadUpdate arm a new delayed message.
			updateScheduled = false;
			// A save requested while another is running is dropped, not queued.
			if (saveInProgress)
				return;
			
			saveInProgress = true;
			lastSaveTimeMs = System.currentTimeMillis();
		}
		
		ObjectOutputStream stream = null;
		
		try {
			HSSLog.d("HSSDownloadManager", "saving playlists for download "+download.getId());
		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			stream = new ObjectOutputStream(baos);
						
			//store playlists and DRM headers
			stream.writeObject(download.getPlaylists());
			if (download.getPlaylists() != null)
				HSSLog.d("HSSDownloadManager", "playlists serialized for download "+download.getId());
			// Playlists are written before DRM headers; anything reading these files must read the
			// two objects in the same order.
			stream.writeObject(download.getDRMHeaders());
			if (download.getPlaylists() != null)
				HSSLog.d("HSSDownloadManager", "headers serialized for download "+download.getId());
				
			stream.flush();

			FileUtils.saveFile(joinPath(download.getDownloadFolder(), "pls"), baos.toByteArray());
			//make a backup of playlists
			FileUtils.saveFile(joinPath(download.getDownloadFolder(), "pls2"), baos.toByteArray());
			
			stream.close();
			stream = null;
		} catch (Exception e) {
			HSSLog.e("HSSDownloadManager", "exception when saving playlists for download "+download.getId()+" at path: "+joinPath(download.getDownloadFolder(), "pls"));
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Reset in finally so a failed write does not block every later save.
			synchronized (saveLock) {
				saveInProgress = false;
			}
		}
	}
	
	public final void detectFragmentationType(HSSDownload download) {
		final String url = download.getMainUrl();
		if (url == null) {
			// A null URL gets the same type as an .MPD URL.
			download.setFragmentationType(4);
		} else if (url.toUpperCase().contains(".M3U8")) {
			download.setFragmentationType(1);
		} else if (url.toUpperCase().contains("/MANIFEST") && !url.toUpperCase().contains(".MPD")) {
			download.setFragmentationType(2);
		} else if (url.toUpperCase().contains(".MPD")) {
			download.setFragmentationType(4);
		} else if (!download.hasProperty(2L)) {
			download.setFragmentationType(3);
		} else {
			// With property 2 and no known pattern, the type is left unchanged and property 16 is
			// set instead.
			download.setProperty(16L);
		}
	}
	
	public final void sortProtections(HSSDownload download) {
		download.sortProtectionTypes(protectionTypes);
	}
	
	public long addDownload(String s1, String s2, String s3, String s4, int i1, boolean z) {
		return addDownloadInternal(s1, s2, s3, s4, i1, z, null);
	}
	
	public long addDownloadWithExternalSubtitles(String s1, String s2, String s3, String s4, int i1, boolean z) {
		return addDownloadInternal(s1, s2, s3, null, i1, z, s4);
	}
	
	public void applyDownloadPriorities() {
		sortDownloadQueue();
		processQueue();
	}
	
	public boolean canStartPlayingDownload(long id) {
		HSSDownload d = getDownload(id);
		if (d != null && d.getState() != HSSDownloadState.REMOVING && d.getState() != HSSDownloadState.REMOVED) {
			//the extra file must be downloaded first
			if (d.extraFileUrl() != null && d.extraFileUrl().length() > 0 && !d.hasProperty(16384L)) {
				return false;
			}
			HSSLog.d("HSSDownloadManager", LogBuilder.of("canStartPlayingDownload: init_done=").append(d.hasProperty(1L))
					.append(", prot_checked=").append(d.hasProperty(1024L)).append(", protected=")
					.append(d.isProtected()).append(", prot_done=").append(d.hasProperty(8192L))
					.append(", retrieve_later=").append(d.retrieveLicenseLater()).toString());
			// Needs the flags logged as init_done and prot_checked, and for protected content
			// either prot_done or a license retrieved later.
			if (d.hasProperty(1L) && d.hasProperty(1024L)
					&& (!d.isProtected() || d.hasProperty(8192L) || d.retrieveLicenseLater())) {
				if (d.hasProperty(128L)) {
					if (!d.hasProperty(256L)) {
						return false;
					}
					//need more than 30 seconds of media per track, unless the download is done
					if (d.mDownloadedTracks > 0 && d.mSegmentMaxDuration > 0.0) {
						// Estimated media seconds per track: 20 segments of at most 4 s over 2
						// tracks gives 20 * 4 / 2 = 40, which is over 30 and playable.
						return d.getDownloadedSegments() * d.mSegmentMaxDuration / d.mDownloadedTracks > 30.0
								|| d.getState() == HSSDownloadState.DONE;
					}
					// Without duration data the rule is more than 80 segments, unless the download
					// is DONE.
					if (d.getDownloadedSegments() <= 80 && d.getState() != HSSDownloadState.DONE) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	public void deleteAllDownloads() {
		// Cleared before the task is queued so no download is accepted while deletion is pending;
		// set again only after deletion finishes on the executor.
		acceptingDownloads = false;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HSSDownloadManager.accessDeleteAllDownloads(HSSDownloadManager.this, true, "");
				HSSDownloadManager.accessSetAcceptingDownloads(HSSDownloadManager.this, true);
			}
		});
	}
	
	public void deleteDownload(long id) {
		removeDownload(id);
	}
	
	public String getMainFilePath(HSSDownload download) {
		return joinPath(getDownloadDirectory(download), "m");
	}
	
	public void forceCheckRights(HSSDownload download) {
		HSSLog.d("HSSDownloadManager", LogBuilder.of("forceCheckRights for download ").append(download.getId()).toString());
		try {
			if (download.hasProperty(2L)) {
				byte[] data = loadFileData(joinPath(getDownloadDirectory(download), "s"));
				// Each branch returns early when the handler is not ready, which also skips
				// saveDownloads. Every exception is swallowed.
				if (!PK12DRMHandler.instance.isReady()) {
					return;
				}
				download.setRights(PK12DRMHandler.instance.getRights(data));
			} else if (download.hasProperty(16L)) {
				byte[] data = HSSUtils.getDataAtPath(getMainFilePath(download), 524288);
				if (!PK12DRMHandler.instance.isReady()) {
					return;
				}
				download.setRights(PK12DRMHandler.instance.getRights(data));
			} else if (download.hasProperty(128L)) {
				if (download.getDRMHeaders() == null) {
					// Headers are loaded from the saved playlists only when not already in memory.
					loadPlaylists(download);
				}
				if (download.getDRMHeaders() != null && download.getDRMHeaders().size() > 0) {
					if (download.getInstalledProtectionType() == 2) {
						if (!PK12DRMHandler.instance.isReady()) {
							return;
						}
						download.setRights(PK12DRMHandler.instance.getRights((byte[]) download.getDRMHeaders()
								.get(download.protectionIndex(2))));
						HSSLog.d("HSSDownloadManager", "PR rights for download are:\n" + download.getRights().toString());
					}
					if (download.getInstalledProtectionType() == 4) {
						checkMarlinRights(download);
					} else if (download.getInstalledProtectionType() == 5) {
						HSSLog.d("HSSDownloadManager", "forceCheckRights for widevine, ignore");
					}
				}
			}
			saveDownloads();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void forceUpdateLicense(final long downloadId, final BooleanRunnable completionHandler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HSSDownload download = HSSDownloadManager.this.getDownload(downloadId);
				HSSLog.d("HSSDownloadManager", LogBuilder.of("forceUpdateLicense for download ").append(downloadId).toString());
				if (download == null) {
					HSSLog.w("HSSDownloadManager", LogBuilder.of("forceUpdateLicense: the download with id ").append(downloadId)
							.append(" does not exist").toString());
					if (completionHandler != null) {
						completionHandler.run(false);
					}
					return;
				}
				// Each rejection below reports false to the handler and returns without touching
				// the download.
				if (!download.hasProperty(8192L)) {
					HSSLog.w("HSSDownloadManager", LogBuilder.of("forceUpdateLicense: the download with id ").append(downloadId)
							.append(" must already have a license to renew it").toString());
					if (completionHandler != null) {
						completionHandler.run(false);
					}
					return;
				}
				if (download.hasCurrent(64L)) {
					HSSLog.w("HSSDownloadManager", LogBuilder.of("forceUpdateLicense: the download with id ").append(downloadId)
							.append(" is already retrieving a license").toString());
					if (completionHandler != null) {
						completionHandler.run(false);
					}
					return;
				}
				if (download.getPlaylists() == null || download.getDRMHeaders() == null) {
					HSSLog.w("HSSDownloadManager", LogBuilder.of("forceUpdateLicense: must load playlists for download ")
							.append(download.getId()).toString());
					HSSDownloadManager.this.loadPlaylists(download);
				}
				// Stored before any launch so the launch path can report the result.
				download.licenseCompletionHandler = completionHandler;
				if (HSSDownloadManager.this.delegate != null) {
					HSSLog.d("HSSDownloadManager", LogBuilder.of("forceUpdateLicense for download ").append(downloadId)
							.append(", ask delegate for updated license url").toString());
					HSSDownloadManager.this.delegate.onDownloadUpdateLicenseAcquisitionInformation(download);
					// Property 4096 is cleared only after the delegate has had a chance to update
					// the license information.
					download.clearProperty(4096L);
				} else {
					HSSLog.w("HSSDownloadManager", "forceUpdateLicense: no delegate to update license url");
				}
				download.curProtectionIndex = download.protectionIndex(download.getInstalledProtectionType());
				switch (download.getInstalledProtectionType()) {
				case 2:
					HSSLog.d("HSSDownloadManager", LogBuilder.of("launch Playready license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.launchPlayReadyLicense(download);
					break;
				case 3:
					// The AES path restarts its key index at -1.
					download.mCurrentKey = -1;
					HSSLog.d("HSSDownloadManager", LogBuilder.of("launch AES license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.launchAesLicense(download);
					break;
				case 4:
					HSSLog.d("HSSDownloadManager", LogBuilder.of("launch Marlin license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.launchMarlinLicense(download);
					break;
				case 5:
					HSSLog.d("HSSDownloadManager", LogBuilder.of("launch Widevine license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.launchWidevineLicense(download);
					break;
				default:
					// An unknown protection type reports false at once and clears the stored
					// handler so it is not called twice.
					BooleanRunnable licenseCompletionHandler = download.licenseCompletionHandler;
					if (licenseCompletionHandler != null) {
						licenseCompletionHandler.run(false);
						download.licenseCompletionHandler = null;
					}
					break;
				}
			}
		});
	}
	
	public final synchronized void loadDownloads() {
		CryptoManager cryptoManager = CryptoManager.getInstance();
		if (cryptoManager == null) {
			return;
		}
		if (cryptoManager.hasEncryptedFile("hss_downloads_file")) {
			byte[] data = cryptoManager.loadFile("hss_downloads_file", false);
			if (data == null) {
				// Tried again with the flag set to true only when the first load returns null.
				data = cryptoManager.loadFile("hss_downloads_file", true);
			}
			if (data != null) {
				ObjectInputStream stream = null;
				try {
					stream = new ObjectInputStream(new ByteArrayInputStream(data));
					downloadsById = (HashMap) stream.readObject();
					// readObject and readLong must match the order the file was written. If the
					// map reads but the long fails, the loaded map is kept and nextDownloadId
					// keeps its previous value.
					nextDownloadId = stream.readLong();
					stream.close();
					stream = null;
					HSSLog.d("HSSDownloadManager", "loadDownload: currentId = " + nextDownloadId);
					for (HSSDownload download : downloadsById.values()) {
						HSSLog.d("HSSDownloadManager", "download with ID " + download.getId() + " has state " + download.getState());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Any missing, unreadable or failed load leaves an empty map with ids restarting at 0.
		if (downloadsById == null) {
			downloadsById = new HashMap<Long, HSSDownload>();
			nextDownloadId = 0L;
			HSSLog.d("HSSDownloadManager", "loadDownloads: no existing downloads to load");
		}
	}
	
	public ArrayList<HSSDownload> getAllDownloads() {
		//threads other than the worker thread wait until the manager is started
		if (Thread.currentThread() != workerThread) {
			synchronized (initLock) {
				while (!started) {
					try {
						initLock.wait();
					} catch (InterruptedException e) { }
				}
			}
		}
		ArrayList<HSSDownload> list;
		// The copy is taken under the map's lock so sorting and iteration run without holding it.
		synchronized (downloadsById) {
			list = new ArrayList<HSSDownload>(downloadsById.values());
		}
		// Sorted by ascending id through idComparator.
		Collections.sort(list, idComparator);
		return list;
	}
}
