/*
 * Java-facing facade over a JavaScript "AdManager" singleton held by CoreEngine. Most public
 * methods look that singleton up through getSingleton and invoke the same-named JS function on it,
 * converting Java arguments into JS values first. Ad events travel the other way.
 * setAdEventsListener wraps a caller's AdEventsListener in an AdEventsListenerWrapper and exposes
 * that wrapper's methods to JS as functions. Script calls therefore arrive as raw JSValue objects
 * and are turned into AdData and AdBreakData before reaching the caller. Consent settings skip JS
 * and go to the engine's internal ad manager.
 */
package tv.zenmetor.smartlib.ad;

import android.text.TextUtils;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.JavaMethod;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.engine.CoreEngine;

public class AdManager {
    public static String TAG = "BpkAdMgr";
    /**
     * Filled lazily by getInstance; it is public and non-final, so code can also assign it
     * directly.
     */
    public static AdManager instance;

    public interface AdDataListener {
        void onAdData(ArrayList<AdBreakData> adBreakDataArrayList);
    }

    /**
     * Typed callbacks for application code. onPrepareAdBreak and onPrepareAd have empty defaults,
     * and the wrapper built in setAdEventsListener never calls them.
     */
    public interface AdEventsListener {
        void onAdBreakBegin(AdBreakData adBreakData);
        default void onPrepareAdBreak(AdBreakData adBreakData) {};
        void onAdBegin(AdData adData, AdBreakData adBreakData);
        default void onPrepareAd(AdData adData, AdBreakData adBreakData) {};
        void onAdSkippable(AdData adData, AdBreakData adBreakData, long currentSkippableStartTime, long currentSkippableStopTime, long skippableTimeOffset);
        void onAdEnd(AdData adData, AdBreakData adBreakData);
        void onAdBreakEnd(AdBreakData adBreakData);
    }

    /**
     * Raw-value counterpart of AdEventsListener and the shape actually registered with JS. Each
     * method must match the signature looked up by reflection in setAdEventsListener, so renaming
     * one or changing its parameters makes getMethod throw NoSuchMethodException.
     */
    public interface AdEventsListenerWrapper {
        void onAdBreakBegin(JSValue adBreakData);
        void onAdBegin(JSValue adData, JSValue adBreakData);
        void onAdSkippable(JSValue adData, JSValue adBreakData, long currentSkippableStartTime, long currentSkippableStopTime, long skippableTimeOffset);
        void onAdEnd(JSValue adData, JSValue adBreakData);
        void onAdBreakEnd(JSValue adBreakData);
    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Calls the script's activateAdvertising with the singleton as receiver and no arguments.
     */
    public void activateAdvertising() {
        CoreEngine.getInstance().getSingleton("AdManager", (adManager) -> {
            JSFunction activateAdvertising = adManager.getProperty("activateAdvertising").cast(JSFunction.class);
            activateAdvertising.invoke(adManager);
        });
    }

    public String getVersion() {
        // Starts as an empty string, so the method returns that if the callback has not stored a
        // value by the time getSingleton returns. The AtomicReference lets the lambda write to a
        // value that the enclosing method can read.
        AtomicReference<String> version = new AtomicReference<>("");
        CoreEngine.getInstance().getSingleton("AdManager", (adManager) -> {
            JSFunction getVersion = adManager.getProperty("getVersion").cast(JSFunction.class);
            // Expects the script's getVersion to return a string, which is cast to JSString before
            // unwrapping.
            version.set(getVersion.invoke(adManager).cast(JSString.class).getString());
        });
        return version.get();
    }

