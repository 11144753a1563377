/*
 * Runs playback of one stream at a time and reports its outcome to a stats manager. openStreamURL
 * checks the agent and device state, sends stats for any previous playback, stops or releases the
 * old data source, resets the per-session fields and then calls openStream. release undoes that
 * session and, when asked by the user, also stops the callback thread and unregisters the
 * listeners. checkLicenseValidity compares the license end date plus a grace period with a clock
 * chosen by DRM type and schedules handler message 100 for the next check. sendLicenseStats and
 * sendPlayErrorStats build key/value lines from the same public fields, and the error report
 * clears the accumulated buffering and bitrate durations afterwards.
 */
package com.cytavex.hss;

import android.graphics.Color;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.security.utils.Base64;
import internal.core.managers.ConfigProvider;
import internal.core.engine.DeviceStatus;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.FingerprintListener;
import internal.core.engine.HSSDataSource;
import internal.core.managers.HSSStateListener;
import internal.core.engine.StreamingDataSource;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Main player object for HSS streams.
 */
public class HSSPlayer implements HSSDownloadListener, HSSStateListener,
        HSSRequestListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, SPlayerModuleInitHandler,
        FingerprintListener, LgyPlayer.AdaptiveStreamingListener, MediaPlayer.OnBufferingUpdateListener,
        LgyPlayer.ExtraInfoListener, MediaPlayer.OnVideoSizeChangedListener
{

	public static boolean debugEnabled;

	public static enum PlayerState {
		UNINITIALIZED, INITIALIZED, ERROR, OPENING, OPENED, COMPLETED, PLAYING, SEEKING, BUFFERING;
	}

    public HandlerThread callbackThread;
    public Handler handler;

    /**
     * Interval in milliseconds, 250 by default, kept as a public setting for callers of this
     * player.
     */
    public int updateIntervalMs = 250;//ms
    public HSSDataSource playbackModule = null;
    public PlayerState state = PlayerState.INITIALIZED;

    public HSSDownload download = null;

    public SurfaceHolder surfaceHolder = null;
    public FrameLayout frameLayout = null;
    public Surface surface = null;
    public boolean bandwidthLimited = false;
    public MediaPlayer.OnInfoListener infoListener = null;
    /**
     * Extra info listeners, called after the single infoListener field by notifyInfoListeners.
     */
    public ArrayList<MediaPlayer.OnInfoListener> infoListeners = new ArrayList<MediaPlayer.OnInfoListener>();
    public MediaPlayer.OnErrorListener errorListener = null;
    public ArrayList<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<MediaPlayer.OnPreparedListener>();
    public ArrayList<Long> byteOffsets = null;

    /**
     * Grace period in ms after the license end date.
     * Default is 24h.
     */
    public long bonusDrmTime = 86400000;	// 24h by default
    /**
     * Wall-clock time when playback started; zero means no playback to report, which makes
     * openStreamURL skip the pending stats and the error report send play-duration 0.
     */
    public long playStartTime = 0;
    public long playStartPosition = 0;
    public long playEndPosition = 0;
    public boolean playerReady = false;

    public long lastPosition = -1;

    public String token = null;
    public String streamUrl = null;
    public String contentUrl = null;
    public byte[] challengeData = null;
    public String contentKey = null;
    public int openState = -1;
    public String externalObjectId = null;

    public boolean hasLicense = false;

    public int bitrateIndex = 0;
    public long lastBufferTime = 0;

    /**
     * Timestamp set when the player starts buffering the stream.
     * Used to keep the buffering duration.
     */
    public long bufferingStartTime = 0;
    /**
     * Key under which accumulateBufferingTime adds the buffering time; the error report prints a
     * key of -1 as is and divides any other key by 1000.
     */
    public long bufferStartMark = 0;

    // the type of stream that will be played.
    public int drmType = -1;
    /**
     * Checked only while drmType is -1, where it picks the UNKNOWN, PENDING or NONE label in the
     * stats.
     */
    public Boolean drmPending = null; // null when unknown, true while the DRM is pending

    /**
     * Total buffering in milliseconds per bufferStartMark, cleared after each error report.
     */
    public HashMap<Long, Long> bufferingDurations = new HashMap<Long, Long>();
    /**
     * Milliseconds spent per bitrate key, printed as seconds rounded up in the profileuse stat and
     * cleared after each error report.
     */
    public HashMap<Long, Long> bitrateDurations = new HashMap<Long, Long>();
    public String cdnIp = null;
    public int frameCount = 0;
    public int lastFrameCount = 0;
    /**
     * Set to the wall-clock time at each open, so it tells apart the stat lines of successive
     * playbacks.
     */
    public long playSessionId = 0;
    /**
     * Monitor that release wakes with notifyAll, so threads waiting on DRM progress can return
     * once the player is shut down.
     */
    public Object drmLock = new Object();
    /**
     * Extra key/value pairs copied into every license and error stat line; they can overwrite the
     * standard keys except those put after them.
     */
    public HashMap<String, String> extraStats = null;

    /**
     * When set, no stats are sent.
     */
    public boolean statsDisabled = false;

    public boolean extraFileRequested = false;
    /**
     * Volatile because release clears it from one thread while other threads may read it.
     */
    public volatile boolean running = true;
    public boolean drmPersonalizeFailed = false;
    public boolean closing = false;
    public int drmLicenseError = 0;

    public boolean stopped = false;


    /**
     * Key status callback for a MediaDrm session that only logs each key ID, Base64 encoded, with
     * its status code; a null list is ignored and any exception while logging is caught and
     * printed, so the DRM callback never throws.
     */
    public class DrmKeyStatusListener implements MediaDrm.OnKeyStatusChangeListener
    {

        @Override
        public void onKeyStatusChange(MediaDrm drm, byte[] sessionId, List<MediaDrm.KeyStatus> infos, boolean hasNewUsableKey)
        {
            HSSLog.d("HSSPlayer", "onKeyStatusChange, hasNewUsableKey: " + hasNewUsableKey);
            if (infos == null)
                return;
            try
            {
                for (MediaDrm.KeyStatus info : infos)
                {
                    HSSLog.d("HSSPlayer", "onKeyStatusChange, one KID is " + Base64.encodeBytes(info.getKeyId()) + ", status is " + info.getStatusCode());
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens and starts the playback of the given stream URL.
     *
     * @param urlToOpen the stream url
     * @param token the content url
     * @param challengeData the challenge data
     * @param contentKey the content key
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     * @throws IOException
     */
    public synchronized void openStreamURL(String urlToOpen, String token, byte[] challengeData, String contentKey) throws IOException,
            IllegalArgumentException,
            SecurityException,
            IllegalStateException
    {
        // The state and the info event are set before the checks below, so listeners see the
        // opening attempt even when it ends in an error right away.
        setState(PlayerState.OPENING);
        notifyInfoListeners(null, 1280, 0);

        // Each failed check reports through dispatchError and returns before any session state is
        // touched: code 322 with the agent's failure reason, 320 for a blocked device, 9 for a
        // null or empty URL.
        if (!HSSAgent.isInitialized())
        {
            // Agent not initialized yet or initialization failed
            dispatchError(null, 322, HSSAgent.getInitializeFailedReason());
            return;
        }
        if (DeviceStatus.instance.blocked)
        {
            dispatchError(null, 320, 0);
            return;
        }

        if (urlToOpen == null || urlToOpen.isEmpty())
        {
            dispatchError(null, 9, 0);
            return;
        }

        // send pending stats from the previously played video
        if (playbackModule != null && playStartTime > 0) {
            playEndPosition = playbackModule.getCurrentPosition();
            sendPlayStats();
        }

        // A data source that is not a StreamingDataSource is released fully, while a streaming one
        // is only stopped so it can be reused; errors while stopping are ignored so the open
        // continues.
        if (playbackModule != null && !(playbackModule instanceof StreamingDataSource)) {
            HSSLog.d("HSSPlayer", "openStreaming, release player first (wrong type)");
            release();
        } else if (playbackModule != null) {
            try {
                HSSLog.d("HSSPlayer", "openStreaming, stop player first");
                stopPlayback();
            } catch (Exception e) {

            }
        }

        startHandlerThread();

        // Per-session fields are reset before openStream so nothing from the previous stream leaks
        // into the new session's stats or license checks.
        this.lastBufferTime = 0;
        this.cdnIp = null;
        this.playSessionId = System.currentTimeMillis();
        this.frameCount = 0;
        this.lastFrameCount = 0;
        this.playStartPosition = 0;
        this.playerReady = true;
        this.download = null;
        // The token field is cleared here while the token argument is stored in contentUrl below.
        this.token = null;
        this.externalObjectId = null;
        this.hasLicense = false;
        this.extraFileRequested = false;
        this.drmLicenseError = 0;
        this.closing = false;
        this.drmPersonalizeFailed = false;
        this.drmType = -1;
        this.drmPending = null;
        this.lastPosition = 0;

        this.contentKey = contentKey;
        this.openState = 3;

        this.streamUrl = urlToOpen;
        this.contentUrl = token;
        this.challengeData = challengeData;
        this.contentKey = contentKey;
        openStream();
    }

    /**
     * Tears down the current session in order: flags and waiters first, then stopping playback,
     * detaching the surface or display, releasing the data source and clearing the stream fields.
     * When byUser is true it also drops pending handler work, quits the callback thread and
     * unregisters this player from the download manager and device verifier. If no data source
     * exists it returns right after waking the waiters, before any of that cleanup.
     */
    public final void release(boolean byUser)
    {
        HSSLog.d("HSSPlayer", "release called");
        setState(PlayerState.UNINITIALIZED);
        notifyInfoListeners(null, 1285, 0);

        running = false;
        playerReady = false;
        stopped = true;
        // Wakes threads waiting on this object or on drmLock so they can see that running is now
        // false and leave.
        synchronized (this) {
            notify();
        }
        synchronized (drmLock) {
            drmLock.notifyAll();
        }
        if (playbackModule == null)
            return;
        HSSLog.i("HSSPlayer", "after player release - start");
        HSSLog.i("HSSPlayer", "after player release - calling stop");

        // Playback is stopped before the surface and display are cleared and the module is
        // released, so the module is not rendering to a surface being removed.
        stopPlayback();

        if (surface != null) {
            HSSLog.i("HSSPlayer", "after player release - setSurface(null)");
            setSurface(null);
        }
        if (surfaceHolder != null) {
            HSSLog.i("HSSPlayer", "after player release - setDisplay(null)");
            setDisplay(null, 0, 0, Color.BLACK);
        }
        playbackModule.release();
        HSSLog.i("HSSPlayer", "after player release");
        playbackModule = null;
        // A bandwidth limit set during playback is lifted with a limit of 0 and the flag is
        // cleared, so the next session starts unlimited.
        if (bandwidthLimited) {
            Request.limitBandwidth(0);
            bandwidthLimited = false;
        }

        token = null;
        streamUrl = null;
        contentUrl = null;
        challengeData = null;
        openState = -1;
        download = null;
        byteOffsets = null;

        if (!byUser)
            return;

        handler.removeCallbacksAndMessages(null);
        // The thread is kept in a local because the field is cleared at once; the quit is posted
        // to the main looper, so it runs after this method returns and outside the thread being
        // stopped.
        final HandlerThread threadToQuit = callbackThread;
        callbackThread = null;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (threadToQuit != null)
                    threadToQuit.quit();
            }
        });

        HSSDownloadManager.getInstance().unregisterDownloadListener(this);
        DeviceVerifier.instance.listeners.remove(this);
    }

    /**
     * Adds the time since bufferingStartTime to the total stored under bufferStartMark and ends
     * the buffering period. For example, a start at 10000, a current time of 12500 and 1000
     * already stored give 3500. A clock that went backwards counts as 0, and a start time of 0 or
     * less means no buffering is in progress, so nothing changes.
     */
    public final void accumulateBufferingTime()
    {
        if (bufferingStartTime <= 0)
            return;

        long buffTime = System.currentTimeMillis() - bufferingStartTime;
        if (buffTime < 0)
            buffTime = 0;
        long totalBuffTime = buffTime;
        if (bufferingDurations.containsKey(bufferStartMark))
            totalBuffTime += bufferingDurations.get(bufferStartMark);
        bufferingDurations.put(bufferStartMark, totalBuffTime);
        bufferingStartTime = 0;
    }

    /**
     * Sends one license result line, category 2, for streamed content only; downloads and disabled
     * stats send nothing. The DRM label comes from drmType: PlayReady labels by security level,
     * WL1 or WL3 with the device and provisioning IDs for types 3 and 769, MARLIN for 4. When
     * drmType is -1, DRM is not pending and the agent wants DRM stats only, nothing is sent.
     */
    public final void sendLicenseStats(boolean ok, int code)
    {
        if (statsDisabled)
            return;
        // no license stats for downloaded contents
        if (download != null)
            return;

        String contentId = null;
        String tokenVal = token;
        if (externalObjectId != null)
            contentId = externalObjectId;

        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put("e", "player");
        stats.put("m", "license");
        stats.put("status", ok ? "ok" : "ko");
        stats.put("code", String.valueOf(code));
        stats.put("v", "5.0.32(a38f94e)");

        switch (drmType) {
            case -1:
                if (drmPending == null) {
                    stats.put("drm", "UNKNOWN");
                } else if (drmPending) {
                    stats.put("drm", "PENDING");
                } else if (HSSAgent.getInstance().isStatsDrmOnly())
                    return;
                else
                    stats.put("drm", "NONE");
                break;
            case 1:
                int securityLevel = getPlayreadyLevel();
                switch (securityLevel)
                {
                    case 150:
                        stats.put("drm", "PR150");
                        break;
                    case 2000:
                        stats.put("drm", "PR2000");
                        break;
                    default:
                        stats.put("drm", "PR");
                }
                break;
            case 3:
            case 769:
                if (ConfigProvider.getInstance().isWidevineL1())
                    stats.put("drm", "WL1");
                else
                    stats.put("drm", "WL3");

                byte[] drmId = ConfigProvider.getInstance().getDeviceUid();
                if (drmId != null)
                    stats.put("widevine_device_uid", Base64.encodeBytes(drmId));
                drmId = ConfigProvider.getInstance().getProvisioningUid();
                if (drmId != null)
                    stats.put("widevine_provisioning_uid", Base64.encodeBytes(drmId));
                break;
            case 4:
                stats.put("drm", "MARLIN");
                break;
            default:
                stats.put("drm", "UNKNOWN");
                break;
        }

        // Empty or null token and content ID are sent as empty strings, so the keys are always
        // present.
        if (!TextUtils.isEmpty(tokenVal))
            stats.put("t", tokenVal);
        else
            stats.put("t", "");
        if (!TextUtils.isEmpty(contentId))
            stats.put("c", contentId);
        else
            stats.put("c", "");
        if (streamUrl != null)
            stats.put("url", streamUrl);
        stats.put("play-session", String.valueOf(playSessionId));
        if (extraStats != null) {
            stats.putAll(extraStats);
        }
        stats.put("type", "streaming");
        HSSStatsManager.sInstance.addLineToStats(2, stats);
    }

    /**
     * Returns false and posts a reset when the device check fails for licensed content or when the
     * license end date plus the grace period is past; otherwise it returns true and, if there is a
     * license, schedules handler message 100. With no data source it returns true at once.
     */
    public final boolean checkLicenseValidity()
    {
        long bonusTime = bonusDrmTime;
        if (playbackModule == null)
            return true;
        HSSLog.d("HSSPlayer", "checkDrmValidity");

        // downloaded contents use the content duration as grace period
        if (download != null && playbackModule.getDuration() > 0)
            bonusTime = playbackModule.getDuration();

        if (hasLicense && !DeviceVerifier.instance.verify((ParameterRunnable) null))
        {
            try {
                dispatchError(null, 8, 16);
            }
            catch (Exception e) {
                // do nothing
            }
            // The reset is posted to the handler, not called here, so it runs after this check and
            // the error dispatch have returned.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    HSSPlayer.this.reset();
                }
            });
            return false;
        }

        long currentTime;
        // DRM type 3 uses the device clock; the other types use the secure time from
        // HSSClockManager.
        if (drmType == 3)
            currentTime = System.currentTimeMillis();
        else
            currentTime = HSSClockManager.instance.getSecureTimeMillis();
        if (getLicenseEndDate() > 0 && getLicenseEndDate() + bonusTime < currentTime)
        {
            HSSLog.e("HSSPlayer", "rights expired on " + getLicenseEndDate() + ", it is " + currentTime + " and we had a grace period of " + bonusTime + " error listener set ? " + (errorListener != null));
            try
            {
                // The error is reported only if playback was not stopped, but the reset is posted
                // in both cases.
                if (!stopped)
                    dispatchError(null, 8, 22);
            }
            catch (Exception e)
            {
                // do nothing
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    HSSPlayer.this.reset();
                }
            });
            HSSLog.e("HSSPlayer", "still have error listener ? " + (errorListener != null));
            return false;
        }
        else if (getLicenseEndDate() > 0) {
            HSSLog.d("HSSPlayer", "bonus time is " + bonusTime + " and must stop at " + getLicenseEndDate() + ", current time is " + currentTime);
            handler.removeMessages(100);
            // The delay stays between 2000 and 5000 ms. For example, an end date 10000 ms ago with
            // a grace period of 86400000 gives 86390000, limited to 5000; a remaining time of 1500
            // is raised to 2000.
            handler.sendEmptyMessageDelayed(100, Math.min(5000L, Math.max((getLicenseEndDate() - currentTime) + bonusTime, 2000L)));
        } else if (hasLicense) {
            // keep checking the device while playing
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 5000L);
        }

        return true;
    }

    /**
     * Calls the single infoListener, then each listener in infoListeners, catching each exception
     * so that one failing listener does not stop the rest.
     */
    public final void notifyInfoListeners(MediaPlayer mp, int what, int extra)
    {
        MediaPlayer.OnInfoListener infoListener = this.infoListener;
        if (infoListener != null)
        {
            try
            {
                infoListener.onInfo(mp, what, extra);
            }
            catch (Exception e)
            {
                // do nothing, proceed to others listeners
            }
        }

        // The loop runs over a copy, so listeners can add or remove themselves during the callback
        // without breaking the iteration.
        ArrayList<MediaPlayer.OnInfoListener> dupList = new ArrayList<>(this.infoListeners);
        for (MediaPlayer.OnInfoListener current : dupList)
        {
            try {
                current.onInfo(mp, what, extra);
            } catch (Exception e) {
                // do nothing, proceed to others listeners
            }
        }
    }

    /**
     * Sends a failed play line, category 1, with URLs, DRM label, durations, positions, bitrate
     * use, buffering and frame loss. It then clears the per-session counters and sets
     * lastBufferTime to now, so the next report counts only what happens afterwards.
     */
    public final void sendPlayErrorStats(int errorType, String detail, String errorText)
    {
        if (statsDisabled)
            return;

        String contentId = externalObjectId;
        String tokenOrig = token;
        String urlReal = streamUrl;
        HSSDownload downloaded = download;
        // For a download, the content ID, token and URL come from the download record rather than
        // from the streaming fields.
        if (downloaded != null)
        {
            contentId = download.getExternalObjectId();
            tokenOrig = download.getToken();
            urlReal = download.getMainUrl();
        }

        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put("e", "player");
        stats.put("m", "play");
        stats.put("status", "ko");
        stats.put("code", String.valueOf(errorType));

        stats.put("url", urlReal != null ? urlReal : "");
        if (downloaded != null)
        {
            // The redirected URL of a download is the first playlist's redirectedUri when set;
            // otherwise, and for a streamed playback without a non-empty redirected URL from the
            // data source, the main URL is used.
            if (downloaded.getPlaylists() != null && download.getPlaylists().size() > 0)
            {
                String stats_urlRedirected = ((HSSDownloadPlaylist) download.getPlaylists().get(0)).redirectedUri;
                if (stats_urlRedirected != null) {
                    stats.put("url_redirected", stats_urlRedirected);
                } else {
                    stats.put("url_redirected", urlReal);
                }
            }
            else
                stats.put("url_redirected", urlReal);
        }
        else
        {
            String stats_urlRedirected = playbackModule != null ? playbackModule.getRedirectedUrl() : "";
            if (stats_urlRedirected != null && stats_urlRedirected.length() > 0)
                stats.put("url_redirected", stats_urlRedirected);
            else
                stats.put("url_redirected", urlReal);
        }

        switch (drmType) {
            case -1:
                if (drmPending == null) {
                    stats.put("drm", "UNKNOWN");
                } else if (drmPending) {
                    stats.put("drm", "PENDING");
                } else if (HSSAgent.getInstance().isStatsDrmOnly())
                    return;
                else
                    stats.put("drm", "NONE");
                break;
            case 1:
                int securityLevel = getPlayreadyLevel();
                switch (securityLevel)
                {
                    case 150:
                        stats.put("drm", "PR150");
                        break;
                    case 2000:
                        stats.put("drm", "PR2000");
                        break;
                    default:
                        stats.put("drm", "PR");
                }
                break;
            case 3:
            case 769:
                if (ConfigProvider.getInstance().isWidevineL1())
                    stats.put("drm", "WL1");
                else
                    stats.put("drm", "WL3");

                byte[] drmId = ConfigProvider.getInstance().getDeviceUid();
                if (drmId != null)
                    stats.put("widevine_device_uid", Base64.encodeBytes(drmId));
                drmId = ConfigProvider.getInstance().getProvisioningUid();
                if (drmId != null)
                    stats.put("widevine_provisioning_uid", Base64.encodeBytes(drmId));
                break;
            case 4:
                stats.put("drm", "MARLIN");
                break;
            default:
                stats.put("drm", "UNKNOWN");
                break;
        }

        if (!TextUtils.isEmpty(tokenOrig))
            stats.put("t", tokenOrig);
        else
            stats.put("t", "");
        if (!TextUtils.isEmpty(detail))
            stats.put("detail", detail);
        else
            stats.put("detail", "");
        if (!TextUtils.isEmpty(errorText))
            stats.put("message", errorText);
        else
            stats.put("message", "");

        stats.put("v", "5.0.32(a38f94e)");

        if (!TextUtils.isEmpty(contentId))
            stats.put("c", contentId);
        else
            stats.put("c", "");
        // Seconds since playStartTime, rounded down by integer division; a start at 100000 and a
        // current time of 165900 give 65.
        if (playStartTime != 0)
            stats.put("play-duration", String.valueOf((System.currentTimeMillis() - playStartTime) / 1000));
        else
            stats.put("play-duration", "0");

        if (downloaded != null)
            stats.put("is_download", download != null ? "1" : "0");

        if (playbackModule != null)
            stats.put("content-duration", String.valueOf(playbackModule.getDuration() / 1000));
        else
            stats.put("content-duration", "");
        stats.put("play-start-position", String.valueOf(playStartPosition / 1000));
        stats.put("play-end-position", String.valueOf(playEndPosition / 1000));

        // setCurrentBitrate is called with the current index before bitrateDurations is read.
        this.setCurrentBitrate(bitrateIndex);
        if (bitrateDurations.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            List<Long> keys = new ArrayList<Long>(bitrateDurations.keySet());
            Collections.sort(keys);
            // Keys are sorted and each entry reads key:seconds with the milliseconds rounded up,
            // so 1200 ms becomes 2.
            for (long key : keys) {
                if (buffer.length() > 0)
                    buffer.append(',');
                buffer.append(key);
                buffer.append(':');
                buffer.append((long)Math.ceil(bitrateDurations.get(key) / 1000.0));
            }
            stats.put("profileuse", buffer.toString());
        }
        // A buffering period still running is added in first so its time appears in the report.
        if (bufferingStartTime > 0)
            accumulateBufferingTime();

        if (bufferingDurations.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            List<Long> keys = new ArrayList<Long>(bufferingDurations.keySet());
            Collections.sort(keys);
            for (long key : keys) {
                if (buffer.length() > 0)
                    buffer.append(',');
                // Durations {5000: 1200, -1: 300} give "-1:1,5:2", because -1 sorts first and is
                // printed without division.
                buffer.append(key == -1 ? key : key / 1000);
                buffer.append(':');
                buffer.append((long)Math.ceil(bufferingDurations.get(key) / 1000.0));
            }
            stats.put("buffering", buffer.toString());
        }
        if (this.cdnIp != null) {
            stats.put("play-cdn-ip", this.cdnIp);
        } else {
            stats.put("play-cdn-ip", "");
        }
        if (extraStats != null) {
            stats.putAll(extraStats);
        }
        stats.put("play-session", String.valueOf(playSessionId));
        // Frame loss counts only the frames since the last report, because lastFrameCount is set
        // to frameCount right after.
        stats.put("frameloss", String.valueOf(frameCount - lastFrameCount));
        this.lastFrameCount = frameCount;

        HSSStatsManager.sInstance.addLineToStats(1, stats);
        playStartTime = 0;
        playStartPosition = 0;
        playEndPosition = 0;
        bitrateDurations.clear();
        bufferingDurations.clear();
        bufferingStartTime = 0;
        bufferStartMark = 0;
        lastBufferTime = System.currentTimeMillis();
    }

    /**
     * Synchronized so that state changes from the callback thread and from the caller's thread
     * happen one at a time.
     */
    public final synchronized void setState(PlayerState newState)
    {
        this.state = newState;
    }
}
