/*
 * Wraps the PAL nonce SDK with no compile-time dependency on it: each SDK class and method is
 * reached by name through reflection, and the SDK's listener interfaces are implemented with
 * dynamic proxies. The setters only store request parameters in fields. generateAdPalSession
 * copies the non-null ones into a NonceRequest builder, asks the NonceLoader for a nonce manager,
 * and passes the asynchronous success or failure to every registered callback. The loader is
 * created only by setConsentSettings, so that call must come before nonce generation. Each success
 * produces an AdPalSession whose send calls come back here, carrying the SDK result as the session
 * token.
 */
package tv.zenmetor.smartlib.ad.pal;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

// Drives the PAL SDK 22.1.0 through reflection
public class AdPalManager22_1_0 extends AdPalManager {
    private static final String _TAG = "BpkAdPalManager22.1.0";

    public final Context context;
    /**
     * These listeners are told of nonce results. Each notification loops over a copy of this list,
     * so a callback may register or unregister itself while it is being notified.
     */
    public final ArrayList<AdPalManagerCallback> callbacks;

    // Related classes
    public Class nonceLoaderClass;
    public Class nonceRequestClass;
    public Class consentSettingsClass;
    public Class onSuccessListenerClass;
    public Class onFailureListenerClass;

    // Related instances
    public Object nonceLoader;

    // Related configuration / parameters
    public String descriptionUrl;
    /**
     * The request parameters are boxed so that null means "not set". generateAdPalSession passes
     * only the non-null ones to the builder, and nothing in this class validates their contents.
     */
    public String omidPartnerName;
    public String omidPartnerVersion;
    public String playerType;
    public String playerVersion;
    public String ppid;
    public Integer videoPlayerHeight;
    public Integer videoPlayerWidth;
    public Boolean willAdAutoPlay;
    public Boolean willAdPlayMuted;
    public String supportedApiFrameworks;
    public String sessionId;
    public Boolean continuousPlayback;
    public Boolean iconsSupported;

