package com.cytavex.hss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.CryptoManager;

import internal.core.managers.ConfigProvider;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.HSSSessionListener;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import hssbackend.HssBackend;

/**
 * Test side only: an agent behind the licence and activation checks, as a licensed app on an
 * activated device has it. The stand-in natives refuse both (check_context, CryptoManager.va), so
 * the agent is made without its constructor and runs what its constructor runs once the licence
 * is checked (initializeManagers), with the data library marked activated. The SDK is pointed at
 * the back end's stand-in through the setting "hss.url", and trusts its certificate.
 */
final class LicensedAgent {
    static final String ANDROID_ID = "5f2a9c31d07e44b8";

    static HSSAgent start(Context context, HssBackend backend) throws Exception {
        System.setProperty("hss.url", backend.url());
        System.setProperty("javax.net.ssl.trustStore", backend.keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", HssBackend.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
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
        // A download pass left running by this test's manager would share the static flag that
        // keeps passes apart (HSSDownloadManager.isInitialized) with the next test's manager.
        if (HSSDownloadManager.instance != null) {
            HSSDownloadManager.instance.executor.shutdownNow();
            try {
                HSSDownloadManager.instance.executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        HSSDownloadManager.isInitialized = false;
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
        ConfigProvider.instance = null;
    }

    /** Runs the main looper (where the SDK's request queue turns) until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
