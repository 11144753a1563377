package com.cytavex.hss;

import android.content.Context;
import android.os.Handler;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSDownloadManagerDelegate;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import internal.download.core.DeviceVerifier;
import internal.download.core.DownloadCheckTask;
import internal.download.core.DownloadTask;
import internal.download.core.PendingSegment;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The HSSDownloadManager class downloads DRM-protected streams, installs their licenses,
 * removes downloads and keeps track of their state.
 */
public class HSSDownloadManager {

    private static final String LOG_TAG = "HSSDownloadManager";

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
    public HSSDownloadManagerDelegate delegate = null;

    /**
     * Pending segments per download id. They are cleared whenever a download is launched.
     */
    public HashMap<Long, ArrayList<PendingSegment>> downloadTasksById = new HashMap<>();

    public int networkConstraints = 8;

    public ThreadPoolExecutor executor = null;

    public Comparator<HSSDownload> idComparator = new Comparator<HSSDownload>() {
        @Override
        public int compare(HSSDownload item1, HSSDownload item2) {
            return (int) (item1.getId() - item2.getId());
        }
    };

    public final void requestMasterPlaylist(HSSDownload download) {
        // The first playlist is reused when one exists. Its url is always overwritten with the
        // main url, and a new playlist is added only when the list is empty.
        HSSDownloadPlaylist f = download.getPlaylists() != null && download.getPlaylists().size() > 0 ? (HSSDownloadPlaylist) download.getPlaylists().get(0) : new HSSDownloadPlaylist();
        f.url = download.getMainUrl();
        if (download.getPlaylists() == null || download.getPlaylists().size() == 0) {
            // add the fragmentation for this download
            download.addPlaylist(f);
        }

        HSSLog.d(LOG_TAG, "Retrieve master playlist with url: " + download.getMainUrl());
        HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, download, 0);
        DefaultRequestSettingsHandler settingsHandler = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource, null, true, false, true);
        if ( download.getUserAgent() != null ) {
            settingsHandler.setUserAgent(download.getUserAgent());
        }
        int reqId = -1;
        synchronized (requests) {
            // addRequest and put share the lock, so code that locks `requests` sees the id only
            // after it is mapped.
            reqId = requestManager.addRequest("master playlist", download.getMainUrl(), 0, null, 2, settingsHandler, true, download.getCustomHTTPHeaders());
            requests.put(reqId, request);
        }
    }

    public final void requestManualFragmentation(HSSDownload download) {
        HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, download, null);
        int reqId = -1;
        synchronized (requests) {
            reqId = requestManager.addRequest("touch", download.getMainUrl(), 2, null);
            requests.put(reqId, request);
        }
    }

    public final void notSupported() {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    public final void installPlayreadyLicense(final HSSDownload download, final byte[] receivedData, final Request request) {
        byte[] challenge = null;
        if (download.hasProperty(2L)) {
            String smoothChallengePath = joinPath(ensureDownloadFolder(download), "s");
            challenge = decryptPayload(smoothChallengePath);
        }

        // The main file is read only when property 2 produced no challenge.
        if (challenge == null && download.hasProperty(16L)) {
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(getMainFilePath(download));
                // At most 512000 bytes are read. With nothing downloaded yet, the array is empty.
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

        if( download.hasProperty(128L) ) {

            if ( download.getDRMHeaders() == null ) {


                scheduleRetryDrmHeaders(download);

            }

            // scheduleRetryDrmHeaders may have filled the headers, so they are checked again
            // before failing.
            if ( download.getDRMHeaders() == null ) {
                HSSDownloadError error = new HSSDownloadError(11, "could not retrieve the DRM headers");
                error.addString("drm", "playready");
                addFailForDownload(download, 8L, error);
                return;
            }

            try {
                // When property 128 is set, this replaces any challenge read above. The header is
                // picked by curProtectionIndex, and an index out of range is reported through the
                // catch below.
                challenge = (byte[]) download.getDRMHeaders().get(download.curProtectionIndex);
            }
            catch (Exception e) {
                HSSDownloadError error = new HSSDownloadError(11, "could not retrieve the DRM headers");
                error.addString("drm", "playready");


                if ( e.getMessage() != null ) {
                    error.addString("nserror_description", e.getMessage());
                }

                addFailForDownload(download, 8L, error);
                return;
            }
        }

        // A status of 0 means the data was installed. Any other value goes to the failure branch.
        int status = PK12DRMHandler.instance.installDrmData(receivedData, challenge);
        if (status == 0) {
            download.setInstalledProtectionType(2);
            reportStats(download, true, 0, null);
            forceCheckRights(download);
            if (download.getRights() != null && download.getRights().isValid()) {
                HSSLog.e(LOG_TAG, "PR license installed for download");
                download.setProperty(8192L);
                download.clearCurrent(64L);
                // Listeners are copied under the lock and called outside it, so a callback can add
                // or remove listeners.
                ArrayList<HSSDownloadLicenseListener> listeners;
                synchronized (licenseListeners) {
                    listeners = new ArrayList<HSSDownloadLicenseListener>(licenseListeners.values());
                }
                for (HSSDownloadLicenseListener listener : listeners) {
                    listener.onDownloadLicenseInstalled(download, challenge);
                }
                if (download.licenseCompletionHandler != null) {
                    download.licenseCompletionHandler.run(true);
                    // The handler is cleared after one call, so it runs only once per install.
                    download.licenseCompletionHandler = null;
                }

                // Downloading resumes only when the installed license gave valid rights.
                executor.execute(new DownloadTask(this, download));

            }
            else {
                HSSLog.e(LOG_TAG, "PR license installed for downloads, but no associated valid rights were found");
                download.clearCurrent(64L);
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
                addFailForDownload(download, 8L, err);
            }
        }
        else {
            HSSLog.e(LOG_TAG, "install PR license failed for download");
            // Wrapped in try, since new String(null) throws NullPointerException.
            try {HSSLog.e(LOG_TAG, "received data: " +  new String(receivedData));} catch(Exception e){}
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(false);
                download.licenseCompletionHandler = null;
            }
            try {new String(challenge);} catch(Exception e){}
            download.setProperty(4096L);
            boolean hasLicenseResponse = false;
            try {
                String licenseContents = new String(challenge);
                // The error code is 12 when the challenge holds both license tags, otherwise 22.
                // The same code goes to reportStats and to the error.
                if (licenseContents.contains("<License>") && licenseContents.contains("<AcquireLicenseResponse")) hasLicenseResponse = true;
            }
            catch (Exception e) {}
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
            addFailForDownload(download, 8L, err);
        }
    }

    public final void launchDownload(HSSDownload download) {
        HSSLog.d(LOG_TAG, "launch FragmentListForDownload "+download.getId());


        download.setCurrent(16L);

        synchronized (downloadTasksById) {
            downloadTasksById.remove(download.getId());
        }

        // The url is refreshed when property 32 is set or there is no url at all.
        boolean refreshStreamUrl = download.hasProperty(32L) || download.getMainUrl() == null;
        if (refreshStreamUrl) {
            if (download.getMainUrl() == null) {
                HSSLog.d(LOG_TAG, "download "+download.getId()+": no stream url provided");
            }
            else if (download.hasProperty(32L)) {
                HSSLog.d(LOG_TAG, "download "+download.getId()+": stream url may need to be updated");
            }
            if (download.getToken() != null) {
                HSSLog.d(LOG_TAG, "download "+download.getId()+": use token to refresh stream url");
                // Current flag 1 marks a replay request in flight; a second launch waits for it
                // instead.
                if (download.hasCurrent(1L)) {
                    HSSLog.d(LOG_TAG,"launch frag list: replay request already in progress");
                    return;
                }
                HSSLog.d(LOG_TAG, "download "+download.getId()+": launch replay request to update stream url");
                // Neither requestReplay nor the delegate call stops this method; the manifest
                // request below still goes out with the current url.
                requestReplay(download);
            }
            else {
                if ( delegate != null ) {
                    // we ask delegate to update the download information (stream url, id.)
                    HSSLog.d(LOG_TAG, "launch FragmentListForDownload "+download.getId()+", validate stream url and other information");
                    delegate.onDownloadUpdateStreamInformation(download);
                }
                else {
                    HSSLog.d(LOG_TAG, "download "+download.getId()+": no delegate available to update stream url");
                    if (download.getMainUrl() == null) {
                        HSSLog.e(LOG_TAG, "download "+download.getId()+": no delegate available to update stream url");
                        // The download fails only when there is no delegate and no url to fall
                        // back on.
                        addFailForDownload(download, 16L, new HSSDownloadError(8, "Manifest URL is null"));
                        return;
                    }
                }
            }
        }

        // Set again after the branches above, and again after interruptDownload, so the flag is on
        // when the manifest request starts.
        download.setCurrent(16L);

        HSSLog.d(LOG_TAG, "download "+download.getId()+": interrupt current requests before we request manifest");
        interruptDownload(download, true);

        download.setCurrent(16L);

        synchronized (downloadTasksById) {
            downloadTasksById.remove(download.getId());
        }

        // Per the logs: 1 is HLS, 2 SSM, 3 manual fragmentation, 4 Dash. Any other value throws
        // AssertionError.
        int type = download.getFragmentationType();
        switch (type) {
            case 1: {
                HSSLog.d(LOG_TAG, "launch HLS manifest request");
                requestMasterPlaylist(download);
                break;
            }
            case 2: {
                HSSLog.d(LOG_TAG, "launch SSM manifest request");
                requestManifest(download);
                break;
            }
            case 3: {
                HSSLog.d(LOG_TAG, "launch manual fragmentation request");
                requestManualFragmentation(download);
                break;
            }
            case 4: {
                HSSLog.d(LOG_TAG, "launch Dash manifest request");
                downloadDashManifest(download);
                break;
            }
            default: {
                throw new AssertionError("Download not SSM nor HLS");
            }
        }
    }

    public final int resolveNetworkConstraints(HSSDownload download) {
        int constraints = networkConstraints;

        // A value of 0 on the download means it uses the manager default, which starts at 8.
        if (download.getNetworkConstraints() != 0) {
            constraints = download.getNetworkConstraints();
            HSSLog.d(LOG_TAG, "download "+download.getId()+"("+download.getState().toString()+") specifies constraint "+constraints);
        }
        else {
            HSSLog.d(LOG_TAG, "download "+download.getId()+"("+download.getState().toString()+") will use "+constraints+" as default constraints");
        }

        return constraints;
    }

    public synchronized void removeExpiredDownloads() {
        if (downloadsById == null) {
            return;
        }
        // Expired downloads are collected first, so downloadsById is not iterated while their
        // states change.
        ArrayList<HSSDownload> downloads = new ArrayList<HSSDownload>();

        for (HSSDownload download : downloadsById.values()) {
            // Unprotected downloads, and those with null rights, are never removed here.
            if (download.isProtected() && download.getRights() != null) {
                if (!download.getRights().isValid()) {
                    HSSLog.e(LOG_TAG, "deleting expired download : " + download.getId());
                    downloads.add(download);
                }
            }
        }

        for (HSSDownload download : downloads) {
            changeState(download, HSSDownloadState.REMOVING);
        }
    }

    public final void scheduleDownloadCheck(long interval) {
        executor.execute(new DownloadCheckTask(HSSDownloadManager.this, interval));
    }

    public final void scheduleRetry(final HSSDownload download, final long delay) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sleeping holds an executor thread for the whole delay. An interrupt cuts the
                    // wait short, but the download is still processed.
                    Thread.sleep(delay);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                HSSDownloadManager.processDownload(HSSDownloadManager.this, download);
            }

        });
    }

    public final void changeState(HSSDownload download, HSSDownloadState state) {
        if (download == null) { return; }

        long intime = System.currentTimeMillis();

        HSSDownloadState previousState;
        synchronized (download) {
            // REMOVING and REMOVED are applied again even when already set, so removal and
            // listeners run on every call. Any other unchanged state returns here without
            // notifying anyone.
            if (state != download.getState() || state == HSSDownloadState.REMOVING || state == HSSDownloadState.REMOVED) {
                previousState = download.getState();
                download.setState(state);
            }
            else {
                return;
            }
        }

        HSSLog.d(LOG_TAG, "changing state of download " + download.getId() + " to " + state);
        // states are told apart by their position in HSSDownloadState
        switch (state.ordinal()) {
            case 1: {
                synchronized (downloads) {
                    if (!downloads.contains(download)) {
                        downloads.add(download);
                    }
                }
                // ETA tracking is keyed by the id cast to int.
                etaTool.initializeForId((int) download.getId());
                download.setRemainingTime(-1L);
                HSSLog.d(LOG_TAG, "time to add to active : " + (System.currentTimeMillis() - intime));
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
                onDownloadStopped(download);
                // falls through
            case 0:
            case 4:
            case 5:
                handler.sendEmptyMessageDelayed(104, 2000L);
                // Only a download that was RUNNING before this call has its requests interrupted.
                if (previousState == HSSDownloadState.RUNNING) {
                    // stop the download
                    interruptDownload(download, false);
                }
                break;
            default:
                break;
        }

        if (state == HSSDownloadState.REMOVING) {
            // Receivers are updated only once no unfinished download remains. This happens before
            // the removed download is deleted.
            if (getUnfinishedDownloadsCount() == 0) {
                updateReceiversState();
            }
            deleteRemovedDownload(download);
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
                HSSLog.e(LOG_TAG, "exception in onDownloadStateChanged not handled by application: " + e.getMessage());
                e.printStackTrace();
            }
        }
        HSSLog.d(LOG_TAG, "time to notify listeners : " + (System.currentTimeMillis() - intime));

        // State is saved after every change. The update below is skipped only for RUNNING.
        scheduleSaveState();

        if (state != HSSDownloadState.RUNNING) {
            scheduleUpdate();
        }
    }

    public final byte[] buildMarlinKeyId(byte[] headerData) {
        if (headerData == null) {
            return null;
        }
        byte[] guid = new byte[] { (byte)105, (byte)-7, (byte)8, (byte)-81, (byte)72, (byte)22, (byte)70, (byte)-22, (byte)-111, (byte)12, (byte)-51, (byte)93, (byte)-52, (byte)-53, (byte)10, (byte)58 };
        byte[] sig = new byte[] { (byte)116, (byte)101, (byte)110, (byte)99 };
        int index = 0;

        index = indexOf(headerData, guid);
        if (index >= 0) {
            // This search runs over the whole header, not just past the `guid` match. The `guid`
            // match only decides whether the search happens at all.
            index = indexOf(headerData, sig);
            if (index >= 0) {
                // The key id is the 16 bytes that start 12 bytes after the `sig` match. Each byte
                // prints as two lowercase hex digits, because Formatter treats a negative Byte as
                // unsigned: -7 becomes "f9". If `sig` is found at 40, bytes 52..67 give the 32
                // digits after "urn:marlin:kid:". A match fewer than 28 bytes from the end throws
                // ArrayIndexOutOfBoundsException.
                return String.format("urn:marlin:kid:%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x",
                        headerData[index+8+4], headerData[index+9+4], headerData[index+10+4], headerData[index+11+4],
                        headerData[index+12+4], headerData[index+13+4], headerData[index+14+4], headerData[index+15+4],
                        headerData[index+16+4], headerData[index+17+4], headerData[index+18+4], headerData[index+19+4],
                        headerData[index+20+4], headerData[index+21+4], headerData[index+22+4], headerData[index+23+4]).getBytes();
            }
        }

        return null;
    }

}
