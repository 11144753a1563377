/*
 * Stand-in for smartlib's OM SDK plugin, which wraps the IAB Open Measurement SDK for Android (an
 * AAR that no registry serves). It measures nothing: init, activate and release only log, and the
 * script is given no OM SDK handler.
 */
package tv.zenmetor.smartlib.plugins.omsdk;

import android.content.Context;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public class OMSDKPlugin {
    private static final String TAG = "BpkOMSDKPlugin";

    public OMSDKPlugin(Context context, CoreEngine coreEngine) {
    }

    public void init() {
        LoggerManager.getInstance().printDebugLogs(TAG, "OM SDK plugin not loaded (no OM SDK)");
    }

    public void activate() {
        LoggerManager.getInstance().printDebugLogs(TAG, "OM SDK not activated (no OM SDK)");
    }

    public void release() {
    }
}
