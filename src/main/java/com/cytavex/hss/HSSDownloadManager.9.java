package com.cytavex.hss;

import hss.internal.core.DownloadTask;
import hss.internal.core.DeviceVerifier;
import hss.internal.core.HSSTracker;
import hss.internal.core.ConfigProvider;
import hss.internal.core.PendingSegment;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.SAXParser;

@SuppressWarnings("unchecked")
public class HSSDownloadManager {

    /**
     * requests currently running
     */
    public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
    /**
     * requests are on standby.
     */
    public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<Integer, HSSDownloadRequest>();
    /**
     * Download list
     */
    public List<HSSDownload> downloads = new ArrayList<HSSDownload>();
    /**
     * DownloadListener list
     */
    public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();
    /**
     * Registration manager to communicate with the web-services
     */
    public HSSRequestManager hssRequestManager = null;
    /**
     * Request manager
     */
    public RequestManager requestManager = null;
    /**
     * ETA calculation tool
     */
    public ETATool etaTool = new ETATool();
    /**
     * The agent of the current instance
     */
    public HSSAgent agent = null;
    /**
     * Pending segment tasks mapped by download id
     */
    public HashMap<Long, ArrayList<PendingSegment>> downloadTasksById = new HashMap<Long, ArrayList<PendingSegment>>();

    public ThreadPoolExecutor executor = null;

    public long startTime = SystemClock.elapsedRealtime();

    public ArrayList<Integer> protectionTypes = new ArrayList<Integer>();


