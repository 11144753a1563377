package com.cytavex.hss;

import common.util.text.format.LogBuilder;
import common.drm.core.DeviceVerifier;
import common.drm.core.PendingSegment;
import android.os.Handler;
import android.text.TextUtils;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadManagerDelegate;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.tools.requests.RequestManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class HSSDownloadManager {

    public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<>();
    public List<HSSDownload> downloads = new ArrayList<>();
    public Thread workerThread = null;
    public volatile Handler handler = null;
    public ETATool etaTool = new ETATool();
    public RequestManager requestManager = null;

    public long nextDownloadId = 0L;
    public boolean initialized = false;
    public boolean paused = false;
    public HSSDownloadManagerDelegate delegate = null;

    public HashMap<Long, ArrayList<PendingSegment>> pendingSegments = new HashMap<>();
    public HashMap<Long, HSSDownloadRequestSettings> requestSettings = new HashMap<>();
    public int maxDownloads = 100;
    public ThreadPoolExecutor executor = null;
    public final Object lock = new Object();


    /**
     * Runs one step for a download: each pending part is launched at most once at a time (guarded
     * by hasCurrent) and is given up after three failures (failedCount < 3). The method returns
     * early wherever a part must finish first, so it is called again until every part is done.
     */
    public final void launchStep(HSSDownload download) {
        // A download missing from downloads is no longer active. The check holds the same lock
        // that guards every other access to the list.
        synchronized (downloads) {
            if (downloads.contains(download) == false) {
                HSSLog.w("HSSDownloadManager", "launchStepForDownload " + download.getId() + ", download is not active");
                return;
            }
        }

        // Checked before launchingStep is set, so returning in WAITING here never leaves that flag
        // set.
        int networkConstraint = resolveNetworkConstraints(download);
        if (HSSConstraintsChecker.check(networkConstraint) == false) {
            HSSLog.d("HSSDownloadManager", LogBuilder.create("stopping download ").append(download.getId()).append(": wrong connection type").toString());
            changeState(download, HSSDownloadState.WAITING);
            return;
        }

        // Only one thread may run a step for a given download. A second caller reschedules instead
        // of dropping the step.
        synchronized (download) {
            if (download.launchingStep) {
                scheduleRetry(download, 100);
                HSSLog.d("HSSDownloadManager", "launchStepForDownload " + download.getId() + ", already in progress, reschedule");
                return;
            }
            // Cleared in the finally block, so every return and exception below releases it.
            download.launchingStep = true;
        }
        HSSLog.d("HSSDownloadManager", LogBuilder.create("launchStepForDownload ").append(download.getId()).toString());

        try {
            if (download.hasProperty(1L) == false) {
                HSSLog.d("HSSDownloadManager", "should init download " + download.getId());

                changeDownloadStatus(download, HSSDownloadStatus.STATUS_RETRIEVING_INFOS);

                // Nothing is sent while an init request is in flight. After three init failures
                // the step does nothing more for this download.
                if (download.hasCurrent(1L) == false) {
                    // token not yet consumed and less than three failure for now. Can do something.
                    if (download.failedCount(12L) < 3) {
                        String token = download.getToken();
                        if (TextUtils.isEmpty(token) == false) {
                            requestPlay(download);
                        } else {
                            setDownloadError(download, new HSSDownloadError(8, "Missing parameter to init download"));
                        }
                    }
                }

                // Returns whether or not a request was sent; no later part starts until property 1
                // is set.
                return; // step abort
            }

            if (download.hasProperty(128L)) {
                HSSLog.d("HSSDownloadManager", "download " + download.getId() + " is fragmented");

                // The fragment list is fetched again when it was never loaded or when property 32
                // is set, which the log calls a consumed url.
                if (download.hasProperty(256L) == false || download.hasProperty(32L)) {
                    HSSLog.d("HSSDownloadManager", "should retrieve fragment list for download " + download.getId() + ", because url consummed? " + download.hasProperty(32L));

                    if (download.hasCurrent(16L) == false) {
                        if (download.failedCount(16L) < 3) {
                            loadPlaylists(download);

                            launchDownload(download);
                        }
                    }

                    return; // step abort
                }
                // Playlists may be missing even when the fragment list is present, so they are
                // loaded here before segments are launched.
                if (download.getPlaylists() == null) {
                    HSSLog.d("HSSDownloadManager", "download " + download.getId() + ": loading playlists");
                    loadPlaylists(download);

                    // Loading playlists can take long enough for the download to be removed, so it
                    // is checked again.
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
                // Starts true; each part still outstanding sets it to false. Only when none remain
                // is the download marked done.
                boolean finished = true;

                if (download.hasProperty(2L) && download.hasProperty(4L) == false) {
                    if (download.hasCurrent(2L) == false && download.failedCount(0L) < 3) {
                        downloadFile(download);
                    }
                    finished = false;
                }

                // The extra file is outstanding while its URL is non-empty and property 16384 is
                // unset. No failure cap applies here.
                if (null != download.extraFileUrl() && download.extraFileUrl().length() > 0 &&
                        download.hasProperty(16384L) == false) {
                    if (download.hasCurrent(64L) == false) {
                        requestExtraFile(download);
                    }
                    finished = false;
                }

                if (download.hasProperty(16L) && download.hasProperty(64L) == false) {
                    if (download.hasCurrent(4L) == false && download.failedCount(4L) < 3) {
                        launchAdditionalDownload(download);
                    }
                    finished = false;
                }

                if (download.hasProperty(2048L) &&
                        download.hasProperty(1024L) &&
                        download.hasProperty(8192L) == false &&
                        download.retrieveLicenseLater() == false) {
                    // The fingerprint must be sent before any license request. Returning leaves
                    // the license for a later step.
                    if (DeviceVerifier.getInstance().shouldSendFingerprint()) {
                        HSSLog.d("HSSDownloadManager", "must send fingerprint");
                        DeviceVerifier.getInstance().sendFingerprint();
                        return;
                    }
                    if (DeviceVerifier.getInstance().isDeviceBlocked()) {
                        addFailForDownload(download, 8L, new HSSDownloadError(19, "device blocked"));
                        return; // step abort
                    }
                    if (download.hasCurrent(64L) == false && download.failedCount(8L) < 3) {
                        requestLicense(download);
                    }
                    finished = false;
                }

                if (finished) {
                    changeDownloadStatus(download, HSSDownloadStatus.STATUS_FINISHED);
                    changeState(download, HSSDownloadState.DONE);

                    if (download.getToken() != null) {
                        sendPlayAck(download);
                    }
                }
                return;
            }

            boolean finished = true;

            // The license is handled before segments, and returns below stop the step before any
            // segment is launched.
            if (download.hasProperty(1024L) &&
                    download.hasProperty(2048L) &&
                    download.hasProperty(8192L) == false &&
                    download.retrieveLicenseLater() == false) {
                HSSLog.d("HSSDownloadManager", "should retrieve a license for download " + download.getId());

                if (download.hasCurrent(64L) == false && download.failedCount(8L) < 3) {

                    if (DeviceVerifier.getInstance().shouldSendFingerprint()) {
                        HSSLog.d("HSSDownloadManager", "must send fingerprint");
                        DeviceVerifier.getInstance().sendFingerprint();
                        return;
                    }

                    if (DeviceVerifier.getInstance().isDeviceBlocked()) {
                        HSSDownloadError error = new HSSDownloadError(19, "device blocked");
                        addFailForDownload(download, 8L, error);
                        return; // step abort
                    }

                    // curProtectionIndex walks through the protections. Once it reaches the count,
                    // none is left to try.
                    if (download.curProtectionIndex >= download.getProtectionCount()) {
                        // no protection left to try
                        HSSLog.d("HSSDownloadManager", "cur protection index " + download.curProtectionIndex + " is >= " + download.getProtectionCount());
                        HSSDownloadError error = new HSSDownloadError(18, "no available DRM agent to handle download");
                        addFailForDownload(download, 8L, error);
                        return; // step abort
                    }

                    // The delegate refreshes license acquisition data when property 4096 is set or
                    // the license URL is invalid. The flag is cleared afterwards so the delegate
                    // is asked once per flag.
                    if ((download.hasProperty(4096L) || download.hasValidLicenseUrl() == false)
                            && null != delegate) {
                        delegate.onDownloadUpdateLicenseAcquisitionInformation(download);
                        download.clearProperty(4096L);
                    }

                    int protectionType = 0;
                    HSSDownloadError error = null;
                    // Sorting happens before the index is read, so curProtectionIndex refers to
                    // the sorted order.
                    sortProtections(download);
                    HSSLog.d("HSSDownloadManager", "license acquisition process, curProtectionIndex=" + download.curProtectionIndex + "/" + download.getProtectionCount());
                    try {
                        // If this throws, protectionType stays 0, which reaches the default case
                        // and fails the license part.
                        protectionType = download.getProtectionType(download.curProtectionIndex);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (protectionType == -1) {
                        HSSLog.d("HSSDownloadManager", "license acquisition process, corrupted protection info");
                        // A corrupt entry at the last index leaves no protection to try, so the
                        // download restarts instead of failing.
                        if (download.curProtectionIndex + 1 == download.getProtectionCount()) {
                            // the last protection is corrupted too: restart the whole download
                            HSSLog.d("HSSDownloadManager", "license acquisition process, corrupted protection info, restart download from scratch");
                            restartDownloadAtNewLocation(download);
                            return; // operation not finished. abort
                        }
                        error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                        // These two fails come on top of the one recorded by addFailForDownload,
                        // pushing failedCount(8L) toward the limit of 3 in a single step.
                        download.addFail(8L);
                        download.addFail(8L);
                        addFailForDownload(download, 8L, error);
                    } else {
                        // Each case checks getSupportedDrmAgents() against its own bits. For
                        // example, 0x68 accepts any of 0x08, 0x20 or 0x40. An unsupported type
                        // fails the license part and ends the step.
                        switch (protectionType) {
                            case 4:
                                HSSLog.d("HSSDownloadManager", "launch Marlin license for download " + download.getId());
                                if ((HSSAgent.instance.getSupportedDrmAgents() & 2) != 0) {
                                    launchMarlinLicense(download);
                                } else {
                                    error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                    addFailForDownload(download, 8L, error);
                                    return; // step abort
                                }
                                break;

                            case 2:
                                HSSLog.d("HSSDownloadManager", "launch Playready license for download " + download.getId());
                                if (((HSSAgent.instance.getSupportedDrmAgents() & 1) != 0) ||
                                        ((HSSAgent.instance.getSupportedDrmAgents() & 0x10) != 0)) {
                                    requestLicense(download);
                                } else {
                                    error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                    addFailForDownload(download, 8L, error);
                                    return; // step abort
                                }
                                break;

                            case 5:
                                HSSLog.d("HSSDownloadManager", "launch Widevine license for download " + download.getId());
                                if ((HSSAgent.instance.getSupportedDrmAgents() & 0x68) != 0) {
                                    launchWidevineLicense(download);
                                } else {
                                    error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                    addFailForDownload(download, 8L, error);
                                    return; // step abort
                                }
                                break;

                            case 3:
                                // The key index is reset to -1 before keys are stored.
                                download.mCurrentKey = -1;

                                HSSLog.d("HSSDownloadManager", "launch AES license for download " + download.getId());
                                storeDrmKeysOffline(download);
                                break;

                            default:
                                error = new HSSDownloadError(18, "Download marked as protected but protection type not handled");
                                addFailForDownload(download, 8L, error);
                                return; // step abort
                        }
                    }
                }
                // The license stays outstanding even when no request was sent because one is in
                // flight or the failure cap is reached.
                finished = false;
            }

            if (null != download.extraFileUrl() && download.extraFileUrl().length() > 0 &&
                    download.hasProperty(16384L) == false) {
                finished = false;
                if (download.hasCurrent(64L) == false) {
                    requestExtraFile(download);
                }
            }

            // Property 512 unset means segments remain, as the log says.
            if (download.hasProperty(512L) == false) {
                HSSLog.d("HSSDownloadManager", "download " + download.getId() + " still has segments to download");
                finished = false;
                // check if no thread downloading
                if (download.hasCurrent(32L) == false &&
                        download.failedCount(20L) < 3) {
                    // Playlist -1 and segment 0 make launchSegmentForDownload start from the
                    // beginning.
                    download.setCurPlaylist(-1);
                    download.setCurSegment(0);

                    // check if we have playlists
                    if (download.getPlaylists() != null) {

                        // The maximum is only ever raised here, to the largest segment count among
                        // the playlists. Without playlists it is 1.
                        for (HSSDownloadPlaylist playlist : download.getPlaylists()) {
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
                    HSSLog.d("HSSDownloadManager", "not launching segments for download " + download.getId() + ", already running: " + download.hasCurrent(32L) + ",error count: " + download.failedCount(20L));
                }
            }

            // The play acknowledgement is sent only when a token exists.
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
            download.launchingStep = false;
            synchronized (downloads) {
                // If the download was removed during the step, its in-flight markers are cleared
                // so none stay set for a download that is no longer active.
                if (downloads.contains(download) == false) {
                    HSSLog.w("HSSDownloadManager", "launchStepForDownload's end for " + download.getId() + ", download is not active, clear currents");
                    download.clearCurrents();
                }
            }
        }
    }
}
