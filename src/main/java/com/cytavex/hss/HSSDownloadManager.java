/*
 * Drives offline media downloads through their steps until each is DONE: a play token is turned
 * into stream URLs, a manifest or playlist is fetched, then segments or the slice, main and extra
 * files are downloaded, and a DRM licence is acquired. State, status, progress and error changes
 * go to registered listeners. A worker thread with its own Looper handles numbered messages for
 * loading, saving, progress and deletion, and a three-thread executor runs DownloadTask, the
 * request callbacks and most other work. Each network request is stored in requests or
 * pendingRequests under its id, so the two listener classes can route its completion or failure to
 * handleRequestComplete or handleRequestError. The constructor starts the worker, which loads the
 * saved map and sets started, and addDownload waits for that.
 */
package com.cytavex.hss;

import support.util.text.log.LogBuilder;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.DownloadTask;
import internal.core.managers.PendingSegment;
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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSRequestListener2;
import com.cytavex.hss.receivers.SDCardReceiver;
import com.cytavex.hss.receivers.WifiStateReceiver;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.utils.Base64;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import internal.core.managers.ConfigProvider;
import internal.core.managers.DownloadCheckTask;
import internal.core.managers.FingerprintListener;
import internal.core.managers.HSSStateListener;
import internal.core.managers.HSSTracker;
import org.apache.http.Header;

/**
 * Manages downloads. Most of the work runs on its own worker thread.
 */
public class HSSDownloadManager 
{	
	static {
		// Loads the platform class once, when this class is initialised, if it exists. A missing
		// class is caught and ignored, so the manager class still loads on platforms without it.
		try {
			Class.forName("android.os.SystemProperties");
		}
		catch (ClassNotFoundException e1) { }
	}
	
	public static HSSDownloadManager instance;

	/**
	 * Returns the static field as it stands. The constructor does not assign it, so it stays null
	 * until some other code stores an instance there.
	 */
	public static HSSDownloadManager getInstance() {
		return instance;
	}
	
	/**
	 * Set by launchDownloads for the length of one pass and cleared at the end of that pass. A
	 * call that finds it set returns at once. It is static, so every manager instance shares it.
	 */
	public static boolean isInitialized = false;

	/**
	 * Holds every known download by id, including done ones. It is null until loadDownloads runs
	 * on the worker thread, which sets it to the deserialized map or to a new empty one. The map
	 * object is also the lock for most reads and writes of it, and saveDownloads writes the whole
	 * map.
	 */
	public HashMap<Long,HSSDownload> downloadsById = null;
	/**
	 * Maps RequestManager request ids to the download request that created them.
	 * DownloadRequestListener looks up the id to route progress, redirects, completion and errors.
	 * Completion, error and interruptDownload each remove the entry.
	 */
	public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
	/**
	 * Holds the same kind of mapping for service requests sent through HSSRequestManager, such as
	 * play and replay. HSSRequestCompletionListener removes the entry when the answer comes, and
	 * an answer with no entry is ignored.
	 */
	public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<Integer, HSSDownloadRequest>();
	/**
	 * Lists the active downloads. A download is added when changeState moves it to state ordinal
	 * 1, and removed when it becomes DONE or interruptDownload runs without onlyRequests. Many
	 * steps check whether a download is still in this list before going on. Every access
	 * synchronizes on the list itself.
	 */
	public List<HSSDownload> downloads = new ArrayList<HSSDownload>();
	/**
	 * Used as a set: each listener maps to itself, so registering the same listener twice leaves
	 * one entry and unregistering it once removes it.
	 */
	public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();
	public HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener> licenseListeners = new HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener>();
	/**
	 * The thread that runs the Looper behind handler. getAllDownloads compares the current thread
	 * with it so that the worker itself never blocks waiting for started.
	 */
	public Thread workerThread = null;
	/**
	 * Assigned by the worker thread after Looper.prepare. startWorkerThread waits for this before
	 * it sends message 102, so any code that runs after the constructor finds it set.
	 */
	public volatile Handler handler = null;
	/**
	 * Keeps throughput history per download to estimate the remaining time. It is keyed by the
	 * download id cast to int.
	 */
	public ETATool etaTool = new ETATool();
	public HSSRequestManager hssRequestManager = null;
	public RequestManager requestManager = null;
	public DeviceVerifier credentialManager = null;
	public HSSLibraryManager libraryManager = null;
	public HSSAgent agent = null;
	public Context context = null;
	/**
	 * The next id that addDownload hands out, with a post-increment. saveDownloads writes it right
	 * after the map and loadDownloads reads it back, so ids are not reused after a restart.
	 */
	public long nextDownloadId = 0;
	/**
	 * When true, launchDownloads starts nothing. Only setDisabled changes it.
	 */
	public boolean disabled = false;
	/**
	 * Cleared during bulk operations such as deleteAllDownloads, restartDownloads and
	 * restartDownloadAtNewLocation. While it is false, launchDownloads stops the network listener
	 * and returns without starting anything.
	 */
	public boolean acceptingDownloads = true;
	/**
	 * Becomes true once the saved downloads are loaded and restored. Most public operations return
	 * early, or wait on initLock, until then.
	 */
	public boolean started = false;
	/**
	 * Optional hook. It is asked to refresh stream or licence information when a URL has been
	 * marked consumed or is missing.
	 */
	public HSSDownloadManagerDelegate delegate = null;
	
	/**
	 * Per-download list of segments still to fetch. launchSegmentForDownload builds it once, and
	 * launchPendingSegmentRequest removes entries as segments finish. It is dropped when the
	 * fragment list is fetched again or the download is restarted at a new location.
	 */
	public HashMap<Long, ArrayList<PendingSegment>> downloadTasksById = new HashMap<Long, ArrayList<PendingSegment>>();
	
	/**
	 * Request settings for each download's segment requests. launchPendingSegmentRequest creates
	 * them on first use and reuses them for every later batch; restartDownloadAtNewLocation
	 * forgets them.
	 */
	public HashMap<Long, HSSDownloadRequestSettings> requestSettings = new HashMap<Long, HSSDownloadRequestSettings>();

	/**
	 * Caps how many segment requests of one download run at once in launchPendingSegmentRequest.
	 * It also sets the two-thirds refill point in processSegmentForDownload: with 100, the next
	 * batch starts when the count falls to 66.
	 */
	public int maxDownloads = 100;
	/**
	 * The default constraint for downloads whose own value is 0. The constructor replaces the
	 * field default of 8 with the agent's defaultNetworkConstraints, and setNetworkConstraints
	 * changes it later.
	 */
	public int networkConstraints = 8;
	public ThreadPoolExecutor executor = null;
	/**
	 * Elapsed-realtime reference for the network error grace period in addFailForDownload.
	 * onConnectionChanged resets it, so a new connection gets a fresh tolerance window.
	 */
	public long startTime = SystemClock.elapsedRealtime();
	
	/**
	 * Preferred DRM order, passed to sortProtectionTypes. The manifest and playlist parsers also
	 * check whether type 5 is among the preferred types when they decide on quality ceilings.
	 */
	public ArrayList<Integer> protectionTypes = new ArrayList<Integer>();
	