    /**
     * Handler to perform calls on the main thread
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    public final void parseDashManifest(final HSSDownload download, final byte[] data, Request request) {

        HSSDownloadPlaylist currentPl = null;
        // When this returns true the data was handled as another streaming format, so DASH parsing
        // must not run.
        if (detectStreamingFormat(download, data, request))
            return;

        try {
            // Playlist 0 stands for the manifest itself; the parsed tracks are stored after it,
            // from index 1 on.
            currentPl = download.getPlaylists().get(0);
            String redirectedUrl = currentPl.redirectedUri;

            // The manifest is saved twice: under a name derived from its URL by CUtils.hssMd, and
            // under the fixed name "pl_0".
            String f = CUtils.hssMd(currentPl.url);
            String downloadDir = ensureDownloadFolder(download);

            // save manifest
            if (data != null) {
                FileUtils.saveFile(joinPath(downloadDir, f), data);

                FileUtils.saveFile(joinPath(downloadDir, "pl_0"), data);
            }

            HSSLog.d("HSSDownloadManager", "will process dash manifest with url " + currentPl.url);

            SAXParser parser = HSSTracker.saxParserFactory().newSAXParser();
            // Relative segment URLs are resolved against the redirected manifest URI when there is
            // one, otherwise against the main URL.
            DashManifestHandler handler = new DashManifestHandler(currentPl.redirectedUri != null ? currentPl.redirectedUri : download.getMainUrl());
            parser.parse(new ByteArrayInputStream(data), handler);

            synchronized (download) {
                // More than one playlist means the tracks were stored by an earlier parse, so they
                // are kept and not added again. Parsed track i pairs with stored playlist i + 1,
                // and segment j with segment j. A parsed track with fewer segments throws, and the
                // catch below reports it as a manifest failure.
                if (download.getPlaylists().size() > 1) {
                    for (int i = 0; i < handler.playlists.size(); ++i) {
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
                    filterVideoTracks = DeviceVerifier.instance.isRooted((ParameterRunnable) null);
                }

                // second condition: HD with software DRM not allowed
                if (((!HSSAgent.is_hd_sw_drm_allowed() && !HSSAgent.is_hd_root_overridable())
                        || (HSSAgent.is_hd_root_overridable() && !download.isHDSWDRMAllowed()))
                        && (download.getWidevineLicenseUrl() == null
                        || (protectionTypes.size() > 0 && !protectionTypes.contains(5))
                        || !ConfigProvider.getInstance().isHardwareSecurityAvailable())) {
                    filterVideoTracks = true;
                }

                // Long.MAX_VALUE means no limit. Limits are only applied below when filtering is
                // on and the manifest is protected.
                long maxSecureBitrate = Long.MAX_VALUE;

                long maxSecurePixels = Long.MAX_VALUE;

                if (filterVideoTracks && handler.isProtected()) {
                    maxSecureBitrate = HSSAgent.get_hd_root_max_bitrate();
                    maxSecurePixels = HSSAgent.get_hd_root_max_pixels();

                    // Only positive per-download limits replace the agent limits; zero or negative
                    // keeps the agent values.
                    if (HSSAgent.is_hd_root_overridable()) {
                        if(download.getHDPixelsLimit() > 0)
                            maxSecurePixels = download.getHDPixelsLimit();

                        if(download.getHDBitrateLimit()  > 0)
                            maxSecureBitrate = download.getHDBitrateLimit();

                    }
                }

                // if a maximum video bitrate is specified, then we will select this one
                HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, select video quality, quality preset=" + download.getQualityPreset()+", maxVideoBitrate="+download.getMaxVideoBitrate());
                // The requested maximum bitrate only applies with quality preset 0. Taking the
                // minimum means it can lower the secure cap but never raise it.
                if(download.getMaxVideoBitrate() > 0 && download.getQualityPreset() == 0) {
                    long maxVideoBitrate = download.getMaxVideoBitrate();
                    maxSecureBitrate = Math.min(maxSecureBitrate, maxVideoBitrate);
                }

                // we will not download streams with more pixels than the screen
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                long screenPixels = dm.widthPixels * dm.heightPixels;

                // The screen area always caps resolution. For example, a 1080x1920 screen allows
                // at most 2,073,600 pixels per frame.
                maxSecurePixels = Math.min(screenPixels, maxSecurePixels);

                // we filter out video tracks if their bitrate or resolution is too high
                ArrayList<HSSDownloadPlaylist> plVideo = new ArrayList<HSSDownloadPlaylist>();
                ArrayList<HSSDownloadPlaylist> plAudio = new ArrayList<HSSDownloadPlaylist>();
                HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter video tracks, " + "maxBitrate=" + maxSecureBitrate + ", maxPixels=" + maxSecurePixels);
                for (HSSDownloadPlaylist dp : download.getPlaylists()) {
                    // A video track with bitrate 0 or unknown width or height passes the matching
                    // check. All three filter branches drop the track and differ only in the log
                    // message.
                    if ("video".equalsIgnoreCase(dp.type)) {
                        // Property 2048 is set further down when the manifest is protected, so
                        // this branch only matches once an earlier parse has marked the download.
                        if ((dp.bitrate > 0 && maxSecurePixels != Long.MAX_VALUE  && filterVideoTracks && download.hasProperty(2048L)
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

                // The size estimate is bitrate / 8 * duration in ms / 1000, in bytes. For example,
                // 2,000,000 bps over 60,000 ms gives 250,000 * 60,000 / 1000 = 15,000,000 bytes.
                // The division by 8 truncates first.
                long estimateDownloadSize = 0;
                // we select the video track
                int downloadedTracks = 0;
                // Largest single segment duration, in seconds, across every track that will be
                // downloaded.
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

                        if (selectedVideoTrack.bitrate > 0)
                            estimateDownloadSize += selectedVideoTrack.bitrate / 8 * durationMsec / 1000;

                        HSSLog.d("HSSDownloadManager", "video track size is: " + estimateDownloadSize);
                    }
                }
                else {
                    // Without a video track the download still goes on; the size estimate counts
                    // only the other tracks.
                    HSSLog.w("HSSDownloadManager", "download " + download.getId() + " does not have a valid video track to download");
                }


                // Every remaining track is downloaded, so each one adds to the size estimate and
                // to the track count.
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


                // Flags the size as an estimate taken from the playlist.
                download.setSizeFromPlaylist(true);
                if (handler.isProtected()) {
                    download.setProperty(2048L);
                }

                // Headers from the manifest are used only when the download has none yet, so
                // headers set earlier are kept.
                if (handler.drm_headers.size() > 0 && (download.getDRMHeaders() == null || download.getDRMHeaders().size() == 0)) {
                    HSSLog.d("HSSDownloadManager", "dash manifest contains protection information");

                    ArrayList<Integer> canDecode = new ArrayList<Integer>();
                    // we keep only the content protection systems we can decode
                    Integer keys[] = new Integer[handler.drm_headers.size()];
                    keys = handler.drm_headers.keySet().toArray(keys);

                    for (int key : keys) {

                        // Only systems 2, 5 and 4 are kept; the log messages name them PlayReady,
                        // Widevine and Marlin.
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

                    // Even when no system is supported, the download continues and is still marked
                    // with 2048 below.
                    if (canDecode.size() == 0) {
                        HSSLog.e("HSSDownloadManager", "no supported DRM systems found in manifest, wait until we get segments to see if we support others");
                    } else {

                        // One header is appended for each protection type added here. An empty
                        // array is used when the manifest gave none, so both lists grow together.
                        for(int i=0; i<canDecode.size(); i++) {
                            HSSLog.e("HSSDownloadManager", "could use protection " + canDecode.get(0));
                            download.addProtectionType(canDecode.get(i));

                            List<byte[]> drmHeaders = download.getDRMHeaders();

                            if (drmHeaders == null) {
                                drmHeaders = new ArrayList<byte[]>();
                                download.setDRMHeaders(drmHeaders);
                            }

                            if(handler.drm_headers.get(canDecode.get(i)).size()>0) {
                                drmHeaders.add(handler.drm_headers.get(canDecode.get(i)).get(0));
                            } else
                                drmHeaders.add("".getBytes());


                        }
                        HSSLog.d("HSSDownloadManager", "nb headers: " + download.getDRMHeaders().size());
                    }

                    download.setProperty(2048L);
                } else {
                    HSSLog.d("HSSDownloadManager", "DASH manifest does not contain DRM information");
                }

            }

            scheduleDownloadUpdate(download);

            // Bit 16 is the manifest step's current bit, the same one a step-16 failure clears.
            // Property 32 is the main-URL-consumed flag, so clearing it lets the main URL be used
            // again.
            download.setProperty(256L);
            download.clearCurrent(16L);
            download.clearProperty(32L);

            currentPl.redirectionChecked = true;
            // continue the download
            executor.execute(new DownloadTask(HSSDownloadManager.this, download));
        } catch (Exception e) {
            e.printStackTrace();
            HSSDownloadError error = new HSSDownloadError(0, "Could not parse the Dash Streaming manifest: " + e.getMessage());
            error.addPayload(data);
            error.addRequest(request);
            addFailForDownload(download, 16L, error);
        }
    }

    /**
     * Listeners receive the status read back after setting it. The new state is then saved.
     */
    public final void changeDownloadStatus(final HSSDownload download, final HSSDownloadStatus appState) {
        download.setStatus(appState);

        for (HSSDownloadListener l : getDownloadListeners()) {
            l.onDownloadStatusChanged(download, download.getStatus());
        }

        scheduleSaveState();
    }


