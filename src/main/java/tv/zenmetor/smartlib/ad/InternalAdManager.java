/*
 * Finds an installed PAL SDK by probing for its classes, builds the matching AdPalManager adapter,
 * and exposes that adapter's setters to the script's internalAdManager so JS can configure it.
 * Loading takes two steps. initOnSameThread probes the newer SDKs. init then falls back to the
 * oldest adapter if none was chosen, registers a callback that stores generated sessions into the
 * pending AdPalSessionRequest, and publishes a JS wrapper object. generateAdPalSession reuses or
 * starts a request, and a ResetRequestTask thread can keep that request reusable for a few
 * seconds. release tears everything down and allows loading again.
 */
package tv.zenmetor.smartlib.ad;

import android.content.Context;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.JavaMethod;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.ad.pal.AdPalManager;
import tv.zenmetor.smartlib.ad.pal.AdPalManager16_3_4;
import tv.zenmetor.smartlib.ad.pal.AdPalManager17_1_0;
import tv.zenmetor.smartlib.ad.pal.AdPalManager22_1_0;
import tv.zenmetor.smartlib.ad.pal.AdPalSession;
import tv.zenmetor.smartlib.ad.pal.AdPalSessionRequest;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public class InternalAdManager {
    public final Context context;
    public final CoreEngine coreEngine;
    /**
     * Set before the first probe, so initOnSameThread probes only once per load cycle; release
     * clears it.
     */
    public boolean sdkLoadAttempted = false;
    /**
     * Becomes true only after the JS wrapper has been published; it guards both init and release.
     */
    public boolean palManagerLoaded = false;
    public JSContext jsContext;
    public JSObject jsInternalAdManager;
    public AdPalManager palManager;
    /**
     * Pending request shared by generateAdPalSession, the callback registered in init and
     * ResetRequestTask; null means the next generation call starts a new one.
     */
    public AdPalSessionRequest sessionRequest;
    /**
     * Most recent keep-alive thread; it is deactivated and interrupted whenever a session is
     * generated again.
     */
    public InternalAdManager.ResetRequestTask resetTask;

    public InternalAdManager(Context context, CoreEngine coreEngine) {

        // Prefers the application context when one exists over the context passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.coreEngine = coreEngine;
    }

    /**
     * Returns null until an adapter exists. A new request and SDK generation start only when none
     * is pending, so calls within the keep-alive window share one session. Example: call(true) at
     * 0 s creates a request and a 3 s reset thread. A call(true) at 1 s cancels that thread,
     * reuses the request and starts a new thread, so the request is dropped at about 4 s. A
     * call(false) instead clears the request at once.
     */
    public synchronized AdPalSession generateAdPalSession(boolean shouldStayValidOverTime) {
        if (this.palManager != null) {
            if (this.resetTask != null) {
                // The flag must be cleared before interrupting. The interrupt only cuts the sleep
                // short; the flag is what stops the old thread from clearing the request.
                this.resetTask.active = false;
                this.resetTask.interrupt();

            }

            if (this.sessionRequest == null) {
                // The request exists before generation starts, so a result delivered through the
                // callback finds a non-null request to store into.
                this.sessionRequest = new AdPalSessionRequest();
                this.palManager.generateAdPalSession();
            }

            // The returned session may be null, since the failure callback stores null into the
            // request.
            AdPalSession result = this.sessionRequest.getAdPalSession();
            if (shouldStayValidOverTime) {
                this.resetTask = new InternalAdManager.ResetRequestTask();
                this.resetTask.start();
            } else {
                this.sessionRequest = null;
            }

            return result;
        } else {
            return null;
        }
    }

    public AdPalManager getPalManager() {
        return palManager;
    }

    public void init() {
        // Does nothing once loaded. The value returned by getCoreExecutor is discarded.
        if (!palManagerLoaded) {
            coreEngine.getCoreExecutor();
            jsContext = coreEngine.getJSContext();
            try {
                // Falls back to 16.3.4 only if initOnSameThread chose no adapter. If this also
                // fails, palManager stays null and the callback registration below throws. The
                // outer catch then logs the failure and palManagerLoaded stays false, so a later
                // init call tries again.
                if (palManager == null) {
                    try {
                        tryLoad16_3_4();
                        LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 16.3.4 loaded");
                    } catch (Exception error) {
                        LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK not loaded (" + error.getMessage() + ", " + error.getCause() + ")");
                    }
                }
                // Results that arrive after a reset, when the request is null, are only logged and
                // dropped. A failure stores null, so the request still records an outcome.
                palManager.registerPalManagerCallback(new AdPalManager.AdPalManagerCallback() {
                    @Override
                    public final void onPalSessionGeneration(AdPalSession palSession) {
                        if (sessionRequest != null) {
                            sessionRequest.setAdPalSession(palSession);
                        } else {
                            LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Received a nonce success while the request has been reset");
                        }
                    }

                    @Override
                    public final void onPalSessionGenerationFailure(Exception e) {
                        if (sessionRequest != null) {
                            sessionRequest.setAdPalSession(null);
                        } else {
                            LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Received a nonce failure while the request has been reset");
                        }
                    }
                });
                // Looks up the internalAdManager property on the script's SmartLib singleton; the
                // wrapper is handed to it below.
                jsInternalAdManager = coreEngine.getCoreSingleton().getSingleton("SmartLib").getProperty("internalAdManager").cast(JSObject.class);
                // The wrapper is created from the script-side smartlib.AdPalManager and then given
                // native methods. Each method is bound to the adapter chosen above, so JS calls
                // run directly on it.
                JSObject jsPalManager = QuickJSUtils.create(jsContext, "smartlib.AdPalManager");

                try {
                    jsPalManager.setProperty("setDescriptionURL", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setDescriptionURL", String.class))));
                    jsPalManager.setProperty("setOmidPartner", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setOmidPartner", String.class, String.class))));
                    jsPalManager.setProperty("setOmidVersion", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setOmidVersion", String.class))));
                    jsPalManager.setProperty("setPlayerType", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setPlayerType", String.class))));
                    jsPalManager.setProperty("setPlayerVersion", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setPlayerVersion", String.class))));
                    jsPalManager.setProperty("setPpid", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setPpid", String.class))));
                    jsPalManager.setProperty("setVideoPlayerHeight", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setVideoPlayerHeight", Integer.class))));
                    jsPalManager.setProperty("setVideoPlayerWidth", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setVideoPlayerWidth", Integer.class))));
                    jsPalManager.setProperty("setWillAdAutoPlay", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setWillAdAutoPlay", Boolean.class))));
                    jsPalManager.setProperty("setWillAdPlayMuted", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setWillAdPlayMuted", Boolean.class))));
                    jsPalManager.setProperty("setSupportedApiFrameworks", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setSupportedApiFrameworks", String.class))));
                    jsPalManager.setProperty("setSessionId", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setSessionId", String.class))));
                    jsPalManager.setProperty("setContinuousPlayback", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setContinuousPlayback", Boolean.class))));
                    jsPalManager.setProperty("setIconsSupported", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("setIconsSupported", Boolean.class))));
                    jsPalManager.setProperty("reset", jsContext.createJSFunction(palManager, JavaMethod.create(Void.class, AdPalManager.class.getMethod("reset"))));

                } catch (NoSuchMethodException methodError) {
                    // A missing method is only printed. The wrapper is still handed to JS with
                    // whatever properties were set before the failure.
                    methodError.printStackTrace();
                }
                // Publishing the wrapper is the last step, so palManagerLoaded becomes true only
                // once JS holds it.
                JSFunction setAdManager = jsInternalAdManager.getProperty("setPalManager").cast(JSFunction.class);
                setAdManager.invoke(jsInternalAdManager, jsPalManager);

                palManagerLoaded = true;
                LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL manager loaded");
            } catch (Exception error) {
                LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL manager not loaded (" + error.getMessage() + ", " + error.getCause() + ")");
            }
        }
    }

    /**
     * Probes 22.1.0 first, then 17.1.0, and stops at the first whose classes all resolve. If
     * neither resolves, palManager stays null and init later tries 16.3.4. Runs once per load
     * cycle even if every probe failed.
     */
    public void initOnSameThread() {
        if (!sdkLoadAttempted) {
            sdkLoadAttempted = true;
            try {
                tryLoad22_1_0();
                LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 22.1.0 loaded");
            } catch (Exception error) {
                LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 22.1.0 not present (" + error.getMessage() + ", " + error.getCause() + ")");
                try {
                    tryLoad17_1_0();
                    LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 17.1.0 loaded");
                } catch (Exception error2) {
                    LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 17.1.0 not present (" + error2.getMessage() + ", " + error2.getCause() + ")");
                }
            }
        }
    }

    public void release() {
        // Acts only after a full init: it resets and releases the adapter, then clears both flags
        // so initOnSameThread and init run again. If init never completed, an adapter chosen by
        // initOnSameThread stays in place and sdkLoadAttempted stays true.
        if (palManagerLoaded) {
            palManager.reset();
            palManager.release();
            palManager = null;
            sessionRequest = null;
            palManagerLoaded = false;
            sdkLoadAttempted = false;
        }
    }

    public void setConsentSettings(Object consentSettings) {
        // Ignored while no adapter exists, so consent only reaches the SDK once an adapter has
        // been chosen.
        if (this.palManager != null) {
            this.palManager.setConsentSettings(consentSettings);
        }
    }

    public void tryLoad16_3_4() throws Exception {
        LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Trying to load PAL SDK 16.3.4...");
        // Class.forName throws when a class is absent, so the adapter is built only if every
        // listed class is present. The name containing $ refers to a nested callback type.
        Class.forName("com.google.ads.interactivemedia.pal.NonceGenerator");
        Class.forName("com.google.ads.interactivemedia.pal.NonceGeneratorException");
        Class.forName("com.google.ads.interactivemedia.pal.NonceGenerator$NonceGeneratorCallback");

        Class.forName("com.google.android.gms.dynamic.RemoteCreator");

        palManager = new AdPalManager16_3_4(context);
    }

    public void tryLoad17_1_0() throws Exception {
        LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Trying to load PAL SDK 17.1.0...");
        // Checks the same classes as the 22.1.0 probe except GoogleAdManagerSettings, which is why
        // 22.1.0 is probed first.
        Class.forName("com.google.ads.interactivemedia.pal.ConsentSettings");
        Class.forName("com.google.ads.interactivemedia.pal.NonceLoader");
        Class.forName("com.google.ads.interactivemedia.pal.NonceRequest");
        Class.forName("com.google.android.gms.tasks.OnSuccessListener");
        Class.forName("com.google.android.gms.tasks.OnFailureListener");
        Class.forName("com.google.ads.interactivemedia.pal.NonceManager");

        palManager = new AdPalManager17_1_0(context);
    }

    public void tryLoad22_1_0() throws Exception {
        LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Trying to load PAL SDK 22.1.0...");
        // GoogleAdManagerSettings is the one class that separates this probe from the 17.1.0
        // check.
        Class.forName("com.google.ads.interactivemedia.pal.GoogleAdManagerSettings");
        Class.forName("com.google.ads.interactivemedia.pal.ConsentSettings");
        Class.forName("com.google.ads.interactivemedia.pal.NonceLoader");
        Class.forName("com.google.ads.interactivemedia.pal.NonceRequest");
        Class.forName("com.google.android.gms.tasks.OnSuccessListener");
        Class.forName("com.google.android.gms.tasks.OnFailureListener");
        Class.forName("com.google.ads.interactivemedia.pal.NonceManager");

        palManager = new AdPalManager22_1_0(context);
    }

    /**
     * One-shot timer thread. After about 3000 ms it clears the shared request, unless a newer
     * generateAdPalSession call deactivated it first.
     */
    public class ResetRequestTask extends Thread {
        public boolean active = true;

        @Override
        public final void run() {
            try {
                // An interrupt ends the sleep early and is swallowed; the active check below
                // decides whether anything is cleared.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }

            // Locks the outer instance, the same monitor that generateAdPalSession synchronizes
            // on. The check and the clear therefore cannot interleave with that method reusing or
            // replacing the request.
            synchronized (InternalAdManager.this) {
                if (this.active) {
                    sessionRequest = null;
                }
            }

        }
    }
}