    public void setAdEventsListener(AdEventsListener adEventsListenerImpl) {
        // Adapter between JS and the caller. JS invokes these methods with JSValue arguments, and
        // each method converts them before forwarding to adEventsListenerImpl.
        AdEventsListenerWrapper adEventsListener = new AdEventsListenerWrapper() {
            @Override
            public void onAdBreakBegin(JSValue adBreakDataJSValue) {
                adEventsListenerImpl.onAdBreakBegin(JSAdBreakDataToAdBreakData(adBreakDataJSValue));

            }
            @Override
            public void onAdBegin(JSValue adDataJSValue, JSValue adBreakDataJSValue) {
                adEventsListenerImpl.onAdBegin(JSAdDataToAdData(adDataJSValue), JSAdBreakDataToAdBreakData(adBreakDataJSValue));
            }

            @Override
            public void onAdSkippable(JSValue adDataJSValue, JSValue adBreakDataJSValue, long currentSkippableStartTime, long currentSkippableStopTime, long skippableTimeOffset) {
                adEventsListenerImpl.onAdSkippable(JSAdDataToAdData(adDataJSValue), JSAdBreakDataToAdBreakData(adBreakDataJSValue), currentSkippableStartTime, currentSkippableStopTime, skippableTimeOffset);
            }

            @Override
            public void onAdEnd(JSValue adDataJSValue, JSValue adBreakDataJSValue) {
                adEventsListenerImpl.onAdEnd(JSAdDataToAdData(adDataJSValue), JSAdBreakDataToAdBreakData(adBreakDataJSValue));
            }

            @Override
            public void onAdBreakEnd(JSValue adBreakDataJSValue) {
                adEventsListenerImpl.onAdBreakEnd(JSAdBreakDataToAdBreakData(adBreakDataJSValue));
            }

            // Only JS objects are converted. Undefined, null or any other non-object value becomes
            // null, so listener implementations receive null ad data in those cases.
            private AdData JSAdDataToAdData(JSValue adDataJSValue) {
                if (adDataJSValue instanceof JSObject) {
                    return AdData.fromJS((JSObject) adDataJSValue);
                }
                return null;
            }

            // Same rule as for ad data: any non-object JSValue is forwarded as a null AdBreakData.
            private AdBreakData JSAdBreakDataToAdBreakData(JSValue adBreakDataJSValue) {
                if (adBreakDataJSValue instanceof JSObject) {
                    return AdBreakData.fromJS((JSObject) adBreakDataJSValue);
                }
                return null;
            }
        };
        CoreEngine.getInstance().getSingleton("AdManager", (adManager) -> {
            JSContext jsContext = CoreEngine.getInstance().getJSContext();

            // A fresh JS object is built on each call and handed to the script, so every call
            // registers a new listener object.
            JSObject jsAdEventsListener = jsContext.createJSObject();
            try {
                // Each property becomes a JS function bound to the wrapper instance. Void.class
                // marks a method with no return value. The parameter types passed to getMethod
                // must match the wrapper exactly, including long.class for the three skippable
                // times.
                jsAdEventsListener.setProperty("onAdBreakBegin", jsContext.createJSFunction(adEventsListener, JavaMethod.create(Void.class, AdEventsListenerWrapper.class.getMethod("onAdBreakBegin", JSValue.class))));
                jsAdEventsListener.setProperty("onAdBegin", jsContext.createJSFunction(adEventsListener, JavaMethod.create(Void.class, AdEventsListenerWrapper.class.getMethod("onAdBegin", JSValue.class, JSValue.class))));
                jsAdEventsListener.setProperty("onAdSkippable", jsContext.createJSFunction(adEventsListener, JavaMethod.create(Void.class, AdEventsListenerWrapper.class.getMethod("onAdSkippable", JSValue.class, JSValue.class, long.class, long.class, long.class))));
                jsAdEventsListener.setProperty("onAdEnd", jsContext.createJSFunction(adEventsListener, JavaMethod.create(Void.class, AdEventsListenerWrapper.class.getMethod("onAdEnd", JSValue.class, JSValue.class))));
                jsAdEventsListener.setProperty("onAdBreakEnd", jsContext.createJSFunction(adEventsListener, JavaMethod.create(Void.class, AdEventsListenerWrapper.class.getMethod("onAdBreakEnd", JSValue.class))));
            } catch (NoSuchMethodException e) {
                // A missing method only prints a stack trace. Properties set before the failure
                // remain, later ones are absent, and the object is still registered below.
                e.printStackTrace();
            }

            // Holds the script's setAdEventsListener function, which receives the built object
            // with the singleton as receiver.
            JSFunction setAdParameter = adManager.getProperty("setAdEventsListener").cast(JSFunction.class);
            setAdParameter.invoke(adManager, jsAdEventsListener);
        });
    }

