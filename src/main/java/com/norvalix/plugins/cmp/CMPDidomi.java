/*
 * Starts the Didomi consent SDK singleton from a JS-supplied config and settles the plugin call
 * when the SDK reports ready or an error. Once ready, it binds the SDK UI to the activity and
 * registers a listener that rebuilds a ConsentData snapshot on each consent change and pushes it
 * to JavaScript through the plugin. getConsentData and showConsentNotice use the same singleton
 * and throw DidomiNotReadyException until it is ready.
 */
package com.norvalix.plugins.cmp;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

import java.time.Instant;

public class CMPDidomi {
    private static final String TAG = "CMPPlugin";

    /**
     * If JS omits didomiConfig, an empty object stands in, so the string lookups for apiKey,
     * languageId and consentNoticeId still run instead of failing on a null config.
     */
    public void onLoad(FragmentActivity activity, PluginCall call, CMPPlugin plugin) {
        // get didomiConfig from call
        JSObject didomiConfig = call.getObject("didomiConfig", new JSObject());

        // initialize the SDK
        try {
            // Exceptions thrown while starting the SDK or registering the ready callback reject
            // the call with the exception message. Otherwise the call settles once the SDK
            // reports ready or reports an error.
            Didomi.getInstance().initialize(
                    activity.getApplication(),
                    new DidomiInitializeParameters(
                            didomiConfig.getString("apiKey"),
                            null,
                            null,
                            null,
                            false,
                            didomiConfig.getString("languageId"),
                            didomiConfig.getString("consentNoticeId"),
                            null,
                            false
                    )
            );

            // Add callback when the SDK is ready to be used
            Didomi.getInstance().onReady(() -> {
                // Binds the SDK UI to the activity before resolving, so it is in place by the time
                // the awaiting JS code continues.
                Didomi.getInstance().setupUI(activity);
                call.resolve();

                Didomi.getInstance().addEventListener(new EventListener() {
                    @Override
                    public void consentChanged(ConsentChangedEvent event) {
                        // Handle consent changed event
                        Log.i(TAG, "Consent changed: " + event);
                        try {
                            // Reads a fresh snapshot from the SDK rather than from the event, so
                            // JS listeners receive the same shape as the getConsentData plugin
                            // method returns.
                            ConsentData consentData = getConsentData();
                            JSObject jsondata = consentData.toJson();
                            Log.i(TAG, "Emitting consent changed with data: " + jsondata.toString());
                            plugin.emitConsentChanged(jsondata);
                        } catch (DidomiNotReadyException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void hideNotice(HideNoticeEvent event) {
                        // Handle notice hidden event
                        Log.i(TAG, "Notice hidden: " + event);
                    }
                });
            });

            // Reject the call when the SDK reports an error while initializing
            Didomi.getInstance().onError(() -> {
                Log.e(TAG, "Didomi SDK reported an error during initialization");
                call.reject("Error initializing Didomi SDK");
            });
        } catch (Exception e) {
            Log.e(TAG, "Error initializing Didomi SDK", e);
            call.reject("Error initializing Didomi SDK: " + e.getMessage());
        }

    }
    /**
     * The timestamp is the status creation time in epoch seconds, or the current time when none is
     * recorded; Instant.parse throws DateTimeParseException for text that is not ISO-8601.
     */
    public ConsentData getConsentData() throws DidomiNotReadyException {
        CurrentUserStatus currentUserStatus = Didomi.getInstance().getCurrentUserStatus();

        long consentTimestamp;
        if (currentUserStatus.getCreated() != null) {
            consentTimestamp = Instant.parse(currentUserStatus.getCreated()).getEpochSecond();
        } else {
            consentTimestamp = Instant.now().getEpochSecond();
        }

        // A null regulation becomes the text "null" and gives gdpr 0, while a regulation printing
        // as "GDPR" matches ignoring case and gives 1.
        String regulations = String.valueOf(currentUserStatus.getRegulation());
        int gdpr;
        if ("gdpr".equalsIgnoreCase(regulations)) {
            gdpr = 1;
        } else {
            gdpr = 0;
        }

        String gdprConsent = currentUserStatus.getConsentString();
        String gppString = currentUserStatus.getGppString();

        return new ConsentData(consentTimestamp, regulations, gppString, gdpr, gdprConsent);
    }

    /**
     * Throws DidomiNotReadyException until the initialization started in onLoad has reached ready.
     */
    public void showConsentNotice(FragmentActivity activity) throws DidomiNotReadyException
    {
        Didomi.getInstance().showPreferences(activity);
    }
}