    public final void addFailForDownload(HSSDownload download, long step, HSSDownloadError error) {
        HSSLog.e("HSSDownloadManager", "add fail for download " + download.getId() + " of type " + step + " error " + error);

        synchronized (download) {
            // Each step code clears its own current bit. Steps 8 and 24 share bit 64. An unknown
            // step clears nothing and adds no step name.
            switch ((int) step) {
                case 0:
                    download.clearCurrent(2L);
                    error.addString("step", "sliceFile");
                    break;
                case 4:
                    download.clearCurrent(4L);
                    error.addString("step", "mainFile");
                    break;
                case 8:
                    download.clearCurrent(64L);
                    error.addString("step", "license");
                    break;
                case 12:
                    download.clearCurrent(1L);
                    error.addString("step", "token");
                    break;
                case 16:
                    download.clearCurrent(16L);
                    error.addString("step", "manifest");
                    break;
                case 20:
                    download.clearCurrent(32L);
                    error.addString("step", "segments");
                    break;
                case 24:
                    download.clearCurrent(64L);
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
            // During the first networkErrorTolerance ms after this manager was created, network
            // errors are retried at once without being counted.
            long delta = ((SystemClock.elapsedRealtime() - startTime));

            if(delta < agent.getParams().networkErrorTolerance) {
                executor.execute(new DownloadTask(this, download));
                return;
            }

            // Once past the tolerance, a network error on the license sets 4096 and one on the
            // manifest sets 32.
            if(step == 8L) {
                download.setProperty(4096L);
            } else if(step == 16L) {
                download.setProperty(32L);
            }
        }

        download.addFail(step);

        // A step is given up on after three failures; before that it is simply retried.
        if (download.failedCount(step) >= 3) {
            if (step == 8L) {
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
                    download.clearFail(8L);

                    executor.execute(new DownloadTask(HSSDownloadManager.this, download));
                    return;
                }
                else {
                    // All protections have been tried: the index starts over, the stored DRM error
                    // is reported, and a network type 1 is reported as type 20.
                    download.curProtectionIndex = 0;
                    if(download.previousDrmError != null) {
                        error = download.previousDrmError;
                    }
                    if (error.type == 1) {
                        error.type = 20;
                    }
                }
            }
            else if(step == 20L && error.type == 1) {
                HSSLog.d("HSSDownloadManager", "addFailForDownload: "+download.getId()+", too many errors for segments, set HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED");
                download.setProperty(32L);
            } else if (step == 24L) {
                // An optional extra file that keeps failing is dropped, and the download continues
                // with no error.
                if(download.isOptionalExtraFile()) {
                    HSSLog.w("HSSDownloadManager", "optional extra file not downloaded for download "+download.getId()+", error "+error.type);
                    download.clearFail(24L);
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

    public final void setDownloadError(HSSDownload download, HSSDownloadError error) {
        if(error == null) {
            HSSLog.d("HSSDownloadManager", "resetting download error of download " + download.getId());
        }
        else {
            HSSLog.d("HSSDownloadManager", "download " + download.getId() + " is now in the error state: " + error);
        }

        download.setError(error);

        // A new error moves a running or active download to WAITING. Clearing the error only
        // schedules an update. Listeners are told in both cases.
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

    public final void interruptDownload(HSSDownload download, boolean onlyRequests) {
        HSSLog.d("HSSDownloadManager", "interruptDownload "+download.getId()+", onlyRequests = "+onlyRequests);

        try {
            // Index 2 skips getStackTrace and this method, which leaves the caller. Failures are
            // ignored because this is only logging.
            StackTraceElement e[] = Thread.currentThread().getStackTrace();
            HSSLog.d("HSSDownloadManager", "interrupt called from method: " + e[2].getMethodName());
        } catch (Exception e) {
        }
        long t = System.currentTimeMillis();
        // With onlyRequests the download stays in the active list, and only its work is stopped.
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
            // Requests are cancelled on a copy, so the lock is not held during cancelRequest.
            // Requests added after the copy is taken are not cancelled.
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

        // Pending requests have not started, so they are only dropped, not cancelled.
        for (Integer reqId : pending.keySet()) {
            HSSDownloadRequest dReq = pending.get(reqId);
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
        // Segment tasks are marked inactive rather than removed; the list for the download stays
        // in the map.
        synchronized (this.downloadTasksById) {
            downloadTasks = this.downloadTasksById.get(download.getId());
            if(downloadTasks!=null) {
                for (PendingSegment task : new ArrayList<PendingSegment>(downloadTasks)) {
                    task.active = false;
                }
            }
        }

        // Clears every current step bit, so the next DownloadTask starts its steps again.
        download.clearCurrents();
        HSSLog.d("HSSDownloadManager", "interrupt 4: "+(System.currentTimeMillis() - t));
    }
}
