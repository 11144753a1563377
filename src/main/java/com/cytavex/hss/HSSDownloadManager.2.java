package com.cytavex.hss;

import shared.drm.core.DeviceVerifier;
import shared.util.text.log.LogBuilder;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.receivers.SDCardReceiver;
import com.cytavex.hss.receivers.WifiStateReceiver;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class HSSDownloadManager {
    private static final long MAX_LICENSE_SAVE_DELAY_MILLIS = 2000;
    private static final int MSG_SAVE_DOWNLOADS = 106;

    public QualityPresetAlgorithm getQualitySelectionAlgorithm() {
        return this.qualityAlgorithm;
    }

    public HashMap<Long, HSSDownload> downloadsById = null;
    public HashMap<Integer, HSSDownloadRequest> requests = new HashMap();
    public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap();
    public List<HSSDownload> downloads = new ArrayList();
    public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap();
    public HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener> licenseListeners = new HashMap();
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
    public boolean started = false;
    public int maxDownloads = 100;
    public int networkConstraints = 0x08;
    public ThreadPoolExecutor executor = null;
    public long startTime = SystemClock.elapsedRealtime();
    public ArrayList<Integer> protectionTypes = new ArrayList();
    public QualityPresetAlgorithm qualityAlgorithm = QualityPresetAlgorithm.ALGORITHM_PIXEL_BASED;

    public enum QualityPresetAlgorithm {
        ALGORITHM_LEGACY,
        ALGORITHM_PIXEL_BASED
    }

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
            // A forced location is returned even when its folder could not be created.
            return path;
        }
        if (!this.agent.mParams.autoSelectSaveLocation) {
            return this.getCurrentDownloadFolderPrimary();
        } else {
            List<String> locations;

            locations = HSSUtils.getPossibleSaveLocations(this.context, "downloads");
            if (locations == null)
                locations = new ArrayList();

            // The loop only logs each location; the choice is made below.
            for (String location : locations) {
                LogBuilder.log("possible save location: ", location, "HSSDownloadManager");
            }

            if (locations.size() == 0) {
                locations.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + agent.getStorageFolderName() + "/downloads");
            }
            long maxAvailable = 0L;
            int bestIndex = -1;
            // The folder with the most free space wins, and on a tie the earlier one is kept. If
            // every location reports 0 or throws, bestIndex stays -1 and the first location is
            // used.
            for (int i = 0; i < locations.size(); i++) {
                try {
                    File folder = new File(locations.get(i));
                    if (!folder.exists()) {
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

    public String getCurrentDownloadFolderPrimary() {
        Class<? extends Context> ctxtClass = this.context.getClass();
        try {
            // getExternalFilesDir is looked up by reflection. Any failure or a null result falls
            // through to the external storage path below.
            Method method = ctxtClass.getMethod("getExternalFilesDir", new Class[]{String.class});
            File folder = (File) method.invoke(this.context, new Object[]{new String("downloads")});
            if (folder != null)
                return folder.getAbsolutePath();
        } catch (Exception ex) {
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + agent.getStorageFolderName() + "/downloads";
    }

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

    public String getExtraFilePathForDownload(HSSDownload download) {
        return joinPath(ensureDownloadFolder(download), "e");
    }

    public float getMaxPlayablePositionForDownload(long downloadId) {
        if (!canStartPlayingDownload(downloadId)) {
            return 0f;
        }

        HSSDownload download = getDownload(downloadId);
        HSSLog.d("HSSDownloadManager", "getMaxPlayablePositionForDownload for download " + downloadId + ", nbPlaylists: " + download.getPlaylists().size());

        // pos ends as the smallest non-zero playable time across the downloaded playlists. Each
        // playlist counts only the unbroken run of downloaded segments from its start.
        long pos = 0;
        // The loop runs over a copy of the playlist list, so later changes to the download's list
        // do not affect it.
        for (HSSDownloadPlaylist playlist : new ArrayList<HSSDownloadPlaylist>(download.getPlaylists())) {
            if (!playlist.download)
                continue;
            HSSLog.d("HSSDownloadManager", LogBuilder.builder("getMaxPlayablePositionForDownload, playlist ").append(playlist.index).append(" has ").append(playlist.segments == null ? "null" : playlist.segments.size()).append(" segments").toString());

            if (playlist.segments != null) {
                long tmp = 0;
                for (HSSDownloadSegment seg : playlist.segments) {
                    if (!seg.downloaded)
                        break;
                    tmp += seg.duration;
                }

                // A playlist with no leading downloaded segment gives tmp 0 and is ignored, so it
                // cannot pull the result to 0.
                if (tmp != 0 && (pos == 0 || tmp < pos)) {
                    pos = tmp;
                }
            }
        }
        // Durations are divided by 1000 to get seconds. An unfinished download keeps a 30 s
        // margin, and the result can be negative. For segments of 10000 and 8000 then a missing
        // one, the result is 18.0 when DONE and -12.0 otherwise.
        if (download.getState() == HSSDownloadState.DONE)
            return (float) (pos / 1000.0);
        else
            return (float) (pos / 1000.0 - 30.0);
    }

    public int getNetworkConstraints() {
        return networkConstraints;
    }

    public ArrayList<Integer> getPreferredDrmAgents() {
        return protectionTypes;
    }

    public ArrayList<HSSDownload> getUnfinishedDownloads() {
        ArrayList<HSSDownload> result = getAllDownloads();
        Iterator<HSSDownload> iter = result.iterator();
        while (iter.hasNext()) {
            HSSDownloadState ds = iter.next().getState();
            // Every state except DONE, REMOVED and REMOVING counts as unfinished.
            if (ds == HSSDownloadState.DONE || ds == HSSDownloadState.REMOVED
                    || ds == HSSDownloadState.REMOVING)
                iter.remove();
        }
        return result;
    }

    public int getUnfinishedDownloadsCount() {
        return getUnfinishedDownloads().size();
    }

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
                // The sort puts lower priority values first.
                return object1.getPriority() - object2.getPriority();
            }

        };
        Collections.sort(result, comparator);

        return result;
    }

    public final void storeDrmKeysOffline(HSSDownload download) {
        if (agent.isVerimatrixAllowed()) {
            if (agent.getParams().storeVerimatrixKeysForDownloads) {
                // Only Verimatrix with online keys goes on to the next step. Offline Verimatrix
                // keys and HLS AES both fail with code 5.
                HSSDownloadError dle = new HSSDownloadError(5, "offline storage of verimatrix keys is not supported yet");
                dle.addString("drm", "verimatrix");
                addFailForDownload(download, 8L, dle);
            } else {
                // use Verimatrix keys online
                download.setInstalledProtectionType(3);
                // Protection type 3 and property 8192 are set before launchStep so the next step
                // sees them.
                download.setProperty(8192L);
                launchStep(download);
            }
        } else {
            HSSDownloadError dle = new HSSDownloadError(5, "offline storage of HLS AES is not supported yet");
            dle.addString("drm", "aes");
            addFailForDownload(download, 8L, dle);
        }
    }

    public final void scheduleUpdate() {
        // The refresh runs on the executor, not on the calling thread.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshDownloads(HSSDownloadManager.this);
            }
        });
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean loadPending = false;
    public boolean restoreInProgress = false;
    public long lastLicenseTime = 0;
    public final Object lock = new Object();

    // saves at once if the last save is old enough, otherwise schedules a single delayed save
    public void scheduleSaveState() {
        synchronized (lock) {
            // A save runs at once only if the last one started more than 2000 ms ago. Any pending
            // delayed save is dropped first, so the queue holds at most one save message.
            if (lastLicenseTime + MAX_LICENSE_SAVE_DELAY_MILLIS < System.currentTimeMillis()) {
                handler.removeMessages(MSG_SAVE_DOWNLOADS);
                handler.sendEmptyMessage(MSG_SAVE_DOWNLOADS);
            } else if (!restoreInProgress) {
                restoreInProgress = true;
                // The delay is the time left in the 2000 ms window, clamped to between 1 and 1000
                // ms. If the last save was 500 ms ago, 1500 ms remain, and the save is sent after
                // 1000 ms.
                long delay = Math.min(
                        Math.max(1, lastLicenseTime + MAX_LICENSE_SAVE_DELAY_MILLIS - System.currentTimeMillis()),
                        MAX_LICENSE_SAVE_DELAY_MILLIS / 2);
                handler.sendEmptyMessageDelayed(MSG_SAVE_DOWNLOADS, delay);
            }
        }
    }

    public void saveDownloads() {
        // Saving does nothing until restoreDownloads has set started. This keeps the empty state
        // from before the restore from overwriting the saved file.
        if (!started) {
            return;
        }

        synchronized (lock) {
            restoreInProgress = false;
            // loadPending makes a second concurrent save return at once instead of writing
            // alongside the first. It is cleared in the finally block even when writing fails.
            if (loadPending) {
                return;
            }
            loadPending = true;
            lastLicenseTime = System.currentTimeMillis();
        }

        ByteArrayOutputStream baos;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // The map is written while holding its own lock, so it is not changed during
            // serialization. The reader must read the map first and then the long id counter, in
            // this order.
            synchronized (downloadsById) {
                oos.writeObject(downloadsById);
            }
            oos.writeLong(nextDownloadId);
            oos.flush();

            CryptoManager.getInstance().saveFile(baos.toByteArray(), "hss_downloads_file");
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadPending = false;
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void updateReceiversState() {
        PackageManager pm = this.context.getPackageManager();

        // With no unfinished downloads, the Wi-Fi receiver is disabled. The SD card receiver stays
        // enabled only while completed downloads exist. Each change has its own try so one failure
        // does not block the other.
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

    public final synchronized void restoreDownloads() {
        // started is set first so that saves triggered during the restore are not skipped.
        started = true;

        // Downloads left RUNNING are put back to WAITING, and those caught mid-removal finish
        // being deleted. Current-step and fail flags are cleared for every download.
        for (HSSDownload download : downloadsById.values()) {
            download.clearCurrents();
            download.clearFails();

            if (download.getState() == HSSDownloadState.RUNNING) {
                changeState(download, HSSDownloadState.WAITING);
            } else if (download.getState() == HSSDownloadState.REMOVING) {
                deleteDownload2(download);
            }
        }

        if (agent.getParams().autoDeleteExpired) {
            removeExpiredDownloads();
        }

        resetAllDownloadErrors();

        // delete storage folders that no longer belong to a known download
        try {
            File f = new File(getCurrentDownloadFolder());
            if (f.exists() && f.isDirectory()) {
                // Only subfolders whose names parse as a long and match no known download are
                // deleted. Other names fail the parse and are kept. A null listing ends the scan
                // through the outer catch.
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
        HSSLog.d("HSSDownloadManager", LogBuilder.builder("will download SSM manifest for download ").append(download.getId()).toString());
        HSSDownloadRequest request = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist,
                download, 0);
        String path = null;
        try {
            // Only the path part of the URL is kept as the first playlist's url. A URL that cannot
            // be parsed fails the download with code 8.
            path = Uri.parse(download.getMainUrl()).getPath();
            HSSLog.d("HSSDownloadManager", "url of manifest for serialization is " + path + " and full url is " + download.getMainUrl());
        } catch (Exception ex) {
            HSSDownloadError dle = new HSSDownloadError(8, "Manifest URL is malformed or unsupported format");
            dle.addString("nserror_description", ex.getMessage());
            addFailForDownload(download, 16L, dle);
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
        // Manifest handling starts at playlist 0, which exists at this point.
        download.setCurPlaylist(0);

        DefaultRequestSettingsHandler rsh = new HSSDownloadRequestSettings(context,
                agent.getParams().certStoreResource, null, true, false, true);
        if (download.getUserAgent() != null) {
            rsh.setUserAgent(download.getUserAgent());
        }

        synchronized (requests) {
            // The request id is mapped to its request while holding the requests lock.
            int reqId = requestManager.addRequest("manifest_request",
                    download.getMainUrl(), 0, null, 2, rsh, true,
                    download.getCustomHTTPHeaders());
            requests.put(reqId, request);

            HSSLog.d("HSSDownloadManager", "SSM manifest request ID for download " + download.getId() + ": " + reqId);
        }
    }

    public final void requestLicense(HSSDownload download) {
        // Without certificates, only the certificate fetch starts. The license is not requested by
        // this call and must be requested again later.
        if (!libraryManager.hasCertificates()) {
            HSSLog.d("HSSDownloadManager", "must get certificates");
            this.libraryManager.requestCertificates();
            return;
        }
        // Flag 64 marks a license request in progress for this download, and repeated calls return
        // here. On the failure paths below the flag is left as set here.
        if (download.hasCurrent(64L)) {
            HSSLog.d("HSSDownloadManager", LogBuilder.builder("launchLicenseForDownload ").append(download.getId()).append(", already running").toString());
            // already running
            return;
        }
        download.setCurrent(64L);
        byte[] payloadData = null;
        // The payload comes from these sources, with later ones taking precedence. Property 2 uses
        // the decrypted "s" file in the download folder. Property 16 uses the start of the main
        // file, only if the first gave nothing. Property 128 always uses the DRM header.
        if (download.hasProperty(2L)) {
            payloadData = decryptPayload(joinPath(ensureDownloadFolder(download), "s"));
        }
        if (payloadData == null && download.hasProperty(16L)) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(getMainFilePath(download));
                // The buffer is the smaller of 512000 bytes and the bytes downloaded so far. A
                // single read may fill less than the buffer, leaving trailing zeros.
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
        if (download.hasProperty(128L)) {
            // The playlists are reloaded once to recover missing DRM headers. If they are still
            // missing, the request fails.
            if (download.getDRMHeaders() == null) {
                // try again
                this.loadPlaylists(download);
            }

            if (download.getDRMHeaders() == null) {
                HSSDownloadError dle = new HSSDownloadError(11, "could not retrieve the DRM headers");
                dle.addString("drm", "playready");
                addFailForDownload(download, 8L, dle);
                return;
            }
            try {
                // The header is picked by curProtectionIndex. An index out of range lands in the
                // catch and fails the download.
                payloadData = download.getDRMHeaders().get(download.curProtectionIndex);
            } catch (Exception ex) {
                HSSDownloadError dle = new HSSDownloadError(11, "could not retrieve the DRM headers");
                dle.addString("drm", "playready");
                if (ex.getMessage() != null)
                    dle.addString("nserror_description", ex.getMessage());
                addFailForDownload(download, 8L, dle);
                return;
            }
        }

        HSSLog.d("HSSDownloadManager", LogBuilder.builder("got pr header data ? ").append((payloadData == null) ? "no" : LogBuilder.builder("yes, of length ").append(payloadData.length).toString()).toString());

        // make sure the DRM agent is initialized
        boolean agentInitialized = false;
        int agentError = 0;
        try {
            agentInitialized = PK12DRMHandler.instance.ensureAgentReady();
        } catch (OpenDrmContextException fex) {
            agentError = fex.getDrmError();
        } catch (Exception ex) {
            // do nothing
        }
        if (!agentInitialized) {
            reportStats(download, false, 12, (agentError != 0) ? String.valueOf(agentError) : null);
            // The completion handler is called with false and then cleared, so it runs at most
            // once for this request.
            if (download.licenseCompletionHandler != null) {
                download.licenseCompletionHandler.run(false);
                download.licenseCompletionHandler = null;
            }
            HSSDownloadError dle = new HSSDownloadError(14, "could not init DRM agent");
            dle.addString("drm", "playready");
            addFailForDownload(download, 8L, dle);
            return;
        }

        final ParameterRunnable pr = new LicenseChallengeRunnable(this, payloadData, download);

        boolean delay = false;
        ArrayList<HSSDownloadLicenseListener> listeners;
        synchronized (licenseListeners) {
            // The listeners are copied under the lock so callbacks run without holding it.
            listeners = new ArrayList<HSSDownloadLicenseListener>(licenseListeners.values());
        }
        for (HSSDownloadLicenseListener lis : listeners) {
            // The first listener that returns false keeps the runnable to run later. Listeners
            // after it are not notified, and the challenge is not run here.
            if (!lis.onDownloadLicenseChallengeReady(download, 2, pr)) {
                HSSLog.d("HSSDownloadManager", LogBuilder.builder("onDownloadLicenseChallengeReady for download ").append(download.getId()).append(", must wait").toString());
                delay = true;
                break;
            }
        }
        if (!delay) {
            pr.run(null);
        }
    }
}