    /**
     * Starts with every request parameter unset and with no loader. nonceLoader stays null until
     * setConsentSettings succeeds.
     */
    public AdPalManager22_1_0(Context applicationContext) {
        super(applicationContext);

        context = applicationContext;
        callbacks = new ArrayList<>();

        // NonceRequest configuration
        descriptionUrl = null;
        omidPartnerName = null;
        omidPartnerVersion = null;
        playerType = null;
        playerVersion = null;
        ppid = null;
        videoPlayerHeight = null;
        videoPlayerWidth = null;
        willAdAutoPlay = null;
        willAdPlayMuted = null;
        supportedApiFrameworks = null;
        sessionId = null;
        continuousPlayback = null;
        iconsSupported = null;

        // Static configuration
        try
        {
            // Each class is looked up by name at runtime. The first missing class ends the block,
            // which leaves that field and every later class field null, and the exception is only
            // printed.
            consentSettingsClass = Class.forName("com.google.ads.interactivemedia.pal.ConsentSettings");
            nonceLoaderClass = Class.forName("com.google.ads.interactivemedia.pal.NonceLoader");
            nonceRequestClass = Class.forName("com.google.ads.interactivemedia.pal.NonceRequest");

            onSuccessListenerClass = Class.forName("com.google.android.gms.tasks.OnSuccessListener");
            onFailureListenerClass = Class.forName("com.google.android.gms.tasks.OnFailureListener");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // The callbacks are cleared first, so a nonce task that is still in flight and completes
        // later notifies nobody.
        callbacks.clear();

        if (nonceLoader != null) {
            try {
                // The field itself is not cleared here; only setConsentSettings assigns a new
                // loader.
                nonceLoaderClass.getMethod("release").invoke(nonceLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void generateAdPalSession() {
        // This check logs; with no loader, the callbacks are notified of the failure and no
        // request is made.
        if (mConsentSettings == null || nonceLoader == null) {
            // If consent is unset but a loader exists, this only logs and the request still goes
            // ahead with the loader built earlier.
            LoggerManager.getInstance().printErrorLogs(_TAG, "Cannot generate a nonce, please set a ConsentSettings through AdManager.getInstance().setConsentSettings(...)");
            if (nonceLoader == null) {
                // Looping over a copy lets a failure handler unregister itself without a
                // ConcurrentModificationException on the live list.
                for (AdPalManagerCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPalSessionGenerationFailure(new IllegalStateException("No nonce loader available"));
                }
                return;
            }
        }

        // Any reflective error from here to the end of the method is printed and swallowed,
        // including a missing class, method or signature. In that case the callbacks get neither a
        // success nor a failure. Because builder is static, the receiver passed to its invoke is
        // ignored.
        try {
            // nonceBuilder = NonceRequest.builder();
            Object nonceBuilder = nonceRequestClass.getMethod("builder").invoke(nonceRequestClass);

            LoggerManager.getInstance().printDebugLogs(_TAG, "Setting NonceRequest with:");

            // Map potential parameters
            if (descriptionUrl != null) {
                // Each helper looks up a builder method named after the parameter that takes the
                // matching boxed type. If one setter fails, the error is printed inside the helper
                // and the remaining parameters are still applied.
                invokeStringSetter(nonceBuilder, "descriptionURL", descriptionUrl);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       descriptionURL=" + descriptionUrl);
            }

            if (omidPartnerName != null) {
                invokeStringSetter(nonceBuilder, "omidPartnerName", omidPartnerName);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       omidPartnerName=" + omidPartnerName);
            }

            if (omidPartnerVersion != null) {
                invokeStringSetter(nonceBuilder, "omidPartnerVersion", omidPartnerVersion);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       omidPartnerVersion=" + omidPartnerVersion);
            }

            if (playerType != null) {
                invokeStringSetter(nonceBuilder, "playerType", playerType);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       playerType=" + playerType);
            }

            if (playerVersion != null) {
                invokeStringSetter(nonceBuilder, "playerVersion", playerVersion);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       playerVersion=" + playerVersion);
            }

            if (ppid != null) {
                invokeStringSetter(nonceBuilder, "ppid", ppid);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       ppid=" + ppid);
            }

            if (videoPlayerHeight != null) {
                invokeIntegerSetter(nonceBuilder, "videoPlayerHeight", videoPlayerHeight);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       videoPlayerHeight=" + videoPlayerHeight);
            }

            if (videoPlayerWidth != null) {
                invokeIntegerSetter(nonceBuilder, "videoPlayerWidth", videoPlayerWidth);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       videoPlayerWidth=" + videoPlayerWidth);
            }

            if (willAdAutoPlay != null) {
                invokeBooleanSetter(nonceBuilder, "willAdAutoPlay", willAdAutoPlay);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       willAdAutoPlay=" + willAdAutoPlay);
            }

            if (willAdPlayMuted != null) {
                invokeBooleanSetter(nonceBuilder, "willAdPlayMuted", willAdPlayMuted);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       willAdPlayMuted=" + willAdPlayMuted);
            }

            if (supportedApiFrameworks != null) {
                // A set is used so that repeated codes collapse. For example, "7, 2,x,7" splits
                // into four items that trim to 7, 2, x and 7. They parse to the set of 2 and 7,
                // with one error logged for x.
                Set<Integer> supportedApiFrameworksSet = new HashSet<>();

                // TextUtils.split returns no items for an empty string, so "" sends an empty set
                // instead of skipping the call.
                for (String supportedApiFrameworksItem : TextUtils.split(supportedApiFrameworks, ",")) {
                    try {
                        supportedApiFrameworksSet.add(Integer.parseInt(supportedApiFrameworksItem.trim()));
                    }
                    catch (NumberFormatException e) {
                        LoggerManager.getInstance().printErrorLogs(_TAG, "Failed converting supportedApiFrameworks");
                    }
                }

                try {
                    // This is called directly rather than through a helper because the parameter
                    // type is Set. If it fails, the error is printed and the request is built
                    // without frameworks.
                    nonceBuilder.getClass().getMethod("supportedApiFrameworks", Set.class).invoke(nonceBuilder, supportedApiFrameworksSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LoggerManager.getInstance().printDebugLogs(_TAG, "       supportedApiFrameworks=" + supportedApiFrameworksSet);
            }

            if (sessionId != null) {
                invokeStringSetter(nonceBuilder, "sessionId", sessionId);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       sessionId=" + sessionId);
            }

            if (continuousPlayback != null) {
                invokeBooleanSetter(nonceBuilder, "continuousPlayback", continuousPlayback);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       continuousPlayback=" + continuousPlayback);
            }

            if (iconsSupported != null) {
                invokeBooleanSetter(nonceBuilder, "iconsSupported", iconsSupported);
                LoggerManager.getInstance().printDebugLogs(_TAG, "       iconsSupported=" + iconsSupported);
            }

            // This is reached even when no parameter was set, which gives a request holding only
            // the builder's defaults. The request then starts an asynchronous load, and the two
            // listener proxies are attached to its Task. Under the Tasks API, those listeners
            // still fire if the task has already completed.
            Object nonceRequest = nonceBuilder.getClass().getMethod("build").invoke(nonceBuilder);

            // Generate nonce
            // Task<NonceManager> nonceLoaderTask = nonceLoader.loadNonceManager((NonceRequest)nonceRequest);
            Object nonceLoaderTask = nonceLoaderClass.getMethod("loadNonceManager", nonceRequestClass).invoke(nonceLoader, nonceRequest);

            // nonceLoaderTask.addOnSuccessListener(result -> {
            nonceLoaderTask.getClass().getMethod("addOnSuccessListener", this.onSuccessListenerClass).invoke(
                nonceLoaderTask, Proxy.newProxyInstance(onSuccessListenerClass.getClassLoader(), new Class[] {onSuccessListenerClass}, (proxy, method, args) -> {
                    // The proxy sends every interface call to this handler. Only onSuccess does
                    // any work, and every other method returns null. args[0] is the task result:
                    // its getNonce gives the string, and the result itself becomes the native
                    // token of each session.
                    if (method.getName().equals("onSuccess")) {
                        try {
                            Object result = args[0];
                            // If this call fails, for example because getNonce is missing, the
                            // error is printed and no callback is notified for this result.
                            String nonce = (String)result.getClass().getMethod("getNonce").invoke(result);

                            for (AdPalManagerCallback callback : new ArrayList<>(callbacks)) {
                                // Each callback gets its own AdPalSession, and all of them wrap
                                // the same nonce and SDK result.
                                callback.onPalSessionGeneration(new AdPalSession(this, nonce, result));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                })
            );

            // nonceLoaderTask.addOnFailureListener(e -> {
            nonceLoaderTask.getClass().getMethod("addOnFailureListener", onFailureListenerClass).invoke(
                nonceLoaderTask, Proxy.newProxyInstance(onFailureListenerClass.getClassLoader(), new Class[] {onFailureListenerClass}, (proxy, method, args) -> {
                    // Failure arguments that are not an Exception are dropped, so in that case no
                    // callback is told of the failure.
                    if (method.getName().equals("onFailure") && args[0] instanceof Exception) {
                        for (AdPalManagerCallback callback : new ArrayList<>(callbacks)) {
                            callback.onPalSessionGenerationFailure((Exception)args[0]);
                        }
                    }

                    return null;
                })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerPalManagerCallback(AdPalManagerCallback callback) {
        LoggerManager.getInstance().printDebugLogs(_TAG, "Registering nonce generator callback");
        // Duplicates are not filtered, so a callback registered twice is notified twice.
        // unregisterPalManagerCallback removes one occurrence per call.
        callbacks.add(callback);
    }

    @Override
    public void sendAdClick(Object sessionToken) {
        // A null token, such as one from a session built without an SDK result, makes this a
        // no-op. If the token has no public no-argument sendAdClick, the error is printed and
        // ignored.
        if (sessionToken != null) {
            try {
                LoggerManager.getInstance().printDebugLogs(_TAG, "sendAdClick");
                sessionToken.getClass().getMethod("sendAdClick").invoke(sessionToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendAdImpression(Object sessionToken) {
        // N/A
    }

    @Override
    public void sendPlaybackEnd(Object sessionToken) {
        // Uses the same null guard and reflective dispatch as sendAdClick, but calls the token's
        // sendPlaybackEnd.
        if (sessionToken != null) {
            try {
                LoggerManager.getInstance().printDebugLogs(_TAG, "sendPlaybackEnd");
                sessionToken.getClass().getMethod("sendPlaybackEnd").invoke(sessionToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendPlaybackStart(Object sessionToken) {
        // Uses the same null guard and reflective dispatch as sendAdClick, but calls the token's
        // sendPlaybackStart.
        if (sessionToken != null) {
            try {
                LoggerManager.getInstance().printDebugLogs(_TAG, "sendPlaybackStart");
                sessionToken.getClass().getMethod("sendPlaybackStart").invoke(sessionToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendTouch(Object sessionToken, MotionEvent motionEvent) {
        if (sessionToken != null) {
            try {
                LoggerManager.getInstance().printDebugLogs(_TAG, "sendAdTouch");
                // On the SDK side the method is named sendAdTouch. motionEvent may be null when
                // the session could not resolve an event, and it is passed on unchanged.
                sessionToken.getClass().getMethod("sendAdTouch", MotionEvent.class).invoke(sessionToken, motionEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setConsentSettings(Object consentSettings) {
        // This runs first because the constructor call below reads the inherited mConsentSettings.
        super.setConsentSettings(consentSettings);

        try {
            if (nonceLoader != null) {
                // The previous loader is released before a new one is built from the new consent
                // settings. If construction then throws, the field keeps the released loader.
                nonceLoaderClass.getMethod("release").invoke(nonceLoader);
            }

            // nonceLoader = new NonceLoader(context, mConsentSettings);
            nonceLoader = nonceLoaderClass.getConstructor(Context.class, consentSettingsClass).newInstance(context, mConsentSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValue(String param, Boolean value) {
        // N/A
    }

    @Override
    public void setValue(String param, Integer value) {
        // N/A
    }

    @Override
    public void setValue(String param, String value) {
        // N/A
    }

    @Override
    public void setValue(String param, String subParam, String value) {
        // N/A
    }

    @Override
    public void unregisterPalManagerCallback(AdPalManagerCallback callback) {
        LoggerManager.getInstance().printDebugLogs(_TAG, "Unregistering nonce generator callback");
        callbacks.remove(callback);
    }

    @Override
    public void reset() {
        // N/A
    }

    /**
     * A null value skips the call. getMethod matches only a public method with exactly one
     * parameter declared as String. Any lookup or invocation error is printed and swallowed, so
     * the caller carries on.
     */
    public static void invokeStringSetter(Object instance, String methodName, String value) {
        if (value == null) {
            return;
        }

        try {
            instance.getClass().getMethod(methodName, String.class).invoke(instance, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like invokeStringSetter, but the lookup requires the single parameter to be declared
     * with the boxed Integer type.
     */
    public static void invokeIntegerSetter(Object instance, String methodName, Integer value) {
        if (value == null) {
            return;
        }

        try {
            instance.getClass().getMethod(methodName, Integer.class).invoke(instance, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like invokeStringSetter, but the lookup requires the single parameter to be declared
     * with the boxed Boolean type.
     */
    public static void invokeBooleanSetter(Object instance, String methodName, Boolean value) {
        if (value == null) {
            return;
        }

        try {
            instance.getClass().getMethod(methodName, Boolean.class).invoke(instance, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDescriptionURL(String descriptionUrl) {
        // These setters only store the value, and passing null clears it. The value takes effect
        // at the next generateAdPalSession call and does not affect sessions already made.
        this.descriptionUrl = descriptionUrl;
    }

    @Override
    public void setOmidPartner(String omidPartnerName, String omidPartnerVersion) {
        // Both values are replaced together. A null for either one leaves that builder call out of
        // the next request.
        this.omidPartnerName = omidPartnerName;
        this.omidPartnerVersion = omidPartnerVersion;
    }

    @Override
    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    @Override
    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    @Override
    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    @Override
    public  void setVideoPlayerHeight(Integer videoPlayerHeight) {
        this.videoPlayerHeight = videoPlayerHeight;
    }

    @Override
    public void setVideoPlayerWidth(Integer videoPlayerWidth) {
        this.videoPlayerWidth = videoPlayerWidth;
    }

    @Override
    public void setWillAdAutoPlay(Boolean willAdAutoPlay) {
        this.willAdAutoPlay = willAdAutoPlay;
    }

    @Override
    public void setWillAdPlayMuted(Boolean willAdPlayMuted) {
        this.willAdPlayMuted = willAdPlayMuted;
    }

    @Override
    public void setSupportedApiFrameworks(String supportedApiFrameworks) {
        // The value is kept as raw comma-separated text. It is parsed into integers only when a
        // request is built.
        this.supportedApiFrameworks = supportedApiFrameworks;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void setContinuousPlayback(Boolean continuousPlayback) {
        this.continuousPlayback = continuousPlayback;
    }

    @Override
    public void setIconsSupported(Boolean iconsSupported) {
        this.iconsSupported = iconsSupported;
    }
}
