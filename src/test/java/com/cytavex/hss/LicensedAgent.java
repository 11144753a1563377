package com.cytavex.hss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.CryptoManager;

import internal.core.managers.DeviceVerifier;
import internal.core.managers.HSSSessionListener;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test side only: an agent behind the licence and activation checks, as a licensed app on an
 * activated device has it. The stand-in natives refuse both (check_context, CryptoManager.va), so
 * the agent is made without its constructor and runs what its constructor runs once the licence
 * is checked (initializeManagers), with the data library marked activated.
 */
final class LicensedAgent {
    static HSSAgent start(Context context) throws Exception {
        forgetSingletons();
        CryptoManager.nativeLoaded = true;
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        HSSAgent agent = (HSSAgent) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, HSSAgent.class);
        agent.context = context.getApplicationContext();
        agent.mParams = new HSSParams();
        agent.mSecurityHandler = new HSSSecurityHandler() { };
        agent.supportedDrmAgents = -1;
        agent.initializeManagers();
        HSSAgent.instance = agent;
        return agent;
    }

    /** The SDK keeps its parts in statics, which outlive a test in Robolectric's sandbox. */
    static void forgetSingletons() {
        HSSAgent.instance = null;
        HSSAgent.initializeFailedReason = 0;
        CryptoManager.instance = null;
        CryptoManager.nativeLoaded = false;
        RequestManager.instance = null;
        HSSClockManager.instance = null;
        HSSConnectionManager.sInstance = null;
        HSSStatsManager.sInstance = null;
        HSSAuthentManager.instance = null;
        DeviceVerifier.sInstance = null;
        HSSRequestManager.sInstance = null;
        HSSLibraryManager.s_instance = null;
        PK12DRMHandler.instance = null;
        HSSDownloadManager.instance = null;
        HSSSessionListener.sInstance = null;
        HSSAccountManager.instance = null;
        HSSServiceManager.instance = null;
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
