/*
 * Sets up the DRM for one player session. initModule first runs device checks: fingerprint
 * verification, the TV, TV box and emulator policies, and TV output. It then, by DRM type, sets up
 * a reflected Marlin runtime, an Android MediaDrm Widevine session, or a PlayReady wrapper. It
 * writes the resulting native handle into the caller's array and returns 0 or a numeric error
 * code. Blocking steps hand work to a polling daemon thread or to the handler and then wait on
 * lock or drmLock until notified. If the call ran on the handler's own looper thread, the posted
 * work could not run while it waits. Results such as license end time, key ids per handle and
 * error flags stay in public fields, and progress is reported through this object's own onInfo
 * with a null player.
 */
package com.cytavex.hss;

import internal.core.managers.ConfigProvider;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.FingerprintListener;
import internal.core.managers.HSSStateListener;
import internal.core.managers.HSSTracker;
import hss.drm.internal.PlaybackModule;
import android.content.Context;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.media.NotProvisionedException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.google.protobuf.ByteString;
import com.evvivia.hss.utils.WidevineCencHeaderOuterClass;
import com.cytavex.drm.Constraints;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.player.LgyPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.security.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * One object implements the player, download, request, fingerprint and module-init listener
 * interfaces. The public state declared below is therefore shared between initModule and whichever
 * of those callbacks this object receives. Several fields are written from the handler thread or
 * from daemon threads while initModule waits on a monitor. Their values must be re-read after each
 * wait rather than cached across it.
 */
