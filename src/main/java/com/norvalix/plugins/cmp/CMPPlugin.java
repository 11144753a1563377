/*
 * Exposes the consent layer to JavaScript as the Capacitor plugin "cmp". Each plugin method
 * delegates to one shared CMPDidomi instance and turns its result or exception into a resolve or
 * reject. CMPDidomi calls back into emitConsentChanged to push updates to JS listeners. initialize
 * must reach ready before the other methods can succeed.
 */
package com.norvalix.plugins.cmp;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.didomi.sdk.exceptions.DidomiNotReadyException;

@CapacitorPlugin(name = "cmp")
public class CMPPlugin extends Plugin {

    private static final String TAG = "CMP Plugin";
    private CMPDidomi didomi = new CMPDidomi();

    @PluginMethod
    public void initialize(PluginCall call) {
        AppCompatActivity activity = getActivity();
        didomi.onLoad(activity, call, this);
    }

    @PluginMethod
    public void getConsentData(PluginCall call) {
        // Besides the not-ready case, the general catch also rejects on other failures, such as a
        // creation time in the user status that cannot be parsed.
        try {
            ConsentData consentData = didomi.getConsentData();
            JSObject jsonObject = consentData.toJson();
            Log.i(TAG, "Returning consent data: " + jsonObject.toString());
            call.resolve(jsonObject);
        } catch (DidomiNotReadyException e) {
            call.reject("Didomi not ready", e);
        } catch (Exception e) {
            call.reject("Error getting consent data", e);
        }
    }

    @PluginMethod
    public void showConsentNotice(PluginCall call) {
        AppCompatActivity activity = getActivity();
        try {
            didomi.showConsentNotice(activity);
            call.resolve();
        } catch (DidomiNotReadyException e) {
            call.reject("Didomi SDK is not ready", e);
        }
    }

    public void emitConsentChanged(JSObject didomiUserData) {
       notifyListeners("consentChanged", didomiUserData);
    }

}
