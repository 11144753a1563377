package com.cytavex.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cytavex.hss.handlers.HSSSecurityHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's start: an application extending HSSApplication initialises the agent, whose licence
 * check (the stand-in liblgyhss) refuses; the application hears why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HssApplicationTest.App.class)
public class HssApplicationTest {
    public static class App extends HSSApplication {
        Integer failedReason;
        boolean initialized;

        @Override public HSSParams getHSSParams() { return new HSSParams(); }
        @Override public HSSSecurityHandler getHSSSecurityHandler() { return new HSSSecurityHandler() { }; }
        @Override public byte[] getLicense() { return "licence of the app".getBytes(); }
        @Override public void onHSSInitializeFailed(int reason) { failedReason = reason; }
        @Override public void onHSSInitialized() { initialized = true; }
    }

    @Test
    public void theLicenceCheckRefusesTheStartAndTellsWhy() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // the agent's start runs on the application's init thread, its answer on the main thread
        LicensedAgent.await(() -> app.failedReason != null || app.initialized);
        assertEquals(Integer.valueOf(HSSAgent.HSS_FAILED_NO_LICENSE), app.failedReason);
        assertFalse(app.initialized);
        assertFalse(HSSAgent.isInitialized());
    }
}