public class HSSPlayer implements
     HSSDownloadListener,
     HSSStateListener,
     HSSRequestListener,
     MediaPlayer.OnPreparedListener,
     MediaPlayer.OnCompletionListener,
     MediaPlayer.OnErrorListener,
     MediaPlayer.OnInfoListener,
     SPlayerModuleInitHandler,
     FingerprintListener,
     LgyPlayer.AdaptiveStreamingListener,
     MediaPlayer.OnBufferingUpdateListener,
     LgyPlayer.ExtraInfoListener,
     MediaPlayer.OnVideoSizeChangedListener
{

    /**
     * Tag passed to every HSSLog call in this class, including the calls made from its anonymous
     * threads and handler runnables.
     */
    static final String LOG_TAG = "HSSPlayer";

    /**
     * Set once the Marlin runtime has been initialized
     */
    public static boolean debugEnabled;

    /**
     * UUID for using Widevine with MediaDrm
     */
    public static UUID widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /**
     * Handler used to create and close {@link MediaDrm} instances
     */
	public Handler handler;

	public int updateIntervalMs = 250;

	public boolean autoPlay = true;

	/**
	 * Application context
	 */
	public Context context = null;

    public PlaybackModule playbackModule = null;

    /**
     * Current player state
     */
	public PlayerState state = PlayerState.INITIALIZED;

	/**
	 * Download in progress (null otherwise)
	 */
	public HSSDownload download = null;

	public int pendingRequestId = -1;

    public SurfaceHolder surfaceHolder = null;

    public FrameLayout frameLayout = null;

    public boolean bandwidthLimited = false;

    public MediaPlayer.OnInfoListener infoListener = null;

    public ArrayList<MediaPlayer.OnInfoListener> infoListeners = new ArrayList<>();

    public MediaPlayer.OnBufferingUpdateListener bufferingListener = null;

    /**
     * Set after license validity is read, -1 if unknown
     */
    public long licenseEndTime = -1L;

	/**
	 * Content URL
	 */
	public String contentUrl = null;

    /**
     * Challenge data for PlayReady
     */
    public byte[] challengeData = null;

    /**
     * Encapsulates PlayReady processing
     */
    public PK12Wrapper pk12Wrapper = null;

	/**
	 * Challenge URL for PlayReady
	 */
	public String challengeUrl = null;

	/**
	 * CDN header for PlayReady
	 */
	public String cdnHeader = null;

	/**
	 * License token for Marlin MS3
	 */
	public String marlinLicenseToken = null;

	/**
	 * Set once a module initialization has started
	 */
	public boolean hasLicense = false;

    /**
     * Indicates if {@link #initModule(int, byte[], long[])} may proceed
     */
    public boolean moduleAllowed = true;

    /**
     * DRM type passed to {@link #initModule(int, byte[], long[])}.
     */
    public int drmType = -1;

    /**
     * Set when module initialization failed because TV output is on
     */
    public boolean hasSeenFirstError = false;

    /**
     * Open MediaDrm objects keyed by DRM scheme UUID. initModule only touches the widevineUuid
     * entry. It expects the entry to be filled on the handler side after message 102, replaces it
     * when switching between security levels, and removes it when a fallback leaves no usable
     * instance.
     */
    public HashMap<UUID, MediaDrm> mediaDrms = new HashMap<>();
    /**
     * The MediaDrm currently used for Widevine. The level fallbacks may reassign it from a handler
     * runnable, so the value read after a drmLock wait is the newly created instance, or null if
     * creation returned none.
     */
    public MediaDrm mWidevineDrm = null;
    /**
     * Session id from the latest successful openSession on mWidevineDrm. It is closed and set to
     * null on the fallback and failure paths, and on success it is passed to widevine_init_module
     * together with the MediaDrm.
     */
    public byte[] drmSessionId = null;
    /**
     * Every session id opened on mWidevineDrm is appended here, and the list is cleared whenever
     * the MediaDrm is released during a level switch. When restoring offline keys fails, a size
     * above one rules out the L3 retry and the stored license is dropped instead.
     */
    public ArrayList<byte[]> drmSessionIds = new ArrayList<>();
    /**
     * Receives the init data used for this session, after any PlayReady header conversion. The
     * offline keyset that is actually restored comes from getOfflineKeySetId, not from this field.
     */
    public byte[] keysetId = null;

    /**
     * Per-scheme listeners that handler runnables use to request provisioning or a license. When
     * the Widevine entry is missing, those runnables record an error or a flag and notify drmLock
     * themselves, so the waiting initModule call can return.
     */
    public HashMap<UUID, DrmEventListener> drmEventListeners = new HashMap<>();
    /**
     * Monitor for the handshake between initModule and the handler thread. initModule posts the
     * work while holding it and then waits. The posted code must take the same monitor before
     * calling notifyAll, so the notification cannot arrive before wait has released the monitor.
     */
    public Object drmLock = new Object();

    /**
     * First key id declared in the parsed Widevine header, converted by toKeyBytes. It is stored
     * against the native handle in handleKeyIds and marked in keyStatusByKey once a key status
     * query succeeds.
     */
    public byte[] keyId = null;
    /**
     * Maps the native handle written to initHandle[0] by widevine_init_module to the key id of the
     * content that handle was opened for.
     */
    public HashMap<Long, byte[]> handleKeyIds = new HashMap<>();

    /**
     * Keys are byte arrays, which HashMap compares by identity rather than content. A lookup only
     * matches when it uses the same array instance that was stored, such as the value held in
     * keyId.
     */
    public HashMap<byte[], Boolean> keyStatusByKey = new HashMap<>();

    /**
     * Kept true while waiting for libraries or fingerprint checks
     */
    public volatile boolean running = true;

    /**
     * Reset to false just before the PlayReady libraries are launched, so only code running during
     * the wait can make it true. If it is still false when the wait ends, initModule returns 15.
     */
    public boolean librariesReady = false;

    /**
     * Reset at the start of every initModule call and set only by the Marlin path when
     * personalization fails after the runtime was initialized. The Widevine path skips offline key
     * restore while it is set and maps it to 15.
     */
    public boolean drmPersonalizeFailed = false;

    /**
     * Set when the DRM could not be initialized
     */
    public boolean closing = false;

    /**
     * Zero means no license error; any other value is the code to return. The Marlin path stores 9
     * for one native failure code, and a handler runnable stores 2 when no Widevine listener
     * exists. The Widevine and PlayReady paths return a nonzero value as their result.
     */
    public int drmLicenseError = 0;

    /**
     * When true, initModule refuses at once with 2, and the verify callback skips its error
     * dispatch and reset.
     */
    public boolean stopped = false;

    /**
     * Monitor between initModule and the polling daemon threads it starts. initModule holds it
     * while starting a thread and calling wait, so that thread's notify, which needs the same
     * monitor, cannot be lost even if running is cleared immediately.
     */
    public Object lock = new Object();

    /**
     * Runs the device and output checks, then sets up the DRM named by drmType: 4 for Marlin, 3
     * and 769 for Widevine, 1 for PlayReady. The native handle goes into ckcHandle[0]. It returns
     * 0 on success, 5 for a type the switch does not handle, and a distinct nonzero code for each
     * refusal or failure. The call blocks the current thread on lock or drmLock, with no timeout,
     * while daemon threads or the handler finish their part. pssh is the scheme's initialization
     * data and may be replaced by a converted copy for type 769.
     */
    @Override
    public int initModule(int drmType, byte[] pssh, final long[] ckcHandle) {
        // Local aliases. sysConfig is reassigned when a PlayReady header is converted for
        // Widevine, and the handler runnables capture it through final copies taken at the moment
        // they are posted.
        long[] initHandle = ckcHandle;

        byte[] sysConfig = pssh;

        // The content URL serves as the fallback Marlin keyset id only when no download is in
        // progress. A non-null marlinLicenseToken takes priority over it in the Marlin case.
        final String marlinKeysetId = this.download != null ? null : this.contentUrl;


        HSSLog.d(LOG_TAG, "initModule " + drmType + " - start");

        // Per-call outcome flags are reset before any check, so values left by an earlier call do
        // not decide this call's result. hasLicense becomes true even when the call is refused
        // right after.
        this.drmType = drmType;
        this.hasSeenFirstError = false;
        this.drmLicenseError = 0;
        this.closing = false;
        this.drmPersonalizeFailed = false;
        this.hasLicense = true;
        // The early refusals come in order: a missing agent gives 2, moduleAllowed false gives 6,
        // and a stopped player gives 2.
        if (HSSAgent.instance == null) {
            HSSLog.e(LOG_TAG, "HSSAgent not initialized");
            return 2;
        } else if (!this.moduleAllowed) {
            return 6;
        } else if (this.stopped) {
            HSSLog.d(LOG_TAG, "initModule " + drmType + " - player was stopped, return ERROR_DRM_OPEN_SESSION");

            return 2;
        } else if (!DeviceVerifier.getInstance().isFingerprintValid() || DeviceVerifier.getInstance().isCheckRequired()) {

            // When the fingerprint is invalid or a check is due, the call waits for the check only
            // while connected. Offline, it falls straight to the fingerprint test below, which
            // returns 18 unless the fingerprint has become valid in the meantime.
            if (HSSConnectionManager.getInstance().isConnected()) {
                // Other code must clear running to end this wait. There is no timeout, so while
                // running stays true the daemon thread keeps polling and initModule keeps
                // blocking.
                this.running = true;
                // Daemon thread that polls running and, once running is false, takes lock and
                // notifies the waiting initModule call.
                Thread t = new Thread() {
                    public void run() {
                        // Polls in 500 ms steps. An interrupt is only logged and the loop
                        // continues, so only clearing running ends it.
                        while (HSSPlayer.this.running) {
                            try {
                                HSSLog.d(HSSPlayer.LOG_TAG, "waiting for libs/fingerprint");
                                Thread.sleep(500L);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        HSSLog.w(HSSPlayer.LOG_TAG, "will notify");
                        synchronized (HSSPlayer.this.lock) {
                            HSSLog.w(HSSPlayer.LOG_TAG, "will notify 2");
                            HSSPlayer.this.lock.notify();
                        }
                    }
                };
                HSSLog.d(LOG_TAG, "will start waiting thread");
                // startCheck is called while lock is held and before wait, so even a check that
                // finishes at once cannot lead to a notify before this thread is waiting.
                synchronized (this.lock) {
                    t.setDaemon(true);
                    t.start();
                    DeviceVerifier.getInstance().startCheck();
                    try {
                        // wait releases lock so the daemon thread can take it to notify. An
                        // interrupt ends the wait early, and the checks below then run with
                        // whatever state the fingerprint check has reached.
                        this.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

            // Reached by every call that passed the early refusals, whether or not a fingerprint
            // wait took place.
            HSSLog.d(LOG_TAG, "init_module: android_tv_allowed=" + HSSAgent.is_android_tv_allowed() + ", android_tv_box_allowed=" + HSSAgent.is_android_tv_box_allowed() + ", android_emulator_allowed=" + HSSAgent.is_android_emulator_allowed());
            // After any wait, the fingerprint must be valid; a check that is still due but reports
            // a valid fingerprint does not block here.
            if (!DeviceVerifier.getInstance().isFingerprintValid()) {
                HSSLog.w(LOG_TAG, "canProceedWithModule: fingerprints not valid");
                return 18;
            } else {

                try {
                    // Each device policy test calls native-backed HSSAgent methods. An
                    // UnsatisfiedLinkError counts the same as a refusal, giving 24 for TV, 25 for
                    // TV box and 26 for emulator.
                    if ((!HSSAgent.is_android_tv_allowed())
                            && HSSAgent.isAndroidTV(context)) {
                        HSSLog.d(LOG_TAG,
                                "initModule: android TV is not allowed");
                        return 24;
                    }
                } catch (UnsatisfiedLinkError e) {
                    HSSLog.e(LOG_TAG,
                            "initModule: android TV check unsatisfied");
                    return 24;
                }

                try {
                    if ((!HSSAgent
                            .is_android_tv_box_allowed())
                            && HSSAgent.isAndroidTVBox(context)) {
                        HSSLog.d(LOG_TAG,
                                "initModule: android TV Box is not allowed");
                        return 25;
                    }
                } catch (UnsatisfiedLinkError e) {
                    HSSLog.d(LOG_TAG,
                            "initModule: android TV Box check unsatisfied");
                    return 25;
                }

                try {
                    if ((!HSSAgent
                            .is_android_emulator_allowed())
                            && HSSAgent.isEmulator()) {
                        HSSLog.d(LOG_TAG,
                                "initModule: android Emulator is not allowed");
                        return 26;
                    }
                } catch (UnsatisfiedLinkError e) {
                    HSSLog.d(LOG_TAG,
                            "initModule: android Emulator check unsatisfied");
                    return 26;
                }

                // For the two Widevine types, the TV output check is skipped only when the agent
                // allows TV output for L1 and the device is currently on L1. Every other type
                // always runs the check. A failed check sets hasSeenFirstError and returns 13, and
                // a link error also returns 13 without setting the flag.
                if (drmType == 3 || drmType == 769) {
                    try {
                        // TV output is only tolerated for Widevine L1 when allowed
                        if (!HSSAgent.is_tv_output_allowed_for_widevineL1() || !ConfigProvider.getInstance().isWidevineL1()) {

                            if (!checkTvOutput(false)) {
                                this.hasSeenFirstError = true;
                                HSSLog.d(LOG_TAG, "initModule " + drmType + " failed because TV output is ON");
                                return 13;
                            }
                        }
                    } catch (UnsatisfiedLinkError e) {
                        HSSLog.d(LOG_TAG, "initModule " + drmType + " failed because TV output check unsatisfied");
                        return 13;
                    }
                } else {
                    try {
                        if (!checkTvOutput(false)) {
                            this.hasSeenFirstError = true;
                            HSSLog.d(LOG_TAG, "initModule " + drmType + " failed because TV output is ON");
                            return 13;
                        }
                    } catch (UnsatisfiedLinkError e) {
                        HSSLog.d(LOG_TAG, "initModule " + drmType + " failed because TV output check unsatisfied");
                        return 13;
                    }
                }

                {
                    // If verify returns false, the call is refused with 16. The callback may run
                    // later: when it receives true and the player is not stopped, it dispatches
                    // error 8/16 and posts reset to the handler. Exceptions from dispatchError are
                    // swallowed so that reset is still posted.
                    boolean phase2 = DeviceVerifier.getInstance().verify(new ParameterRunnable() {

                        public void run(Object param) {
                            if ((Boolean) param) {
                                if (!stopped) {
                                    try {
                                        dispatchError(null, 8, 16);
                                    } catch (Exception e) {
                                    }
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            reset();
                                        }
                                    });
                                }
                            }
                        }

                    });
                    if (!phase2) {
                        return 16;
                    }

                }

                // Default result for a drmType the switch does not handle, so an unknown type
                // returns 5 after passing every check.
                int ret = 5;
                switch (drmType) {
                    case 4:
                        HSSLog.d(LOG_TAG, "will init Marlin");

                        // marlinLicenseToken wins over the content-URL fallback. With a download
                        // in progress and no token, keysetId is null when passed to the native
                        // call.
                        String keysetId = this.marlinLicenseToken != null ? this.marlinLicenseToken : marlinKeysetId;

                        try {
                            // The Marlin runtime is reached by reflection, so a missing class or
                            // method shows up as an exception in the catch below rather than at
                            // load time.
                            Class runtime = Class.forName("com.intertrust.wasabi.Runtime");
                            Method methodIsPersonalized = runtime.getMethod("isPersonalized");
                            // debugEnabled is static and is set only after initialize returns, so
                            // the runtime is initialized with the app's files directory once per
                            // process.
                            if (!debugEnabled) {

                                Method methodInitialize = runtime.getMethod("initialize", new Class[]{String.class});
                                methodInitialize.invoke(null, new Object[]{this.context.getFilesDir().getAbsolutePath()});
                                debugEnabled = true;
                            }
                            boolean isPersonalized = (Boolean) methodIsPersonalized.invoke(null, new Object[0]);
                            // onInfo 256 is sent only before personalizing, while 336 is sent
                            // after this step whether or not personalization was needed.
                            if (!isPersonalized) {
                                HSSLog.d(LOG_TAG, "will personalize Marlin");
                                this.onInfo(null, 256, 0);
                                Method methodPersonalize = runtime.getMethod("personalize");
                                methodPersonalize.invoke(null, new Object[0]);
                            }
                            this.onInfo(null, 336, 0);
                            HSSLog.d(LOG_TAG, "Marlin OK");
                        } catch (Exception e) {
                            e.printStackTrace();
                            HSSLog.e(LOG_TAG, "could not initialize Marlin: " + e.getMessage());
                            // If the runtime was already initialized, the failure came from the
                            // personalization checks and is reported as 15 through
                            // drmPersonalizeFailed. Otherwise the runtime was never initialized,
                            // so closing is set and 7 is returned.
                            if (debugEnabled) {
                                this.drmPersonalizeFailed = true;
                                return 15;
                            } else {
                                this.closing = true;
                                return 7;
                            }
                        }

                        // The native call fills initHandle[0]. It also receives the agent's
                        // appendKIDToMarlinMS3Url parameter, or false when no agent instance
                        // exists.
                        ret = marlin_init_module(sysConfig, keysetId, initHandle, HSSAgent.instance != null && HSSAgent.instance.mParams.appendKIDToMarlinMS3Url);
                        if (ret == 0) {
                            try {
                                // Looks up the stored licenses for the content's key id to derive
                                // licenseEndTime. Any exception in this lookup is only logged, and
                                // the case still returns 0 from the native call.
                                String parts = marlin_get_kid(initHandle[0]);
                                HSSLog.d(LOG_TAG, "KID for content: " + parts);
                                Class licenseStoreClass = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
                                Class licenseClass = Class.forName("com.intertrust.wasabi.licensestore.License");
                                Method methodFindLicensesByContentIds = licenseStoreClass.getMethod("findLicensesByContentIds", new Class[]{String[].class});
                                Object licenseStore = licenseStoreClass.newInstance();
                                Object[] licenses = (Object[]) methodFindLicensesByContentIds.invoke(licenseStore, new Object[]{new String[]{parts}});
                                if (licenses == null || licenses.length == 0) {
                                    this.licenseEndTime = -1L;
                                }
                                Method methodGetExpirationData = licenseClass.getMethod("getExpirationData");
                                // min ends as the largest expiration value found, or -1 as soon as
                                // any license reports -1. For example, values 30 and 90 give 90,
                                // and licenseEndTime becomes 90 * 60000 = 5,400,000. Unlike the
                                // Widevine path, the value is not added to the current time.
                                int min = 0;
                                for (Object license : licenses) {
                                    int oelem = (Integer) methodGetExpirationData.invoke(license);
                                    if (oelem == -1) {
                                        min = -1;
                                        break;
                                    }
                                    if (min < oelem) {
                                        min = oelem;
                                    }
                                }
                                this.licenseEndTime = min < 0 ? -1L : min * 60000L;
                                this.onInfo(null, 514, 0);


                                // Leaves the switch with ret still 0 from the native call.
                                break;
                            } catch (Exception e) {
                                HSSLog.e(LOG_TAG, "could not get license information for Marlin");
                                e.printStackTrace();
                            }
                        } else {
                            HSSLog.e(LOG_TAG, "could not init marlin: " + ret);
                            // Every native failure returns 9, and one specific native code also
                            // stores 9 in drmLicenseError.
                            if (ret == -100614) {
                                this.drmLicenseError = 9;
                            }
                            ret = 9;
                        }
                        break;

                    // Types 3 and 769 share this case; only 769 converts its init data before the
                    // common Widevine setup.
                    case 3:
                    case 769:

                        // Type 769 carries a PlayReady header. Its key id is turned into Widevine
                        // init data so that the rest of the case runs as it does for type 3.
                        if (drmType == 769) {
                            HSSLog.d(LOG_TAG, "initModule: Widevine from Playready");

                            if (sysConfig != null && sysConfig.length > 10) {
                                try {
                                    // Decodes the header as UTF-16 from byte 10 and takes the 20
                                    // characters after the first <KID> tag as Base64. Any
                                    // exception leaves sysConfig unchanged and only logs the
                                    // failure, so setup continues with the original data.
                                    String s = new String(sysConfig, 10, sysConfig.length - 1, Charset.forName("UTF-16"));
                                    HSSLog.i(LOG_TAG, "trying to use Widevine with a Playready header: " + s);
                                    int pos = s.indexOf("<KID>") + "<KID>".length();
                                    String bs = s.substring(pos, pos + 16 + 4);
                                    byte[] uuidBytes = Base64.decode(bs);


                                    // Widevine PSSH data built from the PlayReady KID (GUID byte order swapped)
                                    ByteArrayOutputStream buf = new ByteArrayOutputStream(20);
                                    // Output is four fixed bytes followed by the 16 key id bytes,
                                    // 20 bytes in all, matching the buffer's initial size. Bytes
                                    // 0-3 are reversed, 4-5 and 6-7 are swapped, and 8-15 are
                                    // copied as is. For example, input 00 01 02 03 04 05 06 07 08
                                    // … 0F comes out as 03 02 01 00 05 04 07 06 08 … 0F.
                                    buf.write(8);
                                    buf.write(1);
                                    buf.write(18);
                                    buf.write(16);
                                    buf.write(uuidBytes[3]);
                                    buf.write(uuidBytes[2]);
                                    buf.write(uuidBytes[1]);
                                    buf.write(uuidBytes[0]);
                                    buf.write(uuidBytes[5]);
                                    buf.write(uuidBytes[4]);
                                    buf.write(uuidBytes[7]);
                                    buf.write(uuidBytes[6]);
                                    buf.write(uuidBytes[8]);
                                    buf.write(uuidBytes[9]);
                                    buf.write(uuidBytes[10]);
                                    buf.write(uuidBytes[11]);
                                    buf.write(uuidBytes[12]);
                                    buf.write(uuidBytes[13]);
                                    buf.write(uuidBytes[14]);
                                    buf.write(uuidBytes[15]);
                                    sysConfig = buf.toByteArray();
                                } catch (Exception e) {
                                    HSSLog.e(LOG_TAG, "could not use Widevine with Playready Header");
                                }
                            }
                        }

                        HSSLog.d(LOG_TAG, "initModule: Widevine - start");

                        boolean drmCreated = false;
                        // The MediaDrm is created by sending message 102 with the UUID to the
                        // handler, and this thread waits on drmLock with no timeout. drmCreated
                        // records that this call created it, which later decides whether to wait
                        // for provisioning and for the key request.
                        if (this.mediaDrms.get(widevineUuid) == null) {
                            HSSLog.d(LOG_TAG, "widevine: create MediaDrm");

                            synchronized (this.drmLock) {
                                this.handler.sendMessage(this.handler.obtainMessage(102, widevineUuid));
                                try {
                                    this.drmLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            drmCreated = true;
                        }

                        // The map is re-read after the wait, and a missing entry ends the case
                        // with 7.
                        this.mWidevineDrm = this.mediaDrms.get(widevineUuid);
                        if (this.mWidevineDrm == null) {
                            HSSLog.e(LOG_TAG, "could not get MediaDrm for Widevine");
                            ret = 7;
                            break;
                        }


                        // The property reads only feed the log, and their failures are ignored.
                        try {
                            HSSLog.d(LOG_TAG, "widevine_SecurityLevel: " + this.mWidevineDrm.getPropertyString("securityLevel"));
                        } catch (Exception e1) {
                        }
                        try {
                            HSSLog.d(LOG_TAG, "widevine_SystemId: " + this.mWidevineDrm.getPropertyString("systemId"));
                        } catch (Exception e2) {
                        }


                        try {
                            int sdkInt = Build.VERSION.SDK_INT;


                            HSSLog.d(LOG_TAG, "mWidevineDrm widevine: open session (" + this.drmSessionId + ")");

                            try {
                                // Each opened session is recorded in drmSessionIds.
                                // NotProvisionedException leaves drmSessionId as it was and starts
                                // provisioning below.
                                this.drmSessionId = this.mWidevineDrm.openSession();
                                this.drmSessionIds.add(this.drmSessionId);

                                HSSLog.d(LOG_TAG, "mWidevineDrm widevine: open session done: " + Base64.encodeBytes(this.drmSessionId));
                            } catch (NotProvisionedException e) {
                                HSSLog.d(LOG_TAG, "mWidevineDrm widevine: must provision device first: " + e.getMessage());

                                // Provisioning runs on the handler thread through the Widevine
                                // listener. Without a listener, setLicenseRequired is set and
                                // drmLock is notified directly. This thread waits only when it
                                // created the MediaDrm in this call; otherwise it continues at
                                // once.
                                synchronized (this.drmLock) {
                                    final byte[] psshCopy = sysConfig;
                                    this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DrmEventListener drmEventListener = HSSPlayer.this.drmEventListeners.get(HSSPlayer.widevineUuid);
                                            if (drmEventListener != null) {
                                                drmEventListener.requestProvision(HSSPlayer.this.mWidevineDrm, null, psshCopy);
                                            } else {
                                                HSSPlayer.setLicenseRequired(HSSPlayer.this, true);
                                                synchronized (HSSPlayer.this.drmLock) {
                                                    HSSPlayer.this.drmLock.notifyAll();
                                                }
                                            }
                                        }
                                    });
                                    try {
                                        if (drmCreated) {
                                            this.drmLock.wait();
                                        }
                                        HSSLog.d(LOG_TAG, "mWidevineDrm widevine may have been provisioned now?");
                                    } catch (InterruptedException e4) {

                                        e4.printStackTrace();
                                    }
                                }
                            }

                            // keysetId records the init data after any conversion. The later
                            // offline lookup and key request use the trimmed psshData or this
                            // untrimmed copy as shown below.
                            this.keysetId = sysConfig;


                            byte[] psshData = sysConfig;
                            try {
                                HSSLog.d(LOG_TAG, "pssh data: " + Base64.encodeBytes(psshData));
                                // skip the PSSH box header when the full box was given
                                if (psshData.length > 8 && psshData[4] == 112 && psshData[5] == 115 && psshData[6] == 115 && psshData[7] == 104) {
                                    HSSLog.w(LOG_TAG, "workaroung pssh format, length is " + psshData.length);
                                    // Drops the first 32 bytes so that parseFrom sees only the
                                    // header payload. The length test guarantees that offsets 4 to
                                    // 7 exist before they are compared.
                                    psshData = Arrays.copyOfRange(psshData, 32, psshData.length);
                                    HSSLog.w(LOG_TAG, "workaroung pssh format, new length: " + psshData.length);
                                }
                                // Only the first declared key id is kept, converted into keyId.
                                // Parse failures are logged and skipped, so the offline lookup and
                                // the license request still go ahead with the same data.
                                WidevineCencHeaderOuterClass.WidevineCencHeader header = WidevineCencHeaderOuterClass.WidevineCencHeader.parseFrom(psshData);
                                HSSLog.d(LOG_TAG, "widevine: " + header.getKeyIdCount() + " KID declared in PSSH");
                                byte[] kid = null;
                                ByteString kidByteString;
                                for (int i = 0; i < header.getKeyIdCount(); i++) {
                                    kidByteString = header.getKeyId(i);
                                    if (i == 0) {
                                        kid = kidByteString.toByteArray();
                                        HSSPlayer.this.keyId = HSSPlayer.this.toKeyBytes(kid);
                                    }
                                    HSSLog.d(LOG_TAG, "widevine: one KID is " + Base64.encodeBytes(kid) + ", declared size " + kidByteString.size());
                                }
                            } catch (Exception e31) {
                                e31.printStackTrace();
                            }

                            // restoredKeys becomes true only when offline keys were restored and
                            // their status reports PlayAllowed as true. In every other case a
                            // license request is made below.
                            boolean restoredKeys = false;
                            // When personalization failed, offline keys are skipped entirely and
                            // no license request is posted from this block either.
                            if (!this.drmPersonalizeFailed) {

                                // Looks up a stored offline keyset for the init data on this
                                // MediaDrm; null means none is stored and the license request
                                // follows.
                                byte[] keyset = ((HSSTracker) null).getOfflineKeySetId(psshData, this.mWidevineDrm);
                                if (keyset != null) {
                                    HSSLog.d(LOG_TAG, "mWidevineDrm widevine: offline keys available, session: " + Base64.encodeBytes(this.drmSessionId) + ", keyset: " + Base64.encodeBytes(keyset));

                                    boolean keysRestored;
                                    try {
                                        this.mWidevineDrm.restoreKeys(this.drmSessionId, keyset);
                                        keysRestored = true;
                                    } catch (Exception e8) {
                                        keysRestored = false;
                                        e8.printStackTrace();
                                        boolean isL1 = ConfigProvider.getInstance().isWidevineL1();
                                        HSSLog.d(LOG_TAG, "can't restore keys, are we L1 now ? " + ConfigProvider.getInstance().isWidevineL1());
                                        // A failed restore normally drops the stored license. Only
                                        // when the device is on L1 and one session is recorded
                                        // does the code retry once on L3 with a fresh MediaDrm and
                                        // session. If that also fails, the stored license is
                                        // dropped, and an L1 MediaDrm and session are recreated
                                        // without keys.
                                        if (!isL1 || this.drmSessionIds.size() > 1) {
                                            HSSLog.d(LOG_TAG, "can't restore keys, remove stored license");
                                            ((HSSTracker) null).removeOfflineKeySet(psshData, this.mWidevineDrm);
                                        } else {
                                            HSSLog.d(LOG_TAG, "can't restore keys, try with L3");
                                            this.mWidevineDrm.closeSession(this.drmSessionId);
                                            this.drmSessionId = null;
                                            this.drmSessionIds.clear();
                                            ConfigProvider.getInstance().releaseMediaDrm(this.mWidevineDrm);
                                            this.mediaDrms.remove(widevineUuid);
                                            ConfigProvider.getInstance().useL3();
                                            // On the main looper thread the MediaDrm is created
                                            // directly. From any other thread, creation is posted
                                            // to the handler and this thread waits on drmLock
                                            // until the runnable has assigned mWidevineDrm.
                                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                                this.mWidevineDrm = ConfigProvider.getInstance().createMediaDrm();
                                            } else {
                                                synchronized (this.drmLock) {
                                                    this.handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            HSSPlayer.this.mWidevineDrm = ConfigProvider.getInstance().createMediaDrm();
                                                            synchronized (HSSPlayer.this.drmLock) {
                                                                HSSPlayer.this.drmLock.notifyAll();
                                                            }
                                                        }
                                                    });
                                                    try {
                                                        this.drmLock.wait();
                                                    } catch (Exception e9) {
                                                    }
                                                }
                                            }
                                            // When the L3 restore succeeds, keysRestored becomes
                                            // true and the player stays on L3 for this session.
                                            if (this.mWidevineDrm != null) {
                                                this.mediaDrms.put(widevineUuid, this.mWidevineDrm);
                                                try {
                                                    this.drmSessionId = this.mWidevineDrm.openSession();
                                                    HSSLog.d(LOG_TAG, "can't restore keys - open new session: " + Base64.encodeBytes(this.drmSessionId));
                                                    this.drmSessionIds.add(this.drmSessionId);
                                                    this.mWidevineDrm.restoreKeys(this.drmSessionId, keyset);
                                                    HSSLog.d(LOG_TAG, "can't restore keys, succeeded with L3");
                                                    keysRestored = true;
                                                } catch (Exception e10) {
                                                    HSSLog.d(LOG_TAG, "can't restore keys, switch back to L1 and remove stored license");
                                                    // The release block runs only when a session had
                                                    // been opened. If openSession itself threw,
                                                    // mWidevineDrm stays set and the L1 recreation below
                                                    // is skipped.
                                                    if (this.drmSessionId != null) {
                                                        this.mWidevineDrm.closeSession(this.drmSessionId);
                                                    }
                                                    ((HSSTracker) null).removeOfflineKeySet(psshData, this.mWidevineDrm);
                                                    if (this.drmSessionId != null) {
                                                        this.drmSessionIds.clear();
                                                        this.drmSessionId = null;
                                                        ConfigProvider.getInstance().releaseMediaDrm(this.mWidevineDrm);
                                                        this.mWidevineDrm = null;
                                                        this.mediaDrms.remove(widevineUuid);
                                                    }
                                                }
                                            }
                                            // Recreating on L1 gives a new session but no restored
                                            // keys, so keysRestored stays false and the license
                                            // request path runs with this session.
                                            if (this.mWidevineDrm == null) {
                                                HSSLog.d(LOG_TAG, "can't restore keys, recreate L1 session");
                                                ConfigProvider.getInstance().useL1();
                                                if (Looper.getMainLooper() == Looper.myLooper()) {
                                                    this.mWidevineDrm = ConfigProvider.getInstance().createMediaDrm();
                                                } else {
                                                    synchronized (this.drmLock) {
                                                        this.handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                HSSPlayer.this.mWidevineDrm = ConfigProvider.getInstance().createMediaDrm();
                                                                synchronized (HSSPlayer.this.drmLock) {
                                                                    HSSPlayer.this.drmLock.notifyAll();
                                                                }
                                                            }
                                                        });
                                                        try {
                                                            this.drmLock.wait();
                                                        } catch (Exception e11) {
                                                        }
                                                    }
                                                }
                                                if (this.mWidevineDrm != null) {
                                                    this.mediaDrms.put(widevineUuid, this.mWidevineDrm);
                                                    this.drmSessionId = this.mWidevineDrm.openSession();
                                                    this.drmSessionIds.add(this.drmSessionId);
                                                    HSSLog.d(LOG_TAG, "can't restore keys, L1 session restored: " + Base64.encodeBytes(this.drmSessionId));
                                                }
                                            }
                                        }
                                    }

                                    // Key status values are strings. The two durations are treated
                                    // as seconds, and negative values or Long.MAX_VALUE are
                                    // normalized to -1, meaning no limit.
                                    if (keysRestored) {
                                        try {
                                            HSSLog.d(LOG_TAG, "widevine: offline keys restored");
                                            HashMap<String, String> keyStatus = this.mWidevineDrm.queryKeyStatus(this.drmSessionId);
                                            String play = (String) keyStatus.get("PlayAllowed");
                                            if (play != null && play.equalsIgnoreCase("true")) {
                                                restoredKeys = true;
                                                String duration = (String) keyStatus.get("PlaybackDurationRemaining");
                                                String allowRenew = (String) keyStatus.get("RenewAllowed");
                                                String licenseDuration = (String) keyStatus.get("LicenseDurationRemaining");
                                                String licenseType = (String) keyStatus.get("LicenseType");
                                                String allowPersisting = (String) keyStatus.get("PersistAllowed");
                                                String renewalUrl = (String) keyStatus.get("RenewalServerUrl");
                                                Set<String> keys = keyStatus.keySet();
                                                for (String key : keys) {
                                                    String value = (String) keyStatus.get(key);
                                                    HSSLog.d(LOG_TAG, "widevine_" + key + ": " + value);
                                                }
                                                long wvDurationRemaining = -1L;
                                                if (duration != null) {
                                                    wvDurationRemaining = Long.parseLong(duration);
                                                    if (wvDurationRemaining < 0L || wvDurationRemaining == 9223372036854775807L) {
                                                        wvDurationRemaining = -1L;
                                                    }
                                                }
                                                long wvLdDurationRemaining = -1L;
                                                if (licenseDuration != null) {
                                                    wvLdDurationRemaining = Long.parseLong(licenseDuration);
                                                    if (wvLdDurationRemaining < 0L || wvLdDurationRemaining == 9223372036854775807L) {
                                                        wvLdDurationRemaining = -1L;
                                                    }
                                                }
                                                // When the two durations differ, the limited one is
                                                // used if the other is -1, and otherwise the
                                                // smaller. For example, playback 7200 and license
                                                // 3600 give 3600, so licenseEndTime = now +
                                                // 3,600,000 ms. A negative result is stored as is.
                                                long durationRemaining = -1L;
                                                if (wvLdDurationRemaining != wvDurationRemaining) {
                                                    if (wvLdDurationRemaining == -1L) {
                                                        durationRemaining = wvDurationRemaining;
                                                    } else if (wvDurationRemaining == -1L) {
                                                        durationRemaining = wvLdDurationRemaining;
                                                    } else if (wvLdDurationRemaining < wvDurationRemaining) {
                                                        durationRemaining = wvLdDurationRemaining;
                                                    } else {
                                                        durationRemaining = wvDurationRemaining;
                                                    }
                                                }
                                                if (durationRemaining >= 0L) {
                                                    this.licenseEndTime = System.currentTimeMillis() + durationRemaining * 1000L;
                                                } else {
                                                    this.licenseEndTime = durationRemaining;
                                                }
                                                this.onInfo(null, 514, 0);
                                            }
                                            // The key id is marked in keyStatusByKey after any
                                            // successful status query, even when PlayAllowed is
                                            // not true.
                                            this.keyStatusByKey.put(this.keyId, Boolean.valueOf(true));
                                        } catch (Exception e5) {
                                            e5.printStackTrace();
                                            // A failed status query or number parse drops the
                                            // stored offline keyset for this init data.
                                            HSSLog.e(LOG_TAG, "widevine: Error restoring keys, drop them");

                                            ((HSSTracker) null).removeOfflineKeySet(psshData, this.mWidevineDrm);
                                        }
                                    }
                                }
                                // A license request is posted to the handler, and the listener is
                                // marked active before requestLicense. Without a listener,
                                // drmLicenseError becomes 2 and drmLock is notified. When the
                                // MediaDrm already existed, this thread does not wait, so the
                                // outcome below is decided before the request finishes.
                                if (!restoredKeys) {
                                    HSSLog.d(LOG_TAG, "mWidevineDrm widevine: ready to launch key request now");


                                    synchronized (this.drmLock) {
                                        final byte[] psshCopy = sysConfig;
                                        this.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final DrmEventListener drmEventListener = HSSPlayer.this.drmEventListeners.get(HSSPlayer.widevineUuid);
                                                if (drmEventListener != null) {
                                                    DrmEventListener.setActive(drmEventListener, true);
                                                    drmEventListener.requestLicense(HSSPlayer.this.mWidevineDrm, HSSPlayer.this.drmSessionId, psshCopy, true);
                                                } else {
                                                    HSSLog.w(HSSPlayer.LOG_TAG, "mWidevineDrm widevine: ready to launch key request now, no MediaDrmListener");
                                                    HSSPlayer.this.drmLicenseError = 2;
                                                    synchronized (HSSPlayer.this.drmLock) {
                                                        HSSPlayer.this.drmLock.notifyAll();
                                                    }
                                                }
                                            }
                                        });
                                        try {
                                            if (drmCreated) {
                                                HSSLog.d(LOG_TAG, "initModule: Widevine - wait for key request");
                                                this.drmLock.wait();
                                                HSSLog.d(LOG_TAG, "initModule: Widevine - wait for key request - done");
                                            }
                                        } catch (InterruptedException e7) {
                                            e7.printStackTrace();
                                        }

                                    }

                                }
                            }
                            HSSLog.d(LOG_TAG, "initModule: Widevine, end, mDRMCouldNotPersonalize=" + this.drmPersonalizeFailed + ", mDRMCouldNotInit=" + this.closing + ", mDRMCouldNotGetLicense=" + this.drmLicenseError);


                            // Any failure flag closes the open session and sends message 103 for
                            // the Widevine UUID. The code returned follows this precedence:
                            // closing gives 7, then personalization gives 15, then the stored
                            // license error.
                            if (this.drmPersonalizeFailed || this.closing || this.drmLicenseError != 0) {

                                if (this.drmSessionId != null && this.mWidevineDrm != null) {
                                    try {
                                        HSSLog.d(LOG_TAG, "initModule: Widevine - failed - close session");
                                        this.mWidevineDrm.closeSession(this.drmSessionId);
                                        this.handler.sendMessage(this.handler.obtainMessage(103, widevineUuid));
                                    } catch (Exception e) {
                                    }
                                }

                                HSSLog.e(LOG_TAG, "DRM widevine session failed");
                                if (this.closing) {
                                    ret = 7;
                                } else if (this.drmPersonalizeFailed) {
                                    ret = 15;
                                } else if (this.drmLicenseError != 0) {
                                    ret = this.drmLicenseError;
                                } else {
                                    ret = -1;
                                }
                            } else {
                                HSSLog.d(LOG_TAG, "DRM widevine session opened: " + (this.drmSessionId != null ? Base64.encodeBytes(this.drmSessionId) : "null"));

                                // The native module receives this MediaDrm and session, plus 1 or
                                // 3 depending on whether the device is currently on L1, and writes
                                // its handle into initHandle[0].
                                ret = widevine_init_module(this.mWidevineDrm, this.drmSessionId, initHandle, ConfigProvider.getInstance().isWidevineL1() ? 1 : 3);

                                // Records the handle-to-key-id pairing in handleKeyIds only when a
                                // key id was parsed.
                                if (this.keyId != null) {
                                    HSSLog.d(LOG_TAG, "DRM widevine session with handle " + initHandle[0] + " has KID: " + HSSUtils.getHexString(this.keyId));
                                    this.handleKeyIds.put(Long.valueOf(initHandle[0]), this.keyId);
                                }
                            }
                        } catch (Exception e) {
                            HSSLog.e(LOG_TAG, "exception when trying to init Widevine: " + e.getMessage());
                            // Any exception escaping the Widevine setup closes the open session,
                            // sends message 103, and returns 7.
                            if (this.drmSessionId != null && this.mWidevineDrm != null) {
                                try {
                                    this.mWidevineDrm.closeSession(this.drmSessionId);
                                    this.handler.sendMessage(this.handler.obtainMessage(103, widevineUuid));
                                } catch (Exception e6) {
                                }
                            }
                            e.printStackTrace();
                            ret = 7;
                        }
                        break;

                    case 1:
                        HSSLog.d(LOG_TAG, "will init Playready");
                        // When some libraries are missing, they are launched and this thread waits
                        // on lock until running is cleared, as in the fingerprint wait;
                        // librariesReady then decides the outcome. With all libraries present,
                        // this branch is skipped, so no drm directory or initDrm call happens
                        // here.
                        if (!HSSLibraryManager.getInstance().hasAllLibs()) {

                            this.onInfo(null, 256, 0);
                            this.running = true;
                            this.librariesReady = false;
                            HSSLibraryManager.getInstance().addListener(this);
                            HSSLibraryManager.getInstance().launchLibs();
                            Thread t = new Thread() {
                                public void run() {
                                    // Polls running in 500 ms steps, then takes lock and notifies
                                    // the waiting initModule call.
                                    while (HSSPlayer.this.running) {
                                        try {
                                            HSSLog.d(HSSPlayer.LOG_TAG, "waiting for libs/fingerprint");
                                            Thread.sleep(500L);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    HSSLog.w(HSSPlayer.LOG_TAG, "will notify");
                                    synchronized (HSSPlayer.this.lock) {
                                        HSSLog.w(HSSPlayer.LOG_TAG, "will notify 2");
                                        HSSPlayer.this.lock.notify();
                                    }
                                }
                            };
                            HSSLog.d(LOG_TAG, "will start waiting thread");
                            synchronized (this.lock) {
                                t.setDaemon(true);
                                t.start();
                                try {
                                    // An interrupt only ends the wait early; the librariesReady
                                    // test below still decides the result.
                                    this.lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // onInfo 336 is sent after the wait whether or not the libraries
                            // became ready.
                            this.onInfo(null, 336, 0);
                            HSSLog.w(LOG_TAG, "will return " + this.librariesReady);
                            if (this.librariesReady) {
                                // Creates a drm directory under the app's files directory before
                                // initDrm. An initDrm exception gives 19, and a failed TV output
                                // check sets hasSeenFirstError and gives 13.
                                new File(this.context.getFilesDir().toString() + "/drm").mkdirs();
                                try {
                                    ((HSSTracker) null).initDrm("lgymsdrm");
                                } catch (Exception e) {
                                    ret = 19;


                                    break;
                                }

                                if (!checkTvOutput(false)) {
                                    this.hasSeenFirstError = true;
                                    ret = 13;
                                    break;
                                }
                            }
                            if (!this.librariesReady) {
                                ret = 15;
                                break;
                            }
                        }
                        try {
                            HSSLog.d(LOG_TAG, "creating PK12 wrapper");
                            // A new wrapper is created and opened on sysConfig for every call. A
                            // nonzero result from open releases the wrapper and returns 2.
                            this.pk12Wrapper = new PK12Wrapper(this.context);
                            HSSLog.d(LOG_TAG, "opening PK header");
                            ret = this.pk12Wrapper.open(sysConfig);
                            if (ret == 0) {
                                long end = 0L;
                                Constraints rights = new Constraints();
                                HSSLog.d(LOG_TAG, "checking PK rights");
                                // checkRights fills rights, and its end value becomes
                                // licenseEndTime without conversion, even when the rights turn out
                                // not to be valid.
                                ret = this.pk12Wrapper.checkRights(rights);
                                if (ret != 0) {
                                    HSSLog.e(LOG_TAG, "could not check PK rights");
                                    this.pk12Wrapper.release();
                                    this.pk12Wrapper = null;
                                    ret = 2;
                                    break;
                                }
                                end = rights.getEnd();

                                this.licenseEndTime = end;
                                // Valid rights skip the license request: prepareHandle writes the
                                // handle and the result is 0, or 2 with the wrapper released on
                                // failure.
                                if (rights.isValid()) {
                                    HSSLog.d(LOG_TAG, "rights valid, prepare handle");
                                    this.onInfo(null, 514, 0);
                                    ret = this.pk12Wrapper.prepareHandle(initHandle);
                                    if (ret != 0) {
                                        HSSLog.e(LOG_TAG, "could not get PK handle");
                                        this.pk12Wrapper.release();
                                        this.pk12Wrapper = null;
                                        ret = 2;
                                        break;
                                    }
                                    ret = 0;

                                    break;
                                }

                                HSSLog.d(LOG_TAG, "no rights, generate challenge");
                                this.onInfo(null, 512, 0);
                                String licenseServer = null;
                                byte[] challengeData = null;
                                // Challenge data comes from a non-empty cdnHeader first, then from
                                // the challengeData field. The server is a non-empty challengeUrl,
                                // else contentUrl; the URL from the challenge header is used only
                                // when both are null.
                                if (this.cdnHeader != null && this.cdnHeader.length() > 0) {
                                    challengeData = this.cdnHeader.getBytes();
                                }
                                if (challengeData == null && this.challengeData != null) {
                                    challengeData = this.challengeData;
                                }
                                if (this.challengeUrl != null && this.challengeUrl.length() > 0) {
                                    licenseServer = this.challengeUrl;
                                }
                                if (licenseServer == null) {
                                    licenseServer = this.contentUrl;
                                }
                                StringBuffer dataB64 = new StringBuffer();
                                StringBuffer headerUrl = new StringBuffer();
                                // generateChallenge fills dataB64 and headerUrl. A failure
                                // releases the wrapper and returns 2.
                                ret = this.pk12Wrapper.generateChallenge(challengeData, dataB64, headerUrl, null);
                                if (ret != 0) {
                                    HSSLog.e(LOG_TAG, "could not generate PK challenge");
                                    this.pk12Wrapper.release();
                                    this.pk12Wrapper = null;
                                    ret = 2;
                                    break;
                                }
                                if (licenseServer == null) {
                                    licenseServer = headerUrl.toString();
                                }
                                StringBuffer response = new StringBuffer();
                                HSSLog.d(LOG_TAG, "sending PK challenge");
                                // requestPlayReadyLicense appends the server reply to response.
                                // The reply is then classified as empty, as lacking a <License>
                                // element, or as installable.
                                this.requestPlayReadyLicense(dataB64.toString(), licenseServer, response);
                                if (response.length() == 0) {
                                    HSSLog.e(LOG_TAG, "empty PK response, probably connection error");
                                    // An empty reply returns any license error recorded during the
                                    // request, else 10, and reports it through onInfo 513 with the
                                    // wrapper released.
                                    ret = this.drmLicenseError != 0 ? this.drmLicenseError : 10;
                                    this.onInfo(null, 513, ret);
                                    this.pk12Wrapper.release();
                                    this.pk12Wrapper = null;

                                } else if (!response.toString().contains("<License>")) {
                                    HSSLog.e(LOG_TAG, "invalid PK response");
                                    this.pk12Wrapper.release();
                                    this.pk12Wrapper = null;
                                    ret = 10;
                                    this.onInfo(null, 513, ret);
                                } else {
                                    StringBuffer customData = new StringBuffer();
                                    HSSLog.d(LOG_TAG, "installing PK response");
                                    // After installing, the handle is prepared and the rights are
                                    // read again, so licenseEndTime reflects the new license. Each
                                    // failure releases the wrapper: 21 for the install step and 2
                                    // for the others.
                                    ret = this.pk12Wrapper.installLicense(response.toString().getBytes(), customData);
                                    if (ret != 0) {
                                        HSSLog.e(LOG_TAG, "install PK license failed");
                                        ret = 21;
                                        this.onInfo(null, 513, ret);
                                        this.pk12Wrapper.release();
                                        this.pk12Wrapper = null;
                                    } else {
                                        HSSLog.d(LOG_TAG, "PK response installed");
                                        this.onInfo(null, 515, 0);
                                        HSSLog.d(LOG_TAG, "preparing PK handle");
                                        ret = this.pk12Wrapper.prepareHandle(initHandle);
                                        if (ret != 0) {
                                            HSSLog.e(LOG_TAG, "could not get PK handle");
                                            this.pk12Wrapper.release();
                                            this.pk12Wrapper = null;
                                            ret = 2;
                                        } else {
                                            Constraints rights2 = new Constraints();
                                            HSSLog.d(LOG_TAG, "checking PK rights");
                                            ret = this.pk12Wrapper.checkRights(rights2);
                                            if (ret != 0) {
                                                HSSLog.e(LOG_TAG, "could not check PK rights");
                                                this.pk12Wrapper.release();
                                                this.pk12Wrapper = null;
                                                ret = 2;
                                            } else {
                                                end = rights2.getEnd();
                                                this.licenseEndTime = end;
                                                this.onInfo(null, 514, 0);
                                                HSSLog.d(LOG_TAG, "PK ready");
                                                ret = 0;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Reached when open returned nonzero.
                                this.pk12Wrapper.release();
                                this.pk12Wrapper = null;
                                ret = 2;
                            }
                        } catch (Exception e) {
                            HSSLog.e(LOG_TAG, "Could not init PK wrapper");
                            // Any exception in the wrapper steps gives 7.
                            ret = 7;
                        }


                        break;
                }

                // Every switch path leaves its code in ret, including 0 from the native calls and
                // the wrapper on success.
                return ret;


        }
    }
}
