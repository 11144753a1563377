/*
 * Checks what CoreEngine.init wires into the script context. Each manager's native handler must
 * appear as functions on the script side, CoreWorker must expose its four job calls, and the
 * generic player adapter must be loaded, while the Diversity plugin handler stays undefined. A
 * second test attaches a SIMID controller to a WebView and checks that no JavaScript interface
 * named AndroidSmartLib is added to it.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zenmetor.smartlib.engine.CoreEngine;

@RunWith(RobolectricTestRunner.class)
public class CoreEngineTest {
    @After
    public void tearDown() {
        TestEngine.stop();
    }

    @Test
    public void initEvaluatesTheAppsScriptAndRegistersTheNativeHandlers() throws Exception {
        CoreEngine engine = CoreEngine.getInstance();
        engine.init(RuntimeEnvironment.getApplication());

        assertTrue(engine.isInitialized());
        assertEquals("function", TestEngine.js("typeof smartlib.LoggerManager.getInstance().handler.log"));
        // Each of the four CoreWorker entry points is mapped to its typeof and joined, so any one
        // that is missing changes the string.
        assertEquals("function function function function", TestEngine.js(
                "[CoreWorker.async, CoreWorker.sync, CoreWorker.cancel, CoreWorker.interrupt].map(function (f) { return typeof f; }).join(' ')"));
        // Yields "get post" only when both are functions and an empty string otherwise, so the
        // assertion fails if either one is absent.
        assertEquals("get post", TestEngine.js("var r = smartlib.RequestManager.getInstance().handler; typeof r.get == 'function' && typeof r.post == 'function' ? 'get post' : ''"));
        assertEquals("function function", TestEngine.js("var c = smartlib.CacheManager.getInstance().handler; typeof c.get + ' ' + typeof c.keys"));
        assertEquals("function", TestEngine.js("typeof smartlib.MdnsManager.getInstance().handler.start"));
        // The player manager has loaded the player adapters: the generic one is there.
        assertEquals("generic", TestEngine.js("smartlib.PlayerManager.getInstance().adapters.generic"));
        assertEquals("function", TestEngine.js("typeof smartlib.SimidControllerManager.getInstance().handler.loadSimidControllerAdapters"));
        // The Diversity SDK is absent: its plugin stays unloaded, as the engine allows.
        assertEquals("undefined", TestEngine.js("typeof smartlib.DiversityPluginManager.getInstance().handler"));

        // release undoes init, and isInitialized turning false is what this checks.
        engine.release();
        assertFalse(engine.isInitialized());
    }

    @Test
    public void aSimidWebViewGivesItsPagesNoBridgeThatSkipsTheOriginCheck() {
        CoreEngine engine = CoreEngine.getInstance();
        engine.init(RuntimeEnvironment.getApplication());
        // The adapters are loaded from script first, as the script would do, before a controller
        // is attached from Java.
        TestEngine.js("smartlib.SimidControllerManager.getInstance().handler.loadSimidControllerAdapters(); ''");

        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        assertNotNull(engine.getSimidControllerManager().attachSimidController(webView, "https://ads.example"));
        // Runs pending main-looper tasks, so an interface added to the WebView asynchronously
        // would already be in place when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Script of any page or frame could call such an object's methods directly.
        assertNull(shadowOf(webView).getJavascriptInterface("AndroidSmartLib"));
    }
}
