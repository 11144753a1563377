package com.cytavex.hss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSDownloadManagerDelegate;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.utils.CUtils;
import hss.download.internal.DownloadTask;
import hss.download.internal.PendingSegment;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class HSSDownloadManager {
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
    public HSSAgent agent = null;
    public Context context = null;
    public long nextDownloadId = 0;
    public boolean disabled = false;
    public boolean started = false;
    public HSSDownloadManagerDelegate delegate = null;

    /**
     * Pending segments per download id. Reads are guarded by locking this map.
     */
    public HashMap<Long, ArrayList<PendingSegment>> downloadTasksById = new HashMap<Long, ArrayList<PendingSegment>>();

    public HashMap<Long, HSSDownloadRequestSettings> requestSettings = new HashMap<Long, HSSDownloadRequestSettings>();
    /**
     * The cap applies to running segments of one download within one pass of
     * launchPendingSegmentRequest.
     */
    public int maxDownloads = 100;

    public ThreadPoolExecutor executor = null;

    public long startTime = SystemClock.elapsedRealtime();

    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    public void onConnectionChanged(int connectionType) {
        HSSLog.d("HSSDownloadManager", "onConnectionChanged to " + connectionType);
        // The loop works on a snapshot. Downloads whose constraints reject the new connection are
        // moved to WAITING.
        for (HSSDownload hssDownload : getDownloadsSnapshot()) {
            int networkState = resolveNetworkConstraints(hssDownload);
            if (!HSSConstraintsChecker.isAllowed(networkState)) {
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
                            // Error type 2 is raised when free space is low. It is cleared only
                            // when there is no folder or the folder has more than 15 MiB free, the
                            // same threshold the segment launcher uses.
                            case 2:
                                if (dl.getDownloadFolder() == null) {
                                    setDownloadError(dl, null);
                                } else if (CUtils.getAvailable(dl.getDownloadFolder()) > 15 * 1024 * 1024) {
                                    setDownloadError(dl, null);
                                }
                                break;
                            // These error types survive a connection change. Every other type is
                            // cleared so the download can be retried.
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

        // Errors are reset before this call, so the downloads cleared above can start again.
        launchDownloads();
    }

    public final void launchMainDownload(HSSDownload download) {
        HSSLog.d("HSSDownloadManager", "will launch main download");

        boolean needStreamInfo = download.hasProperty(32L);
        String folderPath = ensureDownloadFolder(download);
        if (folderPath == null) {
            HSSLog.e("HSSDownloadManager", "dest path is null");
            setDownloadError(download, new HSSDownloadError(3, "cannot get path for download"));
        } else {
            if (needStreamInfo) {
                if (download.getToken() != null) {
                    // With current flag 1 set, the method returns before any main file request is
                    // made.
                    if (download.hasCurrent(1L)) {
                        return;
                    }
                    requestReplay(download);
                } else {
                    if (delegate != null) {
                        delegate.onDownloadUpdateStreamInformation(download);
                        // The property is cleared only when a delegate handled it. Without a
                        // delegate it stays set.
                        download.clearProperty(32L);
                    }
                }
            }

            download.setCurrent(4L);

            HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
                    folderPath, false, true, false);

            HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeMainFile,
                    download, null);

            int requestId;
            // The request is added and its id mapped under one lock, so the id appears in requests
            // together with its HSSDownloadRequest.
            synchronized (requests) {
                HashMap<String, String> headers = new HashMap<String, String>();
                // If a header cannot be read, the error is printed and the request still goes out
                // with the headers gathered so far.
                try {
                    headers.put("X-Lgy-Hss-A", HSSAuthentManager.instance.getUuid());
                    headers.put("X-Lgy-Hss-Device-Id", HSSAuthentManager.instance.getDeviceId());
                    headers.put("X-Lgy-Hss-Service-Id", agent.getHssServiceId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestId = requestManager.addRequest("m",
                        download.getMainUrl(),
                        0,
                        null,
                        2,
                        settings,
                        true,
                        headers);
                requests.put(requestId, request);
            }
        }
    }

    public void pauseDownload(long downloadId) {
        // Nothing happens before the manager has started. The state change itself runs on the
        // executor.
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
                // DONE, REMOVING and PAUSED downloads are left as they are, so pausing twice does
                // not change state again.
                if (download != null && download.getState() != HSSDownloadState.DONE
                        && download.getState() != HSSDownloadState.REMOVING
                        && download.getState() != HSSDownloadState.PAUSED) {
                    HSSLog.d("HSSDownloadManager", "will change download state to paused");
                    changeState(download, HSSDownloadState.PAUSED);
                }
            }
        });
    }

    public final void launchMarlinLicense(HSSDownload download) {
        // On every exit the completion handler runs once, with false or true, and is then nulled
        // so it cannot fire again.
        if (download.getDRMHeaders() == null) {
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
            addFailForDownload(download, 8L, error);
            return;
        }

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
            addFailForDownload(download, 8L, error);
            return;
        }

        HSSLog.d("HSSDownloadManager", "launch marlin license");

        // The content id is the DRM header at curProtectionIndex, turned into a String with the
        // platform default charset.
        byte[] contentId_ = (byte[]) download.getDRMHeaders().get(download.curProtectionIndex);
        final String contentId = new String(contentId_);
        try {
            // The Marlin runtime is reached through reflection. If its classes are absent, the
            // exception lands in the catch below and is reported as error 12.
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
            // The service token falls back to the license URL when no Marlin token is set.
            processMethod.invoke(null, serviceToken);


            // let's check if installed license(s) contains the right content id
            Class<?> licenseStoreClass = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
            Class<?> licenseClass = Class.forName("com.intertrust.wasabi.licensestore.License");
            Method findLicensesMethod = licenseStoreClass.getMethod("findLicensesByContentIds", String[].class);
            Object licenseStoreInstance = licenseStoreClass.newInstance();
            // The cast to Object passes the array as the single varargs argument instead of
            // spreading it into separate arguments.
            Object[] licenses = (Object[]) findLicensesMethod.invoke(licenseStoreInstance,
                    (Object) new String[]{contentId});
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
                addFailForDownload(download, 8L, error);
                return;
            }
            Method getExpirationDateMethod = licenseClass.getMethod("getExpirationData");
            // Starting at 0 means expirations that are all 0, or negative other than -1, give 0.
            int maxExpiration = 0;
            for (Object license : licenses) {
                Integer expiration = (Integer) getExpirationDateMethod.invoke(license);

                // -1 wins over any finite value, so one license with -1 makes the whole result -1.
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
                // Example: 90 minutes gives 5,400,000 ms.
                expiresAfterMs *= 60000; //min -> ms
            } else {
                expiresAfterMs = maxExpiration;
            }

            HSSDownloadRights rights = new HSSDownloadRights(-1, -1, expiresAfterMs, rightId, false);
            download.setRights(rights);

            HSSLog.d("HSSDownloadManager", "rights for downloads: " + rights.toString());

            download.setInstalledProtectionType(4);
            saveDownloads();
            download.setProperty(8192L);
            download.clearCurrent(64L);
            // Rights are saved and the property is set before the handler reports success and the
            // download task resumes.
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(true);
                download.licenseCompletionHandler = null;
            }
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
            addFailForDownload(download, 8L, error);
        }
    }

    public final void launchPendingSegmentRequest(final HSSDownload download) {
        boolean callProgressListener = true;
        synchronized (download) {
            // Only one caller walks the queue at a time. A caller that finds it busy schedules one
            // retry 300 ms later, and only while the download is RUNNING. launchSegmentScheduled
            // stops further callers from queuing more retries.
            if (download.launchingPendingSegment) {
                HSSLog.d("HSSDownloadManager", "launchPendingSegmentRequest: already running for download " + download.getId());
                if (!download.launchSegmentScheduled) {
                    // Any earlier retry message for this download is dropped before a new one is
                    // queued, so at most one is pending.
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
            // The flag is set under the download lock so that two callers cannot both get past the
            // check above. It is cleared in the finally block.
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
            HSSLog.d("HSSDownloadManager", "launchPendingSegmentRequest for download " + download.getId() + " queue size is " + pendingSegments.size()
                    + ", running " + download.running_requests);
            // A seek file holds a segment name. The queue is reordered to start from that segment,
            // and the file is deleted so the reorder happens once. A failure here is only logged.
            if (FileUtils.exists(joinPath(folderPath, "seek"))) {
                HSSLog.d("HSSDownloadManager", "(seek) player requested to start from a different origin");
                try {
                    byte[] data = FileUtils.getFile(joinPath(folderPath, "seek"));
                    String s = new String(data);
                    HSSLog.d("HSSDownloadManager", "(seek) looking for pending request: " + s);
                    for (PendingSegment ps : pendingSegments) {
                        if (ps.name != null && ps.name.equals(s)) {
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

            long dirFreeSpace = CUtils.getAvailable(folderPath);
            // A 5,000,000 byte margin is kept over the remaining bytes. Example: 105,000,000 free
            // gives 100,000,000, and with 90,000,000 still to fetch the check passes.
            if (agent.mParams.checkFreeSpaceAtStartup
                    && dirFreeSpace - 5000000 < download.getSize() - download.getBytesDownloaded()) {
                synchronized (download) {
                    download.launchingPendingSegment = false;
                }
                HSSDownloadError error = new HSSDownloadError(2);
                error.addNumber("available_space", dirFreeSpace);
                error.addString("folder_path", ensureDownloadFolder(download));
                // Together with the call to addFailForDownload below, this records fail 20 four
                // times for a single failed check.
                download.addFail(20L);
                download.addFail(20L);
                download.addFail(20L);
                addFailForDownload(download, 20L, error);
                return;
            }
            // 15 * 1024 * 1024 = 15,728,640 bytes. onConnectionChanged uses the same threshold to
            // clear error type 2.
            if (dirFreeSpace < 15 * 1024 * 1024) {
                download.launchingPendingSegment = false;
                HSSDownloadError error = new HSSDownloadError(2);
                error.addNumber("available_space", dirFreeSpace);
                error.addString("folder_path", ensureDownloadFolder(download));
                download.addFail(20L);
                download.addFail(20L);
                download.addFail(20L);
                addFailForDownload(download, 20L, error);
                return;
            }

            HSSDownloadRequestSettings settings = null;
            // Settings are cached per download id and shared by all of its segment requests. The
            // user agent is applied again on every call.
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
            // The post-increment makes index point one past the current segment, so the body reads
            // index - 1. The loop stops once maxDownloads segments of this download are running,
            // the queue ends, the download leaves RUNNING, or the launching flag is cleared.
            while (running < maxDownloads && (index++) < pendingSegments.size() && download.getState() == HSSDownloadState.RUNNING && download.launchingPendingSegment) {

                final PendingSegment pendingSegment = pendingSegments.get(index - 1);
                synchronized (pendingSegment) {
                    if (pendingSegment.running) {
                        //running
                        running++;
                    } else if (pendingSegment.segment.downloaded && pendingSegment.segment.size > 0) {
                        // Stepping index back after the removal means the next pass reads the
                        // element that slid into this slot, so no segment is skipped.
                        index--;
                        // already downloaded!
                        pendingSegments.remove(index);
                        download.setDownloadedSegments(download.getDownloadedSegments() + 1);
                        download.setDownloaded(download.getBytesDownloaded() + pendingSegment.segment.size);
                        if (download.isSizeFromPlaylist()) {
                            if (download.getBytesDownloaded() > download.getSize()) {
                                download.setSize(download.getBytesDownloaded());
                            }
                            // Example: 30,000,000 of 120,000,000 bytes gives 25.0. Raising the
                            // size first keeps the percentage at or below 100.
                            download.setPercentComplete(download.getBytesDownloaded() * 100.0 / download.getSize());
                        } else {
                            //inexact: recompute size based on how much of the download is done
                            download.setPercentComplete(download.getDownloadedSegments() * 100.0 / download.getTotalSegments());
                            // The size is estimated from the segment ratio. Example: 4 of 16
                            // segments gives 25.0 percent, and with 30,000,000 bytes downloaded
                            // the size becomes 30,000,000 * 100 / 25 = 120,000,000.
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
                                    // The HTTP range end is inclusive, so rangeStart 0 and
                                    // rangeEnd 1023 ask for 1024 bytes.
                                    headers.put("Range", "bytes=" + segment.rangeStart + "-" + segment.rangeEnd);
                                }


                                // The request is added and its id mapped to dreq under the same
                                // lock that the main file request uses for requests.
                                synchronized (requests) {
                                    int reqId = requestManager.addRequest("tmp_" + segment.name,
                                            segment.url,
                                            0,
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

            etaTool.addEntryForId(((int) download.getId()), download.getBytesDownloaded(), download.getSize());
            long eta = etaTool.getETAForId((int) download.getId());
            download.setRemainingTime(eta);

            // Progress is reported at most once per 500 ms. Example: last update at 1000 and now
            // 1300, so the report is deferred to a message at about 1800, replacing any earlier
            // one.
            if (download.lastProgressUpdate + 500 >= System.currentTimeMillis()) {
                // too soon after the last update, notify later
                callProgressListener = false;
                handler.removeMessages(107, download);
                Message msg = handler.obtainMessage(107, download);
                handler.sendMessageDelayed(msg, 500);
            }


            if (callProgressListener) {
                // Reporting now, so any deferred progress message is dropped.
                handler.removeMessages(107, download);
                download.lastProgressUpdate = System.currentTimeMillis();
                for (HSSDownloadListener listener : getDownloadListeners()) {
                    // Each listener is guarded on its own so that one throwing does not stop the
                    // rest.
                    try {
                        listener.onDownloadProgressChanged(download, download.getBytesDownloaded(),
                                download.getSize(), download.getPercentComplete());
                    } catch (Exception e) {
                        HSSLog.e("HSSDownloadManager", "onDownloadProgressChanged threw an exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                scheduleSaveState();
                scheduleDownloadUpdate(download);
            }

            // An empty queue means every segment was fetched. The size snaps to the bytes
            // downloaded before the final task runs.
            if (pendingSegments.size() == 0) {
                HSSLog.d("HSSDownloadManager", "completed download of segments for download " + download.getId());

                download.setSize(download.getBytesDownloaded());
                download.setPercentComplete(100.0);

                download.setProperty(512L);
                download.clearCurrent(32L);
                executor.execute(new DownloadTask(HSSDownloadManager.this, download));
            }

        } finally {
            download.launchingPendingSegment = false;
        }
    }


    public void recheckFileErrors() {
        if (!started) {
            return;
        }

        HSSLog.d("HSSDownloadManager", "recheck file errors");
        try {
            ArrayList<HSSDownload> downloads = getAllDownloads();
            for (HSSDownload download : downloads) {
                // Downloads without a folder are skipped.
                if (download.getDownloadFolder() == null) {
                    continue;
                }
                File file = new File(download.getDownloadFolder());
                // A missing or unreadable folder sets error 3, except while the download is being
                // removed. A readable folder clears an existing error 3 and no other type.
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

    public void registerDownloadLicenseListener(HSSDownloadLicenseListener listener) {
        synchronized (licenseListeners) {
            // Each listener is its own key, so registering it twice keeps one entry.
            licenseListeners.put(listener, listener);
        }
    }

    public void registerDownloadListener(HSSDownloadListener listener) {
        synchronized (listeners) {
            // Each listener is its own key, so registering it twice keeps one entry.
            listeners.put(listener, listener);
        }
    }

}