	/**
	 * Orders downloads by ascending id for getAllDownloads.
	 */
	public Comparator<HSSDownload> idComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			HSSDownload a = (HSSDownload) lhs;
			HSSDownload b = (HSSDownload) rhs;
			return (int)(a.getId() - b.getId()); //may overflow for ids that are very far apart
		}
	};
	
	/**
	 * Chooses how selectVideoQuality picks the medium preset (2): by pixel count closest to the
	 * middle, or by position in the list.
	 */
	public static enum QualityPresetAlgorithm {
		ALGORITHM_LEGACY,
		ALGORITHM_PIXEL_BASED;
	}

	/**
	 * Handler on the main thread. In this class it is used only to deliver MediaDrm key status
	 * callbacks to KeyStatusWaiter.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper()) {};
	public QualityPresetAlgorithm qualityPresetAlgorithm = QualityPresetAlgorithm.ALGORITHM_PIXEL_BASED;
	/**
	 * Monitor for threads that must wait for started. The worker sets started and calls notifyAll
	 * while holding it after loading.
	 */
	public final Object initLock = new Object();
	/**
	 * Guards the downloads-file save fields below (in progress, scheduled and last time) for
	 * scheduleSaveState and saveDownloads.
	 */
	public final Object downloadsSaveLock = new Object();
	/**
	 * Guards the playlist save fields for scheduleDownloadUpdate and savePlaylists. These are
	 * separate from the downloads-file fields, so the two kinds of save are throttled
	 * independently.
	 */
	public final Object saveLock = new Object();
	/**
	 * Set while saveDownloads is writing. A second call returns at once instead of writing too.
	 */
	public boolean downloadsSaveInProgress = false;
	/**
	 * Set while savePlaylists is writing. A second call finds it set and drops its save instead of
	 * queueing it.
	 */
	public boolean saveInProgress = false;
	/**
	 * True while a delayed message 106 is queued, so scheduleSaveState keeps at most one delayed
	 * save pending.
	 */
	public boolean downloadsSaveScheduled = false;
	/**
	 * Set when scheduleDownloadUpdate queues a delayed message 110, and cleared when savePlaylists
	 * starts.
	 */
	public boolean updateScheduled = false;
	/**
	 * Wall-clock times of the last downloads save and the last playlists save. They keep those
	 * saves about 2 s and 10 s apart.
	 */
	public long lastDownloadsSaveTimeMs = 0L;
	public long lastSaveTimeMs = 0L;
	/**
	 * The inner listeners are kept as fields so the same objects are registered in the
	 * constructor, and again in requestPlay for the credential path.
	 */
	public FingerprintKeyListener internalListener = new FingerprintKeyListener();
	public LibraryStatusListener libraryListener = new LibraryStatusListener();
	public HSSRequestCompletionListener requestListener = new HSSRequestCompletionListener();
	public DownloadRequestListener requestEventListener = new DownloadRequestListener();

	/**
	 * Registers the request, library and credential listeners before startWorkerThread runs. The
	 * RequestManager, HSSRequestManager, DeviceVerifier and HSSLibraryManager singletons are used
	 * right away, so they must exist before a manager is built. The agent's params must also be
	 * available.
	 */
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
		credentialManager = DeviceVerifier.sInstance;
		libraryManager = HSSLibraryManager.getInstance();
		libraryManager.addListener(libraryListener);
		// Replaces the field default of 8 with the agent's configured default constraint.
		networkConstraints = agent.getParams().defaultNetworkConstraints;
		
        
        //this thread pool executor has three core threads, each one is shut down after 10 sec without work
        executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // The queue is an unbounded LinkedBlockingQueue, so the pool never grows past its three
        // core threads and extra tasks wait in line. allowCoreThreadTimeOut lets even those three
        // end when idle.
        executor.allowCoreThreadTimeOut(true);
        
        credentialManager.addListener(internalListener);
		// Blocks until the worker thread has created handler, then queues message 102, which loads
		// the saved downloads.
		startWorkerThread();
	}
	
	/**
	 * Static helper that returns the download's folder, creating and assigning it when needed. The
	 * worker uses it for message 100 deletions.
	 */
	public static String accessDownloadDirectory(HSSDownloadManager manager, HSSDownload download) {
		return manager.ensureDownloadFolder(download);
	}
	
	public static void accessSavePlaylists(HSSDownloadManager manager, HSSDownload download) {
		manager.savePlaylists(download);
	}
	
	public static void accessProcessQueue(HSSDownloadManager manager) {
		manager.launchDownloads();
	}
	
	/**
	 * Moves the download straight to DONE through changeState, without the checks launchStep makes
	 * before it finishes a download.
	 */
	public static void accessFinishDownload(HSSDownloadManager manager, HSSDownload download) {
		manager.changeState(download, HSSDownloadState.DONE);
	}
	
	/**
	 * Goes through startDownload(id), which uses waitToStartDownloading set to true.
	 */
	public static void accessStartDownload(HSSDownloadManager manager, HSSDownload download) {
		manager.startDownload(download.getId());
	}
	
	/**
	 * Finds the download whose main file path equals path by exact string match. It returns the
	 * declared size, else the bytes downloaded, else the length of the file on disk; it returns 0
	 * when no download matches. Example: size 0 and 4096 bytes downloaded gives 4096.
	 * getMainFilePath creates each download's folder if it is missing.
	 */
	private long getFileSizeForDownloadAtPath(String path) {
		ArrayList<HSSDownload> list;
		// A copy is taken under the lock, so the folder lookups and logging below run without
		// holding it.
		synchronized (this) {
			list = new ArrayList<HSSDownload>(downloadsById.values());
		}
		for (HSSDownload download : list) {
			String mainFilePath = getMainFilePath(download);
			if (mainFilePath != null && mainFilePath.equals(path)) {
				HSSLog.d("HSSDownloadManager", LogBuilder.start("getting size for download to play : ").append(download.getSize())
						.append(" and downloaded : ").append(download.getBytesDownloaded()).toString());
				long size;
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
		// Called off the worker thread, getAllDownloads blocks here until started is true.
		ArrayList<HSSDownload> allDownloads = getAllDownloads();
		HSSLog.d("HSSDownloadManager", LogBuilder.start("in get piece data for download at path : ").append(path != null ? path : "no path").toString());
		for (HSSDownload download : allDownloads) {
			// Only downloads with FLAG_SLICED match; a null path, an unsliced download or no match
			// gives null. getAllDownloads may block here until the manager is started.
			if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED) && path != null && path.equalsIgnoreCase(getMainFilePath(download))) {
				HSSLog.d("HSSDownloadManager", "found matching download");
				// The slice file "s" in the download folder is decoded natively with the device's
				// two keys. The result is null when decoding fails.
				byte[] data = CUtils.decodeFileNative(DeviceVerifier.sInstance.getPrimaryKey(), DeviceVerifier.sInstance.getSecondaryKey(),
						joinPath(ensureDownloadFolder(download), "s"));
				HSSLog.d("HSSDownloadManager", LogBuilder.start("download was sliced, do we have a piece ? ").append(data != null ? "yes" : "no").toString());
				return data;
			}
		}
		return null;
	}
	
	/**
	 * Runs when the main file request completes. It marks the main step done and clears its
	 * current bit. Unless the download is sliced, or protection is already checked or being
	 * checked, it scans the first 512000 bytes of the main file for a DRM header. It then always
	 * queues a DownloadTask so the next step follows.
	 */
	public final void prepareDownload(HSSDownload d) {
		boolean checkProtection;
		
		// The decision and the flag changes happen under the download's lock.
		// handleRequestProgress may start the same scan, and it uses the same lock and the same
		// CURRENT_PROTECTION_CHECK bit, so only one of them scans.
		synchronized (d) {
			if (!d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) && !d.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK) && !d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED)) {
				d.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
				checkProtection = true;
			} else {
				checkProtection = false;
			}
			
			d.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_MAIN);
			d.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_DONE);
		}
		
		//check the beginning of the main file for a DRM header
		if (checkProtection) {
			// extractDrmHeader looks for the UTF-16 start and end marker pair. A match adds
			// protection type PR and sets the protected flag; no match leaves the download
			// unprotected, but it is still marked checked.
			if (extractDrmHeader(HSSUtils.getDataAtPath(getMainFilePath(d), 512000)) != null) {
				d.addProtectionType(HSSDownload.PROTECTION_PR);
				d.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
			}
			d.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED);
			d.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
		}
		
		// Queued whether or not a scan ran, so launchStep can go on to the licence or finish the
		// download.
		executor.execute(new DownloadTask(this, d));
	}
	
	/**
	 * Clears the fail counters so each step gets three fresh attempts. It also clears the error
	 * unless its type is 13, the type installPlayreadyLicense uses when installed rights are not
	 * valid; that error stays.
	 */
	public final void retryFailedDownload(HSSDownload d) {
		//gonna retry the downloads, reset error and fails
		d.clearFails();
		
		if (d.getError() != null && d.getError().type != 13) {
			setDownloadError(d, (HSSDownloadError) null);
		}
	}
	
	public void scheduleDownloadUpdate(HSSDownload d) {
		synchronized (saveLock) {
			// lastSaveTimeMs is shared by all downloads, so a recent playlist save for one
			// download also delays the saves of the others.
			if (lastSaveTimeMs + 10000L < System.currentTimeMillis()) {
				//remove this download's pending 110 messages and send one now
				handler.removeMessages(110, d);

				Message msg = handler.obtainMessage(110, d);
				handler.sendMessage(msg);
			} else {
				//do not send more than one 110 msg per download
				if (!handler.hasMessages(110, d)) {
					updateScheduled = true;
					Message msg = handler.obtainMessage(110, d);
					// Delay is the time left in the 10 s window, held between 1 and 1000 ms: a
					// save 9.4 s ago gives 600 ms, a save 2 s ago gives 8000 ms, which is capped
					// to 1000 ms. At most one delayed 110 message per download is pending.
					handler.sendMessageDelayed(msg, Math.min(Math.max(1L, ((lastSaveTimeMs + 10000L) - System.currentTimeMillis())), 1000L));
				}
			}
		}
	}
	
	/**
	 * Serializes the playlists list and then the DRM header list into one byte array, and writes
	 * it twice: as "pls" and as the backup "pls2". loadPlaylists reads the two objects back in
	 * this order and falls back to pls2. Nothing is written before started, or while another
	 * playlist save is running; in that case the save is dropped, not queued.
	 */
	public final void savePlaylists(HSSDownload download) {
		if (!started)
			return;
		
		synchronized (saveLock) {
			updateScheduled = false;
			if (saveInProgress)
				return;
			
			saveInProgress = true;
			// Stamped at the start, so the 10 s spacing in scheduleDownloadUpdate counts from when
			// this save began.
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
			stream.writeObject(download.getDRMHeaders());
			if (download.getPlaylists() != null)
				HSSLog.d("HSSDownloadManager", "headers serialized for download "+download.getId());
				
			stream.flush();

			// Uses the stored folder as it is, rather than ensureDownloadFolder, so a download
			// without a folder yet gets joinPath's empty result.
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
			
			// Cleared in finally, so a failed write does not block later saves.
			synchronized (saveLock) {
				saveInProgress = false;
			}
		}
	}
	
	public final void detectFragmentationType(HSSDownload download) {
		final String url = download.getMainUrl();
		if (url == null) {
			download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_DASH);
		} else if (url.toUpperCase().contains(".M3U8")) {
			download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_HLS);
		} else if (url.toUpperCase().contains("/MANIFEST") && !url.toUpperCase().contains(".MPD")) {
			download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_SSM);
		} else if (url.toUpperCase().contains(".MPD")) {
			download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_DASH);
		} else if (!download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED)) {
			download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_MANUAL);
		} else {
			// With FLAG_SLICED and no known pattern, the type is left unchanged and FLAG_MAIN_REQUIRED is
			// set instead.
			download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_REQUIRED);
		}
	}
	
	/**
	 * Reorders the download's protection types by the preferred list. launchStep calls it right
	 * before it reads the type at curProtectionIndex.
	 */
	public final void sortProtections(HSSDownload download) {
		download.sortProtectionTypes(protectionTypes);
	}
	
	/**
	 * Overload without an extra file URL.
	 */
	public long addDownload(String vodUrl, String licenseUrl, String customData, String sliceUrl, int constraints, boolean startPaused) {
		return addDownload(vodUrl, licenseUrl, customData, sliceUrl, constraints, startPaused, null);
	}
	
	/**
	 * Passes no slice URL, and the given URL as the extra file to fetch with the main content.
	 */
	public long addDownloadWithExternalSubtitles(String vodUrl, String licenseUrl, String customData, String extraFileUrl, int constraints, boolean startPaused) {
		return addDownload(vodUrl, licenseUrl, customData, null, constraints, startPaused, extraFileUrl);
	}
	
	/**
	 * Reruns launchDownloads, which walks the downloads in priority order and may swap a running
	 * one for a waiting one with a smaller priority value.
	 */
	public void applyDownloadPriorities() {
		launchDownloads();
	}
	
	/**
	 * A download is playable when it is not being removed, its extra file (if any) is done, init
	 * is done, protection is checked, and it is unprotected, licensed or set to retrieve its
	 * licence later. A fragmented download also needs its fragment list and enough media. Unknown
	 * ids give false.
	 */
	public boolean canStartPlayingDownload(long id) {
		HSSDownload d = getDownload(id);
		if (d != null && d.getState() != HSSDownloadState.REMOVING && d.getState() != HSSDownloadState.REMOVED) {
			//the extra file must be downloaded first
			if (d.extraFileUrl() != null && d.extraFileUrl().length() > 0 && !d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE)) {
				return false;
			}
			HSSLog.d("HSSDownloadManager", LogBuilder.start("canStartPlayingDownload: init_done=").append(d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_INIT_DONE))
					.append(", prot_checked=").append(d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED)).append(", protected=")
					.append(d.isProtected()).append(", prot_done=").append(d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE))
					.append(", retrieve_later=").append(d.retrieveLicenseLater()).toString());
			if (d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_INIT_DONE) && d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED)
					&& (!d.isProtected() || d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE) || d.retrieveLicenseLater())) {
				if (d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTED)) {
					if (!d.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED)) {
						return false;
					}
					//need more than 30 seconds of media per track, unless the download is done
					if (d.mDownloadedTracks > 0 && d.mSegmentMaxDuration > 0.0) {
						// Example: 12 downloaded segments, 6.0 s maximum segment duration and 2
						// tracks give 12*6/2 = 36 > 30, so it is playable. The maximum duration is
						// used for every segment, so this is an upper estimate.
						return d.getDownloadedSegments() * d.mSegmentMaxDuration / d.mDownloadedTracks > 30.0
								|| d.getState() == HSSDownloadState.DONE;
					}
					// Used when the track count or segment duration is unknown: the download needs
					// more than 80 downloaded segments across all tracks unless it is DONE.
					if (d.getDownloadedSegments() <= 80 && d.getState() != HSSDownloadState.DONE) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs on the executor. acceptingDownloads stays false while removeAllDownloads marks every
	 * download REMOVING, so no launch pass starts anything in between; afterwards it is set back
	 * to true.
	 */
	public void deleteAllDownloads() {
		acceptingDownloads = false;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HSSDownloadManager.removeAllDownloadsOf(HSSDownloadManager.this, true, "");
				HSSDownloadManager.setAcceptingDownloads(HSSDownloadManager.this, true);
			}
		});
	}
	
	/**
	 * Marks the download REMOVING. changeState then calls deleteDownload(HSSDownload), which drops
	 * it from the map and deletes its files 300 ms later through message 100. An unknown id gives
	 * null, which changeState ignores.
	 */
	public void deleteDownload(long id) {
		changeState(getDownload(id), HSSDownloadState.REMOVING);
	}
	
	/**
	 * The main file is "m" in the download folder. Calling this creates the folder if it is
	 * missing, and may save the downloads file when a folder is first assigned.
	 */
	public String getMainFilePath(HSSDownload download) {
		return joinPath(ensureDownloadFolder(download), "m");
	}
	
	/**
	 * Reads the rights from the DRM data that matches how the download was made: the decoded slice
	 * file, the first 524288 bytes of the main file, or, for fragmented downloads, the DRM header
	 * at protectionIndex(2). Marlin downloads are checked through the Marlin license store, and
	 * Widevine is skipped. Exceptions are printed and swallowed.
	 */
	public void forceCheckRights(HSSDownload download) {
		HSSLog.d("HSSDownloadManager", LogBuilder.start("forceCheckRights for download ").append(download.getId()).toString());
		try {
			if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED)) {
				byte[] data = decryptPayload(joinPath(ensureDownloadFolder(download), "s"));
				// A DRM agent that cannot be made ready leaves the rights unchanged and skips the
				// save at the end.
				if (!PK12DRMHandler.instance.ensureAgentReady()) {
					return;
				}
				download.setRights(PK12DRMHandler.instance.getDownloadRights(data));
			} else if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_REQUIRED)) {
				byte[] data = HSSUtils.getDataAtPath(getMainFilePath(download), 524288);
				if (!PK12DRMHandler.instance.ensureAgentReady()) {
					return;
				}
				download.setRights(PK12DRMHandler.instance.getDownloadRights(data));
			} else if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTED)) {
				// Headers that are not in memory are read back from the pls file first.
				if (download.getDRMHeaders() == null) {
					loadPlaylists(download);
				}
				if (download.getDRMHeaders() != null && download.getDRMHeaders().size() > 0) {
					if (download.getInstalledProtectionType() == HSSDownload.PROTECTION_PR) {
						if (!PK12DRMHandler.instance.ensureAgentReady()) {
							return;
						}
						download.setRights(PK12DRMHandler.instance.getDownloadRights(download.getDRMHeaders()
								.get(download.protectionIndex(2))));
						HSSLog.d("HSSDownloadManager", "PR rights for download are:\n" + download.getRights().toString());
					}
					if (download.getInstalledProtectionType() == HSSDownload.PROTECTION_MARLIN) {
						checkMarlinLicense(download);
					} else if (download.getInstalledProtectionType() == HSSDownload.PROTECTION_WIDEVINE) {
						HSSLog.d("HSSDownloadManager", "forceCheckRights for widevine, ignore");
					}
				}
			}
			// Runs even when no branch applied, so any rights set above are persisted in the
			// downloads file.
			saveDownloads();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renews the licence of a download that already has one, on the executor. Unknown ids,
	 * downloads without a licence and downloads already fetching one are turned down with
	 * completion false. The handler is stored on the download, and whichever licence path finishes
	 * calls it and sets it back to null.
	 */
	public void forceUpdateLicense(final long downloadId, final BooleanRunnable completionHandler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HSSDownload download = HSSDownloadManager.this.getDownload(downloadId);
				HSSLog.d("HSSDownloadManager", LogBuilder.start("forceUpdateLicense for download ").append(downloadId).toString());
				if (download == null) {
					HSSLog.w("HSSDownloadManager", LogBuilder.start("forceUpdateLicense: the download with id ").append(downloadId)
							.append(" does not exist").toString());
					if (completionHandler != null) {
						completionHandler.run(false);
					}
					return;
				}
				if (!download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE)) {
					HSSLog.w("HSSDownloadManager", LogBuilder.start("forceUpdateLicense: the download with id ").append(downloadId)
							.append(" must already have a license to renew it").toString());
					if (completionHandler != null) {
						completionHandler.run(false);
					}
					return;
				}
				if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION)) {
					HSSLog.w("HSSDownloadManager", LogBuilder.start("forceUpdateLicense: the download with id ").append(downloadId)
							.append(" is already retrieving a license").toString());
					if (completionHandler != null) {
						completionHandler.run(false);
					}
					return;
				}
				// The licence paths need the DRM headers, which are kept in the pls file with the
				// playlists.
				if (download.getPlaylists() == null || download.getDRMHeaders() == null) {
					HSSLog.w("HSSDownloadManager", LogBuilder.start("forceUpdateLicense: must load playlists for download ")
							.append(download.getId()).toString());
					HSSDownloadManager.this.loadPlaylists(download);
				}
				download.licenseCompletionHandler = completionHandler;
				if (HSSDownloadManager.this.delegate != null) {
					HSSLog.d("HSSDownloadManager", LogBuilder.start("forceUpdateLicense for download ").append(downloadId)
							.append(", ask delegate for updated license url").toString());
					// The delegate may replace the licence URL or data; the consumed flag is then
					// cleared so the request below uses it.
					HSSDownloadManager.this.delegate.onDownloadUpdateLicenseAcquisitionInformation(download);
					download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED);
				} else {
					HSSLog.w("HSSDownloadManager", "forceUpdateLicense: no delegate to update license url");
				}
				// Points curProtectionIndex at the installed type, because the request paths read
				// curProtectionIndex to choose the header.
				download.curProtectionIndex = download.protectionIndex(download.getInstalledProtectionType());
				switch (download.getInstalledProtectionType()) {
				case HSSDownload.PROTECTION_PR:
					HSSLog.d("HSSDownloadManager", LogBuilder.start("launch Playready license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.requestLicense(download);
					break;
				case HSSDownload.PROTECTION_AES:
					// -1 resets the key position before the AES path runs.
					download.mCurrentKey = -1;
					HSSLog.d("HSSDownloadManager", LogBuilder.start("launch AES license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.storeDrmKeysOffline(download);
					break;
				case HSSDownload.PROTECTION_MARLIN:
					HSSLog.d("HSSDownloadManager", LogBuilder.start("launch Marlin license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.launchMarlinLicense(download);
					break;
				case HSSDownload.PROTECTION_WIDEVINE:
					HSSLog.d("HSSDownloadManager", LogBuilder.start("launch Widevine license for download ").append(download.getId()).toString());
					HSSDownloadManager.this.launchLicenseChallenge(download);
					break;
				default:
					// An installed type with no renewal path completes at once with false.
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
	
	/**
	 * Reads the encrypted downloads file written by saveDownloads: the map first, then the next
	 * id. If the first load returns null, it is tried again with the second argument true. When
	 * nothing could be read, the map starts empty and ids start at 0.
	 */
	public final synchronized void loadDownloads() {
		CryptoManager cryptoManager = CryptoManager.getInstance();
		// Without a CryptoManager instance the method returns at once and leaves downloadsById as
		// it was.
		if (cryptoManager == null) {
			return;
		}
		if (cryptoManager.hasEncryptedFile("hss_downloads_file")) {
			byte[] data = cryptoManager.loadFile("hss_downloads_file", false);
			if (data == null) {
				data = cryptoManager.loadFile("hss_downloads_file", true);
			}
			if (data != null) {
				ObjectInputStream stream = null;
				try {
					stream = new ObjectInputStream(new ByteArrayInputStream(data));
					// Unchecked cast: the type of the map read here is not verified.
					downloadsById = (HashMap) stream.readObject();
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
		if (downloadsById == null) {
			downloadsById = new HashMap<Long, HSSDownload>();
			nextDownloadId = 0L;
			HSSLog.d("HSSDownloadManager", "loadDownloads: no existing downloads to load");
		}
	}
	
	/**
	 * Returns a copy of every download sorted by id, including done and removing ones. Callers can
	 * filter or iterate the copy freely without holding any lock.
	 */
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
		// Locks on the map itself, the same lock addDownload, deleteDownload and saveDownloads
		// use.
		synchronized (downloadsById) {
			list = new ArrayList<HSSDownload>(downloadsById.values());
		}
		Collections.sort(list, idComparator);
		return list;
	}

    /**
     * Minimum spacing between downloads-file saves in scheduleSaveState. A delayed save waits at
     * most half of it, 1000 ms.
     */
    private static final long MAX_LICENSE_SAVE_DELAY_MILLIS = 2000;

    /**
     * Worker message number that runs saveDownloads.
     */
    private static final int MSG_SAVE_DOWNLOADS = 106;

    public QualityPresetAlgorithm getQualitySelectionAlgorithm() {
        return this.qualityPresetAlgorithm;
    }

    /**
     * Filters the copy from getAllDownloads, so removing entries through the iterator does not
     * touch the map.
     */
    public ArrayList<HSSDownload> getCompletedDownloads() {
        ArrayList<HSSDownload> result = getAllDownloads();
        Iterator<HSSDownload> iter = result.iterator();
        while (iter.hasNext()) {
            if (iter.next().getState() != HSSDownloadState.DONE)
                iter.remove();
        }
        return result;
    }

    public int getCompletedDownloadsCount() {
        return getCompletedDownloads().size();
    }

    /**
     * Base folder for new download folders, chosen on each call in this order: the forced location
     * plus /downloads (created if missing), the primary app folder when auto-select is off, or
     * otherwise the candidate location with the most free space.
     */
    public String getCurrentDownloadFolder() {
        if (this.agent.mParams.forcedSaveLocation != null) {
            String path = agent.mParams.forcedSaveLocation + "/downloads";
            LogBuilder.log("force saving to: ", path, "HSSDownloadManager");
            try {
                File storage = new File(path);
                if (!storage.isDirectory()) {
                    HSSLog.d("HSSDownloadManager", "download folder does not exist yet");
                    if (!storage.mkdirs()) {
                        HSSLog.e("HSSDownloadManager", "could not create download folder");
                    }
                }
            } catch (Exception e) {
                HSSLog.w("HSSDownloadManager", "exception while checking if " + path + " exists: " + e.getMessage());
                e.printStackTrace();
            }
            return path;
        }
        if (!this.agent.mParams.autoSelectSaveLocation) {
            return this.getCurrentDownloadFolderPrimary();
        } else {
            List<String> locations;

            locations = HSSUtils.getPossibleSaveLocations(this.context, "downloads");
            if (locations == null)
                locations = new ArrayList();

            for (String location : locations) {
                LogBuilder.log("possible save location: ", location, "HSSDownloadManager");
            }

            if (locations.size() == 0) {
                // Fallback when the platform lists no location: a downloads folder under the
                // agent's storage folder name on external storage.
                locations.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + agent.getStorageFolderName() + "/downloads");
            }
            // Example: candidates with 2 GB and 5 GB free give the second one. If no candidate
            // reports more than 0 bytes, bestIndex stays -1 and the first candidate is used.
            long maxAvailable = 0L;
            int bestIndex = -1;
            for (int i = 0; i < locations.size(); i++) {
                try {
                    File folder = new File(locations.get(i));
                    if (!folder.exists()) {
                        // Each candidate is created before its free space is read.
                        folder.mkdirs();
                    }
                    long availableInPath = CUtils.getAvailable(locations.get(i));
                    if (availableInPath > maxAvailable) {
                        maxAvailable = availableInPath;
                        bestIndex = i;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (bestIndex >= 0) {
                return locations.get(bestIndex);
            }
            return locations.get(0);
        }
    }

    /**
     * Calls Context.getExternalFilesDir("downloads") by reflection. An exception or a null result
     * falls back to the external storage root plus the agent's storage folder name and /downloads.
     */
    public String getCurrentDownloadFolderPrimary() {
        Class<? extends Context> ctxtClass = this.context.getClass();
        try {
            Method method = ctxtClass.getMethod("getExternalFilesDir", new Class[]{String.class});
            File folder = (File) method.invoke(this.context, new Object[]{new String("downloads")});
            if (folder != null)
                return folder.getAbsolutePath();
        } catch (Exception ex) {
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + agent.getStorageFolderName() + "/downloads";
    }

    /**
     * Plain map read without a lock; an unknown id gives null.
     */
    public HSSDownload getDownload(long id) {
        return downloadsById.get(id);
    }

    public int getDownloadsCount() {
        int res = 0;
        synchronized (this.downloadsById) {
            res = this.downloadsById.size();
        }
        return res;
    }

    /**
     * The extra file is "e" in the download folder, the same name requestExtraFile gives its
     * request.
     */
    public String getExtraFilePathForDownload(HSSDownload download) {
        return joinPath(ensureDownloadFolder(download), "e");
    }

    /**
     * Returns the seconds of contiguous media available. For each track marked for download,
     * segment durations are summed up to the first segment not yet downloaded; the smallest
     * non-zero sum is taken, converted from ms to s, and 30 s are kept back unless the download is
     * done. Example: 60000 and 42000 ms give 42 s, returned as 12 while still downloading.
     */
    public float getMaxPlayablePositionForDownload(long downloadId) {
        if (!canStartPlayingDownload(downloadId)) {
            return 0f;
        }

        HSSDownload download = getDownload(downloadId);
        HSSLog.d("HSSDownloadManager", "getMaxPlayablePositionForDownload for download " + downloadId + ", nbPlaylists: " + download.getPlaylists().size());

        long pos = 0;
        for (HSSDownloadPlaylist playlist : new ArrayList<HSSDownloadPlaylist>(download.getPlaylists())) {
            if (!playlist.download)
                continue;
            HSSLog.d("HSSDownloadManager", LogBuilder.start("getMaxPlayablePositionForDownload, playlist ").append(playlist.index).append(" has ").append(playlist.segments == null ? "null" : playlist.segments.size()).append(" segments").toString());

            if (playlist.segments != null) {
                long tmp = 0;
                for (HSSDownloadSegment seg : playlist.segments) {
                    if (!seg.downloaded)
                        break;
                    tmp += seg.duration;
                }

                // A track with no leading segment downloaded yet sums to 0 and is ignored rather
                // than taken as the minimum.
                if (tmp != 0 && (pos == 0 || tmp < pos)) {
                    pos = tmp;
                }
            }
        }
        if (download.getState() == HSSDownloadState.DONE)
            return (float) (pos / 1000.0);
        else
            return (float) (pos / 1000.0 - 30.0);
    }

    public int getNetworkConstraints() {
        return networkConstraints;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Integer> getPreferredDrmAgents() {
        return protectionTypes;
    }

    /**
     * Unfinished means any state other than DONE, REMOVED or REMOVING, so paused, waiting and
     * errored downloads all count.
     */
    public ArrayList<HSSDownload> getUnfinishedDownloads() {
        ArrayList<HSSDownload> result = getAllDownloads();
        Iterator<HSSDownload> iter = result.iterator();
        while (iter.hasNext()) {
            HSSDownloadState ds = iter.next().getState();
            if (ds == HSSDownloadState.DONE || ds == HSSDownloadState.REMOVED
                    || ds == HSSDownloadState.REMOVING)
                iter.remove();
        }
        return result;
    }

    public int getUnfinishedDownloadsCount() {
        return getUnfinishedDownloads().size();
    }

    /**
     * Same filter, sorted by ascending priority value. Priority is the add time in seconds, so
     * downloads added earlier come first.
     */
    public ArrayList<HSSDownload> getUnfinishedDownloadsPrioritySorted() {
        ArrayList<HSSDownload> result = getAllDownloads();
        Iterator<HSSDownload> iter = result.iterator();
        while (iter.hasNext()) {
            HSSDownloadState ds = iter.next().getState();
            if ((ds == HSSDownloadState.DONE) || (ds == HSSDownloadState.REMOVED)
                    || (ds == HSSDownloadState.REMOVING))
                iter.remove();
        }
        Comparator<HSSDownload> comparator = new Comparator<HSSDownload>() {
            @Override
            public int compare(HSSDownload object1, HSSDownload object2) {
                return object1.getPriority() - object2.getPriority();
            }

        };
        Collections.sort(result, comparator);

        return result;
    }

    /**
     * Handles protection type AES. Only when Verimatrix is allowed and its keys are not to be
     * stored offline does it mark the licence done, with the keys used online, and go on with
     * launchStep. Every other case fails the licence step with error 5.
     */
    public final void storeDrmKeysOffline(HSSDownload download) {
        if (agent.isVerimatrixAllowed()) {
            if (agent.getParams().storeVerimatrixKeysForDownloads) {
                HSSDownloadError dle = new HSSDownloadError(5, "offline storage of verimatrix keys is not supported yet");
                dle.addString("drm", "verimatrix");
                addFailForDownload(download, HSSDownload.FAILED_LICENSE, dle);
            } else {
                // use Verimatrix keys online
                download.setInstalledProtectionType(HSSDownload.PROTECTION_AES);
                // Protection type 3 and FLAG_PROTECTION_DONE are set before launchStep so the next step
                // sees them.
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE);
                launchStep(download);
            }
        } else {
            HSSDownloadError dle = new HSSDownloadError(5, "offline storage of HLS AES is not supported yet");
            dle.addString("drm", "aes");
            addFailForDownload(download, HSSDownload.FAILED_LICENSE, dle);
        }
    }

    /**
     * Runs launchDownloads on the executor instead of the caller's thread. launchDownloads is
     * synchronized on the manager, so passes queued together run one after another.
     */
    public final void scheduleUpdate() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                launchDownloadsOf(HSSDownloadManager.this);
            }
        });
    }

    public boolean isDisabled() {
        return disabled;
    }

    // saves at once if the last save is old enough, otherwise schedules a single delayed save
    public void scheduleSaveState() {
        synchronized (downloadsSaveLock) {
            if (lastDownloadsSaveTimeMs + MAX_LICENSE_SAVE_DELAY_MILLIS < System.currentTimeMillis()) {
                handler.removeMessages(MSG_SAVE_DOWNLOADS);
                handler.sendEmptyMessage(MSG_SAVE_DOWNLOADS);
            } else if (!downloadsSaveScheduled) {
                downloadsSaveScheduled = true;
                // Example: a save 1500 ms ago leaves 500 ms, under the 1000 ms cap, so the delay
                // is 500 ms. A save 100 ms ago leaves 1900 ms, which is capped to 1000 ms. The
                // save then runs on the worker thread as message 106.
                long delay = Math.min(
                        Math.max(1, lastDownloadsSaveTimeMs + MAX_LICENSE_SAVE_DELAY_MILLIS - System.currentTimeMillis()),
                        MAX_LICENSE_SAVE_DELAY_MILLIS / 2);
                handler.sendEmptyMessageDelayed(MSG_SAVE_DOWNLOADS, delay);
            }
        }
    }

    /**
     * Writes the whole download map and the next id, encrypted, to the downloads file. Before
     * started nothing is written, so the saved file cannot be replaced by a map that has not been
     * loaded yet.
     */
    public void saveDownloads() {
        if (!started) {
            return;
        }

        synchronized (downloadsSaveLock) {
            downloadsSaveScheduled = false;
            // downloadsSaveInProgress makes a second concurrent save return at once instead of writing
            // alongside the first. It is cleared in the finally block even when writing fails.
            if (downloadsSaveInProgress) {
                return;
            }
            downloadsSaveInProgress = true;
            // Stamped before writing, so scheduleSaveState counts its spacing from the start of
            // this save.
            lastDownloadsSaveTimeMs = System.currentTimeMillis();
        }

        ByteArrayOutputStream baos;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // The map is written while holding its own downloadsSaveLock, so it is not changed during
            // serialization. The reader must read the map first and then the long id counter, in
            // this order.
            synchronized (downloadsById) {
                oos.writeObject(downloadsById);
            }
            oos.writeLong(nextDownloadId);
            oos.flush();

            // CryptoManager stores the bytes under the same name that loadDownloads reads.
            CryptoManager.getInstance().saveFile(baos.toByteArray(), "hss_downloads_file");
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            downloadsSaveInProgress = false;
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Enables or disables the Wi-Fi and SD-card broadcast receiver components to match the work
     * left. With no unfinished downloads, the Wi-Fi receiver is off, and the SD-card receiver is
     * on only if a completed download exists. With unfinished downloads, both are on.
     * DONT_KILL_APP keeps the process running, and every failure is ignored.
     */
    public final void updateReceiversState() {
        PackageManager pm = this.context.getPackageManager();

        if (getUnfinishedDownloadsCount() == 0) {
            int action = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

            try {
                pm.setComponentEnabledSetting(new ComponentName(this.context,
                                WifiStateReceiver.class), action,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
            }

            try {
                if (getCompletedDownloadsCount() == 0) {
                    // no completed downloads, the receiver can be disabled
                    pm.setComponentEnabledSetting(new ComponentName(context, SDCardReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                } else {
                    pm.setComponentEnabledSetting(new ComponentName(context, SDCardReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } catch (Exception ex) {
            }

        } else {
            try {
                pm.setComponentEnabledSetting(new ComponentName(context, WifiStateReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception ex) {
            }

            try {
                pm.setComponentEnabledSetting(new ComponentName(context, SDCardReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs once on the worker after loadDownloads. started is set first because deleteDownload,
     * resetAllDownloadErrors and the state changes below check it. RUNNING downloads go back to
     * WAITING so the first launch pass restarts them, and downloads left in REMOVING are deleted.
     */
    public final synchronized void restoreDownloads() {
        started = true;

        for (HSSDownload download : new ArrayList<HSSDownload>(downloadsById.values())) {
            // No request from an earlier run is in requests, so a leftover current bit would keep
            // launchStep from starting that step again.
            download.clearCurrents();
            download.clearFails();

            if (download.getState() == HSSDownloadState.RUNNING) {
                changeState(download, HSSDownloadState.WAITING);
            } else if (download.getState() == HSSDownloadState.REMOVING) {
                deleteDownload(download);
            }
        }

        // Protected downloads whose rights are no longer valid are marked REMOVING when the agent
        // asks for it.
        if (agent.getParams().autoDeleteExpired) {
            removeExpiredDownloads();
        }

        resetAllDownloadErrors();

        // delete storage folders that no longer belong to a known download
        try {
            // Folders whose name parses as a long but has no entry in the map are deleted. Names
            // that are not numbers throw in parseLong and are skipped.
            File f = new File(getCurrentDownloadFolder());
            if (f.exists() && f.isDirectory()) {
                for (File folder : f.listFiles()) {
                    if (folder.isDirectory()) {
                        long id;
                        String name = folder.getName();
                        try {
                            id = Long.parseLong(name);
                            HSSDownload download = downloadsById.get(id);

                            if (download == null) {
                                FileUtils.deleteDir(folder.getAbsolutePath());
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void requestManifest(HSSDownload download) {
        HSSLog.d("HSSDownloadManager", LogBuilder.start("will download SSM manifest for download ").append(download.getId()).toString());
        HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist,
                download, 0);
        String path = null;
        try {
            path = Uri.parse(download.getMainUrl()).getPath();
            HSSLog.d("HSSDownloadManager", "url of manifest for serialization is " + path + " and full url is " + download.getMainUrl());
        } catch (Exception ex) {
            HSSDownloadError dle = new HSSDownloadError(8, "Manifest URL is malformed or unsupported format");
            dle.addString("nserror_description", ex.getMessage());
            addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, dle);
            return;
        }

        if (download.getPlaylists() == null || download.getPlaylists().size() == 0) {
            // save basic playlist for SSM downloads
            HSSDownloadPlaylist playlist = new HSSDownloadPlaylist();
            playlist.url = path;
            playlist.bitrate = 0;
            playlist.download = true;
            download.addPlaylist(playlist);
        } else {
            // otherwise, update the url of the first playlist
            download.getPlaylists().get(0).url = path;
        }
        // Marks playlist 0 as the current one while the manifest is fetched.
        download.setCurPlaylist(0);

        HSSDownloadRequestSettings rsh = new HSSDownloadRequestSettings(context,
                agent.getParams().certStoreResource, null, true, false, true);
        if (download.getUserAgent() != null) {
            rsh.setUserAgent(download.getUserAgent());
        }

        synchronized (requests) {
            // The request id is mapped to its request while holding the requests downloadsSaveLock.
            int reqId = requestManager.addRequest("manifest_request",
                    download.getMainUrl(), Request.HTTP_GET_REQUEST, null, 2, rsh, true,
                    download.getCustomHTTPHeaders());
            requests.put(reqId, request);

            HSSLog.d("HSSDownloadManager", "SSM manifest request ID for download " + download.getId() + ": " + reqId);
        }
    }

    /**
     * Starts PlayReady licence acquisition. Missing DRM certificates are requested first and the
     * method returns; LibraryStatusListener re-queues the active downloads when they arrive. The
     * data for the challenge comes from the decoded slice, else the first 512000 bytes of the main
     * file; for fragmented downloads the DRM header at curProtectionIndex replaces either.
     */
    public final void requestLicense(HSSDownload download) {
        if (!libraryManager.hasAllLibs()) {
            HSSLog.d("HSSDownloadManager", "must get certificates");
            this.libraryManager.launchLibs();
            return;
        }
        if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION)) {
            HSSLog.d("HSSDownloadManager", LogBuilder.start("launchLicenseForDownload ").append(download.getId()).append(", already running").toString());
            // already running
            return;
        }
        // Set before any of the failure returns below; each of them calls addFailForDownload with
        // FAILED_LICENSE, which clears it again.
        download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
        byte[] payloadData = null;
        if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED)) {
            payloadData = decryptPayload(joinPath(ensureDownloadFolder(download), "s"));
        }
        if (payloadData == null && download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_REQUIRED)) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(getMainFilePath(download));
                // The buffer holds 512000 bytes or the bytes downloaded so far, whichever is
                // smaller.
                payloadData = new byte[Math.min(512000, (int) download.getBytesDownloaded())];
                inputStream.read(payloadData);
            } catch (Exception ex) {
                // do nothing
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // PlayReady header
        if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTED)) {
            if (download.getDRMHeaders() == null) {
                // try again
                this.loadPlaylists(download);
            }

            if (download.getDRMHeaders() == null) {
                HSSDownloadError dle = new HSSDownloadError(11, "could not retrieve the DRM headers");
                dle.addString("drm", "playready");
                addFailForDownload(download, HSSDownload.FAILED_LICENSE, dle);
                return;
            }
            try {
                payloadData = download.getDRMHeaders().get(download.curProtectionIndex);
            } catch (Exception ex) {
                HSSDownloadError dle = new HSSDownloadError(11, "could not retrieve the DRM headers");
                dle.addString("drm", "playready");
                if (ex.getMessage() != null)
                    dle.addString("nserror_description", ex.getMessage());
                addFailForDownload(download, HSSDownload.FAILED_LICENSE, dle);
                return;
            }
        }

        HSSLog.d("HSSDownloadManager", LogBuilder.start("got pr header data ? ").append((payloadData == null) ? "no" : LogBuilder.start("yes, of length ").append(payloadData.length).toString()).toString());

        // make sure the DRM agent is initialized
        boolean agentInitialized = false;
        int agentError = 0;
        try {
            // ensureAgentReady can throw OpenDrmContextException with an error code, which goes
            // into the stats line. Any other exception counts as not ready, with no code.
            agentInitialized = PK12DRMHandler.instance.ensureAgentReady();
        } catch (OpenDrmContextException fex) {
            agentError = fex.error;
        } catch (Exception ex) {
            // do nothing
        }
        if (!agentInitialized) {
            reportStats(download, false, 12, (agentError != 0) ? String.valueOf(agentError) : null);
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(false);
                download.licenseCompletionHandler = null;
            }
            HSSDownloadError dle = new HSSDownloadError(14, "could not init DRM agent");
            dle.addString("drm", "playready");
            addFailForDownload(download, HSSDownload.FAILED_LICENSE, dle);
            return;
        }

        // The runnable builds the challenge and posts it. A licence listener may hold it and run
        // it later, possibly with its own licence URL.
        final ParameterRunnable pr = new LicenseChallengeRunnable(this, payloadData, download);

        boolean delay = false;
        ArrayList<HSSDownloadLicenseListener> listeners;
        synchronized (licenseListeners) {
            // The listeners are copied under the downloadsSaveLock so callbacks run without holding it.
            listeners = new ArrayList<HSSDownloadLicenseListener>(licenseListeners.values());
        }
        // A listener returning false takes over the runnable. The loop stops at the first such
        // listener, and the challenge is not sent here.
        for (HSSDownloadLicenseListener lis : listeners) {
            if (!lis.onDownloadLicenseChallengeReady(download, 2, pr)) {
                HSSLog.d("HSSDownloadManager", LogBuilder.start("onDownloadLicenseChallengeReady for download ").append(download.getId()).append(", must wait").toString());
                delay = true;
                break;
            }
        }
        if (!delay) {
            pr.run(null);
        }
    }


    /**
     * Reacts to a network change. Active downloads whose constraints are no longer met go back to
     * WAITING, and the network error grace clock restarts. Unfinished downloads get fresh fail
     * counts and most errors cleared; message 108 clears network errors (type 1) 2 s later, and a
     * launch pass runs.
     */
    public void onConnectionChanged(int connectionType) {
        HSSLog.d("HSSDownloadManager", "onConnectionChanged to " + connectionType);
        for (HSSDownload hssDownload : getDownloadsSnapshot()) {
            int networkState = resolveNetworkConstraints(hssDownload);
            if (!HSSConstraintsChecker.areConstraintsMet(networkState)) {
                HSSLog.d("HSSDownloadManager", "interrupt download " + hssDownload.getId() + " because new carrier is not allowed");
                changeState(hssDownload, HSSDownloadState.WAITING);
            }
        }

        startTime = SystemClock.elapsedRealtime();
        if (started) {
            try {
                List<HSSDownload> _downloads = getUnfinishedDownloads();
                for (HSSDownload dl : _downloads) {
                    dl.clearFails();

                    if (dl.getError() != null) {
                        switch (dl.getError().type) {
                            case 2:
                                if (dl.getDownloadFolder() == null) {
                                    setDownloadError(dl, null);
                                } else if (CUtils.getAvailable(dl.getDownloadFolder()) > 15 * 1024 * 1024) {
                                    setDownloadError(dl, null);
                                }
                                break;
                            case 0:
                                // don't reset
                                break;
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                                // don't reset
                                break;
                            case 18:
                            case 21:
                                // don't reset
                                break;
                            default:
                                setDownloadError(dl, null);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        handler.sendEmptyMessageDelayed(108, 2000);

        launchDownloads();
    }

    /**
     * Starts the download of the single main file "m" into the download folder. If the main URL
     * was marked consumed, it is refreshed first: by a replay request when the download has a
     * token, or else by the delegate. Identification headers come from HSSAuthentManager and the
     * agent; if building them fails, that is logged and the request is sent with the headers added
     * so far.
     */
    public final void launchMainDownload(HSSDownload download) {
        HSSLog.d("HSSDownloadManager", "will launch main download");

        boolean needStreamInfo = download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
        String folderPath = ensureDownloadFolder(download);
        if (folderPath == null) {
            HSSLog.e("HSSDownloadManager", "dest path is null");
            setDownloadError(download, new HSSDownloadError(3, "cannot get path for download"));
        } else {
            if (needStreamInfo) {
                if (download.getToken() != null) {
                    // With CURRENT_INIT set, the method returns before any main file request is
                    // made.
                    if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT)) {
                        return;
                    }
                    requestReplay(download);
                } else {
                    if (delegate != null) {
                        delegate.onDownloadUpdateStreamInformation(download);
                        // The flag is cleared right after the delegate call, and the request below
                        // reads whatever main URL the delegate left.
                        download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
                    }
                }
            }

            // Marks the main step as running. prepareDownload clears the bit on success, and
            // addFailForDownload with FAILED_MAIN clears it on failure.
            download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_MAIN);

            HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
                    folderPath, false, true, false);

            HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeMainFile,
                    download, null);

            int requestId;
            synchronized (requests) {
                HashMap<String, String> headers = new HashMap<String, String>();
                try {
                    headers.put("X-Lgy-Hss-A", HSSAuthentManager.instance.getUuid());
                    headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.instance.getDeviceId());
                    headers.put("X-Lgy-Hss-Service-Id", agent.getHssServiceId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestId = requestManager.addRequest("m",
                        download.getMainUrl(),
                        Request.HTTP_GET_REQUEST,
                        null,
                        2,
                        settings,
                        true,
                        headers);
                requests.put(requestId, request);
            }
        }
    }

    /**
     * Runs asynchronously. On the executor, the download moves to PAUSED unless it is DONE,
     * REMOVING or already PAUSED; changeState then interrupts its requests if it was running.
     * Nothing happens before started.
     */
    public void pauseDownload(long downloadId) {
        if (!started) {
            return;
        }
        final long finalId = downloadId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HSSDownload download = getDownload(finalId);
                if (download == null) {
                    HSSLog.e("HSSDownloadManager", "trying to pause a download which does not exist");
                }
                if (download != null && download.getState() != HSSDownloadState.DONE
                        && download.getState() != HSSDownloadState.REMOVING
                        && download.getState() != HSSDownloadState.PAUSED) {
                    HSSLog.d("HSSDownloadManager", "will change download state to paused");
                    changeState(download, HSSDownloadState.PAUSED);
                }
            }
        });
    }

    /**
     * Installs a Marlin licence through the Marlin runtime classes, loaded by reflection. The
     * steps are: initialise with the app's files folder, personalise once if needed, process the
     * service token (the Marlin token, else the licence URL), then look up the licences for the
     * content id. A missing runtime class throws and ends in the catch as error 12.
     */
    public final void launchMarlinLicense(HSSDownload download) {
        if (download.getDRMHeaders() == null) {
            // Without DRM headers there is no content id to look up, so the step fails with error
            // 18 and the handler gets false.
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(false);
                download.licenseCompletionHandler = null;
            }
            HSSDownloadError error = new HSSDownloadError(18, "Missing KID for download");
            error.addString("drm", "marlin");
            if (download.getMarlinLicenseToken() != null) {
                error.addString("url", download.getMarlinLicenseToken());
            } else if (download.getLicenseUrl() != null) {
                error.addString("url", download.getLicenseUrl());
            }
            addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
            return;
        }

        // A Marlin licence needs a licence URL or token to process; an empty one fails with error
        // 8.
        if (download.getLicenseUrl() == null || download.getLicenseUrl().length() == 0) {
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(false);
                download.licenseCompletionHandler = null;
            }
            HSSDownloadError error = new HSSDownloadError(8, "Missing Marlin license for download");
            error.addString("drm", "marlin");
            if (download.getMarlinLicenseToken() != null) {
                error.addString("url", download.getMarlinLicenseToken());
            } else if (download.getLicenseUrl() != null) {
                error.addString("url", download.getLicenseUrl());
            }
            addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
            return;
        }

        HSSLog.d("HSSDownloadManager", "launch marlin license");

        // The header bytes at curProtectionIndex are read as the content id string.
        byte[] contentId_ = download.getDRMHeaders().get(download.curProtectionIndex);
        final String contentId = new String(contentId_);
        try {
            Class<?> runtimeClass = Class.forName("com.intertrust.wasabi.Runtime");
            Method initializeMethod = runtimeClass.getMethod("initialize", String.class);
            initializeMethod.invoke(null, context.getFilesDir().getAbsolutePath());


            boolean isPersonalized = (Boolean) runtimeClass.getMethod("isPersonalized").invoke(null, (Object[]) null);
            if (!isPersonalized) {
                HSSLog.d("HSSDownloadManager", "will personalize Marlin");
                Method personalizeMethod = runtimeClass.getMethod("personalize");
                personalizeMethod.invoke(null);
            }


            Method processMethod = runtimeClass.getMethod("processServiceToken", String.class);
            String serviceToken = download.getMarlinLicenseToken();
            if (serviceToken == null) {
                serviceToken = download.getLicenseUrl();
            }
            processMethod.invoke(null, serviceToken);


            // let's check if installed license(s) contains the right content id
            Class<?> licenseStoreClass = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
            Class<?> licenseClass = Class.forName("com.intertrust.wasabi.licensestore.License");
            Method findLicensesMethod = licenseStoreClass.getMethod("findLicensesByContentIds", String[].class);
            Object licenseStoreInstance = licenseStoreClass.newInstance();
            Object[] licenses = (Object[]) findLicensesMethod.invoke(licenseStoreInstance,
                    (Object) new String[]{contentId});
            // No installed licence for this content id after processing the token fails with error
            // 12.
            if (licenses == null || licenses.length == 0) {
                if (download.licenseCompletionHandler != null) {
                    download.licenseCompletionHandler.run(false);
                    download.licenseCompletionHandler = null;
                }
                HSSDownloadError error = new HSSDownloadError(12, "Installed license is not valid for content");
                error.addString("drm", "marlin");
                if (download.getMarlinLicenseToken() != null) {
                    error.addString("url", download.getMarlinLicenseToken());
                } else if (download.getLicenseUrl() != null) {
                    error.addString("url", download.getLicenseUrl());
                }
                addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                return;
            }
            Method getExpirationDateMethod = licenseClass.getMethod("getExpirationData");
            // The largest expiration wins, and -1 ends the search at once and is passed on as -1.
            // Example: 30 and 120 give 120 minutes, stored as 7200000 ms.
            int maxExpiration = 0;
            for (Object license : licenses) {
                Integer expiration = (Integer) getExpirationDateMethod.invoke(license);

                if (expiration == -1) {
                    maxExpiration = -1;
                    break;
                } else if (expiration > maxExpiration) {
                    maxExpiration = expiration;
                }
            }

            String rightId = contentId;

            long expiresAfterMs = -1;
            if (maxExpiration != -1) {
                expiresAfterMs = maxExpiration;
                expiresAfterMs *= 60000; //min -> ms
            } else {
                expiresAfterMs = maxExpiration;
            }

            HSSDownloadRights rights = new HSSDownloadRights(-1, -1, expiresAfterMs, rightId, false);
            download.setRights(rights);

            HSSLog.d("HSSDownloadManager", "rights for downloads: " + rights.toString());

            download.setInstalledProtectionType(HSSDownload.PROTECTION_MARLIN);
            saveDownloads();
            download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE);
            download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(true);
                download.licenseCompletionHandler = null;
            }
            // The licence step is done, so the next step is queued.
            executor.execute(new DownloadTask(HSSDownloadManager.this, download));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(false);
                download.licenseCompletionHandler = null;
            }
            HSSDownloadError error =
                    new HSSDownloadError(12, "Could not install Marlin license: " + e.getMessage());
            error.addString("drm", "marlin");
            if (download.getMarlinLicenseToken() != null) {
                error.addString("url", download.getMarlinLicenseToken());
            } else if (download.getLicenseUrl() != null) {
                error.addString("url", download.getLicenseUrl());
            }
            error.addString("nserror_description", e.getMessage());
            addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
        }
    }

    /**
     * Starts up to maxDownloads segment requests for a download from its pending list. Entries
     * already running are skipped and entries already downloaded are removed. It then reports
     * progress, and when nothing is pending it marks all fragments downloaded. A call that
     * overlaps a running one does not run; for a RUNNING download it queues one retry 300 ms later
     * as message 109.
     */
    public final void launchPendingSegmentRequest(final HSSDownload download) {
        boolean callProgressListener = true;
        synchronized (download) {
            if (download.launchingPendingSegment) {
                HSSLog.d("HSSDownloadManager", "launchPendingSegmentRequest: already running for download " + download.getId());
                // launchSegmentScheduled keeps at most one delayed retry queued per download.
                if (!download.launchSegmentScheduled) {
                    handler.removeMessages(109, download);
                    if (download.getState() != HSSDownloadState.RUNNING) {
                        return;
                    }
                    Message msg = handler.obtainMessage(109, download);
                    handler.sendMessageDelayed(msg, 300);
                    download.launchSegmentScheduled = true;
                }
                return;
            }
            download.launchingPendingSegment = true;
        }
        try {
            HSSLog.d("HSSDownloadManager", "launchPendingSegmentRequest: start");
            ArrayList<PendingSegment> pendingSegments = null;
            synchronized (downloadTasksById) {
                pendingSegments = downloadTasksById.get(download.getId());
            }

            // check seek file
            String folderPath = ensureDownloadFolder(download);
            // Relies on launchSegmentForDownload having stored the list; it is used here without a
            // null check.
            HSSLog.d("HSSDownloadManager", "launchPendingSegmentRequest for download " + download.getId() + " queue size is " + pendingSegments.size()
                    + ", running " + download.running_requests);
            // A "seek" file in the folder names the segment file to fetch next, as the log says
            // the player asked. The list is reordered so segments from that index come first, and
            // the file is deleted so the reorder happens once.
            if (FileUtils.exists(joinPath(folderPath, "seek"))) {
                HSSLog.d("HSSDownloadManager", "(seek) player requested to start from a different origin");
                try {
                    byte[] data = FileUtils.getFile(joinPath(folderPath, "seek"));
                    String s = new String(data);
                    HSSLog.d("HSSDownloadManager", "(seek) looking for pending request: " + s);
                    for (PendingSegment ps : pendingSegments) {
                        if (ps.fileName != null && ps.fileName.equals(s)) {
                            HSSLog.d("HSSDownloadManager", "(seek)should download from segment index " + ps.index);
                            sortByPriority(pendingSegments, ps.index);
                            break;
                        }
                    }
                    FileUtils.deleteFile(joinPath(folderPath, "seek"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (download.getStatus() != HSSDownloadStatus.STATUS_DOWNLOADING) {
                changeDownloadStatus(download, HSSDownloadStatus.STATUS_DOWNLOADING);
            }

            // Example: 40 MB free and 50 MB still to fetch: 40 - 5 < 50, so with
            // checkFreeSpaceAtStartup the download fails as out of space (error 2). The three
            // extra fails plus the one in addFailForDownload reach the limit of 3 at once, so the
            // error is set instead of retried.
            long dirFreeSpace = CUtils.getAvailable(folderPath);
            if (agent.mParams.checkFreeSpaceAtStartup
                    && dirFreeSpace - 5000000 < download.getSize() - download.getBytesDownloaded()) {
                synchronized (download) {
                    download.launchingPendingSegment = false;
                }
                HSSDownloadError error = new HSSDownloadError(2);
                error.addNumber("available_space", dirFreeSpace);
                error.addString("folder_path", ensureDownloadFolder(download));
                download.addFail(HSSDownload.FAILED_SEGMENT);
                download.addFail(HSSDownload.FAILED_SEGMENT);
                download.addFail(HSSDownload.FAILED_SEGMENT);
                addFailForDownload(download, HSSDownload.FAILED_SEGMENT, error);
                return;
            }
            // A hard floor of 15 MB free applies whatever the setting.
            if (dirFreeSpace < 15 * 1024 * 1024) {
                download.launchingPendingSegment = false;
                HSSDownloadError error = new HSSDownloadError(2);
                error.addNumber("available_space", dirFreeSpace);
                error.addString("folder_path", ensureDownloadFolder(download));
                download.addFail(HSSDownload.FAILED_SEGMENT);
                download.addFail(HSSDownload.FAILED_SEGMENT);
                download.addFail(HSSDownload.FAILED_SEGMENT);
                addFailForDownload(download, HSSDownload.FAILED_SEGMENT, error);
                return;
            }

            HSSDownloadRequestSettings settings = null;
            synchronized (requestSettings) {
                settings = requestSettings.get(download.getId());
                if (settings == null) {
                    settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
                            folderPath, true, false, false);
                    requestSettings.put(download.getId(), settings);
                }
                if (download.getUserAgent() != null) {
                    settings.setUserAgent(download.getUserAgent());
                }
            }
            final HSSDownloadRequestSettings mSettings = settings;

            // let's see if we're already running too much tasks
            int running = 0;
            int index = 0;
            int launchedInCalling = 0;
            // running counts requests found running plus those started here. index walks the list
            // and is stepped back when an entry is removed. The loop also stops when the download
            // leaves RUNNING.
            while (running < maxDownloads && (index++) < pendingSegments.size() && download.getState() == HSSDownloadState.RUNNING && download.launchingPendingSegment) {

                final PendingSegment pendingSegment = pendingSegments.get(index - 1);
                synchronized (pendingSegment) {
                    if (pendingSegment.running) {
                        //running
                        running++;
                    } else if (pendingSegment.segment.downloaded && pendingSegment.segment.size > 0) {
                        // The entry is already on disk, so it is removed. index is stepped back so
                        // the next entry, which now sits at the same position, is not skipped.
                        index--;
                        // already downloaded!
                        pendingSegments.remove(index);
                        download.setDownloadedSegments(download.getDownloadedSegments() + 1);
                        download.setDownloaded(download.getBytesDownloaded() + pendingSegment.segment.size);
                        if (download.isSizeFromPlaylist()) {
                            if (download.getBytesDownloaded() > download.getSize()) {
                                download.setSize(download.getBytesDownloaded());
                            }
                            // Example: 30 MB done of a 100 MB playlist estimate gives 30%. If the
                            // bytes pass the estimate, the size grows to match, so the percentage
                            // does not go over 100.
                            download.setPercentComplete(download.getBytesDownloaded() * 100.0 / download.getSize());
                        } else {
                            //inexact: recompute size based on how much of the download is done
                            download.setPercentComplete(download.getDownloadedSegments() * 100.0 / download.getTotalSegments());
                            // Example: 20 of 80 segments gives 25%; with 10 MB downloaded, the
                            // size is estimated at 10 MB * 100 / 25 = 40 MB.
                            download.setSize((long) (download.getBytesDownloaded() * 100 / download.getPercentComplete()));
                        }
                    } else {
                        //to download
                        pendingSegment.running = true;
                        running++;
                        synchronized (download) {
                            download.running_requests++;
                        }
                        launchedInCalling++;
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // this is to access from closure
                                final PendingSegment segment = pendingSegment;
                                HSSDownloadRequest dreq = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeSegment,
                                        download, segment);
                                HSSLog.d("HSSDownloadManager", "launchPendingSegmentRequest, add_segment, download segment " + segment.url + " for download " + download.getId());

                                HashMap<String, String> headers = new HashMap<String, String>();

                                if (download.getCustomHTTPHeaders() != null) {
                                    headers.putAll(download.getCustomHTTPHeaders());
                                }

                                // a segment without a range gets no range header
                                if (segment.rangeStart >= 0) {
                                    // The range end is inclusive, matching rangeEnd = start + len
                                    // - 1 in the manual fragmentation.
                                    headers.put("Range", "bytes=" + segment.rangeStart + "-" + segment.rangeEnd);
                                }


                                synchronized (requests) {
                                    // The request is named "tmp_" plus the file name;
                                    // processSegmentForDownload later moves the finished temp file
                                    // to its final name.
                                    int reqId = requestManager.addRequest("tmp_" + segment.fileName,
                                            segment.url,
                                            Request.HTTP_GET_REQUEST,
                                            null,
                                            2,
                                            mSettings,
                                            true,
                                            headers);
                                    requests.put(reqId, dreq);
                                }
                            }
                        });
                    }
                }
            }
            HSSLog.d("HSSDownloadManager", "launchPendingSegmentRequest: running is now " + running + ", from download value " + download.running_requests + ", stopped at index " + index + ", launched " + launchedInCalling);

            // The ETA is updated from the bytes downloaded against the current size estimate.
            etaTool.addEntryForId(((int) download.getId()), download.getBytesDownloaded(), download.getSize());
            long eta = etaTool.getETAForId((int) download.getId());
            download.setRemainingTime(eta);

            // Listeners get at most one progress call per 500 ms per download. A skipped update is
            // replaced by message 107 sent 500 ms later, which drops any earlier one still queued.
            if (download.lastProgressUpdate + 500 >= System.currentTimeMillis()) {
                // too soon after the last update, notify later
                callProgressListener = false;
                handler.removeMessages(107, download);
                Message msg = handler.obtainMessage(107, download);
                handler.sendMessageDelayed(msg, 500);
            }


            if (callProgressListener) {
                handler.removeMessages(107, download);
                download.lastProgressUpdate = System.currentTimeMillis();
                for (HSSDownloadListener listener : getDownloadListeners()) {
                    try {
                        listener.onDownloadProgressChanged(download, download.getBytesDownloaded(),
                                download.getSize(), download.getPercentComplete());
                    } catch (Exception e) {
                        HSSLog.e("HSSDownloadManager", "onDownloadProgressChanged threw an exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Progress also schedules both saves, each throttled on its own.
                scheduleSaveState();
                scheduleDownloadUpdate(download);
            }

            // An empty list means every segment is done. The size becomes the real byte count, and
            // FRAGMENTS_DOWNLOADED lets launchStep finish the download.
            if (pendingSegments.size() == 0) {
                HSSLog.d("HSSDownloadManager", "completed download of segments for download " + download.getId());

                download.setSize(download.getBytesDownloaded());
                download.setPercentComplete(100.0);

                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTS_DOWNLOADED);
                download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS);
                executor.execute(new DownloadTask(HSSDownloadManager.this, download));
            }

        } finally {
            // Cleared in finally, so the early returns above also leave the next call free to run.
            download.launchingPendingSegment = false;
        }
    }

    /**
     * Sets error 3 on downloads whose folder is gone or unreadable, unless they are being removed.
     * It clears an existing error 3 once the folder is readable again. Downloads without a folder
     * are skipped.
     */
    public void recheckFileErrors() {
        if (!started) {
            return;
        }

        HSSLog.d("HSSDownloadManager", "recheck file errors");
        try {
            ArrayList<HSSDownload> downloads = getAllDownloads();
            for (HSSDownload download : downloads) {
                if (download.getDownloadFolder() == null) {
                    continue;
                }
                File file = new File(download.getDownloadFolder());
                if (!file.exists() || !file.canRead()) {
                    if (download.getState() != HSSDownloadState.REMOVING &&
                            download.getState() != HSSDownloadState.REMOVED) {
                        setDownloadError(download, new HSSDownloadError(3, download.getDownloadFolder()));
                    }
                } else if (download.getError() != null && download.getError().type == 3) {
                    setDownloadError(download, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The listener map is used as a set, so the same listener registered twice is called once.
     */
    public void registerDownloadLicenseListener(HSSDownloadLicenseListener listener) {
        synchronized (licenseListeners) {
            licenseListeners.put(listener, listener);
        }
    }

    public void registerDownloadListener(HSSDownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener, listener);
        }
    }


	/**
	 * Retries every unfinished download: fail counts are reset and errors cleared, except type 13.
	 * Each cleared error schedules a launch pass through setDownloadError. Nothing happens before
	 * started.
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

	/**
	 * Same as retryFailedDownload, with any exception swallowed.
	 */
	public void resetDownloadError(final HSSDownload download)
	{
		try {
			retryFailedDownload(download);
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Throws away everything downloaded and starts again in a folder chosen by
	 * getCurrentDownloadFolder. The step flags are cleared, the old folder deleted, and the
	 * pending list and request settings forgotten; then errors are reset and a pass scheduled.
	 * Init and licence flags are kept. Downloads that are DONE or being removed are left alone.
	 */
	public void restartDownloadAtNewLocation(HSSDownload download)
	{
		if(download.getState() == HSSDownloadState.DONE || download.getState() ==  HSSDownloadState.REMOVED || download.getState() == HSSDownloadState.REMOVING)
			return;
		boolean oldvalue = acceptingDownloads;
		// Launches are blocked while the download is taken apart, so no pass restarts it half
		// reset. The earlier value is restored afterwards, not forced to true.
		acceptingDownloads = false;
		if(download.getState() == HSSDownloadState.RUNNING)
			changeState(download, HSSDownloadState.WAITING);
		download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE);
		download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED);
		download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTS_DOWNLOADED);
		download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_DONE);
		download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICE_DONE);
		if(download.getDownloadFolder() != null)
			FileUtils.deleteDir(download.getDownloadFolder());
		// With the folder set to null, ensureDownloadFolder assigns a new one under the current
		// base folder on next use.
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

	/**
	 * Every active download goes to WAITING, which interrupts its requests, while launches are
	 * blocked. Then one pass starts them again by priority.
	 */
	public void restartDownloads()
	{
		HSSLog.d("HSSDownloadManager", "restart downloads");
		acceptingDownloads = false;
		List<HSSDownload> snapshot = getDownloadsSnapshot();
		for (HSSDownload download : snapshot) {
			changeState(download, HSSDownloadState.WAITING);
		}
		acceptingDownloads = true;
		scheduleUpdate();
	}

	/**
	 * Sends the play request that turns the token into stream URLs. Without a device secret, it
	 * first asks for a credential, only once while credentialRequestId is negative, and returns.
	 * FingerprintKeyListener re-queues the active downloads not yet initialised when the server
	 * key result arrives.
	 */
	public final void requestPlay(HSSDownload download)
	{
		String credential = DeviceVerifier.sInstance.getDeviceSecret();
		if(credential == null)
		{
			// no credential yet: ask for one before playing
			credentialManager.addListener(internalListener);
			DeviceVerifier verifier = credentialManager;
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

		// CURRENT_INIT marks a play or replay request in flight. launchSliceDownload checks it
		// so it does not send a second replay.
		download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT);
		HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlay, download, null);
		synchronized(pendingRequests)
		{
			// The request id and its entry are added under the same lock that
			// HSSRequestCompletionListener takes to remove them, so an early answer cannot miss
			// the entry.
			int reqid = hssRequestManager.addServiceRequest("play", "play/tsr", DeviceVerifier.sInstance.getDeviceSecret().getBytes(), params, headers, null);
			pendingRequests.put(reqid, request);
		}
	}

	/**
	 * Disabling moves every active download to WAITING; enabling schedules a launch pass. It
	 * iterates over a copy because changeState removes entries from downloads.
	 */
	public synchronized void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
		if(disabled)
		{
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

	/**
	 * Acts only when the value changes. Running downloads whose resolved constraint is no longer
	 * met go to WAITING; then a pass starts the downloads that now qualify.
	 */
	public void setNetworkConstraints(int newConstraints)
	{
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
		// A non-null list is kept by reference, so later changes the caller makes to it take
		// effect here.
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
		qualityPresetAlgorithm = algorithm;
	}

	/**
	 * Start a download
	 * @param downloadId id of the download
	 */
	public void startDownload(long downloadId)
	{
		startDownload(downloadId, true);
	}

	/**
	 * Like requestPlay with m=replay and the f parameter. It asks for fresh URLs for a download
	 * that is already initialised, and the answer goes through the same play branch of
	 * handleRequestComplete. The device secret is used without a null check.
	 */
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

		download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT);
		HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlay, download, null);
		synchronized(pendingRequests)
		{
			int reqid = hssRequestManager.addServiceRequest("replay", "play/tsr", DeviceVerifier.sInstance.getDeviceSecret().getBytes(), params, headers, null);
			pendingRequests.put(reqid, request);
		}
	}

	/**
	 * Pause and unpause both run asynchronously, so the pass scheduled here may run before the
	 * state has changed.
	 */
	public void togglePauseForDownload(long downloadId)
	{
		HSSDownload download = getDownload(downloadId);
		if(download == null)
			HSSLog.e("HSSDownloadManager", "trying to toggle pause for download which does not exist");
		if(download != null && download.getState() == HSSDownloadState.PAUSED)
			unpauseDownload(download.getId());
		else if(download != null)
			pauseDownload(download.getId());
		scheduleUpdate();
	}

	/**
	 * Builds the list of segments still to fetch, once, interleaved by segment position across the
	 * playlists marked for download, and counts what is already on disk. It then hands the list to
	 * launchPendingSegmentRequest on the executor. A list kept from an earlier run is reused as it
	 * is.
	 */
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
			addFailForDownload(download, HSSDownload.FAILED_SEGMENT, error);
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
		download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS);
		// The running count starts from 0 for this run; launchPendingSegmentRequest adds one for
		// each request it starts.
		download.running_requests = 0;
		if (pendingSegments == null) {
			// new pending list
			pendingSegments = new ArrayList<PendingSegment>();

			// for each segment, add a task
			long downloaded = 0;
			int downloadedSegments = 0, totalSegments = 0;
			String filepath = null;

			HSSLog.d("HSSDownloadManager", "building fragment list for download " + download.getId() + ", max segments per playlist: " + download.getMaxSegmentsPerPlaylist());

			// The outer loop goes over segment positions and the inner one over playlists, so the
			// list runs seg0 of each track, then seg1 and so on. Example: video and audio with 3
			// segments each give v0, a0, v1, a1, v2, a2, so the tracks are fetched in step.
			for (int i = 0; i<download.getMaxSegmentsPerPlaylist(); ++i) {
				for (int j = 0; j<download.getPlaylists().size(); j++) {

					if (download.getState() != HSSDownloadState.RUNNING) {

						HSSLog.w("HSSDownloadManager", "download " + download.getId() + " interrupted while computing segment list");

						download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS);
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
							// A file already present counts as downloaded, with its length on
							// disk, so a resumed download does not fetch it again.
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
			// playlist, sets FLAG_MAIN_URL_CONSUMMED and fails the download.
			if (download.getPlaylists().size() == 0 || download.getMaxSegmentsPerPlaylist() == 0) {
				HSSLog.e("HSSDownloadManager", "launchSegmentForDownload: missing playlists or segments for download " + download.getId());

				download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
				addFailForDownload(download, HSSDownload.FAILED_SEGMENT, new HSSDownloadError(8, "missing segments for download, update manifest required"));
				return;
			}

			if (downloadedSegments == 0 && download.getFragmentationType() == HSSDownload.FRAGMENTATION_TYPE_MANUAL) {
				// Manual fragmentation with nothing downloaded yet: the blocks from index max-3
				// (at least 1) move to the front and keep their order. Example: 10 blocks give 7,
				// 8, 9, 0, 1, ..., 6.
				sortByPriority(pendingSegments, Math.max(1, download.getMaxSegmentsPerPlaylist() - 3));
			}

			download.setDownloaded(downloaded);
			download.setDownloadedSegments(downloadedSegments);
			download.setTotalSegments(totalSegments);
			scheduleDownloadUpdate(download);
			synchronized (downloadTasksById) {
				// Stored only once the list is complete, so an interrupted build leaves no partial
				// list to be reused.
				downloadTasksById.put(download.getId(), pendingSegments);
			}
		}

		executor.execute(new Runnable() {
			public void run() {
				launchPendingSegmentRequest(download);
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
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// PAUSED becomes WAITING, not RUNNING. changeState then schedules a pass, which
				// starts it if there is room.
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

	/**
	 * Downloads the slice file "s", which processSlice then decodes and scans. If the slice URL is
	 * marked consumed, fresh URLs are asked for first: by replay with a token, else by the
	 * delegate. The request then goes out with the slice URL the download holds.
	 */
	public final void launchSliceDownload(final HSSDownload download)
	{
		HSSLog.d("HSSDownloadManager", "will launch slice download");
		// do we need to renew url ?
		boolean refreshNeeded = download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICE_URL_CONSUMMED);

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
				if(download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT))
					return;
				requestReplay(download);
			}
			else
			{
				if(delegate != null)
				{
					delegate.onDownloadUpdateStreamInformation(download);
					download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
				}
			}
		}

		// Marks the slice step as running; processSlice clears it on success and
		// addFailForDownload with FAILED_SLICE on failure.
		download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_SLICE);
		HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource, folderpath, true, false, false);
		HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeSlice, download, null);

		// add request to list
		synchronized(requests)
		{
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				headers.put("X-Lgy-Hss-A", HSSAuthentManager.instance.getUuid());
				headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.instance.getDeviceId());
				headers.put("X-Lgy-Hss-Service-Id", agent.getHssServiceId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			HSSLog.d("HSSDownloadManager", "will download slice to " + folderpath + "/s");
			int requestId = requestManager.addRequest("s", download.getSliceUrl(), Request.HTTP_GET_REQUEST, null, 2, settings, true, headers);
			requests.put(requestId, request);
			HSSLog.d("HSSDownloadManager", "slice request added with id " + requestId);
		}
	}


    /**
     * Decides and starts the next piece of work for one active download. It is called through
     * message 105, scheduleRetry, storeDrmKeysOffline and processPlaylist. Init by token comes
     * first. Fragmented downloads then go through the fragment list, licence, extra file and
     * segments; other downloads through slice, extra file, main file and licence. With nothing
     * left, the download becomes DONE and the play ack is sent if there is a token.
     */
    public final void launchStep(HSSDownload download) {
        // A download missing from downloads is no longer active. The check holds the same downloadsSaveLock
        // that guards every other access to the list.
        synchronized (downloads) {
            if (downloads.contains(download) == false) {
                HSSLog.w("HSSDownloadManager", "launchStepForDownload " + download.getId() + ", download is not active");
                return;
            }
        }

        // Constraints are checked on every step, so a running download stops here once the network
        // no longer fits.
        int networkConstraint = resolveNetworkConstraints(download);
        if (HSSConstraintsChecker.areConstraintsMet(networkConstraint) == false) {
            HSSLog.d("HSSDownloadManager", LogBuilder.start("stopping download ").append(download.getId()).append(": wrong connection type").toString());
            changeState(download, HSSDownloadState.WAITING);
            return;
        }

        // Only one step runs per download at a time. A second caller does not wait; it retries 100
        // ms later on the executor.
        synchronized (download) {
            if (download.launchingStep) {
                scheduleRetry(download, 100);
                HSSLog.d("HSSDownloadManager", "launchStepForDownload " + download.getId() + ", already in progress, reschedule");
                return;
            }
            download.launchingStep = true;
        }
        HSSLog.d("HSSDownloadManager", LogBuilder.start("launchStepForDownload ").append(download.getId()).toString());

        try {
            if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_INIT_DONE) == false) {
                HSSLog.d("HSSDownloadManager", "should init download " + download.getId());

                changeDownloadStatus(download, HSSDownloadStatus.STATUS_RETRIEVING_INFOS);

                if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT) == false) {
                    // token not yet consumed and less than three failure for now. Can do something.
                    if (download.failedCount(HSSDownload.FAILED_PLAY) < 3) {
                        String token = download.getToken();
                        if (TextUtils.isEmpty(token) == false) {
                            requestPlay(download);
                        } else {
                            // Without a token there is no way to init; error 8 sends the download
                            // back to WAITING.
                            setDownloadError(download, new HSSDownloadError(8, "Missing parameter to init download"));
                        }
                    }
                }

                // Returns whether or not a request was sent; no later part starts until FLAG_INIT_DONE
                // is set.
                return; // step abort
            }

            if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTED)) {
                HSSLog.d("HSSDownloadManager", "download " + download.getId() + " is fragmented");

                // The fragment list is fetched again when it was never loaded or when FLAG_MAIN_URL_CONSUMMED
                // is set, which the log calls a consumed url.
                if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED) == false || download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED)) {
                    HSSLog.d("HSSDownloadManager", "should retrieve fragment list for download " + download.getId() + ", because url consummed? " + download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED));

                    if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST) == false) {
                        if (download.failedCount(HSSDownload.FAILED_FRAG_LIST) < 3) {
                            loadPlaylists(download);

                            // launchDownload sends the manifest or playlist request. The load just
                            // before it puts the saved playlists and their segment states in
                            // memory, so the parsers can match against them.
                            launchDownload(download);
                        }
                    }

                    return; // step abort
                }
                if (download.getPlaylists() == null) {
                    HSSLog.d("HSSDownloadManager", "download " + download.getId() + ": loading playlists");
                    // The fragment list is known but the playlists are not in memory, so they are
                    // read from pls. The download may have stopped meanwhile, so the active check
                    // is repeated.
                    loadPlaylists(download);

                    synchronized (downloads) {
                        if (downloads.contains(download) == false) {
                            HSSLog.w("HSSDownloadManager", "launchStepForDownload " + download.getId() + ", download is not active after loading playlists");
                            return;
                        }
                    }
                }
            } else {
                // not fragmented: a single file, optional extra file and license
                if (download.getStatus() != HSSDownloadStatus.STATUS_DOWNLOADING) {
                    changeDownloadStatus(download, HSSDownloadStatus.STATUS_DOWNLOADING);
                }
                // finished stays true only if no check below finds work left.
                boolean finished = true;

                if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED) && download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICE_DONE) == false) {
                    // Each sub-step starts only if it is not already running and has failed fewer
                    // than 3 times. At 3 fails it stays outstanding, and addFailForDownload's
                    // setDownloadError takes the download to WAITING.
                    if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_SLICE) == false && download.failedCount(HSSDownload.FAILED_SLICE) < 3) {
                        launchSliceDownload(download);
                    }
                    finished = false;
                }

                // The extra file is outstanding while its URL is non-empty and FLAG_EXTRA_FILE_DONE is
                // unset. No failure cap applies here.
                if (null != download.extraFileUrl() && download.extraFileUrl().length() > 0 &&
                        download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE) == false) {
                    // A request that is already running is left alone; the extra file still counts
                    // as work left.
                    if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_EXTRA_FILE) == false) {
                        requestExtraFile(download);
                    }
                    finished = false;
                }

                // Only downloads flagged as needing the main file fetch it here.
                if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_REQUIRED) && download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_DONE) == false) {
                    if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_MAIN) == false && download.failedCount(HSSDownload.FAILED_MAIN) < 3) {
                        launchMainDownload(download);
                    }
                    finished = false;
                }

                // A licence is needed once the check has found protection, unless it is set to be
                // retrieved later, after completion.
                if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED) &&
                        download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) &&
                        download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE) == false &&
                        download.retrieveLicenseLater() == false) {
                    // A fingerprint still to send goes first, and the step ends there.
                    // FingerprintKeyListener re-queues the protected active downloads when it is
                    // accepted.
                    if (DeviceVerifier.sInstance.shouldSendFingerprint()) {
                        HSSLog.d("HSSDownloadManager", "must send fingerprint");
                        DeviceVerifier.sInstance.sendFingerprint();
                        return;
                    }
                    if (DeviceVerifier.sInstance.isDeviceBlocked()) {
                        addFailForDownload(download, HSSDownload.FAILED_LICENSE, new HSSDownloadError(19, "device blocked"));
                        return; // step abort
                    }
                    if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION) == false && download.failedCount(HSSDownload.FAILED_LICENSE) < 3) {
                        requestLicense(download);
                    }
                    finished = false;
                }

                // Every sub-step is done; DONE takes the download out of the active list in
                // changeState.
                if (finished) {
                    changeDownloadStatus(download, HSSDownloadStatus.STATUS_FINISHED);
                    changeState(download, HSSDownloadState.DONE);

                    if (download.getToken() != null) {
                        sendPlayAck(download);
                    }
                }
                return;
            }

            // Fragmented path: licence, extra file and segments, in that order.
            boolean finished = true;

            if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) &&
                    download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED) &&
                    download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE) == false &&
                    download.retrieveLicenseLater() == false) {
                HSSLog.d("HSSDownloadManager", "should retrieve a license for download " + download.getId());

                if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION) == false && download.failedCount(HSSDownload.FAILED_LICENSE) < 3) {

                    if (DeviceVerifier.sInstance.shouldSendFingerprint()) {
                        HSSLog.d("HSSDownloadManager", "must send fingerprint");
                        DeviceVerifier.sInstance.sendFingerprint();
                        return;
                    }

                    if (DeviceVerifier.sInstance.isDeviceBlocked()) {
                        HSSDownloadError error = new HSSDownloadError(19, "device blocked");
                        addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                        return; // step abort
                    }

                    // curProtectionIndex moves forward each time a DRM type fails three times.
                    // Past the last type, error 18 ends the licence step.
                    if (download.curProtectionIndex >= download.getProtectionCount()) {
                        // no protection left to try
                        HSSLog.d("HSSDownloadManager", "cur protection index " + download.curProtectionIndex + " is >= " + download.getProtectionCount());
                        HSSDownloadError error = new HSSDownloadError(18, "no available DRM agent to handle download");
                        addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                        return; // step abort
                    }

                    // The delegate refreshes license acquisition data when FLAG_LICENSE_URL_CONSUMMED is set or
                    // the license URL is invalid. The flag is cleared afterwards so the delegate
                    // is asked once per flag.
                    if ((download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED) || download.hasValidLicenseUrl() == false)
                            && null != delegate) {
                        delegate.onDownloadUpdateLicenseAcquisitionInformation(download);
                        download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED);
                    }

                    int protectionType = 0;
                    HSSDownloadError error = null;
                    // Sorted right before the type is read, so the preferred order applies to
                    // curProtectionIndex.
                    sortProtections(download);
                    HSSLog.d("HSSDownloadManager", "license acquisition process, curProtectionIndex=" + download.curProtectionIndex + "/" + download.getProtectionCount());
                    try {
                        // An index out of range throws, is printed, and leaves protectionType at
                        // 0, which falls to the default case as error 18.
                        protectionType = download.getProtectionType(download.curProtectionIndex);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // -1 is taken as corrupted protection info, as the log says.
                    if (protectionType == -1) {
                        HSSLog.d("HSSDownloadManager", "license acquisition process, corrupted protection info");
                        if (download.curProtectionIndex + 1 == download.getProtectionCount()) {
                            // the last protection is corrupted too: restart the whole download
                            HSSLog.d("HSSDownloadManager", "license acquisition process, corrupted protection info, restart download from scratch");
                            restartDownloadAtNewLocation(download);
                            return; // operation not finished. abort
                        }
                        error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                        // These two fails come on top of the one recorded by addFailForDownload,
                        // pushing failedCount(HSSDownload.FAILED_LICENSE) toward the limit of 3 in a single step.
                        download.addFail(HSSDownload.FAILED_LICENSE);
                        download.addFail(HSSDownload.FAILED_LICENSE);
                        addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                    } else {
                        switch (protectionType) {
                            case HSSDownload.PROTECTION_MARLIN:
                                HSSLog.d("HSSDownloadManager", "launch Marlin license for download " + download.getId());
                                // Each DRM type is used only if the agent's supported-agents bit
                                // mask includes it; otherwise error 18.
                                if ((HSSAgent.instance.getSupportedDrmAgents() & HSSAgent.DRM_MARLIN) != 0) {
                                    launchMarlinLicense(download);
                                } else {
                                    error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                    addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                                    return; // step abort
                                }
                                break;

                            case HSSDownload.PROTECTION_PR:
                                HSSLog.d("HSSDownloadManager", "launch Playready license for download " + download.getId());
                                if (((HSSAgent.instance.getSupportedDrmAgents() & HSSAgent.DRM_PLAYREADY_1_2) != 0) ||
                                        ((HSSAgent.instance.getSupportedDrmAgents() & HSSAgent.DRM_PLAYREADY_3_0) != 0)) {
                                    requestLicense(download);
                                } else {
                                    error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                    addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                                    return; // step abort
                                }
                                break;

                            case HSSDownload.PROTECTION_WIDEVINE:
                                HSSLog.d("HSSDownloadManager", "launch Widevine license for download " + download.getId());
                                if ((HSSAgent.instance.getSupportedDrmAgents() & (HSSAgent.DRM_WIDEVINE_LEVEL_3 | HSSAgent.DRM_WIDEVINE_LEVEL_2 | HSSAgent.DRM_WIDEVINE_LEVEL_1)) != 0) {
                                    launchLicenseChallenge(download);
                                } else {
                                    error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                    addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                                    return; // step abort
                                }
                                break;

                            case HSSDownload.PROTECTION_AES:
                                download.mCurrentKey = -1;

                                HSSLog.d("HSSDownloadManager", "launch AES license for download " + download.getId());
                                storeDrmKeysOffline(download);
                                break;

                            default:
                                error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                                return; // step abort
                        }
                    }
                }
                // Set even when no request was sent here, since a licence is still needed before
                // finishing.
                finished = false;
            }

            // The extra file is fetched alongside the segments and has to be done before the
            // download finishes.
            if (null != download.extraFileUrl() && download.extraFileUrl().length() > 0 &&
                    download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE) == false) {
                finished = false;
                if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_EXTRA_FILE) == false) {
                    requestExtraFile(download);
                }
            }

            if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTS_DOWNLOADED) == false) {
                HSSLog.d("HSSDownloadManager", "download " + download.getId() + " still has segments to download");
                finished = false;
                // check if no thread downloading
                if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS) == false &&
                        download.failedCount(HSSDownload.FAILED_SEGMENT) < 3) {
                    // A new segment run starts from scratch: the current playlist is reset and the
                    // maximum segment count is raised to the longest playlist.
                    download.setCurPlaylist(-1);
                    download.setCurSegment(0);

                    // check if we have playlists
                    if (download.getPlaylists() != null) {

                        for (HSSDownloadPlaylist playlist : download.getPlaylists()) {
                            // The stored count only grows here; without playlists, one segment per
                            // playlist is assumed.
                            if (playlist.segments != null && playlist.segments.size() > download.getMaxSegmentsPerPlaylist()) {
                                download.setMaxSegmentsPerPlaylist(playlist.segments.size());
                            }
                        }
                    } else {
                        download.setMaxSegmentsPerPlaylist(1);
                    }
                    HSSLog.d("HSSDownloadManager", "will launch download of segments for download " + download.getId());
                    launchSegmentForDownload(download);
                } else {
                    HSSLog.d("HSSDownloadManager", "not launching segments for download " + download.getId() + ", already running: " + download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS) + ",error count: " + download.failedCount(HSSDownload.FAILED_SEGMENT));
                }
            }

            // A scan of segment 0 still running may yet find the download protected; its own step
            // follows once it is done.
            if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK)) {
                finished = false;
            }

            if (finished) {
                changeDownloadStatus(download, HSSDownloadStatus.STATUS_FINISHED);
                changeState(download, HSSDownloadState.DONE);

                String token = download.getToken();
                if (token != null) {
                    sendPlayAck(download);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HSSLog.e("HSSDownloadManager", "exception in launch step for download (" + download.getId() + "): " + e.getMessage());
            HSSDownloadError error = new HSSDownloadError(5, "unhandled error: " + e.getMessage());
            setDownloadError(download, error);
        } finally {
            // Cleared in finally, so exceptions and early returns do not block later steps. A
            // download that is no longer active also loses its current bits, so a restart does not
            // find stale in-progress marks.
            download.launchingStep = false;
            synchronized (downloads) {
                if (downloads.contains(download) == false) {
                    HSSLog.w("HSSDownloadManager", "launchStepForDownload's end for " + download.getId() + ", download is not active, clear currents");
                    download.clearCurrents();
                }
            }
        }
    }


	/**
	 * Starts Widevine licence acquisition. For fragmented downloads, the DRM header at
	 * curProtectionIndex is the PSSH. WidevineRequestTask then runs unless a licence listener
	 * takes it over by returning false. A missing header is only logged, and the task runs with
	 * null.
	 */
	public final void launchLicenseChallenge(HSSDownload download) {
		if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION))
			return;
		HSSLog.d("HSSDownloadManager", "launch widevine license for download "+download.getId());
		// Flag 64 marks a license request in progress. The check above stops a second challenge
		// from starting until the license answer or a license failure clears it.
		download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
		byte[] drmHeader = null;
		if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTED)) {
			try {
				drmHeader = download.getDRMHeaders().get(download.curProtectionIndex);
			}
			catch (Exception e) {
				HSSLog.e("HSSDownloadManager", "error, could not get DRM headers for protection index: "+download.curProtectionIndex+" (should be widevine)");
			}
		}
		HSSLog.d("HSSDownloadManager", "got data ? "+(drmHeader == null ? "no" : "yes, of length "+drmHeader.length) );
		ParameterRunnable challengeResponseCallback = new WidevineRequestTask(this, download, drmHeader);
		// set when a listener takes over the license challenge
		boolean apiKeyResult = false;
		List<HSSDownloadLicenseListener> listeners = null;
		synchronized (licenseListeners) {
			listeners = new ArrayList<HSSDownloadLicenseListener>(licenseListeners.values());
		}
		for (HSSDownloadLicenseListener listener : listeners) {
			// 5 is passed as the protection type, the Widevine value used in the other switches of
			// this class.
			if (!listener.onDownloadLicenseChallengeReady(download, 5, challengeResponseCallback)) {
				apiKeyResult = true;
				break;
			}
		}
		if (!apiKeyResult) {
			challengeResponseCallback.run(null);
		}
	}

	/**
	 * Reads a download's "pls" file, which lies in a folder other apps can write: only the types
	 * savePlaylists writes are resolved, any other class fails the read.
	 */
	static final class PlaylistsInputStream extends ObjectInputStream {
		PlaylistsInputStream(byte[] data) throws IOException {
			super(new ByteArrayInputStream(data));
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			String name = desc.getName();
			// Strings and primitive fields need no class lookup. Any other object type reached
			// from these classes, such as a map field, fails the read, and loadPlaylists then
			// falls back to the backup.
			if (!name.equals("java.util.ArrayList") && !name.equals("[B")
					&& !name.equals(HSSDownloadPlaylist.class.getName()) && !name.equals(HSSDownloadSegment.class.getName()))
				throw new InvalidClassException(name, "not a playlists type");
			return super.resolveClass(desc);
		}
	}

	/**
	 * Reads the playlists and then the DRM headers from pls, with pls2 as the backup. If both
	 * fail, the main URL is marked consumed and both lists are cleared, so the manifest is fetched
	 * again. When pls cannot be read at all, nothing changes and the backup is not tried.
	 */
	public void loadPlaylists(HSSDownload download) {
		HSSLog.e("HSSDownloadManager", "Loading playlists for download "+download.getId());					
		byte[] playlistsData = null;				
		try {							
			playlistsData = FileUtils.getFile(joinPath(ensureDownloadFolder(download), "pls"));
		} catch (Exception e1) {							
		}				
		if (playlistsData != null) {
			HSSLog.e("HSSDownloadManager", "found playlists for download "+download.getId());					
			ObjectInputStream stream = null;
			try {	
				stream = new PlaylistsInputStream(playlistsData);
				List playlist = (List) stream.readObject();
				List headers = (List) stream.readObject();
				if (playlist != null)
					HSSLog.e("HSSDownloadManager", "playlists deserialized for download "+download.getId());					
				if (headers != null)
					HSSLog.e("HSSDownloadManager", "headers deserialized for download "+download.getId());					
				download.setPlaylists(playlist);
				download.setDRMHeaders(headers);
				stream.close();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				HSSLog.e("HSSDownloadManager", "could not load playlists for download "+download.getId()+", trying with backup");
				try {							
					// The backup path uses the stored folder directly.
					playlistsData = FileUtils.getFile(joinPath(download.getDownloadFolder(), "pls2"));
				} catch (IOException e1) {							
					e1.printStackTrace();
				}
				if (playlistsData != null) {
					HSSLog.e("HSSDownloadManager", "found playlists backup for download "+download.getId());					
					try {	
						stream = new PlaylistsInputStream(playlistsData);
						List playlist = (List) stream.readObject();
						List headers = (List) stream.readObject();
						download.setPlaylists(playlist);
						download.setDRMHeaders(headers);
						stream.close();
						return;
					} catch (Exception e2) {
						e2.printStackTrace();
						HSSLog.e("HSSDownloadManager", "could not load playlists for download, retrieve them again");					
						download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
						download.setPlaylists(null);
						download.setDRMHeaders(null);
						
					}	
					finally {
						if (stream != null)
							try {
								stream.close();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
					}
				}
			}	
			finally {
				if (stream != null)
					try {
						stream.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
			}						
		}
	}

	/**
	 * handleRequestComplete calls this for request type ordinal 7, the extra file request; it
	 * marks the extra file done and queues the next step.
	 */
	public final void scheduleLicenseRetry(HSSDownload download) {
		// Clearing CURRENT_EXTRA_FILE lets requestExtraFile run again when the queued task reaches it.
		download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE);
		download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_EXTRA_FILE);
		executor.execute(new DownloadTask(this, download));
	}

	/**
	 * Static setters that return the value they stored.
	 */
	public static boolean setStarted(HSSDownloadManager manager, boolean started) {
		manager.started = started;
		return started;
	}

	public static boolean setAcceptingDownloads(HSSDownloadManager manager, boolean acceptingDownloads) {
		manager.acceptingDownloads = acceptingDownloads;
		return acceptingDownloads;
	}

	public static void loadDownloadsOf(HSSDownloadManager manager) {
		manager.loadDownloads();
	}

	/**
	 * Token-based download with no token mode and default constraints.
	 */
	public long addDownload(String token, boolean paused) {
		return addDownload(token, null, 0, paused);
	}

	/**
	 * Marks every download REMOVING, done ones included; changeState then deletes each one.
	 */
	public final void removeAllDownloads() {
		for (HSSDownload download : getAllDownloads()) {
			changeState(download, HSSDownloadState.REMOVING);
		}
	}

	/**
	 * Returns a copy, so listeners can register or unregister during a callback without touching
	 * the map being iterated.
	 */
	public final List<HSSDownloadListener> getDownloadListeners() { 
		synchronized (listeners) {
			return new ArrayList<HSSDownloadListener>(listeners.values());
		}
	}

	public final void requestExtraFile(HSSDownload download) {
		// CURRENT_EXTRA_FILE is set before the path check, so it stays set on the error path too.
		download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_EXTRA_FILE);
		// The file is saved as "e" in the folder. Completion reaches scheduleLicenseRetry through
		// request type ordinal 7, and failure counts as FAILED_EXTRA_FILE.
		String dest = ensureDownloadFolder(download);
		if (dest == null) {
			HSSLog.e("HSSDownloadManager", "dest path is null");
			setDownloadError(
					download,
					new HSSDownloadError(
							3,
							"cannot get path for download"));
			return;
		}
		HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
				dest, true, false, false);			
		HSSDownloadRequest br = 
				new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeExtraFile, download, null);
		synchronized (requests) {
			HashMap<String, String> additionalHeaders = new HashMap<String, String>();
			HSSLog.d("HSSDownloadManager", "will download extra file to "+dest+"/e");
			int id = requestManager.addRequest("e", download.extraFileUrl(), Request.HTTP_GET_REQUEST, null, 2, settings, true, additionalHeaders);
			requests.put(id, br);
			HSSLog.d("HSSDownloadManager", "extra file request added with id "+id);
		}		
	}

	/**
	 * Starts a download now, outside the priority order: errors and fails are reset and the state
	 * becomes RUNNING. With waitToStartDownloading and the simultaneous limit reached, the first
	 * active download goes to WAITING to make room. Nothing happens before started, for unknown
	 * ids or when the constraints fail.
	 */
	public void startDownload(final long downloadId, boolean waitToStartDownloading) {
		if (!started) return;
		HSSDownload download = getDownload(downloadId);
		if (download != null) {
			if (HSSConstraintsChecker.areConstraintsMet(resolveNetworkConstraints(download))) {
				if (download.getState() != HSSDownloadState.RUNNING) {
					retryFailedDownload(download);
					HSSLog.w("HSSDownloadManager", "starting download "+downloadId + " now");
					HSSDownload toStop = null;
					if (waitToStartDownloading) {
						synchronized (downloads) {
							if (agent.getParams().maxSimultaneousDownloads > 0 && downloads.size() >= agent.getParams().maxSimultaneousDownloads) {
								try {
									if (downloads.size() > 0) 
										toStop = downloads.get(0);
								} catch (Exception e) {
								}
							}
						}
					}
					changeState(download, HSSDownloadState.RUNNING);
					if (toStop != null) {
						changeState(toStop, HSSDownloadState.WAITING);
					}
				}
			}
			else {
				HSSLog.w("HSSDownloadManager", "cannot start download "+downloadId + " now, wrong network");
			}
		}
	}

	public static List<HSSDownloadListener> listenersOf(HSSDownloadManager manager) {
		return manager.getDownloadListeners();
	}

	public static List<HSSDownload> activeDownloadsOf(HSSDownloadManager manager) {
		return manager.getDownloadsSnapshot();
	}

	/**
	 * Creates a token-based download with no URLs and INIT_DONE unset, so launchStep first sends a
	 * play request. It blocks until started. The priority is the add time in seconds, so earlier
	 * downloads sort first.
	 */
	public long addDownload(String token, String tokenMode, int netConditions, boolean paused) {
		synchronized (initLock) {
			while (!started) {
				try {
					initLock.wait();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}
		
		HSSDownload download = new HSSDownload();
		download.setId(nextDownloadId++);
		download.setNetworkConstraints(netConditions);
		download.setToken(token);
		download.setTokenMode(tokenMode);
		download.setAddedDate(System.currentTimeMillis());
		download.setPriority((int) (download.getAddedDate() / 1000));
		if (paused)
			download.setState(HSSDownloadState.PAUSED);
		synchronized (downloadsById) {
			downloadsById.put(download.getId(), download);
		}
		scheduleSaveState();
		// The first unfinished download switches the receivers on.
		if (getUnfinishedDownloadsCount() == 1)
			updateReceiversState();
		// A paused download waits for unpause before any pass starts it.
		if (!paused)
			scheduleUpdate();
		return download.getId();
	}

	/**
	 * Second half of removal: the download leaves the map at once. After 300 ms, message 100
	 * deletes its folder on the executor and reports REMOVED. Nothing happens before started or
	 * for null.
	 */
	public final void deleteDownload(HSSDownload download) {
		if (!started) return;
		HSSLog.d("HSSDownloadManager", "do delete download");
		if (download == null) return;
		synchronized (downloadsById) {
			downloadsById.remove(Long.valueOf(download.getId()));
		}
		Message message = handler.obtainMessage(100, 0, 0, download);
		handler.sendMessageDelayed(message, 300L);
	}

	/**
	 * Priority pass: walks the unfinished downloads by ascending priority and starts WAITING,
	 * error-free downloads whose constraints are met, while the active count is below
	 * maxSimultaneousDownloads (0 or less means no limit). When the limit is reached, a waiting
	 * download with a smaller priority value than the last active one takes its place. Example:
	 * max 2, active 100 and 300, waiting 200: the 300 one goes to WAITING and 200 starts.
	 */
	public final synchronized void launchDownloads() {
		// A manager that is not accepting downloads also stops the network listener.
		if (!acceptingDownloads) {
			HSSLog.e("HSSDownloadManager", "launch : download manager not activated");
			HSSConnectionManager.getInstance().stopNetworkListener();
			return;
		}
		
		if (!started) {
			HSSLog.e("HSSDownloadManager", "launch : downloads not loaded");
			return;
		}
		
		// With nothing left to do, the network listener is stopped.
		if (getUnfinishedDownloadsCount() == 0) {
			HSSConnectionManager.getInstance().stopNetworkListener();
			return;
		}
		
		if (!HSSConnectionManager.getInstance().isConnected()) {
			HSSLog.d("HSSDownloadManager", "launchdownloads: offline");
			return;
		}
		
		if (disabled) {
			HSSLog.w("HSSDownloadManager", "launch : download manager is disabled");
			return;
		}
		// a pass is already running
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		int max = agent.getParams().maxSimultaneousDownloads;
		ArrayList<HSSDownload> activeDownloads = null;
		synchronized (downloads) {
			activeDownloads = new ArrayList<HSSDownload>(downloads);
		}
		// Sorted by ascending priority, so the last entry is the active download with the largest
		// value, the one that may be replaced.
		Collections.sort(activeDownloads, new Comparator(){

			@Override
			public int compare(Object o1, Object o2) {
				HSSDownload d1 = (HSSDownload) o1;
				HSSDownload d2 = (HSSDownload) o2;
				int val = d1.getPriority() - d2.getPriority();
				return val;
			}
			
		});
		int activeCount = activeDownloads.size();
		HSSLog.d("HSSDownloadManager", "launchDownloads: "+activeCount+ " active downloads and max is "+max);
		for (HSSDownload dl : getUnfinishedDownloadsPrioritySorted()) {
			if (activeDownloads.contains(dl)) {
				continue;
			}
			// There is room, or no limit, so control falls through to the start check below.
			if (max <= 0 || activeCount < max) {
			}
			else {
				// could be launched but there is no room : see if we can stop one
				if (activeDownloads.size() > 0 && dl.getPriority() < activeDownloads.get(activeDownloads.size() - 1).getPriority() 
						&& (dl.getError() == null && HSSConstraintsChecker.areConstraintsMet(resolveNetworkConstraints(dl))) && 
					dl.getState() == HSSDownloadState.WAITING
					) {
					// stop the lowest priority running download
					HSSDownload toStop = activeDownloads.get(activeDownloads.size() - 1);
					activeDownloads.remove(toStop);
					activeCount--;
					changeState(toStop, HSSDownloadState.WAITING);
				}
				else
					continue;
			}
			if ((HSSConstraintsChecker.areConstraintsMet(resolveNetworkConstraints(dl)) && dl.getState() == HSSDownloadState.WAITING && dl.getError() == null)) {
				activeDownloads.add(dl);
				HSSLog.d("HSSDownloadManager", "launching download "+dl.getId());
				changeState(dl, HSSDownloadState.RUNNING);
				activeCount++;
			}
			else {
				HSSLog.d("HSSDownloadManager", "not launching download "+dl.getId()+" now, state: "+dl.getState().toString()+", error: "+dl.getError());
			}
		}
		if (context instanceof HSSApplication) {
			if (downloads.size() == 0)
				((HSSApplication) context).hintOnListeningToDownloads(true);
		}
		// The network listener runs while at least one download is active after this pass.
		if (activeCount > 0) {
			HSSConnectionManager.getInstance().startNetworkListener();
		}
		isInitialized = false;
	}

	public static void removeAllDownloadsOf(HSSDownloadManager manager, boolean z, String s) {
		manager.removeAllDownloads();
	}

	public static void launchDownloadsOf(HSSDownloadManager manager) {
		manager.launchDownloads();
	}

	public static void executeDownloadTask(HSSDownloadManager manager, HSSDownload download) {
		manager.executor.execute(new DownloadTask(manager, download));
	}

	/**
	 * Creates a thread with its own Looper and a handler for the numbered messages, waits until
	 * the handler exists, then queues 102 to load the saved downloads. Messages: 100 delete files,
	 * 101 launch pass, 102 load, 104 hint, 105 step, 106 save downloads, 107 progress, 108 clear
	 * network errors, 109 segment batch retry, 110 save playlists.
	 */
	public final void startWorkerThread() {
		workerThread = new Thread("HSS Downloads Thread") {
			@Override
			public void run() {
				Looper.prepare();

				handler = new Handler(Looper.myLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 100:{
								// delete files and send the removed event
								final HSSDownload download = (HSSDownload) msg.obj;
								// Folder deletion runs on the executor, off the worker thread, and
								// REMOVED is reported only after it.
								executor.execute(new Runnable() {
									@Override
									public void run() {
										HSSLog.e("HSSDownloadManager", "actually deleting downloaded files for download "+download.getId());
										FileUtils.deleteDir(accessDownloadDirectory(HSSDownloadManager.this, download));
										HSSLog.e("HSSDownloadManager", "sending removed event for download "+download.getId());
										changeState(download, HSSDownloadState.REMOVED);
									}
								});
								break;
							}
							case 101:{
								// launch downloads
								launchDownloadsOf(HSSDownloadManager.this);
								break;
							}
							case 102:{
								// load downloads
								
								try {
									HSSLog.d("HSSDownloadManager", "will load downloads");
									loadDownloadsOf(HSSDownloadManager.this);
									restoreDownloads();
									updateReceiversState();
									HSSLog.d("HSSDownloadManager", "downloads loaded properly");
								} catch (Exception e) {
									HSSLog.e("HSSDownloadManager", "exception when loading downloads");
									e.printStackTrace();
								}
								
								// started is set to true even when loading threw. This keeps
								// threads waiting on initLock from hanging, but the downloads may
								// then be only partly loaded.
								synchronized (initLock) {
									setStarted(HSSDownloadManager.this, true);
									initLock.notifyAll();
								}

								// A first pass starts the downloads that restoreDownloads put back
								// to WAITING.
								scheduleUpdate();
								break;
							}
							case 104:{
								if (context instanceof HSSApplication) {
									if (downloads.size() == 0)
										((HSSApplication) context).hintOnListeningToDownloads(false);
								}
								break;
							}
							case 105:{
								// process download
								try {
									launchStep((HSSDownload) msg.obj);
								} catch (Exception e) {
									e.printStackTrace();
									callReportDownloadError(HSSDownloadManager.this, (HSSDownload) msg.obj, new HSSDownloadError(5, "Unhandled exception: "+e.getMessage()));
								}
								break;
							}
							case 106:{
								saveDownloads();
								break;
							}
							case 107:{
								// notify download progress
								HSSDownload download = (HSSDownload) msg.obj;
								// Stamps the time, so launchPendingSegmentRequest's 500 ms
								// throttle counts from this call.
								download.lastProgressUpdate = System.currentTimeMillis();
								for (HSSDownloadListener listener : listenersOf(HSSDownloadManager.this)) {
									try {
										listener.onDownloadProgressChanged(download, download.getBytesDownloaded(), download.getSize(), download.getPercentComplete());
									} catch (Exception e) {
										HSSLog.e("HSSDownloadManager", "onDownloadProgressChanged (in download thread) threw an exception: "+e.getMessage());
										e.printStackTrace();
									}
								}
								break;
							}
							case 108:{
								// clear errors of type 1
								for (HSSDownload download : getUnfinishedDownloads()) {
									try {
										// Type 1 is the network error type. It is cleared 2 s
										// after a connection change so those downloads can be
										// launched again.
										if (download.getError() != null && download.getError().type == 1) {
											setDownloadError(download, null);
										}
									} catch (Exception e) {
									}
								}
								break;
							}
							case 109:{
								final HSSDownload dl = (HSSDownload) msg.obj;
								synchronized (dl) {
									// Cleared first, so a later launchPendingSegmentRequest can
									// queue a new retry while this one runs.
									dl.launchSegmentScheduled = false;
								}
								executor.execute(new Runnable() {
									@Override
									public void run() {
										try {
											launchPendingSegmentRequest(dl);
										} catch (Exception e) {
										}
									}
								});
								break;
							}
							case 110:{
								accessSavePlaylists(HSSDownloadManager.this, (HSSDownload) msg.obj);
								break;
							}
							default:
								break;
						}
					}
					
				};
				// Wakes startWorkerThread, which waits on this same thread object. The starter
				// holds that lock from start() until wait releases it, so this block runs only
				// after the wait has begun and the notify is not lost.
				synchronized (workerThread) {
					workerThread.notify();
				}
				Looper.loop();
			}
		};
		workerThread.setDaemon(true);
		synchronized (workerThread) {
			try {
				workerThread.setDaemon(true);
				workerThread.start();
				workerThread.wait();
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

		// make sure downloads are properly loaded
		handler.sendEmptyMessage(102);
	}

	/**
	 * Static pass-through to addFailForDownload with a raw step value.
	 */
	public static void failDownloadOf(HSSDownloadManager manager, HSSDownload download, long l, HSSDownloadError error) {
		manager.addFailForDownload(download, l, error);
	}

	/**
	 * Tells the service the download is finished, with the device info as a JSON body. The answer
	 * is not tracked: no pendingRequests entry is made.
	 */
	public final void sendPlayAck(HSSDownload download) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("e", "play");
		args.put("m", "play-ack");
		args.put("t", download.getToken());
		hssRequestManager.addServiceRequest("play_ack", "play/tsr", new org.json.JSONObject(DeviceVerifier.sInstance.getDeviceInfo()).toString().getBytes(), args, null, null);
	}


	/**
	 * Creates a download from URLs. INIT_DONE is set at once, so no play request is made. The
	 * fragmentation type comes from the URL, and the priority from the add time. It blocks until
	 * started.
	 */
	public final long addDownload(String vodUrl, String licenseUrl, String customData, String sliceUrl, int constraints, boolean startPaused, String extraFileUrl)
	{

		synchronized (initLock) {
			// Blocks until started is true and initLock is notified; an interrupt is swallowed, so
			// the loop keeps waiting.
			while (!started) {
				try {
					initLock.wait();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}

		HSSDownload dl = new HSSDownload();
		dl.setId(this.nextDownloadId++);
		dl.setNetworkConstraints(constraints);
		dl.setMainUrl(vodUrl);
		
		dl.setLicenseUrl(licenseUrl);
		dl.setLicenseCustomData(customData);
		
		dl.setSliceUrl(sliceUrl);
		dl.setExtraFileUrl(extraFileUrl);
		dl.setNetworkConstraints(constraints);
		
		detectFragmentationType(dl);

		dl.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_INIT_DONE);

		if (startPaused)
			dl.setState(HSSDownloadState.PAUSED);
		dl.setAddedDate(System.currentTimeMillis());
		dl.setPriority((int) (dl.getAddedDate() / 1000)); // add date in second,
															// so always bigger
															// for last added
															// download
		synchronized (downloadsById) {
			downloadsById.put(dl.getId(), dl);
		}
		// Saved, throttled, before the first pass, so the new entry is on disk even if the process
		// ends soon after.
		this.scheduleSaveState();
		if (this.getUnfinishedDownloadsCount() == 1)
			updateReceiversState();

		// Status INIT is reported to listeners before any step runs.
		this.changeDownloadStatus(dl, HSSDownloadStatus.STATUS_INIT);
		if (!startPaused)
			scheduleUpdate();

		HSSLog.d("HSSDownloadManager", "download url: " + dl.getMainUrl());
		HSSLog.d("HSSDownloadManager", "download license url: " + dl.getLicenseUrl());
		HSSLog.d("HSSDownloadManager", "download custom data: " + dl.getLicenseCustomData());
		
		HSSLog.d("HSSDownloadManager", "added download with id " + dl.getId() + " in state: " + dl.getState().toString());

		return dl.getId();
	}

	/**
	 * Returns the download's folder, assigning base/id on first use and saving the downloads file
	 * so the path is kept. A plain file at that path is deleted and the folder created. Whenever
	 * the folder had to be created and its path starts with /storage/emulated/0, the path switches
	 * to the /sdcard app-data equivalent; this happens whether or not the first mkdirs worked.
	 */
	public final String ensureDownloadFolder(HSSDownload dl)
	{
		if (dl.getDownloadFolder() == null)
		{
			dl.setDownloadFolder(this.getCurrentDownloadFolder() + "/" + dl.getId());
			HSSLog.d("HSSDownloadManager", "download folder for download will be: " + dl.getDownloadFolder());
			this.saveDownloads();
		}
		
		try {
			File f = new File(dl.getDownloadFolder());
			if (f.isFile())
			{
				HSSLog.d("HSSDownloadManager", "download folder " + f.getPath() + " was a file, delete it");
				f.delete();
			}
		
			if (!f.exists())
			{
				HSSLog.d("HSSDownloadManager", "download folder " + f.getPath() + " does not exist, create it");
				if (!f.mkdirs())
					HSSLog.e("HSSDownloadManager", "could not create download folder: " + f.getPath());
			
      			if (dl.getDownloadFolder().startsWith("/storage/emulated/0")) {
      				HSSLog.w("HSSDownloadManager", "try workaround for permission exception");
      				// Example: id 7 for package p gives /sdcard/Android/data/p/files/downloads/7.
      				// This change is kept in memory and written by the next downloads save.
      				dl.setDownloadFolder("/sdcard/Android/data/" + context.getPackageName() + "/files/downloads/" + dl.getId()); 
      				File f2 = new File(dl.getDownloadFolder());
      				if (!f2.exists()) {      					
      					HSSLog.d("HSSDownloadManager", "download folder (worked around)" + f2.getPath() + " does not exist, create it");
      					if (!f2.mkdirs())
      						HSSLog.e("HSSDownloadManager", "could not create (worked around) download folder: " + f2.getPath());
      				}
      			}
			}
		} catch (Exception e) {
			HSSLog.e("HSSDownloadManager", "could not create dirs for download: " + e.getMessage());
		}
		
		return dl.getDownloadFolder();
	}

	public static int callFindOffset(HSSDownloadManager manager, byte[] outerArray, byte[] smallerArray)
	{
		return manager.findOffset(outerArray, smallerArray);
	}

	/**
	 * Always processes the data as playlist index 0.
	 */
	public static void callProcessPlaylist(HSSDownloadManager manager, HSSDownload dl, byte[] response, Request req)
	{
		manager.processPlaylist(dl, response, 0, req);
	}

	/**
	 * The info string arrives as handleRequestComplete's file argument, which is the saved file
	 * path for slice and segment requests.
	 */
	public static void callOnRequestCompleted(HSSDownloadManager manager, HSSDownloadRequest request, byte[] data, String info, Map headers, Request req)
	{
		manager.handleRequestComplete(request, data, info, headers, req);
	}

	/**
	 * The response headers are not passed on to handleRequestError.
	 */
	public static void callOnRequestFailed(HSSDownloadManager manager, HSSDownloadRequest request, HSSError error, byte[] data, Map headers, Request req)
	{
		manager.handleRequestError(request, error, data, req);
	}

	public static void callOnRequestProgress(HSSDownloadManager manager, HSSDownloadRequest request, long current, long total)
	{
		manager.handleRequestProgress(request, current, total);
	}

	/**
	 * The DASH counterpart of requestManifest. Playlist 0 stands for the manifest, keyed by the
	 * URL path, and the answer goes to parseDashManifest through the Playlist request type with
	 * data 0.
	 */
	public final void downloadDashManifest(HSSDownload dl)
	{
		HSSLog.d("HSSDownloadManager", "will download Dash manifest for download " + dl.getId());
		HSSDownloadRequest req = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, dl, 0);

		String playlistPath;

		try {
			playlistPath = Uri.parse(dl.getMainUrl()).getPath();
			HSSLog.d("HSSDownloadManager", "url of manifest for serialization is " + playlistPath + " and full url is " + dl.getMainUrl());
		} catch (Exception e) {
			HSSDownloadError err = new HSSDownloadError(8, "Manifest URL is malformed or unsupported format");
			err.addString("nserror_description", e.getMessage());
			addFailForDownload(dl, HSSDownload.FAILED_FRAG_LIST, err);
			return;
		}

		if (dl.getPlaylists() == null || dl.getPlaylists().size() == 0) {
			HSSDownloadPlaylist dpl = new HSSDownloadPlaylist();
			dpl.url = playlistPath;
			dpl.bitrate = 0;
			dpl.download = true;
			dl.addPlaylist(dpl);
		}
		else {
			dl.getPlaylists().get(0).url = playlistPath;
		}
		dl.setCurPlaylist(0);

		HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource, null, true, false, true);

		if (dl.getUserAgent() != null)
			settings.setUserAgent(dl.getUserAgent());

		synchronized(requests) {
			int rid = requestManager.addRequest("manifest_request", dl.getMainUrl(), Request.HTTP_GET_REQUEST, null, 2, settings, true, dl.getCustomHTTPHeaders());
			requests.put(rid, req);
		}
	}

	/**
	 * Only main file requests reach here; they restart the ETA history for the download.
	 */
	public static void callHandleRequest(HSSDownloadManager manager, HSSDownloadRequest request, String info)
	{
		manager.handleRequestStarted(request);
	}

	public static void callReportDownloadError(HSSDownloadManager manager, HSSDownload dl, HSSDownloadError error)
	{
		manager.setDownloadError(dl, error);
	}

	/**
	 * Searches the payload for either of two 16-byte markers, the first one tried first. After the
	 * marker come a 4-byte big-endian length and that many bytes, which are returned. The result
	 * is null when no marker is found or the length runs past the end.
	 */
	public final byte[] extractWidevineContent(byte[] payload)
	{
		if (payload == null)
			return null;
		
		byte[] widevineEDEF = {(byte)0xed,(byte)0xef,(byte)0x8b,(byte)0xa9,(byte)0x79,(byte)0xd6,(byte)0x4a,(byte)0xce,(byte)0xa3,(byte)0xc8,(byte)0x27,(byte)0xdc,(byte)0xd5,(byte)0x1d,(byte)0x21,(byte)0xed};
		byte[] widevine2970 = {(byte)0x29,(byte)0x70,(byte)0x1f,(byte)0xe4,(byte)0x3c,(byte)0xc7,(byte)0x4a,(byte)0x34,(byte)0x8c,(byte)0x5b,(byte)0xae,(byte)0x90,(byte)0xc7,(byte)0x43,(byte)0x9a,(byte)0x47};
		
		int index = findOffset(payload, widevineEDEF);
		byte[] wideVineContent = null;
		if (index >= 0) {
			HSSLog.d("HSSDownloadManager", "found widevine type1 header (EDEF)");
			index += 16;
			if (index + 4 > payload.length)
				return null;
			// The first length byte is signed, so 0x80 or more makes dataLength negative, and the
			// range check rejects it. Example: 00 00 00 20 at 116..119 copies 32 bytes starting at
			// 120.
			int dataLength = payload[index];
			for (int i = 1; i < 4; ++i) {
				dataLength = dataLength << 8 | (payload[index + i] & 0xFF);
			}
			if (dataLength < 0 || dataLength > payload.length - index - 4)
				return null;
			wideVineContent = new byte[dataLength];
			System.arraycopy(payload, index + 4, wideVineContent, 0, dataLength);
		}
		else {
			index = findOffset(payload, widevine2970);
			if (index >= 0) {
				HSSLog.d("HSSDownloadManager", "found widevine type2 header (2970)");
				index += 16;
				if (index + 4 > payload.length)
					return null;
				int dataLength = payload[index];
				for (int i = 1; i < 4; ++i) {
					dataLength = dataLength << 8 | (payload[index + i] & 0xFF);
				}
				if (dataLength < 0 || dataLength > payload.length - index - 4)
					return null;

				wideVineContent = new byte[dataLength];
				System.arraycopy(payload, index + 4, wideVineContent, 0, dataLength);
			}
		}
		
		return wideVineContent;
	}

	/**
	 * Decodes a file natively with the device's primary and secondary keys; null when decoding
	 * fails.
	 */
	public final byte[] decryptPayload(String url)
	{
		return CUtils.decodeFileNative(DeviceVerifier.sInstance.getPrimaryKey(), DeviceVerifier.sInstance.getSecondaryKey(), url);
	}

	/**
	 * Copy of the active list, so callers iterate without the lock while states change.
	 */
	public final List<HSSDownload> getDownloadsSnapshot()
	{
		synchronized (downloads) {
			return new ArrayList<HSSDownload>(downloads);
		}
	}

	/**
	 * Parses a Smooth Streaming manifest. A body that is really another format is rerouted by
	 * detectStreamingFormat, and this returns. Otherwise it saves the body as pl_0, parses it,
	 * merges the tracks into the download, records header and protection, filters video tracks by
	 * the ceilings, picks one quality and estimates the size. Then it marks the list retrieved and
	 * queues the next step.
	 */
	public final void processSSMManifest(HSSDownload dl, byte[] response, Request req)
	{
		HSSLog.d("HSSDownloadManager", "processSSMManifestForDownload " + dl.getId());

		// check if it is a ssm file
		if (this.detectStreamingFormat(dl, response, req))
		{			
			HSSLog.w("HSSDownloadManager", "processSSMManifestForDownload " + dl.getId() + ", not SSM, stop here");
			return;
		}

		try {
			HSSDownloadPlaylist dpl = dl.getPlaylists().get(0);
			String redirectedUri = dpl.redirectedUri;
			String downloadFolder = this.ensureDownloadFolder(dl);

			if (response != null) {
				FileUtils.saveFile(joinPath(downloadFolder, "pl_0"), response);
			}
			SAXParser parser = HSSTracker.getParserFactory().newSAXParser();
			SSMManifestHandler smh = new SSMManifestHandler(dpl.url);
			ByteArrayInputStream bais = new ByteArrayInputStream(response);
			parser.parse(bais, smh);

			synchronized (dl) {
				if (dl.getPlaylists().size() > 1) {
					// we already have the playlists, must update only those that we will download
					for (int i = 0; i < smh.playlists.size(); ++i) {
						
						// Tracks are matched by position: manifest track i pairs with playlist
						// i+1, since playlist 0 is the manifest itself.
						HSSDownloadPlaylist pl = dl.getPlaylists().get(i+1); // first playlist in download is the main playlist file
						HSSDownloadPlaylist plDL = smh.playlists.get(i);
						
						pl.redirectedUri = redirectedUri;
						pl.redirectionChecked = true;
						
						for (int j = 0; j < pl.segments.size(); ++j) {
							HSSDownloadSegment seg = pl.segments.get(j);
							HSSDownloadSegment segDL = plDL.segments.get(j);
							
							segDL.downloaded = seg.downloaded; // keep state from original processPlaylist
						}
					}
				}
				else {
					// use discovered playlists
					for (HSSDownloadPlaylist pl : smh.playlists) {
						pl.redirectedUri = redirectedUri;
						pl.redirectionChecked = true;
						dl.addPlaylist(pl);
					}
				}
				
				if (smh.drmHeader != null) {
					if (dl.getDRMHeaders() == null || dl.getDRMHeaders().size() == 0) {
						dl.addDRMHeader(smh.drmHeader);
					}
				}
		
				if (smh.systemId != null)
				{
					// check if it is playready
					String ks = smh.systemId.toUpperCase().replace("-", "");
					if (ks.indexOf("9A04F07998404286AB92E65BE0885F95") >= 0) {
						// The type is added only when the download has no protection yet.
						if (dl.getProtectionCount() == 0) {
							dl.addProtectionType(HSSDownload.PROTECTION_PR);
							dl.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
						}
					}
				}

				boolean usescreenres;
				// usescreenres ends true when HD is barred on rooted devices and the device is
				// rooted. It is also true when HD with software DRM is barred and Widevine cannot
				// be used here: no Widevine URL, Widevine not among the preferred types, or not
				// supported.
				if ((!HSSAgent.is_hd_root_allowed() && !HSSAgent.is_hd_root_overridable()) || (HSSAgent.is_hd_root_overridable() && !dl.isHDRootAllowed()))
				{
					// HD is not allowed on rooted devices: limit only if the device is rooted
					usescreenres = DeviceVerifier.sInstance.checkRoot((ParameterRunnable) null);
				}
				else
				{
					// No root restriction applies, so only the software-DRM test below can set it.
					usescreenres = false;
				}

				// HD with a software DRM is not allowed and no usable widevine license is available
				if ((!(HSSAgent.is_hd_sw_drm_allowed() || HSSAgent.is_hd_root_overridable()) || (HSSAgent.is_hd_root_overridable() && !dl.isHDSWDRMAllowed()))
						&& (dl.getWidevineLicenseUrl() == null || (protectionTypes.size() > 0 && !protectionTypes.contains(5)) || !ConfigProvider.getInstance().widevineSupported))
				{
					usescreenres = true;
				}

				long screenres;
				long bitratelim;
				// Agent caps apply only when FLAG_PROTECTED is set; per-download values replace
				// them only when overridable and positive.
				if (usescreenres && dl.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED)) {
					// The agent's HD ceilings, possibly replaced by positive per-download limits
					// when overridable.
					bitratelim = HSSAgent.get_hd_root_max_bitrate();
					screenres = HSSAgent.get_hd_root_max_pixels();
					if (HSSAgent.is_hd_root_overridable())
					{
						if (dl.getHDPixelsLimit() > 0)
							screenres = dl.getHDPixelsLimit(); 
						if (dl.getHDBitrateLimit() > 0)
							bitratelim = dl.getHDBitrateLimit(); 
					}
				}
				else {
					bitratelim = Long.MAX_VALUE;
					screenres = Long.MAX_VALUE;
				}

				// A per-download maximum bitrate applies only when no quality preset (0) is set.
				if (dl.getMaxVideoBitrate() > 0) {
					if (dl.getQualityPreset() == 0) {
						bitratelim = Math.min(bitratelim, dl.getMaxVideoBitrate());
					}				
				}
				
				DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
				// The screen area always caps resolution, protected or not. Example: a 1080x2340
				// screen gives 2527200 pixels; a 1920x1080 track (2073600) passes and a 3840x2160
				// track does not.
				screenres = Math.min(metrics.widthPixels * metrics.heightPixels, screenres);
				
				ArrayList<HSSDownloadPlaylist> videoPlaylists = new ArrayList<HSSDownloadPlaylist>(); 
				ArrayList<HSSDownloadPlaylist> otherPlaylists = new ArrayList<HSSDownloadPlaylist>();
				
				for (HSSDownloadPlaylist p : dl.getPlaylists()) {

					boolean oklevel = true;
					if ("video".equalsIgnoreCase(p.type))
					{
						// levels over the bitrate limit are discarded when their resolution is over the limit too
						if (p.bitrate > 0 && screenres != Long.MAX_VALUE && usescreenres && dl.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED)) {
							if (p.bitrate > bitratelim && p.width > 0 && p.height > 0) {
								if (p.width * p.height > screenres) {
									HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate and resolution " + p.bitrate);
									oklevel = false;
								}
							}
						}

						// check the bitrate limit
						if (oklevel && p.bitrate > 0 && p.bitrate > bitratelim) {
							oklevel = false;
							HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate " + p.bitrate);
						}

						// also check the screen resolution
						if (oklevel) {
							if (screenres != Long.MAX_VALUE && p.width > 0 && p.height > 0 && (p.width * p.height > screenres)) {
								// we will not download a level higher than
								// screen resolution
								HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on resolution " + p.width + "x" + p.height);
								oklevel = false;
							}
						}
						
						if (oklevel) {
							videoPlaylists.add(p);
							HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, keep profile " + p.bitrate);
						}
					}
					else
					{
						otherPlaylists.add(p);
					}
				}

				// this is the part where we compute the download size and duration of the segments. Also set the download enabled for this playlist
				int downloadedTracks = 0;
				long downloadSize = 0;
				double maxSegmentDuration = 0;
				
				// we first sort the video playlists by bitrate
				Collections.sort(videoPlaylists, new Comparator() {
					@Override
					public int compare(Object o1, Object o2)
					{
						HSSDownloadPlaylist p1 = (HSSDownloadPlaylist) o1;
						HSSDownloadPlaylist p2 = (HSSDownloadPlaylist) o2;
						// Ascending bitrate, so index 0 is the lowest and the last the highest, as
						// selectVideoQuality expects.
						return (int) (p1.bitrate - p2.bitrate);
					}
				});

				if (videoPlaylists.size() > 0) {
					HSSDownloadPlaylist p = selectVideoQuality(dl, videoPlaylists);
					
					// apply settings for the selected playlist
					p.download = true;
					// Records which quality index was chosen for this download.
					dl.setForcedVideoLevel(p.qualityIndex);
					downloadedTracks++;
					
					if (p.segments != null) {
						// compute download size for this playlist
						long duration = 0;
						for (HSSDownloadSegment seg : p.segments) {
							duration += seg.duration;
							if (seg.duration != 0 && seg.duration / 1000.0 > maxSegmentDuration)
								maxSegmentDuration = seg.duration / 1000.0;
						}
						// Size estimate in bytes: duration in ms times (bitrate in bps / 8),
						// divided by 1000. Example: 600000 ms at 2000000 bps gives 600000 * 250000
						// / 1000 = 150000000 bytes.
						if (p.bitrate > 0)
							downloadSize += (duration) * (p.bitrate / 8) / 1000;
					}
				}
				else {
					// log a warning, but this could cause the download to stall immediately
					HSSLog.w("HSSDownloadManager", "download " + dl.getId() + " does not have a valid video track to download");
				}
				
				// other tracks
				for (HSSDownloadPlaylist p : otherPlaylists) {
					p.download = true;
					downloadedTracks++;
					
					if (p.segments != null) {
						// compute download size for this playlist
						long duration = 0;
						for (HSSDownloadSegment seg : p.segments) {
							duration += seg.duration;
							if (seg.duration != 0 && seg.duration / 1000.0 > maxSegmentDuration)
								maxSegmentDuration  = seg.duration / 1000.0;
						}
						if (p.bitrate > 0)
							downloadSize += (duration) * (p.bitrate / 8) / 1000;
					}
				}
				
				// Track count and maximum segment duration feed canStartPlayingDownload's 30 s per
				// track rule.
				dl.mDownloadedTracks = downloadedTracks;
				
				dl.setSize(downloadSize);
				dl.mSegmentMaxDuration = maxSegmentDuration;
			}

			// Tells launchPendingSegmentRequest to compute the percentage from bytes against this
			// estimate.
			dl.setSizeFromPlaylist(true);
			this.scheduleDownloadUpdate(dl);
			dl.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED);
			dl.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
			dl.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);
			// SSM protection comes from the manifest, so the check is marked done here.
			dl.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED);
			dpl.redirectionChecked = true;
			executor.execute(new DownloadTask(this, dl)); // for SSM we can start segments downloading
			
		} catch (Exception e) {
			HSSLog.e("HSSDownloadManager", "processSSMManifestForDownload failed for download " + dl.getId() + ": " + e.getMessage());
			e.printStackTrace();
			
			String respStr = null;
			try {
				// Up to the first 100 characters of the response go into the error message.
				respStr = new String(response);
				respStr = respStr.substring(0, Math.min(100, respStr.length()));
			}
			catch (Exception er) {
				// ignore
			}
			
			HSSDownloadError err = new HSSDownloadError(0, "Could not parse the Smooth Streaming manifest: " + e.getMessage() + "(" + respStr + "...)");
			err.addPayload(response);
			err.addRequest(req);
			err.addString("nserror_description", e.getMessage());
			this.addFailForDownload(dl, HSSDownload.FAILED_FRAG_LIST, err);
		}
	}

	/**
	 * Stricter check for playback up to seglimit seconds. On top of the basic check, the shortest
	 * contiguous downloaded run across tracks, minus 30 s, must exceed seglimit. Example: 90000 ms
	 * contiguous gives 60 s; a seglimit of 45 gives true and 70 gives false.
	 */
	public boolean canStartPlayingDownload(long id, float seglimit)
	{
		if (!canStartPlayingDownload(id))
			return false;
			
		HSSDownload dl = getDownload(id);
		if (dl.getPlaylists() == null)
		{
			loadPlaylists(dl);
			if (dl.getPlaylists() == null)
				return false;
		}
		
		if (dl.getState() != HSSDownloadState.DONE) {
			long minDownloadTime = 0;
			// we check all playlists. For those active, we find the total time downloaded in order. 
			ArrayList<HSSDownloadPlaylist> playlists = new ArrayList<HSSDownloadPlaylist>(dl.getPlaylists());
			for (HSSDownloadPlaylist pl : playlists) {
				if (!pl.download || pl.segments == null)
					continue;
			
				long downloadTime = 0; 
				for (HSSDownloadSegment seg : pl.segments) {
					if (!seg.downloaded)
						break;
					
					downloadTime += seg.duration;
				}
				
				if (minDownloadTime == 0 || downloadTime < minDownloadTime)
					minDownloadTime = downloadTime;
			}
			// Milliseconds converted to seconds, with 30 s kept back while downloading.
			double dlLimit = minDownloadTime / 1000.0 - 30.0; // download limit 
			
			return dlLimit > seglimit;
		}
		return true;
	}


    private static final String TAG = "HSSDownloadManager";

    /**
     * Fetches the HLS master playlist into playlist 0, which is created if missing, using the main
     * URL. The answer reaches processPlaylist with index 0.
     */
    public final void requestMasterPlaylist(HSSDownload download) {
        HSSDownloadPlaylist f = download.getPlaylists() != null && download.getPlaylists().size() > 0 ? download.getPlaylists().get(0) : new HSSDownloadPlaylist();
        f.url = download.getMainUrl();
        if (download.getPlaylists() == null || download.getPlaylists().size() == 0) {
            // add the fragmentation for this download
            download.addPlaylist(f);
        }

        HSSLog.d(TAG, "Retrieve master playlist with url: " + download.getMainUrl());
        HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, download, 0);
        HSSDownloadRequestSettings settingsHandler = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource, null, true, false, true);
        if ( download.getUserAgent() != null ) {
            settingsHandler.setUserAgent(download.getUserAgent());
        }
        int reqId = -1;
        synchronized (requests) {
            reqId = requestManager.addRequest("master playlist", download.getMainUrl(), Request.HTTP_GET_REQUEST, null, 2, settingsHandler, true, download.getCustomHTTPHeaders());
            requests.put(reqId, request);
        }
    }

    /**
     * Sends a HEAD request for the main URL. Only its headers matter: handleRequestComplete reads
     * Content-Length and splits the file into byte ranges. The request data is null, so
     * handleRedirect keeps no redirect for it.
     */
    public final void requestManualFragmentation(HSSDownload download) {
        HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, download, null);
        int reqId = -1;
        synchronized (requests) {
            reqId = requestManager.addRequest("touch", download.getMainUrl(), Request.HTTP_HEAD_REQUEST, null);
            requests.put(reqId, request);
        }
    }

    /**
     * Throws UnsupportedOperationException; handleRequestComplete calls it for request type
     * ordinal 6.
     */
    public final void notSupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Installs the licence server's answer. The same challenge data as requestLicense is gathered
     * again and passed, with the answer, to installDrmData; status 0 means installed. The rights
     * are then read back; valid rights mark the licence done, notify listeners and the completion
     * handler, and queue the next step. Rights that are not valid give error 13.
     */
    public final void installPlayreadyLicense(final HSSDownload download, final byte[] receivedData, final Request request) {
        byte[] challenge = null;
        if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED)) {
            String smoothChallengePath = joinPath(ensureDownloadFolder(download), "s");
            challenge = decryptPayload(smoothChallengePath);
        }

        if (challenge == null && download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_REQUIRED)) {
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(getMainFilePath(download));
                challenge = new byte[Math.min(512000, (int) download.getBytesDownloaded())];
                fs.read(challenge);
            }
            catch (Exception e) {}
            finally {
                if (null != fs) {
                    try {
                        fs.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if( download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENTED) ) {

            if ( download.getDRMHeaders() == null ) {


                loadPlaylists(download);

            }

            // Reloading the playlists may have filled the headers, so they are checked again
            // before failing.
            if ( download.getDRMHeaders() == null ) {
                HSSDownloadError error = new HSSDownloadError(11, "could not retrieve the DRM headers");
                error.addString("drm", "playready");
                addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                return;
            }

            try {
                // When FLAG_FRAGMENTED is set, this replaces any challenge read above. The header is
                // picked by curProtectionIndex, and an index out of range is reported through the
                // catch below.
                challenge = download.getDRMHeaders().get(download.curProtectionIndex);
            }
            catch (Exception e) {
                HSSDownloadError error = new HSSDownloadError(11, "could not retrieve the DRM headers");
                error.addString("drm", "playready");


                if ( e.getMessage() != null ) {
                    error.addString("nserror_description", e.getMessage());
                }

                addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
                return;
            }
        }

        // The answer and the same header used for the challenge go to the DRM handler together.
        int status = PK12DRMHandler.instance.installDrmData(receivedData, challenge);
        if (status == 0) {
            download.setInstalledProtectionType(HSSDownload.PROTECTION_PR);
            reportStats(download, true, 0, null);
            // Reads the new rights and saves the downloads file.
            forceCheckRights(download);
            if (download.getRights() != null && download.getRights().isValid()) {
                HSSLog.e(TAG, "PR license installed for download");
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE);
                download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
                ArrayList<HSSDownloadLicenseListener> listeners;
                synchronized (licenseListeners) {
                    listeners = new ArrayList<HSSDownloadLicenseListener>(licenseListeners.values());
                }
                for (HSSDownloadLicenseListener listener : listeners) {
                    listener.onDownloadLicenseInstalled(download, challenge);
                }
                if (download.licenseCompletionHandler != null) {
                    download.licenseCompletionHandler.run(true);
                    download.licenseCompletionHandler = null;
                }

                // The licence step is done, so the next step is queued.
                executor.execute(new DownloadTask(this, download));

            }
            else {
                HSSLog.e(TAG, "PR license installed for downloads, but no associated valid rights were found");
                download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
                if (download.licenseCompletionHandler != null) {
                    download.licenseCompletionHandler.run(false);
                    download.licenseCompletionHandler = null;
                }
                HSSDownloadError err = new HSSDownloadError(13, "license expired just after install");
                err.addPayload(challenge);
                if (download.getPlayreadyLicenseUrl() != null) {
                    err.addString("url", download.getPlayreadyLicenseUrl());
                }
                else if (download.getLicenseUrl() != null) {
                    err.addString("url", download.getLicenseUrl());
                }
                err.addRequest(request);
                err.addString("drm", "playready");
                if (download.getPlayreadyCustomData() != null) {
                    err.addString("drm_custom_data", download.getPlayreadyCustomData());
                }
                else if (download.getLicenseCustomData() != null) {
                    err.addString("drm_custom_data", download.getLicenseCustomData());
                }
                addFailForDownload(download, HSSDownload.FAILED_LICENSE, err);
            }
        }
        else {
            HSSLog.e(TAG, "install PR license failed for download");
            try {HSSLog.e(TAG, "received data: " +  new String(receivedData));} catch(Exception e){}
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(false);
                download.licenseCompletionHandler = null;
            }
            try {new String(challenge);} catch(Exception e){}
            // Marks the licence URL consumed, so the next attempt asks the delegate for fresh
            // licence data.
            download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED);
            boolean hasLicenseResponse = false;
            try {
                String licenseContents = new String(challenge);
                if (licenseContents.contains("<License>") && licenseContents.contains("<AcquireLicenseResponse")) hasLicenseResponse = true;
            }
            catch (Exception e) {}
            // The code is 12 when the header text contains both "<License>" and
            // "<AcquireLicenseResponse", and 22 otherwise.
            reportStats(download, false, hasLicenseResponse ? 12 : 22, null);

            HSSDownloadError err = new HSSDownloadError(hasLicenseResponse ? 12 : 22);
            err.addPayload(challenge);
            if (download.getPlayreadyLicenseUrl() != null) {
                err.addString("url", download.getPlayreadyLicenseUrl());
            }
            else if (download.getLicenseUrl() != null) {
                err.addString("url", download.getLicenseUrl());
            }
            err.addRequest(request);
            err.addString("drm", "playready");
            if (download.getPlayreadyCustomData() != null) {
                err.addString("drm_custom_data", download.getPlayreadyCustomData());
            }
            else if (download.getLicenseCustomData() != null) {
                err.addString("drm_custom_data", download.getLicenseCustomData());
            }
            addFailForDownload(download, HSSDownload.FAILED_LICENSE, err);
        }
    }

    /**
     * Starts a fresh fetch of the fragment list. It marks the list as running and drops any
     * pending segment list. The URL is refreshed when it is consumed or missing. The download's
     * other requests are cancelled, and the request for its fragmentation type is sent.
     */
    public final void launchDownload(HSSDownload download) {
        HSSLog.d(TAG, "launch FragmentListForDownload "+download.getId());


        download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);

        synchronized (downloadTasksById) {
            downloadTasksById.remove(download.getId());
        }

        // The url is refreshed when FLAG_MAIN_URL_CONSUMMED is set or there is no url at all.
        boolean refreshStreamUrl = download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED) || download.getMainUrl() == null;
        if (refreshStreamUrl) {
            if (download.getMainUrl() == null) {
                HSSLog.d(TAG, "download "+download.getId()+": no stream url provided");
            }
            else if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED)) {
                HSSLog.d(TAG, "download "+download.getId()+": stream url may need to be updated");
            }
            // With a token, fresh URLs come from a replay request. The request below still goes
            // out now with the URL the download holds.
            if (download.getToken() != null) {
                HSSLog.d(TAG, "download "+download.getId()+": use token to refresh stream url");
                // CURRENT_INIT marks a replay request in flight; a second launch waits for it
                // instead.
                if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT)) {
                    HSSLog.d(TAG,"launch frag list: replay request already in progress");
                    return;
                }
                HSSLog.d(TAG, "download "+download.getId()+": launch replay request to update stream url");
                requestReplay(download);
            }
            else {
                // Without a token the delegate may update the URL in place; with no delegate and
                // no URL the step fails with error 8.
                if ( delegate != null ) {
                    // we ask delegate to update the download information (stream url, id.)
                    HSSLog.d(TAG, "launch FragmentListForDownload "+download.getId()+", validate stream url and other information");
                    delegate.onDownloadUpdateStreamInformation(download);
                }
                else {
                    HSSLog.d(TAG, "download "+download.getId()+": no delegate available to update stream url");
                    if (download.getMainUrl() == null) {
                        HSSLog.e(TAG, "download "+download.getId()+": no delegate available to update stream url");
                        addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, new HSSDownloadError(8, "Manifest URL is null"));
                        return;
                    }
                }
            }
        }

        download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);

        HSSLog.d(TAG, "download "+download.getId()+": interrupt current requests before we request manifest");
        // With true, the download stays in the active list, but its requests are cancelled and all
        // its current bits are cleared. That is why CURRENT_FRAGMENT_LIST is set again right
        // after.
        interruptDownload(download, true);

        download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);

        // Removed again after the interrupt, so no segment list survives into the new fetch.
        synchronized (downloadTasksById) {
            downloadTasksById.remove(download.getId());
        }

        int type = download.getFragmentationType();
        switch (type) {
            case HSSDownload.FRAGMENTATION_TYPE_HLS: {
                HSSLog.d(TAG, "launch HLS manifest request");
                requestMasterPlaylist(download);
                break;
            }
            case HSSDownload.FRAGMENTATION_TYPE_SSM: {
                HSSLog.d(TAG, "launch SSM manifest request");
                requestManifest(download);
                break;
            }
            case HSSDownload.FRAGMENTATION_TYPE_MANUAL: {
                HSSLog.d(TAG, "launch manual fragmentation request");
                requestManualFragmentation(download);
                break;
            }
            case HSSDownload.FRAGMENTATION_TYPE_DASH: {
                HSSLog.d(TAG, "launch Dash manifest request");
                downloadDashManifest(download);
                break;
            }
            default: {
                // An unknown type throws; launchStep's catch turns it into error 5.
                throw new AssertionError("Download not SSM nor HLS");
            }
        }
    }

    /**
     * A download's own constraint wins unless it is 0, which means the manager default. Example:
     * default 8 and download 0 give 8; download 2 gives 2.
     */
    public final int resolveNetworkConstraints(HSSDownload download) {
        int constraints = networkConstraints;

        if (download.getNetworkConstraints() != 0) {
            constraints = download.getNetworkConstraints();
            HSSLog.d(TAG, "download "+download.getId()+"("+download.getState().toString()+") specifies constraint "+constraints);
        }
        else {
            HSSLog.d(TAG, "download "+download.getId()+"("+download.getState().toString()+") will use "+constraints+" as default constraints");
        }

        return constraints;
    }

    /**
     * Only protected downloads whose rights are no longer valid are removed. They are collected
     * first and marked REMOVING afterwards, because that removes them from the map being iterated.
     */
    public synchronized void removeExpiredDownloads() {
        if (downloadsById == null) {
            return;
        }
        ArrayList<HSSDownload> downloads = new ArrayList<HSSDownload>();

        for (HSSDownload download : downloadsById.values()) {
            if (download.isProtected() && download.getRights() != null) {
                if (!download.getRights().isValid()) {
                    HSSLog.e(TAG, "deleting expired download : " + download.getId());
                    downloads.add(download);
                }
            }
        }

        for (HSSDownload download : downloads) {
            changeState(download, HSSDownloadState.REMOVING);
        }
    }

    /**
     * Queues a DownloadCheckTask. handleRequestComplete passes the download id as the argument
     * when the token has expired.
     */
    public final void scheduleDownloadCheck(long interval) {
        executor.execute(new DownloadCheckTask(HSSDownloadManager.this, interval));
    }

    /**
     * Sleeps on an executor thread, so each pending retry holds one of the three threads for its
     * delay.
     */
    public final void scheduleRetry(final HSSDownload download, final long delay) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                launchStep(download);
            }

        });
    }

    /**
     * The single place where a download's state changes. The check and the set run under the
     * download's lock; repeating the same state does nothing, except REMOVING and REMOVED, which
     * always run again. Afterwards, removal or completion updates the receivers, listeners are
     * told, a save is scheduled and, unless the new state is RUNNING, a launch pass follows.
     */
    public final void changeState(HSSDownload download, HSSDownloadState state) {
        if (download == null) { return; }

        long intime = System.currentTimeMillis();

        HSSDownloadState previousState;
        synchronized (download) {
            if (state != download.getState() || state == HSSDownloadState.REMOVING || state == HSSDownloadState.REMOVED) {
                previousState = download.getState();
                download.setState(state);
            }
            else {
                return;
            }
        }

        HSSLog.d(TAG, "changing state of download " + download.getId() + " to " + state);
        // states are told apart by their position in HSSDownloadState
        switch (state.ordinal()) {
            case 1: {
                synchronized (downloads) {
                    if (!downloads.contains(download)) {
                        downloads.add(download);
                    }
                }
                // ETA history restarts and the remaining time is unknown (-1) until progress
                // arrives.
                etaTool.initializeForId((int) download.getId());
                download.setRemainingTime(-1L);
                HSSLog.d(TAG, "time to add to active : " + (System.currentTimeMillis() - intime));
                // A new active download gets its first step queued.
                executor.execute(new DownloadTask(HSSDownloadManager.this, download));
                break;
            }
            case 3: {
                // change status
                changeDownloadStatus(download, HSSDownloadStatus.STATUS_FINISHED);
                synchronized (downloads) {
                    downloads.remove(download);
                }
                break;
            }
            case 2:
                savePlaylists(download);
                // falls through
            case 0:
            case 4:
            case 5:
                // Message 104 is sent 2 s later. Leaving RUNNING interrupts the download's
                // requests and takes it out of the active list.
                handler.sendEmptyMessageDelayed(104, 2000L);
                if (previousState == HSSDownloadState.RUNNING) {
                    // stop the download
                    interruptDownload(download, false);
                }
                break;
            default:
                break;
        }

        if (state == HSSDownloadState.REMOVING) {
            if (getUnfinishedDownloadsCount() == 0) {
                updateReceiversState();
            }
            // REMOVING leads straight to deleteDownload. The files go 300 ms later, and REMOVED is
            // then reported through this method again.
            deleteDownload(download);
        }
        else if (state == HSSDownloadState.DONE) {
            if (getUnfinishedDownloadsCount() == 0) {
                updateReceiversState();
            }
        }

        List<HSSDownloadListener> listeners = getDownloadListeners();
        for (HSSDownloadListener listener : listeners) {
            try {
                listener.onDownloadStateChanged(download, state);
            }
            catch (Exception e) {
                HSSLog.e(TAG, "exception in onDownloadStateChanged not handled by application: " + e.getMessage());
                e.printStackTrace();
            }
        }
        HSSLog.d(TAG, "time to notify listeners : " + (System.currentTimeMillis() - intime));

        // Every change, including repeats of REMOVING, schedules a throttled save.
        scheduleSaveState();

        if (state != HSSDownloadState.RUNNING) {
            scheduleUpdate();
        }
    }

    /**
     * If the data contains the 16-byte marker, finds the 4-byte tag, searched from the start of
     * the data, and formats the 16 bytes that begin 12 bytes after the tag as urn:marlin:kid:
     * followed by 32 hex digits, returned as bytes. Each byte is printed as two hex digits even
     * when negative. The result is null when either search fails.
     */
    public final byte[] buildMarlinKeyId(byte[] headerData) {
        if (headerData == null) {
            return null;
        }
        byte[] guid = new byte[] { (byte)105, (byte)-7, (byte)8, (byte)-81, (byte)72, (byte)22, (byte)70, (byte)-22, (byte)-111, (byte)12, (byte)-51, (byte)93, (byte)-52, (byte)-53, (byte)10, (byte)58 };
        byte[] sig = new byte[] { (byte)116, (byte)101, (byte)110, (byte)99 };
        int index = 0;

        index = findOffset(headerData, guid);
        if (index >= 0) {
            index = findOffset(headerData, sig);
            if (index >= 0) {
                return String.format("urn:marlin:kid:%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x",
                        headerData[index+8+4], headerData[index+9+4], headerData[index+10+4], headerData[index+11+4],
                        headerData[index+12+4], headerData[index+13+4], headerData[index+14+4], headerData[index+15+4],
                        headerData[index+16+4], headerData[index+17+4], headerData[index+18+4], headerData[index+19+4],
                        headerData[index+20+4], headerData[index+21+4], headerData[index+22+4], headerData[index+23+4]).getBytes();
            }
        }

        return null;
    }


    /**
     * Parses a DASH manifest. It saves the body under a hash of its URL and as pl_0, parses it
     * relative to the redirected or main URL, merges tracks, applies quality ceilings, picks a
     * video quality and estimates the size. It records the DRM types 2, 5 and 4 with one header
     * each. Then it marks the list retrieved and queues the next step.
     */
    public final void parseDashManifest(final HSSDownload download, final byte[] data, Request request) {

        HSSDownloadPlaylist currentPl = null;
        if (detectStreamingFormat(download, data, request))
            return;

        try {
            currentPl = download.getPlaylists().get(0);
            String redirectedUrl = currentPl.redirectedUri;

            String f = CUtils.hssHash(currentPl.url);
            String downloadDir = ensureDownloadFolder(download);

            // save manifest
            if (data != null) {
                FileUtils.saveFile(joinPath(downloadDir, f), data);

                FileUtils.saveFile(joinPath(downloadDir, "pl_0"), data);
            }

            HSSLog.d("HSSDownloadManager", "will process dash manifest with url " + currentPl.url);

            SAXParser parser = HSSTracker.getParserFactory().newSAXParser();
            DashManifestHandler handler = new DashManifestHandler(currentPl.redirectedUri != null ? currentPl.redirectedUri : download.getMainUrl());
            parser.parse(new ByteArrayInputStream(data), handler);

            synchronized (download) {
                if (download.getPlaylists().size() > 1) {
                    for (int i = 0; i < handler.playlists.size(); ++i) {
                        // Tracks are matched by position: parsed track i pairs with playlist i+1.
                        HSSDownloadPlaylist pl = download.getPlaylists().get(i + 1);
                        HSSDownloadPlaylist h = handler.playlists.get(i);
                        pl.redirectedUri = redirectedUrl;
                        pl.redirectionChecked = true;
                        for (int j = 0; j < pl.segments.size(); j++) {
                            HSSDownloadSegment s = pl.segments.get(j);
                            h.segments.get(j).downloaded = s.downloaded;
                        }
                    }
                }
                else {
                    for (HSSDownloadPlaylist h : handler.playlists) {
                        h.redirectedUri = redirectedUrl;
                        h.redirectionChecked = true;
                        download.addPlaylist(h);
                    }
                }

                // by default allow all
                boolean filterVideoTracks = false;
                // first condition: HD on rooted devices not allowed, filter if the device is rooted
                if ((!HSSAgent.is_hd_root_allowed() && !HSSAgent.is_hd_root_overridable())
                        || (HSSAgent.is_hd_root_overridable() && !download.isHDRootAllowed())) {
                    filterVideoTracks = DeviceVerifier.sInstance.checkRoot((ParameterRunnable) null);
                }

                // second condition: HD with software DRM not allowed
                if (((!HSSAgent.is_hd_sw_drm_allowed() && !HSSAgent.is_hd_root_overridable())
                        || (HSSAgent.is_hd_root_overridable() && !download.isHDSWDRMAllowed()))
                        && (download.getWidevineLicenseUrl() == null
                        || (protectionTypes.size() > 0 && !protectionTypes.contains(5))
                        || !ConfigProvider.getInstance().isWidevineL1())) {
                    filterVideoTracks = true;
                }

                long maxSecureBitrate = Long.MAX_VALUE;

                long maxSecurePixels = Long.MAX_VALUE;

                // Ceilings apply only when the manifest itself declares protection.
                if (filterVideoTracks && handler.isProtected()) {
                    maxSecureBitrate = HSSAgent.get_hd_root_max_bitrate();
                    maxSecurePixels = HSSAgent.get_hd_root_max_pixels();

                    if (HSSAgent.is_hd_root_overridable()) {
                        if(download.getHDPixelsLimit() > 0)
                            maxSecurePixels = download.getHDPixelsLimit();

                        if(download.getHDBitrateLimit()  > 0)
                            maxSecureBitrate = download.getHDBitrateLimit();

                    }
                }

                // if a maximum video bitrate is specified, then we will select this one
                HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, select video quality, quality preset=" + download.getQualityPreset()+", maxVideoBitrate="+download.getMaxVideoBitrate());
                if(download.getMaxVideoBitrate() > 0 && download.getQualityPreset() == 0) {
                    long maxVideoBitrate = download.getMaxVideoBitrate();
                    maxSecureBitrate = Math.min(maxSecureBitrate, maxVideoBitrate);
                }

                // we will not download streams with more pixels than the screen
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // The screen area caps resolution for every video track, whether or not the
                // content is protected.
                long screenPixels = dm.widthPixels * dm.heightPixels;

                maxSecurePixels = Math.min(screenPixels, maxSecurePixels);

                // we filter out video tracks if their bitrate or resolution is too high
                ArrayList<HSSDownloadPlaylist> plVideo = new ArrayList<HSSDownloadPlaylist>();
                ArrayList<HSSDownloadPlaylist> plAudio = new ArrayList<HSSDownloadPlaylist>();
                HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter video tracks, " + "maxBitrate=" + maxSecureBitrate + ", maxPixels=" + maxSecurePixels);
                for (HSSDownloadPlaylist dp : download.getPlaylists()) {
                    if ("video".equalsIgnoreCase(dp.type)) {
                        // Removed when both bitrate and resolution exceed protected ceilings; the
                        // two single checks below remove tracks over either one.
                        if ((dp.bitrate > 0 && maxSecurePixels != Long.MAX_VALUE  && filterVideoTracks && download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED)
                                && dp.bitrate > maxSecureBitrate && dp.width > 0 && dp.height > 0 &&
                                (dp.width * dp.height) > maxSecurePixels)) {
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate and resolution " + dp.bitrate);
                        } else if (dp.bitrate > 0 && dp.bitrate > maxSecureBitrate) {
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate " + dp.bitrate);
                        } else if (maxSecurePixels != Long.MAX_VALUE  && dp.width > 0 && dp.height > 0 &&
                                (dp.width * dp.height) > maxSecurePixels) {
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on resolution " + dp.width + "x" + dp.height);
                        } else {
                            plVideo.add(dp);
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, keep profile " + dp.bitrate);
                        }
                    } else {
                        // we keep other track types
                        plAudio.add(dp);
                    }
                }

                // we order the list of video tracks based on their bitrate
                java.util.Collections.sort(plVideo, new java.util.Comparator<HSSDownloadPlaylist>() {
                    @Override
                    public int compare(HSSDownloadPlaylist arg0, HSSDownloadPlaylist arg1) {
                        return (int) (arg0.bitrate - arg1.bitrate);
                    }
                });

                long estimateDownloadSize = 0;
                // we select the video track
                int downloadedTracks = 0;
                double segmentMaxDuration = 0;
                if (plVideo.size() > 0) {
                    HSSDownloadPlaylist selectedVideoTrack = selectVideoQuality(download, plVideo);

                    HSSLog.d("HSSDownloadManager", "downloading video track with bitrate: " + selectedVideoTrack.bitrate);
                    selectedVideoTrack.download = true;
                    download.setForcedVideoLevel(selectedVideoTrack.qualityIndex);
                    downloadedTracks++;

                    // duration is the sum of the segment durations
                    if (selectedVideoTrack.segments != null) {
                        long durationMsec = 0;
                        for (HSSDownloadSegment s : selectedVideoTrack.segments) {
                            durationMsec += s.duration;
                            if (s.duration != 0 && s.duration / 1000.0 > segmentMaxDuration) {
                                segmentMaxDuration = s.duration / 1000.0;
                            }
                        }
                        HSSLog.d("HSSDownloadManager", "video track duration is (in milliseconds): " + durationMsec);

                        // Same byte estimate as for SSM, computed as bitrate/8 times the duration
                        // in ms divided by 1000.
                        if (selectedVideoTrack.bitrate > 0)
                            estimateDownloadSize += selectedVideoTrack.bitrate / 8 * durationMsec / 1000;

                        HSSLog.d("HSSDownloadManager", "video track size is: " + estimateDownloadSize);
                    }
                }
                else {
                    HSSLog.w("HSSDownloadManager", "download " + download.getId() + " does not have a valid video track to download");
                }


                for (HSSDownloadPlaylist pl : plAudio) {
                    // other tracks are always downloaded
                    pl.download = true;
                    downloadedTracks++;


                    // same story here, we calculate the size
                    if (pl.segments != null) {
                        long duration = 0;
                        for (HSSDownloadSegment s : pl.segments) {
                            duration += s.duration;
                            if (s.duration != 0 && s.duration / 1000.0 > segmentMaxDuration) {
                                segmentMaxDuration = s.duration / 1000.0;
                            }
                        }
                        if (pl.bitrate > 0)
                            estimateDownloadSize += pl.bitrate / 8 * duration / 1000;
                    }
                }
                download.setSize(estimateDownloadSize);
                download.mDownloadedTracks = downloadedTracks;
                download.mSegmentMaxDuration = segmentMaxDuration;


                download.setSizeFromPlaylist(true);
                if (handler.isProtected()) {
                    download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
                }

                if (handler.drm_headers.size() > 0 && (download.getDRMHeaders() == null || download.getDRMHeaders().size() == 0)) {
                    HSSLog.d("HSSDownloadManager", "dash manifest contains protection information");

                    ArrayList<Integer> canDecode = new ArrayList<Integer>();
                    // we keep only the content protection systems we can decode
                    Integer keys[] = new Integer[handler.drm_headers.size()];
                    keys = handler.drm_headers.keySet().toArray(keys);

                    // The order follows the key set of the handler's map. sortProtections applies
                    // the preferred order before a type is chosen in launchStep.
                    for (int key : keys) {

                        switch (key) {
                            case 2:
                                HSSLog.d("HSSDownloadManager", "stream can be decoded with playready");
                                canDecode.add(key);
                                break;
                            case 5:
                                HSSLog.d("HSSDownloadManager", "stream can be decoded with Widevine");
                                canDecode.add(key);
                                break;
                            case 4:
                                HSSLog.d("HSSDownloadManager", "stream can be decoded with Marlin");
                                canDecode.add(key);
                                break;
                            default:
                                break;
                        }
                    }

                    if (canDecode.size() == 0) {
                        HSSLog.e("HSSDownloadManager", "no supported DRM systems found in manifest, wait until we get segments to see if we support others");
                    } else {

                        for(int i=0; i<canDecode.size(); i++) {
                            HSSLog.e("HSSDownloadManager", "could use protection " + canDecode.get(0));
                            download.addProtectionType(canDecode.get(i));

                            List<byte[]> drmHeaders = download.getDRMHeaders();

                            if (drmHeaders == null) {
                                drmHeaders = new ArrayList<byte[]>();
                                download.setDRMHeaders(drmHeaders);
                            }

                            // One header is added for each accepted type: the first one the
                            // manifest gave for it, or an empty array when it gave none.
                            if(handler.drm_headers.get(canDecode.get(i)).size()>0) {
                                drmHeaders.add(handler.drm_headers.get(canDecode.get(i)).get(0));
                            } else
                                drmHeaders.add("".getBytes());


                        }
                        HSSLog.d("HSSDownloadManager", "nb headers: " + download.getDRMHeaders().size());
                    }

                    // Set even when none of the types can be decoded, so the segment check can
                    // still look for supported headers.
                    download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
                } else {
                    HSSLog.d("HSSDownloadManager", "DASH manifest does not contain DRM information");
                }

            }

            scheduleDownloadUpdate(download);

            download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED);
            download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);
            download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);

            currentPl.redirectionChecked = true;
            // continue the download
            executor.execute(new DownloadTask(HSSDownloadManager.this, download));
        } catch (Exception e) {
            e.printStackTrace();
            HSSDownloadError error = new HSSDownloadError(0, "Could not parse the Dash Streaming manifest: " + e.getMessage());
            error.addPayload(data);
            error.addRequest(request);
            addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
        }
    }

    /**
     * Status is the finer label (INIT, RETRIEVING_INFOS, DOWNLOADING, FINISHED) sent to listeners
     * alongside the state. Every change schedules a save.
     */
    public final void changeDownloadStatus(final HSSDownload download, final HSSDownloadStatus appState) {
        download.setStatus(appState);

        for (HSSDownloadListener l : getDownloadListeners()) {
            l.onDownloadStatusChanged(download, download.getStatus());
        }

        scheduleSaveState();
    }

    /**
     * Records a failed attempt of one step and decides what follows. The step's current bit is
     * cleared and the error tagged with the step. Below 3 fails the step is retried through a
     * DownloadTask. At 3, licence failures move to the next protection, an optional extra file is
     * dropped, and otherwise the error is set.
     */
    public final void addFailForDownload(HSSDownload download, long step, HSSDownloadError error) {
        HSSLog.e("HSSDownloadManager", "add fail for download " + download.getId() + " of type " + step + " error " + error);

        synchronized (download) {
            // Each step code clears its own current bit. An unknown step clears nothing and adds
            // no step name.
            switch ((int) step) {
                case (int) HSSDownload.FAILED_SLICE:
                    download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_SLICE);
                    error.addString("step", "sliceFile");
                    break;
                case (int) HSSDownload.FAILED_MAIN:
                    download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_MAIN);
                    error.addString("step", "mainFile");
                    break;
                case (int) HSSDownload.FAILED_LICENSE:
                    download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION);
                    error.addString("step", "license");
                    break;
                case (int) HSSDownload.FAILED_PLAY:
                    download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT);
                    error.addString("step", "token");
                    break;
                case (int) HSSDownload.FAILED_FRAG_LIST:
                    download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);
                    error.addString("step", "manifest");
                    break;
                case (int) HSSDownload.FAILED_SEGMENT:
                    download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS);
                    error.addString("step", "segments");
                    break;
                case (int) HSSDownload.FAILED_EXTRA_FILE:
                    download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_EXTRA_FILE);
                    error.addString("step", "extraFile");
                    break;
            }
        }

        error.addNumber("download_id", download.getId());
        error.addString("content_url", download.getMainUrl());

        // a network error while we are not connected is ignored, the download waits for the network
        if(error.type == 1 && !HSSConnectionManager.getInstance().isConnected()) {
            HSSLog.d("HSSDownloadManager", "addFailForDownload: "+download.getId()+", network error but we are not connected, ignore error and change step to waiting");
            changeState(download, HSSDownloadState.WAITING);
            return;
        }
        else if(error.type == 1) {
            // Example: with a tolerance of 30000 ms and a connection change 12 s ago, the step is
            // retried at once and no fail is counted.
            long delta = ((SystemClock.elapsedRealtime() - startTime));

            if(delta < agent.getParams().networkErrorTolerance) {
                executor.execute(new DownloadTask(this, download));
                return;
            }

            // A network error on the licence or manifest marks its URL consumed, so the next
            // attempt asks for a fresh one.
            if(step == HSSDownload.FAILED_LICENSE) {
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED);
            } else if(step == HSSDownload.FAILED_FRAG_LIST) {
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
            }
        }

        download.addFail(step);

        if (download.failedCount(step) >= 3) {
            if (step == HSSDownload.FAILED_LICENSE) {
                // when a license error comes, we try with the next protection
                download.curProtectionIndex++;
                // an error of type 18 does not overwrite a previous one
                if(download.previousDrmError==null || error.type != 18) {

                    download.previousDrmError = error;
                }

                // if we have another protection to try, we will proceed
                if (download.curProtectionIndex < download.getProtectionCount()) {
                    HSSLog.d("HSSDownloadManager", "failed license: try with another DRM agent for download " +
                            download.getId());
                    download.clearFail(HSSDownload.FAILED_LICENSE);

                    executor.execute(new DownloadTask(HSSDownloadManager.this, download));
                    return;
                }
                else {
                    download.curProtectionIndex = 0;
                    if(download.previousDrmError != null) {
                        error = download.previousDrmError;
                    }
                    // A network error that ends up as the final licence error is reported as type
                    // 20.
                    if (error.type == 1) {
                        error.type = 20;
                    }
                }
            }
            else if(step == HSSDownload.FAILED_SEGMENT && error.type == 1) {
                HSSLog.d("HSSDownloadManager", "addFailForDownload: "+download.getId()+", too many errors for segments, set HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED");
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
            } else if (step == HSSDownload.FAILED_EXTRA_FILE) {
                // An optional extra file is dropped: its URL is cleared and the download goes on
                // without it.
                if(download.isOptionalExtraFile()) {
                    HSSLog.w("HSSDownloadManager", "optional extra file not downloaded for download "+download.getId()+", error "+error.type);
                    download.clearFail(HSSDownload.FAILED_EXTRA_FILE);
                    download.setExtraFileUrl(null);
                    executor.execute(new DownloadTask(HSSDownloadManager.this, download));
                    return;
                }
            }
            this.setDownloadError(download, error);
        }
        else {
            executor.execute(new DownloadTask(HSSDownloadManager.this, download));
        }
    }

    /**
     * Setting an error takes a running or active download back to WAITING, and launchDownloads
     * skips downloads that have an error. Clearing it schedules a pass. Listeners are told either
     * way.
     */
    public final void setDownloadError(HSSDownload download, HSSDownloadError error) {
        if(error == null) {
            HSSLog.d("HSSDownloadManager", "resetting download error of download " + download.getId());
        }
        else {
            HSSLog.d("HSSDownloadManager", "download " + download.getId() + " is now in the error state: " + error);
        }

        download.setError(error);

        if(error != null && (download.getState() == HSSDownloadState.RUNNING || downloads.contains(download))) {
            changeState(download, HSSDownloadState.WAITING);
        }
        else if(error == null) {
            this.scheduleUpdate();
        }

        for (HSSDownloadListener l : getDownloadListeners()) {

            l.onDownloadErrorChanged(download, error);
        }
    }

    /**
     * Cancels every request of the download and drops its pending service requests. With
     * onlyRequests false, it also leaves the active list. Its pending segments are marked not
     * running and all its current bits are cleared.
     */
    public final void interruptDownload(HSSDownload download, boolean onlyRequests) {
        HSSLog.d("HSSDownloadManager", "interruptDownload "+download.getId()+", onlyRequests = "+onlyRequests);

        try {
            StackTraceElement e[] = Thread.currentThread().getStackTrace();
            // Index 2 of the stack trace is the caller of this method; it is logged to show who
            // interrupted.
            HSSLog.d("HSSDownloadManager", "interrupt called from method: " + e[2].getMethodName());
        } catch (Exception e) {
        }
        long t = System.currentTimeMillis();
        if(!onlyRequests) {
            synchronized (downloads) {
                downloads.remove(download);
            }
        }
        HSSLog.d("HSSDownloadManager", "interrupt 1: "+(System.currentTimeMillis() - t));
        // cancel running requests of this download

        List<Integer> toBeRemoved = new ArrayList<Integer>();
        HashMap<Integer, HSSDownloadRequest> reqs;
        synchronized (requests) {
            // Requests are cancelled from a clone, so cancelRequest is called without holding the
            // lock.
            reqs = (HashMap<Integer, HSSDownloadRequest>)requests.clone();
        }

        for (Integer reqId : reqs.keySet()) {
            HSSDownloadRequest dReq = reqs.get(reqId);
            if(dReq == null)
                continue;

            if (dReq.download.equals(download)) {
                toBeRemoved.add(reqId);
                requestManager.cancelRequest(reqId, false, true);
            }
        }

        synchronized (requests) {
            for (Integer rm_req : toBeRemoved) {
                requests.remove(rm_req);
            }
        }
        toBeRemoved.clear();

        HSSLog.d("HSSDownloadManager", "interrupt 2: "+(System.currentTimeMillis() - t));
        HashMap<Integer, HSSDownloadRequest> pending;
        synchronized (pendingRequests) {
            pending = (HashMap<Integer, HSSDownloadRequest>)pendingRequests.clone();
        }

        for (Integer reqId : pending.keySet()) {
            HSSDownloadRequest dReq = pending.get(reqId);
            // Service requests are not cancelled. Their entries are dropped, so
            // HSSRequestCompletionListener ignores their answers.
            if (dReq.download.equals(download)) {
                toBeRemoved.add(reqId);

            }
        }

        synchronized (pendingRequests) {
            for (Integer rm_req : toBeRemoved) {
                pendingRequests.remove(rm_req);
            }
        }
        HSSLog.d("HSSDownloadManager", "interrupt 3: "+(System.currentTimeMillis() - t));
        // deactivate the pending segment tasks of this download
        ArrayList<PendingSegment> downloadTasks = null;
        // Segment tasks are marked as not running rather than removed, so that the next launch asks
        // them again; the list for the download stays in the map.
        synchronized (this.downloadTasksById) {
            downloadTasks = this.downloadTasksById.get(download.getId());
            if(downloadTasks!=null) {
                for (PendingSegment task : new ArrayList<PendingSegment>(downloadTasks)) {
                    task.running = false;
                }
            }
        }

        download.clearCurrents();
        HSSLog.d("HSSDownloadManager", "interrupt 4: "+(System.currentTimeMillis() - t));
    }


	/**
	 * Sorts the tasks so that those with a priority of at least {@code priority} come first,
	 * in ascending order of priority.
	 * @param tasks
	 * @param priority
	 */
	public final void sortByPriority(ArrayList<PendingSegment> tasks, final int priority) {
		// Nothing happens when priority is outside 0..size-1. It is compared with segment indexes,
		// not list positions.
		if (tasks == null || priority < 0 || priority >= tasks.size())
			return;
		Collections.sort(tasks, new Comparator() {
			@Override
			public int compare(final Object o1, final Object o2) {
				PendingSegment a = (PendingSegment) o1;
				PendingSegment b = (PendingSegment) o2;
				int val = 0;
				// Example: priority 3 with indexes 0..5 gives 3, 4, 5, 0, 1, 2. Entries below the
				// priority keep their order because Collections.sort is stable.
				if (a.index >= priority && b.index >= priority) {
					val = a.index - b.index;
				} else if (a.index >= priority && b.index < priority) {
					val = -1;
				} else if (a.index < priority && b.index >= priority) {
					val = 1;
				}
				return val;
			}
		});
	}

	/**
	 * Reads the installed licences for the header's content id through the same reflection steps
	 * as launchMarlinLicense, without processing a token. The rights are set from their latest
	 * expiration; no licence leaves the rights unchanged. Example: 1440 minutes become 86400000
	 * ms.
	 */
	public final void checkMarlinLicense(HSSDownload download) {
		try {
			HSSLog.d(TAG, "check Marlin license for download: " + download.getId());
			byte[] headers = download.getDRMHeaders().get(download.curProtectionIndex);
			String cid = new String(headers);

			Class<?> runtime = Class.forName("com.intertrust.wasabi.Runtime");
			Method getExpiration = runtime.getMethod("initialize", String.class);
			getExpiration.invoke(null, context.getFilesDir().getAbsolutePath());
			getExpiration = runtime.getMethod("isPersonalized");
			boolean personalized = (boolean) getExpiration.invoke(null, null);
			if (!personalized) {
				HSSLog.d(TAG, "will personalize Marlin");
				getExpiration = runtime.getMethod("personalize");
				getExpiration.invoke(null);
			}
			Class<?> store = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
			Class<?> license = Class.forName("com.intertrust.wasabi.licensestore.License");
			getExpiration = store.getMethod("findLicensesByContentIds", String[].class);
			Object licenseStore = store.newInstance();
			String[] content_ids = new String[]{cid};
			Object[] licenses = (Object[]) getExpiration.invoke(licenseStore, new Object[]{content_ids});
			if (licenses != null && licenses.length != 0) {
				getExpiration = license.getMethod("getExpirationData");
				int expiration_date = 0;
				for (Object lic : licenses) {
					Integer expiration = (Integer) getExpiration.invoke(lic);
					if (expiration == -1) {
						expiration_date = -1;
						break;
					}
					if (expiration > expiration_date)
						expiration_date = expiration;
				}
				HSSDownloadRights right = new HSSDownloadRights(-1, -1L, expiration_date == -1 ? expiration_date : expiration_date * 60000L, cid, false);
				download.setRights(right);
				HSSLog.d(TAG, "rights for download: " + right.toString());
			}
		} catch (Exception ex) {
			HSSLog.e(TAG, "could not check rights for download (Marlin): " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Stops a running download whose constraints are not met; otherwise schedules a launch pass.
	 */
	public void applyConstraints(HSSDownload download) {
		int constraints = resolveNetworkConstraints(download);
		if (!HSSConstraintsChecker.areConstraintsMet(constraints)) {
			if (download.getState() == HSSDownloadState.RUNNING) {
				changeState(download, HSSDownloadState.WAITING);
			}
			return;
		}
		scheduleUpdate();
	}

	/**
	 * Only playlist requests keep a redirect: the redirected URL is stored on the playlist, so
	 * segments resolve against it. HLS and DASH use the playlist index carried in request.data,
	 * and SSM always uses playlist 0. Manual fragmentation and other request types keep none.
	 */
	public final void handleRedirect(HSSDownloadRequest request, String url) {
		HSSDownload download = request.download;
		switch (request.type) {
			case RequestTypePlaylist:
				switch (download.getFragmentationType()) {
					case HSSDownload.FRAGMENTATION_TYPE_HLS:
						download.getPlaylists().get((Integer)request.data).redirectedUri = url;
						HSSLog.d(TAG, "HLS playlist redirected to " + url);
						break;
					case HSSDownload.FRAGMENTATION_TYPE_SSM:
						download.getPlaylists().get(0).redirectedUri = url;
						HSSLog.d(TAG, "playlist is redirected to " + url);
						break;
					case HSSDownload.FRAGMENTATION_TYPE_DASH:
						download.getPlaylists().get((Integer)request.data).redirectedUri = url;
						HSSLog.d(TAG, "Dash manifest redirected to " + url);
				}

				break;
		}
	}

	/**
	 * Routes a completed request by the ordinal of its request type: 0 play answer, 1 main file, 2
	 * slice, 3 licence, 4 manifest or playlist, 5 segment, 6 unsupported, 7 extra file. Any other
	 * ordinal throws.
	 */
	public final void handleRequestComplete(HSSDownloadRequest request, byte[] data, String file, Map<String, String> headers, Request source) {
		HSSDownloadError error;

		HSSLog.d(TAG, "handle request complete for download " + request.download.getId() + ", request type: " + request.type);

		HSSDownload download = request.download;
		// request types by ordinal
		switch (request.type.ordinal()) {
			case 0:
				HSSLog.d(TAG, "process play or replay");
				try {
					String[] lines = new String(data).split("\n");
					if (lines.length >= 1 && "ok".equalsIgnoreCase(lines[0])) {
						if (lines.length > 1) {
							download.setMainUrl(lines[1]);
							if (!TextUtils.isEmpty(download.getMainUrl()))
								download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
						}
						if (lines.length > 2) {
							download.setSliceUrl(lines[2]);
							if (!TextUtils.isEmpty(download.getSliceUrl())) {
								download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICE_URL_CONSUMMED);
								download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED);
							}
						}
						// The type is detected again from the new main URL, which may differ from
						// the one given at add time.
						detectFragmentationType(download);

						if (lines.length > 4) {
							download.setLicenseUrl(lines[4]);
							if (!TextUtils.isEmpty(download.getLicenseUrl()))
								download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED);
						}

						if (lines.length > 5)
							download.setLicenseCustomData(lines[5]);
						if (lines.length > 6)
							download.setCID(lines[6]);
						if (lines.length > 7)
							download.setFID(lines[7]);
						if (lines.length > 9) {
							String[] keyvals = lines[9].split(";");
							if (keyvals != null && keyvals.length > 0) {
								try	{
									download.setSize(Long.parseLong(keyvals[0]));
								}
								catch(Exception ex) {}
							}
						}

						// INIT_DONE is set and CURRENT_INIT cleared together, then the next step
						// is queued.
						download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_INIT_DONE);
						download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_INIT);
						executor.execute(new DownloadTask(this, download));
					} else if (lines.length > 0) {
						if (lines.length > 0) {
							int code = 0;
							if (lines[0].startsWith("E")) {
								try	{
									// Example: "E12" gives code 12. A first line that does not
									// start with E keeps code 0.
									code = Integer.parseInt(lines[0].substring(1), 10);
								}
								catch(Exception ex) {}
							}
							// Code 6 means, as logged, that the token expired; the download goes
							// to a DownloadCheckTask instead of counting a fail.
							if (code == 6) {
								HSSLog.w(TAG, "removing download " + download.getId() + " because its token expired");
								scheduleDownloadCheck(download.getId());
							}
							else {
								error = new HSSDownloadError(6, Integer.valueOf(code));
								error.addPayload(data);
								error.addRequest(source);
								addFailForDownload(download, HSSDownload.FAILED_PLAY, error);
							}
						} else {
							error = new HSSDownloadError(7, "No response from server");
							error.addPayload(data);
							error.addRequest(source);
							addFailForDownload(download, HSSDownload.FAILED_PLAY, error);
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					error = new HSSDownloadError(7, ("wrong format of play from server: " + ex.getMessage()));
					error.addRequest(source);
					error.addPayload(data);
					error.addString("nserror_description", ex.getMessage());
					addFailForDownload(download, HSSDownload.FAILED_PLAY, error);
				}
				break;
			case 1:
				prepareDownload(download);
				break;
			case 2:
				// file is the saved path of the slice.
				processSlice(download, file, source);
				break;
			case 3:
				switch(download.getProtectionType(download.curProtectionIndex)) {
					case 2:
						installPlayreadyLicense(download, data, source);
						break;
					case 5:
						((ParameterRunnable) request.data).run(new Object[]{data, source});
						break;
					default:
						HSSLog.e(TAG, "unhandled protection type handler in request complete");
				}
				break;
			case 4: {
				// The fail count is taken before parsing. If parsing recorded no new fail, the
				// consumed mark on the main URL is cleared below.
				int failedCount = download.failedCount(HSSDownload.FAILED_FRAG_LIST);
				fragmentation:
				switch (download.getFragmentationType()) {
					case HSSDownload.FRAGMENTATION_TYPE_HLS:
						processPlaylist(download, data, (Integer) request.data, source);
						break;

					case HSSDownload.FRAGMENTATION_TYPE_SSM:
						processSSMManifest(download, data, source);
						break;

					case HSSDownload.FRAGMENTATION_TYPE_MANUAL:
						// we got the headers
						if (headers == null) {
							error = new HSSDownloadError(8, "no headers received from CDN");
							error.addRequest(source);
							addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
							break;
						}
						long size = -1;
						for (Map.Entry<String, String> entry: headers.entrySet()) {
							// The "Content-Length" key is read whatever its case (HTTP names are
							// case-insensitive). If it is missing, size stays -1 and the check below fails the download.
							if (entry.getKey().equalsIgnoreCase("Content-Length")) {
								try {
									size = Long.parseLong(entry.getValue());
								}
								catch(Exception ex)	{
									error = new HSSDownloadError(8, "invalid content-length: " + entry.getValue());
									error.addRequest(source);
									error.addString("nserror_description", ex.getMessage());
									addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
									break fragmentation;
								}
							}
						}
						if(size <= 0) {
							error = new HSSDownloadError(8, "invalid size for download: " + size);
							error.addRequest(source);
							addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
						}
						else {
							HSSLog.d(TAG, "download " + download.getId() + " has a size of " + size);

							// create fake playlist so that all files are processed through the same way
							download.setSize(size);

							// The block size is size/500, with a floor of 2097152 bytes. Example:
							// a 10485760-byte file gives 20971, raised to 2097152, so five blocks
							// from 0-2097151 to 8388608-10485759.
							long block_size = size / 500;
							if (block_size < 2097152L)
								block_size = 2097152L;

							HSSDownloadPlaylist playlist = new HSSDownloadPlaylist();
							playlist.url = download.getMainUrl();
							playlist.download = true;
							download.setPlaylists(null);
							download.addPlaylist(playlist);
							// create a file with start and end addresses for the requests

							FileOutputStream dst = null;
							int index = 0;
							long start = 0;
							long remaining = size;
							try {
								Uri uri = Uri.parse(download.getMainUrl());
								String file2 = uri.getPath();
								if (uri.getQuery() != null)
									file2 += "?" + uri.getQuery();
								// The ranges are also written to the "r" file as start/end pairs
								// of 8-byte little-endian longs.
								dst = new FileOutputStream(joinPath(ensureDownloadFolder(download), "r"));
								while (remaining > 0) {
									writeLong(dst, start);
									long len = Math.min(remaining, block_size);
									// Each block is a segment of the same path and query, so the
									// segment download fetches it like a fragment with a Range
									// header.
									HSSDownloadSegment segment = new HSSDownloadSegment(file2, index);
									segment.rangeStart = start;
									start += len;
									segment.rangeEnd = start - 1;
									writeLong(dst, segment.rangeEnd);
									remaining -= len;
									playlist.addSegment(segment);
									++index;
								}
								scheduleDownloadUpdate(download);
								download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED);
								download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);

								executor.execute(new DownloadTask(this, download));
							}
							catch (Exception ex) {
								error = new HSSDownloadError(3, "could not write map file");
								error.addRequest(source);
								error.addString("nserror_description", ex.getMessage());
								addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
							} finally {
								if (dst != null) {
									try {
										dst.close();
									} catch (IOException e) {
									}
								}
							}
						}
						break;

					case HSSDownload.FRAGMENTATION_TYPE_DASH:
						parseDashManifest(download, data, source);
						break;
				}
				if (failedCount == download.failedCount(HSSDownload.FAILED_FRAG_LIST)) {
					download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);
				}
				break;
			}
			case 5:
				// file is the temp path of the segment, and request.data the PendingSegment it
				// belongs to.
				processSegmentForDownload(download, data, file, (PendingSegment)request.data, source);
				break;
			case 6:
				((Integer) request.data).intValue();
				notSupported();
				break;
			case 7:
				scheduleLicenseRetry(download);
				break;
			default:
				throw new AssertionError("not all cases were handled");
		}
	}

	/**
	 * Maps a request failure to a download error type: 1 (network) by default, or 3 and 2 for the
	 * RequestErrors values at ordinals 8 and 9; type 3 adds the file path. The error is then
	 * counted against the step that matches the request type.
	 */
	public final void handleRequestError(HSSDownloadRequest request, HSSError error, byte[] payload, Request source) {
		int error_type;

		HSSLog.d(TAG, "handle request error for download " + request.download.getId());

		HSSDownload download = request.download;
		error_type = 1;
		if (error != null && error.type == 0) {
			try {
				// error.code is used as an index into RequestErrors. An index out of range
				// throws, is ignored, and leaves error_type at 1.
				switch (RequestErrors.values()[error.code].ordinal()) {
					case 8:
						error_type = 3;
						break;
					case 9:
						error_type = 2;
						break;
				}
			}
			catch (Exception ex) {
			}
		}
		HSSDownloadError download_error = new HSSDownloadError(error_type);
		if (error_type == 3) {
			download_error.addString("file_path", source.getFilePath());
		}
		download_error.addPayload(payload);
		download_error.addRequest(source);
		switch (request.type.ordinal()) {
			case 0:
				addFailForDownload(download, HSSDownload.FAILED_PLAY, download_error);
				break;
			case 1:
				// A main file request that ran over 15 s resets the main fail count first, so only
				// this failure counts toward the limit of 3.
				if (System.currentTimeMillis() - request.startTime > 15000L)
					download.clearFail(HSSDownload.FAILED_MAIN);
				addFailForDownload(download, HSSDownload.FAILED_MAIN, download_error);
				break;
			case 2:
				addFailForDownload(download, HSSDownload.FAILED_SLICE, download_error);
				break;
			case 3:
			case 6:
				// Widevine licence failures go to the handler with the payload instead of being
				// counted here.
				if (download.getProtectionType(download.curProtectionIndex) == 5) {
					((ParameterRunnable)request.data).run(new Object[]{payload, source});
					return;
				}
				// license callback
				if(download.licenseCompletionHandler != null) {
					download.licenseCompletionHandler.run(false);
					download.licenseCompletionHandler = null;
				}
				addFailForDownload(download, HSSDownload.FAILED_LICENSE, download_error);
				break;
			case 4:
				addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, download_error);
				break;
			case 5:
				PendingSegment task;
				synchronized(downloadTasksById) {
					task = (PendingSegment)request.data;
				}
				if(task != null) {
					// The failed segment is freed for the next batch and the running count
					// lowered.
					synchronized (task) {
						task.running = false;
						synchronized (download) {
							--download.running_requests;
						}
					}
				}
				// Same 15 s rule as the main file: a long-running segment request resets the
				// segment fail count.
				if(System.currentTimeMillis() - request.startTime > 15000L)
					download.clearFail(HSSDownload.FAILED_SEGMENT);
				addFailForDownload(download, HSSDownload.FAILED_SEGMENT, download_error);
				break;
			case 7:
				addFailForDownload(download, HSSDownload.FAILED_EXTRA_FILE, download_error);
				break;
			default:
				throw new AssertionError("Did not handle all error cases");
		}
	}

	/**
	 * Handles progress of the main file only. Example: 256000 of 1024000 bytes gives 25.0%. The
	 * size reported by the request is kept only if the download had none.
	 */
	public final void handleRequestProgress(HSSDownloadRequest request, long progress, long size) {
		HSSDownload download = request.download;
		if (request.type != HSSDownloadRequest.RequestType.RequestTypeMainFile)
			return;
		download.setDownloaded(progress);
		if (download.getSize() == 0)
			download.setSize(size);
		etaTool.addEntryForId((int) download.getId(), progress, size);
		download.setRemainingTime(etaTool.getETAForId((int) download.getId()));
		double percent = 100.0*(double)progress/(double)size;
		download.setPercentComplete(percent);
		HSSLog.d(TAG, "handleRequestProgressForRequest for download " + download.getId() + ", downloaded=" + progress + ", prot_checked=" + download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED));
		boolean check_protection = false;
		synchronized (download) {
			// Once more than 512000 bytes are in, the header scan prepareDownload would do runs
			// early on the partial file. The flags make it happen only once.
			if (!download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICED) && !download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) && progress > 512000L && !download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK)) {
				download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
				check_protection = true;
			}
		}

		if(check_protection) {
			String file_path = getMainFilePath(download);
			byte[] header = HSSUtils.getDataAtPath(file_path, 512000);
			byte[] data = extractDrmHeader(header);
			if(data != null) {
				download.addProtectionType(HSSDownload.PROTECTION_PR);
				download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
			}
			download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED);
			download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
		}


		for (final HSSDownloadListener downloadListener : getDownloadListeners()) {
			try {
				downloadListener.onDownloadProgressChanged(download, progress, size, percent);
			} catch (Exception ex) {
				HSSLog.e(TAG, "onDownloadProgressChanged threw an exception: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Called when a request starts.
	 * @param request
	 */
	public final void handleRequestStarted(HSSDownloadRequest request) {
		if (request.type == HSSDownloadRequest.RequestType.RequestTypeMainFile) {
			etaTool.initializeForId((int)request.download.getId());
		}
	}

	/**
	 * Builds one licence stats line: ok or ko, the code, token, CID, stream URL and the DRM of the
	 * current protection, with Widevine split by the L1 config. With no DRM and stats limited to
	 * DRM, nothing is sent. A null download gives empty t and c; the protection lookup then throws
	 * and is ignored, so no drm entry is added.
	 */
	public final void reportStats(HSSDownload download, boolean ok, int code, String message) {
		String cid = null;
		String token = null;
		String stream_url = null;
		if(download != null) {
			cid = download.getCID();
			token = download.getToken();
			stream_url = download.getStreamUrl();
		}
		HashMap<String, String> stats = new HashMap<String, String>();
		stats.put("e", "player");
		stats.put("m", "license");

		stats.put("status", ok ? "ok" : "ko");
		stats.put("code", String.valueOf(code));

		stats.put("v", "5.0.32(a38f94e)");
		if (!TextUtils.isEmpty(token)) {
			stats.put("t", token);
		} else {
			stats.put("t", "");
		}
		if (!TextUtils.isEmpty(cid)) {
			stats.put("c", cid);
		} else {
			stats.put("c", "");
		}
		if (stream_url != null) {
			stats.put("url", stream_url);
		}

		stats.put("type", "download");

		try {
			switch(download.getProtectionType(download.curProtectionIndex)) {
				case 4:
					stats.put("drm", "MARLIN");
					break;
				case 5:
					if (ConfigProvider.getInstance().isWidevineL1()) {
						stats.put("drm", "WL1");
					} else {
						stats.put("drm", "WL3");
					}
					break;
				case 2:
					stats.put("drm", "PR");
					break;
				default:
					if (HSSAgent.getInstance().isStatsDrmOnly()) {
						return;
					} else {
						stats.put("drm", "NONE");
					}
					break;
			}
		}
		catch (Exception ex) {
		}

		if (!TextUtils.isEmpty(message)) {
			stats.put("detail", message);
		} else {
			stats.put("detail", "");
		}

		HSSStatsManager.sInstance.addLineToStats(2, stats);
	}

	/**
	 * Adds a slash only when path1 does not end with one. Example: "/a" and "m" give "/a/m", and
	 * "/a/" and "m" give "/a/m". A null on either side gives "".
	 */
	public String joinPath(String path1, String path2) {
		if(path1 == null || path2 == null)
			return "";
		int index1 = path1.length()-1;
		char last = path1.charAt(index1);
		if(last == '/')
			return path1 + path2;
		return path1 + "/" + path2;
	}


    /**
     * Returns the first index where find occurs in source, by a byte-by-byte scan. It is -1 for an
     * empty pattern, no match, or a source shorter than find. Example: {2,3} in {1,2,3} gives 1.
     */
    public final int findOffset(byte[] source, byte[] find)
    {
        if (find.length == 0)
        {
            return -1;
        }
        boolean match;
        int offset = -1;
        for (int i=0; i<=source.length-find.length; i++)
        {
            match = true;
            for (int j=0; j<find.length; j++)
            {
                if (find[j] != source[i+j])
                {
                    match = false;
                    break;
                }
            }
            if (match)
            {
                offset = i;
                break;
            }
        }
        return offset;
    }

    /**
     * Returns the bytes from the first UTF-16LE start marker through the end of the first end
     * marker, both searched from the start of data. It is null if either is missing. Example:
     * start at 40 and end marker at 400 with length 24 give 400 + 24 - 40 = 384 bytes.
     */
    public final byte[] extractDrmHeader(byte[] data)
    {
        byte[] result = null;
        if (null == data)
        {
            return null;
        }

        byte[] marker_WRMHEADER = new byte[]{'<', 0x00, 'W', 0x00, 'R', 0x00, 'M', 0x00, 'H', 0x00, 'E', 0x00, 'A', 0x00, 'D', 0x00, 'E', 0x00, 'R', 0x00};
        byte[] marker_WRMHEADER_END = new byte[]{'<', 0x00, '/', 0x00, 'W', 0x00, 'R', 0x00, 'M', 0x00, 'H', 0x00, 'E', 0x00, 'A', 0x00, 'D', 0x00, 'E', 0x00, 'R', 0x00, '>', 0x00};

        int startIndex = -1, endIndex = -1;

        startIndex = findOffset(data, marker_WRMHEADER);
        if (startIndex >= 0)
        {
            HSSLog.d("HSSDownloadManager", "found beginning of DRM header");
            endIndex = findOffset(data, marker_WRMHEADER_END);
            if (endIndex >= 0)
            {
                HSSLog.d("HSSDownloadManager", "found end of DRM header");
                int len = endIndex + marker_WRMHEADER_END.length - startIndex;
                result = new byte[len];
                System.arraycopy(data, startIndex, result, 0, len);
            }
        }

        return result;
    }

    /**
     * Handles a downloaded slice file. An undecodable slice is deleted and fails the slice step
     * with error 9. Otherwise the slice is marked done, scanned once for a header to detect
     * protection, and the next step is queued.
     */
    public final void processSlice(HSSDownload download, String filepath, Request req)
    {
        HSSLog.d("HSSDownloadManager", "process slice for download " + download.getId() + " at path " + filepath);
        byte[] data = decryptPayload(filepath);
        if (data == null)
        {
            HSSLog.e("HSSDownloadManager", "could not get slice data at path " + filepath);
            try
            {
                File f = new File(filepath);
                f.delete();
            }
            catch (Exception e)
            {
            }
            HSSDownloadError error = new HSSDownloadError(9, "Invalid slice received");
            error.addPayload(data);
            error.addRequest(req);
            addFailForDownload(download, HSSDownload.FAILED_SLICE, error);
            return;
        }

        HSSLog.d("HSSDownloadManager", "will check if protection was checked : " + download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) + " and current " + download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK));

        boolean checkProtection = false;
        // The check and the marking happen under one lock, so only one slice thread scans for the
        // DRM header; CURRENT_PROTECTION_CHECK marks a scan in progress and FLAG_PROTECTION_CHECKED marks it done.
        synchronized (download) {
            if (download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) || download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK)) {
                // protection already checked or being checked
            } else {
                checkProtection = true;
                download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
            }
        }
        download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_SLICE_DONE);
        download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_SLICE);
        if (checkProtection) {
            HSSLog.d("HSSDownloadManager", "check download " + download.getId() + " piece for DRM header");
            // check if the received data is DRM header
            byte[] drmHeader = extractDrmHeader(data);
            if (drmHeader != null) {
                HSSLog.d("HSSDownloadManager", "download " + download.getId() + " is PlayReady protected");
                download.addProtectionType(HSSDownload.PROTECTION_PR);
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
            }
            download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED);
            download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
        } else {
            HSSLog.d("HSSDownloadManager", "don't need to check protection");
        }
        executor.execute(new DownloadTask(this, download));
    }

    /**
     * Writes 8 bytes, lowest first (little-endian); write(int) keeps only the low 8 bits of each
     * shift. Example: 258 gives 02 01 00 00 00 00 00 00.
     */
    public final void writeLong(FileOutputStream fos, long l) throws IOException {
        fos.write((int) l);
        fos.write((int) (l >> 8));
        fos.write((int) (l >> 16));
        fos.write((int) (l >> 24));
        fos.write((int) (l >> 32));
        fos.write((int) (l >> 40));
        fos.write((int) (l >> 48));
        fos.write((int) (l >> 56));
    }

    /**
     * detect in the playlist payload the streaming format and if it has changed, correct the fragmentation type for the
     * download.
     */
    public final boolean detectStreamingFormat(HSSDownload download, byte[] data, Request req)
    {
        try
        {
            if (data != null)
            {
                String playlistText = new String(data);
                if (playlistText.contains("#EXTM3U") && download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_HLS)
                {
                    download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_HLS);
                    HSSLog.w("HSSDownloadManager", "Detected HLS format, change fragmentation type");
                    // force parse HLS playlist from playlist URL
                    processPlaylist(download, data, 0, req);
                    return true;
                }
                if (playlistText.contains("<MPD") && download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_DASH)
                {
                    download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_DASH);
                    HSSLog.w("HSSDownloadManager", "Detected MPEG-DASH format, change fragmentation type");
                    // force parse DASH playlist from playlist URL
                    parseDashManifest(download, data, req);
                    return true;
                }
                if (playlistText.contains("<SmoothStreamingMedia") && download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_SSM)
                {
                    download.setFragmentationType(HSSDownload.FRAGMENTATION_TYPE_SSM);
                    HSSLog.w("HSSDownloadManager", "Detected Smooth Streaming format, change fragmentation type");
                    processSSMManifest(download, data, req);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Picks from tracks sorted by ascending bitrate: preset 1 the lowest, 3 the highest, 0 the
     * highest, and 2 a medium one chosen by pixels or by list position. Any other positive preset
     * leaves the result null.
     */
    public final HSSDownloadPlaylist selectVideoQuality(HSSDownload download, ArrayList<HSSDownloadPlaylist> videoTracks)
    {
        // select with given quality profile if available
        HSSDownloadPlaylist selected = null;
        if (download.getQualityPreset() > 0)
        {
            switch (download.getQualityPreset())
            {
                case 1:
                    selected = videoTracks.get(0);
                    HSSLog.d("HSSDownloadManager", "selectVideoQuality low profile for download " + download.getId() + ", bitrate is " + selected.bitrate);
                    break;
                case 3:
                    selected = videoTracks.get(videoTracks.size() - 1);
                    HSSLog.d("HSSDownloadManager", "selectVideoQuality high profile for download " + download.getId() + ", bitrate is " + selected.bitrate);
                    break;
                case 2:
                {
                    if (qualityPresetAlgorithm == QualityPresetAlgorithm.ALGORITHM_PIXEL_BASED)
                    {
                        // pixel-based algorithm for choosing medium quality
                        // take first and last, and find the one in between that is the closest to the average resolution
                        int lowResPixels = videoTracks.get(0).width * videoTracks.get(0).height;
                        int highResPixels = videoTracks.get(videoTracks.size() - 1).width * videoTracks.get(videoTracks.size() - 1).height;
                        int averageResPixels = (lowResPixels + highResPixels) / 2;
                        long selectedDiff = Long.MAX_VALUE;
                        long currentPixels;
                        long currentDiff;
                        long currentBitrate;
                        long selectedBitrate = 0;
                        HSSLog.d("HSSDownloadManager", "average pixel number for download: " + averageResPixels);

                        // iterate through the list to find the one in the middle
                        for (HSSDownloadPlaylist tmp : videoTracks)
                        {
                            currentPixels = tmp.width * tmp.height;
                            currentDiff = Math.abs(currentPixels - averageResPixels);
                            if (currentDiff <= selectedDiff)
                            {
                                HSSLog.d("HSSDownloadManager", "candidate video track with bitrate " + tmp.bitrate + " and resolution " + tmp.width + "x" + tmp.height);
                                if(selectedDiff == currentDiff){
                                    HSSLog.d("HSSDownloadManager", "existing track with same resolution, compare bitrates, previous " + selectedBitrate);
                                    currentBitrate = tmp.bitrate;
                                    if(currentBitrate <= selectedBitrate){
                                       continue;
                                    }
                                    else{
                                        selectedBitrate = currentBitrate;
                                    }
                                }
                                else{
                                    selectedBitrate = tmp.bitrate;
                                }
                                selectedDiff = currentDiff;
                                selected = tmp;
                                HSSLog.d("HSSDownloadManager", "select track with bitrate " + tmp.bitrate + " for now");
                            }
                        }
                        // special handling of corner case, when the preceding algorithm gave the 100% profile
                        // in this case, take the N-1 profile
                        if (selected == videoTracks.get(videoTracks.size() - 1) && videoTracks.size() > 2)
                        {
                            HSSLog.d("HSSDownloadManager", "selected track is the highest, select N-1 for MID profile");
                            selected = videoTracks.get(videoTracks.size() - 2);
                        }
                    }
                    else
                    {
                        // naive algorithm for selecting medium quality based on list index
                        selected = videoTracks.get((videoTracks.size() - 1) / 2);
                        HSSLog.d("HSSDownloadManager", "selecting medium quality preset for download " + download.getId() + " based on index only: " + selected.bitrate);
                    }
                }
                break;
            }
        }
        // otherwise, select the highest available
        else
        {
            selected = videoTracks.get(videoTracks.size() - 1);
            HSSLog.d("HSSDownloadManager", "selectVideoQuality no profile for download " + download.getId() + ", bitrate (highest available) is " + selected.bitrate);
        }
        return selected;
    }

    // process fetched HLS playlist
    public final void processPlaylist(HSSDownload download, byte[] playlist, int playlistIndex, Request req)
    {
        if (playlistIndex == 0 && detectStreamingFormat(download, playlist, req))
        {
            return;
        }

        try
        {

            HSSDownloadPlaylist dlPlaylist = download.getPlaylists().get(playlistIndex);
            String redirectUrl = dlPlaylist.redirectedUri;
            Uri uri = Uri.parse(dlPlaylist.url);

            String fname = null;
            if (playlistIndex >= 0)
            {
                // Callers pass 0 or a playlist index. A negative index would name the file by a
                // hash of the URL path.
                fname = "pl_" + playlistIndex;
            }
            else
            {
                fname = CUtils.hssHash(uri.getPath());
            }
            String dlPath = ensureDownloadFolder(download);
            if (playlist != null)
            {
                FileUtils.saveFile(joinPath(dlPath, fname), playlist);
            }
            HSSLog.d("HSSDownloadManager", "processing playlist " + dlPlaylist.url);
            // now process the returned playlist
            HLSParser parser = new HLSParser(dlPlaylist.url);
            // A parse failure is reported with FAILED_FRAG_LIST, the same as any exception caught below.
            if (parser.parse(playlist) == false)
            {
                HSSDownloadError error = new HSSDownloadError(0, "Could not parse the HLS playlist");
                error.addRequest(req);
                error.addPayload(playlist);
                addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
                return;
            }


            // check for protection
            if (parser.drm_headers.size() > 0 && (download.getDRMHeaders() == null || download.getDRMHeaders().size() == 0))
            {
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
                ArrayList<Integer> candidates = new ArrayList<Integer>();

                for (int type : parser.drm_headers.keySet())
                {
                    switch (type)
                    {

                        case 3:
                            HSSLog.d("HSSDownloadManager", "stream can be decoded with AES/Verimatrix");
                            candidates.add(type);
                            break;
                        case 2:
                            HSSLog.d("HSSDownloadManager", "stream can be decoded with playready");
                            candidates.add(type);
                            break;
                        default:
                            break;
                    }
                }
                // On the master, every playlist after 0 is dropped, so the variants are added
                // afresh from this parse below.
                if (playlistIndex == 0)
                {
                    // remove any extra playlist from the list
                    while (download.getPlaylists().size() > 1)
                    {
                        download.getPlaylists().remove(download.getPlaylists().size() - 1);
                    }
                }
                if (candidates.size() == 0)
                {
                    // no supported DRM found, report error
                    HSSLog.e("HSSDownloadManager", "no supported DRM systems found");
                    HSSDownloadError error = new HSSDownloadError(18, "No DRM found supported by this SDK");
                    error.addString("details", "No DRM found supported by this SDK");
                    error.addPayload(playlist);
                    error.addRequest(req);
                    addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
                    return;
                }
                // Only the first accepted type, in the key set's order, is used, with all of its
                // headers.
                HSSLog.e("HSSDownloadManager", "using protection " + candidates.get(0));
                download.addProtectionType(candidates.get(0));
                for (byte[] header : parser.drm_headers.get(candidates.get(0)))
                {
                    download.addDRMHeader(header);
                }
                HSSLog.d("HSSDownloadManager", "nb headers: " + download.getDRMHeaders().size());
            }
            HSSLog.d("HSSDownloadManager", "playlist contains " + parser.segments.size() + " segments");
            if (dlPlaylist.segments == null)
            {
                dlPlaylist.segments = new ArrayList<HSSDownloadSegment>();
                if (parser.segments != null)
                {
                    for (HSSDownloadSegment sgmt :
                            parser.segments)
                    {
                        dlPlaylist.segments.add(sgmt);
                    }
                }
            }
            else if (parser.segments != null)
            {
                // Existing segments keep their downloaded state; only their URIs are refreshed
                // from the new parse, matched by position.
                for (int i = 0; i < parser.segments.size(); i++)
                {

                    HSSDownloadSegment sgm = dlPlaylist.segments.get(i);
                    HSSDownloadSegment new_segment = parser.segments.get(i);
                    sgm.uri = new_segment.uri;
                    sgm.originalUri = new_segment.originalUri;
                }
            }

            HSSLog.d("HSSDownloadManager", "playlist contains " + parser.playlists.size() + " variants");
            if (download.getPlaylists().size() > 1)
            {
                // the playlists are already filled in with meta-information, only need to fill in urls
                for (int i = 0; i < parser.playlists.size(); i++)
                {
                    // Variants are matched by position: parsed variant i fills playlist i+1.
                    HSSDownloadPlaylist playlist_to_check = download.getPlaylists().get(i + 1);
                    HSSDownloadPlaylist parsed_playlist = parser.playlists.get(i);
                    playlist_to_check.url = parsed_playlist.url;
                    playlist_to_check.originalUrl = parsed_playlist.originalUrl;
                }
            }
            else
            {
                for (HSSDownloadPlaylist pl : parser.playlists)
                {
                    download.addPlaylist(pl);
                }
            }
            // no matter if we have added new playlists or not, mark current as done
            dlPlaylist.redirectionChecked = true;

            // on the initial playlist, apply the quality ceilings and select the tracks to download
            if (playlistIndex == 0)
            {
                boolean skip_hd; // if true, a ceiling is applied to protected content
                if (!HSSAgent.is_hd_root_allowed() && !HSSAgent.is_hd_root_overridable() || HSSAgent.is_hd_root_overridable() && !download.isHDRootAllowed())
                {
                    skip_hd = DeviceVerifier.sInstance.checkRoot((ParameterRunnable) null);
                }
                else
                {
                    skip_hd = false;
                }

                // check software security as well
                if ((!HSSAgent.is_hd_sw_drm_allowed() && !HSSAgent.is_hd_root_overridable() || HSSAgent.is_hd_root_overridable() && !download.isHDSWDRMAllowed())
                        && (download.getWidevineLicenseUrl() == null || protectionTypes.size() > 0 && !protectionTypes.contains(5) || !ConfigProvider.getInstance().isWidevineL1()))
                {
                    skip_hd = true;
                }

                // check if ceilings are applied to the download, that is protection is present AND device is not trusted
                boolean apply_ceilings = skip_hd && download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
                long max_bitrate = Long.MAX_VALUE;
                long max_pixels = Long.MAX_VALUE;

                if (apply_ceilings)
                {
                    max_bitrate = HSSAgent.get_hd_root_max_bitrate();
                    max_pixels = HSSAgent.get_hd_root_max_pixels();
                    // some ceilings are overridable
                    if (HSSAgent.is_hd_root_overridable())
                    {
                        max_pixels = download.getHDPixelsLimit() > 0 ? download.getHDPixelsLimit() : max_pixels;
                        max_bitrate = download.getHDBitrateLimit() > 0 ? download.getHDBitrateLimit() : max_bitrate;
                    }
                }
                // if no quality preset is set, a per-download maximum bitrate applies as well

                if (download.getMaxVideoBitrate() > 0 && download.getQualityPreset() == 0)
                {
                    max_bitrate = Math.min(max_bitrate, download.getMaxVideoBitrate());
                }
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // Screen pixels cap every video track's resolution, even without protection
                // ceilings.
                long screen_area = (dm.widthPixels * dm.heightPixels);
                screen_area = Math.min(screen_area, max_pixels);
                // Other tracks than video are not subject to any of the above ceilings.
                ArrayList<HSSDownloadPlaylist> videoTracks = new ArrayList<HSSDownloadPlaylist>();
                ArrayList<HSSDownloadPlaylist> otherTracks = new ArrayList<HSSDownloadPlaylist>();
                for (HSSDownloadPlaylist track : download.getPlaylists())
                {
                    if ("video".equalsIgnoreCase(track.type))
                    {
                        // filter out profiles above the bitrate or resolution ceilings
                        if (track.bitrate > 0 && screen_area != Long.MAX_VALUE && apply_ceilings)
                        {

                            if (track.bitrate > max_bitrate && track.width > 0 && track.height > 0 && (track.width * track.height) > screen_area)
                            {
                                HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate and resolution " + track.bitrate);
                                continue;
                            }
                        }
                        // check bitrate-only ceiling
                        if (track.bitrate > 0 && track.bitrate > max_bitrate)
                        {
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate " + track.bitrate);
                            continue;
                        }
                        // check resolution-only ceiling
                        if (screen_area != Long.MAX_VALUE && track.width > 0 && track.height > 0 && (track.width * track.height) > screen_area)
                        {
                            HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on resolution " + track.width + "x" + track.height);
                            continue;
                        }
                        videoTracks.add(track);
                        HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, keep profile " + track.bitrate);
                    }
                    else
                    {
                        otherTracks.add(track);
                    }
                }
                // sort video playlists by bitrate
                Collections.sort(videoTracks, new Comparator()
                {
                    // natural order is from lowest to highest
                    @Override
                    public int compare(Object arg0, Object arg1)
                    {
                        HSSDownloadPlaylist p1 = (HSSDownloadPlaylist) arg0;
                        HSSDownloadPlaylist p2 = (HSSDownloadPlaylist) arg1;
                        return ((int) (p1.bitrate - p2.bitrate));
                    }
                });
                double maxSlicedur = 0;
                long totalSize = 0;
                boolean success = false;
                if (videoTracks.size() > 0)
                {
                    // select with given quality profile if available
                    HSSDownloadPlaylist selected = selectVideoQuality(download, videoTracks);
                    // mark playlist for download
                    selected.download = true;
                    download.setForcedVideoLevel(selected.qualityIndex);
                    // process estimated size
                    final ArrayList<HSSDownloadSegment> segments = selected.segments;
                    if (segments != null)
                    {
                        long duration = 0;
                        for (HSSDownloadSegment seg : segments)
                        {
                            duration += seg.duration;
                            // seg.duration is in milliseconds
                            if (seg.duration != 0)
                            {
                                double temp = seg.duration / 1000.0;
                                if (temp > maxSlicedur)
                                {
                                    maxSlicedur = temp;
                                }
                            }
                        }
                        // duration of the playlist in milliseconds, bitrate is expressed in bits per second, size is in bytes
                        if (selected.bitrate > 0)
                        {
                            // Byte estimate: bitrate/8 bytes per second times the duration in ms,
                            // divided by 1000.
                            totalSize += (selected.bitrate / 8) * duration / 1000;
                        }
                    }
                    success = true;
                }
                else
                {
                    HSSLog.w("HSSDownloadManager", "download " + download.getId() + " does not have a valid video track to download");
                }

                // mark all other playlists for download as well
                for (HSSDownloadPlaylist track : otherTracks)
                {
                    // mark playlist for download
                    track.download = true;
                    download.mDownloadedTracks++;
                    // process estimated size
                    final ArrayList<HSSDownloadSegment> segments = track.segments;
                    if (segments != null)
                    {
                        long duration = 0;
                        for (HSSDownloadSegment seg : segments)
                        {
                            duration += seg.duration;
                            if (seg.duration != 0)
                            {
                                double temp = seg.duration / 1000.0;
                                if (temp > maxSlicedur)
                                {
                                    maxSlicedur = temp;
                                }
                            }
                        }
                        // duration of the playlist in milliseconds, bitrate is expressed in bits per second, size is in bytes
                        if (track.bitrate > 0)
                        {
                            totalSize += (track.bitrate / 8) * duration / 1000;
                        }
                    }
                }
                download.setSize(totalSize);
                download.mSegmentMaxDuration = maxSlicedur;
                // This overwrites the count incremented above with the selected video track
                // plus every other track.
                download.mDownloadedTracks = (success ? 1 : 0) + otherTracks.size();
                // The master was parsed, so the main URL counts as fresh again.
                download.clearProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED);

            }

            // Requests go out one at a time. The first later playlist marked for download is
            // requested and this call returns; its answer calls processPlaylist with that index,
            // which moves on from there. Example: master, video at 2, audio at 4: request 2, then
            // on its answer 4, then all retrieved.
            while (++playlistIndex < download.getPlaylists().size())
            {
                if (download.getPlaylists().get(playlistIndex).download)
                {
                    HSSLog.d("HSSDownloadManager", "launching download of playlist " + playlistIndex + " for download " + download.getId() + ": " + download.getPlaylists().get(playlistIndex).url);

                    HSSDownloadRequest hreq = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, download, playlistIndex);
                    synchronized (requests)
                    {
                        int reqID = requestManager.addRequest("variant playlist", download.getPlaylists().get(playlistIndex).url, 0, null);
                        requests.put(reqID, hreq);
                    }
                    return;
                }
            }
            if (playlistIndex == download.getPlaylists().size())
            {
                HSSLog.d("HSSDownloadManager", "retrieved all playlists, will start download segments for HLS for download " + download.getId());
                scheduleDownloadUpdate(download);
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED);
                if (download.getProtectionCount() > 0)
                {
                    // Because FLAG_PROTECTION_CHECKED is set here, processSlice skips scanning slices for a
                    // header.
                    download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED); // protection already checked from the HLS playlist
                }
                download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST);
                download.setCurSegment(-1);
                // launchStep runs directly on this thread, not through a DownloadTask.
                launchStep(download);
            }
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            HSSDownloadError error = new HSSDownloadError(0, "Could not parse the HLS playlist: " + e.getMessage());
            error.addRequest(req);
            error.addPayload(playlist);
            error.addString("nserror_description", e.getMessage());
            addFailForDownload(download, HSSDownload.FAILED_FRAG_LIST, error);
        }
    }


	/**
	 * Moves a finished segment from its temp path into the download directory, marks it downloaded
	 * and may start the next batch. Only segment 0 can trigger a protection scan. Any exception
	 * fails the download with error 3 and FAILED_SEGMENT.
	 */
	public final void processSegmentForDownload(HSSDownload download, byte[] payload, String tempPath,
			PendingSegment segment, Request request) {
		try {
			String fileName = segment.fileName;
			String destPath = joinPath(ensureDownloadFolder(download), fileName);
			File file = new File(destPath);
			if (file.exists()) {
				file.delete();
			}
			// the move is tried twice before giving up
			if (!new File(tempPath).renameTo(file) && !file.exists()
					&& !new File(tempPath).renameTo(file) && !file.exists()) {
				throw new Exception("could not rename file");
			}
			int runningRequests;
			synchronized (segment) {
				segment.running = false;
				HSSDownloadSegment downloadSegment = segment.segment;
				downloadSegment.downloaded = true;
				// The size is the request's downloaded byte count; launchPendingSegmentRequest
				// adds it to the total when it removes the entry.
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
				// Only segment 0 starts a scan: for MANUAL when no scan is running, for DASH
				// whether or not one is running, for HLS when not yet checked, and never for other
				// types.
				if (download.getFragmentationType() == HSSDownload.FRAGMENTATION_TYPE_MANUAL && !download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) && !download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK)
						&& segment.index == 0) {
					download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
					checkProtection = true;
				} else if (download.getFragmentationType() == HSSDownload.FRAGMENTATION_TYPE_DASH && !download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) && segment.index == 0) {
					download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
					checkProtection = true;
				} else if (download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_HLS || download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED) || segment.index != 0) {
					checkProtection = false;
				} else {
					download.setCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
					checkProtection = true;
				}
			}
			if (checkProtection) {
				HSSLog.d(TAG, "Will check protection for download " + download.getId());
				try {
					byte[] fileData = FileUtils.getFile(destPath);
					byte[] widevinePssh = extractWidevineContent(fileData);
					boolean foundPssh;
					if (widevinePssh != null) {
						HSSLog.d(TAG, "found widevine PSSH for download " + download.getId());
						foundPssh = true;
					} else {
						foundPssh = false;
					}
					if (widevinePssh != null) {
						if (download.addProtectionType(HSSDownload.PROTECTION_WIDEVINE)) {
							download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
							download.addDRMHeader(widevinePssh);
						}
						scheduleDownloadUpdate(download);
					}
					byte[] playReadyPssh = extractDrmHeader(fileData);
					if (playReadyPssh != null) {
						HSSLog.d(TAG, "found Playready PSSH for download " + download.getId());
						foundPssh = true;
					}
					if (playReadyPssh != null) {
						if (download.addProtectionType(HSSDownload.PROTECTION_PR)) {
							download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
							download.addDRMHeader(playReadyPssh);
						}
						scheduleDownloadUpdate(download);
					}
					byte[] marlinPssh = buildMarlinKeyId(fileData);
					if (marlinPssh != null) {
						HSSLog.d(TAG, "found Marlin PSSH for download " + download.getId());
						foundPssh = true;
					}
					if (marlinPssh != null) {
						if (download.addProtectionType(HSSDownload.PROTECTION_MARLIN)) {
							download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED);
							download.addDRMHeader(marlinPssh);
						}
						scheduleDownloadUpdate(download);
					}
					// A DASH download already known as protected stays unchecked when segment 0
					// had no header, so the check runs again the next time segment 0 arrives.
					// Every other outcome marks the check done.
					if (download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_DASH || !download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED)
							|| download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTED) && foundPssh) {
						download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_CHECKED);
					}
				} catch (Exception e) {
					HSSLog.e(TAG, "error checking for protection of download " + download.getId());
				} finally {
					download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_PROTECTION_CHECK);
					// Queued even when no PSSH was found, once the scan is over: a step that ran
					// during the scan left the download unfinished.
					executor.execute(new DownloadTask(this, download));
				}
			}
			HSSLog.d(TAG, "process segment " + segment.index + " for download " + download.getId()
					+ " done, cur_running=" + runningRequests);
			synchronized (downloads) {
				if (!downloads.contains(download)) {
					HSSLog.w(TAG, "processSegmentForDownload: download " + download.getId()
							+ " no longer running, stop here");
					download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS);
					return;
				}
			}
			if (download.hasCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENT_LIST)) {
				HSSLog.w(TAG, "processSegmentForDownload: download " + download.getId()
						+ " is updating playlists, stop here");
				download.clearCurrent(HSSDownload.HSSDOWNLOAD_CURRENT_FRAGMENTS);
				return;
			}
			// The next batch starts when the count falls to 0 or below, or exactly to two thirds of
			// maxDownloads. With 100 that is 100*2/3 = 66 by integer division. A count that passes
			// 66 without landing on it starts nothing. Below 0: a segment asked before a pause can
			// be processed after the resumed download has set the count back to 0.
			if (runningRequests <= 0 || runningRequests == maxDownloads * 2 / 3) {
				launchPendingSegmentRequest(download);
			}
		} catch (Exception e) {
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
			addFailForDownload(download, HSSDownload.FAILED_SEGMENT, error);
		}
	}

	/**
	 * Receives answers to service requests. Only ids found in pendingRequests are handled; each is
	 * removed under the lock and handled on the executor, so the request thread is not blocked.
	 */
	public class HSSRequestCompletionListener implements HSSRequestListener2 {
		@Override
		public void onHSSRequestComplete(final int code, final byte[] data, final String base64Data,
				final String url, final Map<String, String> headers, final Request request) {
			synchronized (pendingRequests) {
				final HSSDownloadRequest dlRequest = pendingRequests.remove(code);
				if (dlRequest != null) {
					executor.execute(new Runnable() {
						public void run() {
							callOnRequestCompleted(HSSDownloadManager.this,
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
							callOnRequestFailed(HSSDownloadManager.this,
									dlRequest, error, data, headers, request);
						}
					});
				}
			}
		}
	}

	/**
	 * Receives RequestManager callbacks for every request. Those whose id is in requests are
	 * routed to this manager, and the rest are ignored.
	 */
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
								callOnRequestProgress(HSSDownloadManager.this, req, downloaded, total);
							}
						});
						// For main file progress the return value is total/1000; every other
						// request gets 0.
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
			// Returns true for every redirect, whether or not the request is one of ours.
			return true;
		}

		@Override
		public void onRequestComplete(int id, final byte[] data, final String base64Data,
				Header[] headers, final Request request) {
			HSSDownloadRequest dlRequest;
			synchronized (requests) {
				dlRequest = requests.remove(id);
			}
			try {
				if (dlRequest != null) {
					HSSLog.d(TAG, "onRequestComplete (ours): " + id);
					final HSSDownloadRequest finalDlRequest = dlRequest;
					// The response headers go on: a manually fragmented download reads its size there.
					final HashMap<String, String> headerMap = new HashMap<String, String>();
					for (int i = 0; headers != null && i < headers.length; i++)
						headerMap.put(headers[i].getName(), headers[i].getValue());
					executor.execute(new Runnable() {
						public void run() {
							callOnRequestCompleted(HSSDownloadManager.this,
									finalDlRequest, data, base64Data, headerMap, request);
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
			// Cancelled requests are dropped before the lookup, so interruptDownload's
			// cancellations never count as failures.
			if (errorType == RequestErrors.CANCELLED) return;
			HSSDownloadRequest dlRequest;
			synchronized (requests) {
				dlRequest = requests.remove(id);
			}
			if (dlRequest != null) {
				HSSLog.d(TAG, "onRequestError (ours): " + id);
				// The RequestErrors ordinal becomes the HSSError code, which handleRequestError
				// maps back through RequestErrors.values(). A null type gives -1, which that
				// lookup rejects, so the error stays a network error.
				int internalError = errorType != null ? errorType.ordinal() : -1;
				String desc = "Network error of type " + errorType + ", content: ";
				if (errorData != null) {
					try {
						// Error bodies under 1024 bytes are added as text; longer ones as Base64
						// of their first 1024 bytes.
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
				// Unlike completion, a failure is handled on the calling thread, not queued.
				callOnRequestFailed(HSSDownloadManager.this,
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
						callHandleRequest(HSSDownloadManager.this, request, url);
					}
				});
			}
		}
	}

	/**
	 * Registered with HSSLibraryManager in the constructor; requestLicense starts the certificate
	 * fetch that ends in these statuses.
	 */
	public class LibraryStatusListener implements HSSStateListener {
		@Override
		public void onLibraryStatusChanged(int status, Object data) {
			HSSLog.d(TAG, "onLibraryStatusChanged: " + status);
			// Status 3 resumes every active download. Status 4 fails each one with error 15 and
			// FAILED_LICENSE.
			if (status == 3) {
				HSSLog.d(TAG, "lib download completed OK");
				for (HSSDownload download : activeDownloadsOf(HSSDownloadManager.this)) {
					HSSLog.d(TAG, "lib download completed OK - resume download " + download.getId());
					executeDownloadTask(HSSDownloadManager.this, download);
				}
			} else if (status == 4) {
				HSSLog.d(TAG, "lib download failed");
				for (HSSDownload download : activeDownloadsOf(HSSDownloadManager.this)) {
					HSSDownloadError pkError = new HSSDownloadError(15, "Could not get drm certificates");
					addFailForDownload(download, HSSDownload.FAILED_LICENSE, pkError);
				}
			}
		}
	}

	/**
	 * An accepted fingerprint re-queues the protected active downloads; otherwise each of them
	 * fails with error 16 against step 8. A server public key result re-queues the active
	 * downloads not yet initialised, or fails them with error 17 against step 12.
	 */
	public class FingerprintKeyListener implements FingerprintListener {
		@Override
		public void onFingerprintCompleted(boolean success) {
			if (DeviceVerifier.sInstance.isFingerprintAccepted()) {
				for (HSSDownload download : activeDownloadsOf(HSSDownloadManager.this)) {
					if (download.isProtected()) {
						executeDownloadTask(HSSDownloadManager.this, download);
					}
				}
			} else {
				for (HSSDownload download : activeDownloadsOf(HSSDownloadManager.this)) {
					if (download.isProtected()) {
						HSSDownloadError pkError = new HSSDownloadError(16,
								"Could not send fingerprint or fingerprint not accepted");
						failDownloadOf(HSSDownloadManager.this, download, 8L, pkError);
					}
				}
			}
		}

		@Override
		public void onServerPublicKeyCompleted(boolean success) {
			for (HSSDownload download : activeDownloadsOf(HSSDownloadManager.this)) {
				if (!download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_INIT_DONE)) {
					if (success) {
						executeDownloadTask(HSSDownloadManager.this, download);
					} else {
						HSSDownloadError pkError = new HSSDownloadError(17, "could not get server public key");
						failDownloadOf(HSSDownloadManager.this, download, 12L, pkError);
					}
				}
			}
		}
	}

	/**
	 * Asks the PlayReady licence of a download: the DRM agent makes the challenge for the
	 * download's header, which goes to the licence server (the argument, when a licence listener
	 * gives one, else the download's licence url, else the one the header names);
	 * installPlayreadyLicense installs the answer.
	 */
	public class LicenseChallengeRunnable implements ParameterRunnable {
		public final HSSDownloadManager manager;
		public final byte[] header;
		public final HSSDownload download;

		public LicenseChallengeRunnable(HSSDownloadManager manager, byte[] header, HSSDownload download) {
			this.manager = manager;
			this.header = header;
			this.download = download;
		}

		@Override
		public void run(Object licenseUrl) {
			StringBuffer headerUrl = new StringBuffer();
			String customData = download.getLicenseCustomData();
			// headerUrl receives the licence URL named in the header, if the DRM handler finds
			// one; it is the last fallback for the URL.
			String challenge = PK12DRMHandler.instance.createChallenge(header, customData != null ? customData.getBytes() : null, headerUrl);
			if (challenge == null) {
				HSSDownloadError error = new HSSDownloadError(14, "could not create the license challenge");
				error.addString("drm", "playready");
				addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
				return;
			}
			String url = licenseUrl instanceof String ? (String) licenseUrl
					: download.getLicenseUrl() != null ? download.getLicenseUrl() : headerUrl.toString();
			HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeLicense, download, null);
			HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
					null, true, false, true);
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "text/xml; charset=utf-8");
			headers.put("SOAPAction", "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"");
			synchronized (requests) {
				// Sent with request method 1 and the challenge text as body. The answer comes back
				// as a licence request and goes to installPlayreadyLicense.
				requests.put(requestManager.addRequest("license", url, 1, challenge.getBytes(), 2, settings, true, headers), request);
			}
		}
	}

	/**
	 * Asks the licence of a Widevine download: a MediaDrm session makes the offline key request
	 * for the download's PSSH, which goes to the licence server (the argument, when a licence
	 * listener gives one, else the download's Widevine or plain licence url); WidevineLicenseHandler
	 * installs the answer. A device that is not provisioned gets its provisioning first.
	 */
	public class WidevineRequestTask implements ParameterRunnable {
		public final HSSDownloadManager manager;
		public final HSSDownload download;
		public final byte[] pssh;

		public WidevineRequestTask(HSSDownloadManager manager, HSSDownload download, byte[] pssh) {
			this.manager = manager;
			this.download = download;
			this.pssh = pssh;
		}

		@Override
		public void run(Object licenseUrl) {
			MediaDrm drm = null;
			try {
				drm = ConfigProvider.getInstance().createMediaDrm();
				byte[] sessionId;
				try {
					sessionId = drm.openSession();
				} catch (android.media.NotProvisionedException e) {
					// Provisioning comes first: its request goes to the default URL with the data
					// appended as signedRequest. Its handler has no session, and no key request is
					// made in this call.
					MediaDrm.ProvisionRequest provision = drm.getProvisionRequest();
					sendLicenseRequest("provisioning", provision.getDefaultUrl() + "&signedRequest=" + new String(provision.getData()),
							null, new WidevineLicenseHandler(this, null, drm, null));
					return;
				}
				KeyStatusWaiter waiter = new KeyStatusWaiter(download);
				// Key status callbacks are delivered on the main thread through mainHandler.
				drm.setOnKeyStatusChangeListener(waiter, mainHandler);
				MediaDrm.KeyRequest keyRequest = drm.getKeyRequest(sessionId, pssh, "video/mp4", MediaDrm.KEY_TYPE_OFFLINE, null);
				String url = licenseUrl instanceof String ? (String) licenseUrl
						: download.getWidevineLicenseUrl() != null ? download.getWidevineLicenseUrl() : download.getLicenseUrl();
				// The session, the DRM object and the waiter travel with the handler that installs
				// the answer.
				sendLicenseRequest("license", url, keyRequest.getData(), new WidevineLicenseHandler(this, sessionId, drm, waiter));
			} catch (Exception e) {
				HSSLog.e(TAG, "could not make the widevine key request for download " + download.getId() + ": " + e);
				if (drm != null) {
					// The DRM object is released through ConfigProvider, which created it.
					ConfigProvider.getInstance().releaseWidevine();
				}
				HSSDownloadError error = new HSSDownloadError(14, "could not init DRM agent");
				error.addString("drm", "widevine");
				error.addString("nserror_description", e.getMessage());
				addFailForDownload(download, HSSDownload.FAILED_LICENSE, error);
			}
		}

		public void sendLicenseRequest(String name, String url, byte[] body, ParameterRunnable handler) {
			HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeLicense, download, handler);
			HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
					null, true, false, true);
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/octet-stream");
			synchronized (requests) {
				requests.put(requestManager.addRequest(name, url, 1, body, 2, settings, true, headers), request);
			}
		}
	}

	/* ====================================================================
	   Key-status waiter: collects the key ids reported by MediaDrm and
	   lets a caller block until they arrive or ten seconds have passed.
	   ==================================================================== */
	public static class KeyStatusWaiter implements MediaDrm.OnKeyStatusChangeListener {

		/**
		 * keyIds grows with each callback; read it after waitForKeys returns.
		 */
		public List<byte[]> keyIds = new ArrayList<>();
		public boolean keysReceived = false;

		public KeyStatusWaiter(HSSDownload download) {
		}

		/**
		 * Returns at once if keys have already come. Otherwise it waits up to 10000 ms and returns
		 * on a notify, a timeout or an interrupt.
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
						keyIds.add(status.getKeyId());
					}
				}
				synchronized (this) {
					// Set and notified under the same monitor waitForKeys uses, so a waiter that
					// has not started yet sees the flag and does not wait.
					keysReceived = true;
					notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
