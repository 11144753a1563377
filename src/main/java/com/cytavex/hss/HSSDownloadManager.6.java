package com.cytavex.hss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.RequestManager;

import internal.hss.core.DeviceVerifier;
import internal.hss.core.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class HSSDownloadManager {

	/**
	 * Re-entry flag for launchDownloads. It is static, so it is shared by every manager instance.
	 * While it is true, further launch passes return at once.
	 */
	public static boolean isInitialized;
	public HashMap<Long, HSSDownload> downloadsById = null;
	
	public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
	public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<Integer, HSSDownloadRequest>();
	public List<HSSDownload> downloads = new ArrayList<HSSDownload>();

	public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();
	public HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener> licenseListeners = new HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener>();
	
	public Thread workerThread = null;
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
	
	public ThreadPoolExecutor executor = null;
	public long startTime = SystemClock.elapsedRealtime();
	
	/**
	 * Orders downloads by ascending id.
	 */
	public Comparator<HSSDownload> idComparator = new Comparator<HSSDownload>() {

		@Override
		public int compare(HSSDownload d1, HSSDownload d2) {
			return (int) (d1.getId() - d2.getId());
		}
		
	};
	
	public final Object loadLock = new Object();

	public final void launchLicenseChallenge(HSSDownload download) {
		if (download.hasCurrent(64L))
			return;
		HSSLog.d("HSSDownloadManager", "launch widevine license for download "+download.getId());
		// Flag 64 marks a license request in progress. The check above stops a second challenge
		// from starting until scheduleLicenseRetry clears it.
		download.setCurrent(64L);
		byte[] drmHeader = null;
		if (download.hasProperty(128L)) {
			try {
				drmHeader = (byte[]) download.getDRMHeaders().get(download.curProtectionIndex);
			}
			catch (Exception e) {
				HSSLog.e("HSSDownloadManager", "error, could not get DRM headers for protection index: "+download.curProtectionIndex+" (should be widevine)");
			}
		}
		HSSLog.d("HSSDownloadManager", "got data ? "+(drmHeader == null ? "no" : "yes, of length "+drmHeader.length) );
		ParameterRunnable challengeResponseCallback = new LicenseChallengeCallback(this, download, drmHeader);
		// set when a listener takes over the license challenge
		boolean apiKeyResult = false;
		// Listeners are copied under the lock and called outside it, so a callback can add or
		// remove listeners without deadlock or concurrent modification.
		List<HSSDownloadLicenseListener> listeners = null;
		synchronized (licenseListeners) {
			listeners = new ArrayList<HSSDownloadLicenseListener>(licenseListeners.values());
		}
		// A listener that returns false takes over the challenge and stops the loop. If none does,
		// the callback runs here with null.
		for (HSSDownloadLicenseListener listener : listeners) {
			if (!listener.onDownloadLicenseChallengeReady(download, 5, challengeResponseCallback)) {
				apiKeyResult = true;
				break;
			}
		}
		if (!apiKeyResult) {
			challengeResponseCallback.run(null);
		}
	}
	
	public void loadPlaylists(HSSDownload download) {
		HSSLog.e("HSSDownloadManager", "Loading playlists for download "+download.getId());					
		byte[] playlistsData = null;				
		try {							
			playlistsData = FileUtils.getFile(joinPath(ensureDownloadFolder(download), "pls"));
		} catch (Exception e1) {							
		}				
		// If the primary "pls" file cannot be read, nothing is loaded and the backup is not tried.
		// The backup is only tried when deserializing the primary fails.
		if (playlistsData != null) {
			HSSLog.e("HSSDownloadManager", "found playlists for download "+download.getId());					
			ObjectInputStream stream = null;
			try {	
				stream = new ObjectInputStream(new ByteArrayInputStream(playlistsData));
				// Read order must be playlists first, then DRM headers, matching the order in
				// which the file was written.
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
					playlistsData = FileUtils.getFile(joinPath(download.getDownloadFolder(), "pls2"));
				} catch (IOException e1) {							
					e1.printStackTrace();
				}
				if (playlistsData != null) {
					HSSLog.e("HSSDownloadManager", "found playlists backup for download "+download.getId());					
					try {	
						stream = new ObjectInputStream(new ByteArrayInputStream(playlistsData));
						List playlist = (List) stream.readObject();
						List headers = (List) stream.readObject();
						download.setPlaylists(playlist);
						download.setDRMHeaders(headers);
						stream.close();
						return;
					} catch (Exception e2) {
						e2.printStackTrace();
						HSSLog.e("HSSDownloadManager", "could not load playlists for download, retrieve them again");					
						// Property 32 marks the playlists for fetching again, after both copies
						// have failed to deserialize.
						download.setProperty(32L);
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

	public final void scheduleLicenseRetry(HSSDownload download) {
		// Clearing flag 64 lets launchLicenseChallenge run again when the queued task reaches it.
		download.setProperty(16384L);
		download.clearCurrent(64L);
		executor.execute(new DownloadTask(this, download));
	}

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
	
	public long addDownload(String token, boolean paused) {
		return addDownload2(token, null, null, null, 0, paused, null);
	}
	
	public final void removeAllDownloads() {
		for (HSSDownload download : getAllDownloads()) {
			changeState(download, HSSDownloadState.REMOVING);
		}
	}

	public final List<HSSDownloadListener> getDownloadListeners() { 
		synchronized (listeners) {
			return new ArrayList<HSSDownloadListener>(listeners.values());
		}
	}
	
	public final void requestExtraFile(HSSDownload download) {
		// Flag 64 is set before the path check, so it stays set on the error path too.
		download.setCurrent(64L);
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
			int id = requestManager.addRequest("e", download.extraFileUrl(), 0, null, 2, settings, true, additionalHeaders);
			// The request id is stored under the same lock that is held while the request is
			// added, so completion handling can map the id back to the download.
			requests.put(id, br);
			HSSLog.d("HSSDownloadManager", "extra file request added with id "+id);
		}		
	}
	
	public void startDownload(final long downloadId, boolean waitToStartDownloading) {
		// This does nothing until the initial load has finished, because message 102 sets started.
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
							// When the limit is reached, the first download in the list is moved
							// to WAITING. This only happens after the new one has been set to
							// RUNNING.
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
		return manager.getActiveDownloads();
	}
	
	public long addDownload(String token, String tokenMode, int netConditions, boolean paused) {
		
		HSSDownload download = new HSSDownload();
		download.setId(nextDownloadId++);
		download.setNetworkConstraints(netConditions);
		download.setToken(token);
		download.setTokenMode(tokenMode);
		download.setAddedDate(System.currentTimeMillis());
		// Priority is the added time in whole seconds. For example, 12,345,678 ms gives 12,345.
		// Earlier downloads get smaller values and sort first when slots are handed out.
		download.setPriority((int) (download.getAddedDate() / 1000));
		if (paused)
			download.setState(HSSDownloadState.PAUSED);
		synchronized (downloadsById) {
			downloadsById.put(download.getId(), download);
		}
		scheduleSaveState();
		// Only the transition to exactly one unfinished download refreshes the receivers.
		if (getUnfinishedDownloadsCount() == 1)
			updateReceiversState();
		if (!paused)
			scheduleUpdate();
		return download.getId();
	}

	public final void deleteDownload(HSSDownload download) {
		if (!started) return;
		HSSLog.d("HSSDownloadManager", "do delete download");
		if (download == null) return;
		synchronized (downloadsById) {
			// The download is dropped from the map at once so lookups no longer find it. Its files
			// are deleted 300 ms later by message 100, which then sends REMOVED.
			downloadsById.remove(Long.valueOf(download.getId()));
		}
		Message message = handler.obtainMessage(100, 0, 0, download);
		handler.sendMessageDelayed(message, 300L);
	}
	
	public final synchronized void launchDownloads() {
		if (!acceptingDownloads) {
			HSSLog.e("HSSDownloadManager", "launch : download manager not activated");
			HSSConnectionManager.getInstance().stopNetworkListener();
			return;
		}
		
		if (!started) {
			HSSLog.e("HSSDownloadManager", "launch : downloads not loaded");
			return;
		}
		
		if (getUnfinishedDownloadsCount() == 0) {
			HSSConnectionManager.getInstance().stopNetworkListener();
			return;
		}
		
		// Going offline keeps the network listener running, unlike the two cases above that stop
		// it. Launching can resume when connectivity returns.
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
		// Sorted by ascending priority value. The last element therefore has the largest value and
		// is the first one stopped when a slot is needed.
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
			// max <= 0 means there is no limit. This empty branch means a slot is free, so control
			// falls through to the launch check below.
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
					// The stopped download leaves the local list and the count, so the slot it
					// frees is reused by dl in the check below.
					activeDownloads.remove(toStop);
					activeCount--;
					changeState(toStop, HSSDownloadState.WAITING);
				}
				else
					continue;
			}
			// Preempting only happens for a WAITING, error-free download whose constraints are
			// met, so the same test here launches it. Downloads in other states are only logged.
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
		// The listener is started only when at least one download is active after this pass.
		if (activeCount > 0) {
			HSSConnectionManager.getInstance().startNetworkListener();
		}
		isInitialized = false;
	}

	public static void removeAllDownloadsOf(HSSDownloadManager manager, boolean z, String s) {
		manager.removeAllDownloads();
	}

	public static void executeDownloadTask(HSSDownloadManager manager, HSSDownload download) {
		manager.executor.execute(new DownloadTask(manager, download));
	}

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
								executor.execute(new Runnable() {
									@Override
									public void run() {
										HSSLog.e("HSSDownloadManager", "actually deleting downloaded files for download "+download.getId());
										FileUtils.deleteDir(getFolderPath(HSSDownloadManager.this, download));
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
								// threads waiting on loadLock from hanging, but the downloads may
								// then be only partly loaded.
								synchronized (loadLock) {
									setStarted(HSSDownloadManager.this, true);
									loadLock.notifyAll();
								}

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
									// Any exception from processing is turned into a download
									// error of type 5 instead of ending the looper thread.
									processDownload(HSSDownloadManager.this, (HSSDownload) msg.obj);
								} catch (Exception e) {
									e.printStackTrace();
									reportDownloadError(HSSDownloadManager.this, (HSSDownload) msg.obj, new HSSDownloadError(5, "Unhandled exception: "+e.getMessage()));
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
								// The time is stamped before listeners run. Each listener's
								// exception is caught so the remaining listeners are still
								// notified.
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
										// Only errors of type 1 are cleared. Every other error
										// stays on its download.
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
								// The scheduling flag is reset under the download's lock before
								// removal runs on the executor.
								synchronized (dl) {
									dl.launchSegmentScheduled = false;
								}
								executor.execute(new Runnable() {
									@Override
									public void run() {
										try {
											removeDownload(HSSDownloadManager.this, dl);
										} catch (Exception e) {
										}
									}
								});
								break;
							}
							case 110:{
								savePlaylistsFor(HSSDownloadManager.this, (HSSDownload) msg.obj);
								break;
							}
							default:
								break;
						}
					}
					
				};
				// Sent only after handler is assigned. The starting thread is blocked in wait()
				// until this point and uses handler right after it wakes.
				synchronized (workerThread) {
					workerThread.notify();
				}
				Looper.loop();
			}
		};
		workerThread.setDaemon(true);
		// Holding the thread's monitor across start() and wait() means the worker's notify()
		// cannot run until wait() has released the lock. So the notify cannot be lost, and handler
		// is assigned before this method continues.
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

	public static void failDownloadOf(HSSDownloadManager manager, HSSDownload download, long l, HSSDownloadError error) {
		manager.failDownload(download, l, error);
	}
	
	public final void sendPlayAck(HSSDownload download) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("e", "play");
		args.put("m", "play-ack");
		args.put("t", download.getToken());
		hssRequestManager.addServiceRequest("play_ack", "play/tsr", DeviceVerifier.deviceInfo.serialize().getBytes(), args, null, null);
	}
	
}