    /**
     * Forwards one key/value pair to the script's setAdParameter, with both converted to JS
     * strings.
     */
    public void setAdParameter(String key, String value) {
        CoreEngine.getInstance().getSingleton("AdManager", (adManager) -> {
            JSContext jsContext = CoreEngine.getInstance().getJSContext();
            JSFunction jsSetAdParameter = adManager.getProperty("setAdParameter").cast(JSFunction.class);
            jsSetAdParameter.invoke(adManager, jsContext.createJSString(key), jsContext.createJSString(value));
        });
    }

    /**
     * Bypasses the JS singleton and hands the object straight to the engine's internal ad manager.
     */
    public void setConsentSettings(Object consentSettings) {
        CoreEngine.getInstance().getInternalAdManager().setConsentSettings(consentSettings);
    }

    public void setEventCallbackEnabled(boolean enabled) {
        CoreEngine.getInstance().getSingleton("AdManager", (adManager) -> {
            JSContext jsContext = CoreEngine.getInstance().getJSContext();
            JSFunction jsSetEventCallbackEnabled = adManager.getProperty("setEventCallbackEnabled").cast(JSFunction.class);
            jsSetEventCallbackEnabled.invoke(adManager, jsContext.createJSBoolean(enabled));
        });
    }

    /**
     * Passes fifteen values positionally to the script's setPalParameters, so their order here
     * must match the JS function's parameters. Boxed types let callers pass null for any value,
     * and each value goes through CoreEngine.Companion.toJSValue.
     */
    @SuppressWarnings("ConstantConditions")
    public void setPalParameters(
            String contentSrcId,
            String videoUrl,
            String videoTitle,
            String videoDescription,
            String videoPlayerType,
            String videoPlayerVersion,
            String appStoreUrl,
            Integer videoPlayerHeight,
            Integer videoPlayerWidth,
            Boolean hasAdAutoPlay,
            Boolean hasAdMuted,
            Set<Integer> supportedApiFrameworksList,
            String msParameter,
            Boolean isContinuousPlayback,
            Boolean areIconsSupported
    ) {
        CoreEngine.getInstance().getSingleton("AdManager", (adManager) -> {

            String supportedApiFrameworks = null;

            // A null or empty set yields null rather than an empty string. Otherwise the integers
            // are comma-joined in the set's iteration order, e.g. {2, 7} becomes "2,7".
            if (supportedApiFrameworksList != null && supportedApiFrameworksList.size() > 0) {
                supportedApiFrameworks = TextUtils.join(",", supportedApiFrameworksList);
            }

            JSFunction jsSetPalParameters = adManager.getProperty("setPalParameters").cast(JSFunction.class);
            jsSetPalParameters.invoke(adManager,
                    CoreEngine.Companion.toJSValue(contentSrcId),
                    CoreEngine.Companion.toJSValue(videoUrl),
                    CoreEngine.Companion.toJSValue(videoTitle),
                    CoreEngine.Companion.toJSValue(videoDescription),
                    CoreEngine.Companion.toJSValue(videoPlayerType),
                    CoreEngine.Companion.toJSValue(videoPlayerVersion),
                    CoreEngine.Companion.toJSValue(appStoreUrl),
                    CoreEngine.Companion.toJSValue(videoPlayerHeight),
                    CoreEngine.Companion.toJSValue(videoPlayerWidth),
                    CoreEngine.Companion.toJSValue(hasAdAutoPlay),
                    CoreEngine.Companion.toJSValue(hasAdMuted),
                    CoreEngine.Companion.toJSValue(supportedApiFrameworks),
                    CoreEngine.Companion.toJSValue(msParameter),
                    CoreEngine.Companion.toJSValue(isContinuousPlayback),
                    CoreEngine.Companion.toJSValue(areIconsSupported));

        });
    }
}
