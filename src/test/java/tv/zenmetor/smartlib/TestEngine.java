package tv.zenmetor.smartlib;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.robolectric.RuntimeEnvironment;

import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

/**
 * Starts the engine on a test script in place of the absent smartlib.min.js: each singleton the
 * engine looks up keeps the native handler it is given ("handler"), and the job manager keeps the
 * jobs' info, results and timeouts.
 */
final class TestEngine {
    static final String SCRIPT = String.join("\n",
            "function singleton(o) { return { getInstance: function () { return o; } }; }",
            "function keeper() { return singleton({ init: function (h) { this.handler = h; }, attachHandler: function (h) { this.handler = h; } }); }",
            "var smartlib = {",
            "  LoggerManager: singleton({ init: function (h) { this.handler = h; },",
            "    printLogs: function (level, tag, text) { this.handler.log(level, tag, 'js: ' + text); },",
            "    setLogLevel: function (level) { this.level = level; } }),",
            "  RequestManager: keeper(), PlayerManager: keeper(), CacheManager: keeper(),",
            "  SimidControllerManager: keeper(), DiversityPluginManager: keeper(), SmartLib: keeper(),",
            "  MdnsManager: singleton({ init: function (h) { this.handler = h; }, found: [], lost: [],",
            "    onServiceFound: function (name, ip) { this.found.push(name + '@' + ip); },",
            "    onServiceLost: function (name, ip) { this.lost.push(name + '@' + ip); } }),",
            "  JobManager: singleton({ jobs: {}, results: {}, timeouts: [],",
            "    requestInfo: function (id) { return this.jobs[id]; },",
            "    result: function (id, result) { this.results[id] = result; },",
            "    timeout: function (id) { this.timeouts.push(id); } }),",
            "  AdManager: singleton({ getVersion: function () { return 'test-1'; },",
            "    setAdEventsListener: function (listener) { this.listener = listener; } }),",
            "  adapters: [],",
            "  PlayerAdapter: function () { this.events = []; smartlib.adapters.push(this); }",
            "};",
            "smartlib.PlayerAdapter.prototype.notifyPause = function () { this.events.push('pause'); };",
            "var jobs = smartlib.JobManager.getInstance();");

    private TestEngine() {
    }

    /** A context whose assets hold smartlib.min.js with the given text. */
    static Context withScript(String script) throws IOException {
        File apk = File.createTempFile("smartlib-assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/smartlib.min.js"));
            zip.write(script.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    static CoreEngine start() throws IOException {
        CoreEngine engine = CoreEngine.getInstance();
        engine.init(withScript(SCRIPT));
        return engine;
    }

    static void stop() {
        CoreEngine.getInstance().release();
        LoggerManager.getInstance().setLogRedirectListener(null);
        LoggerManager.getInstance().setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_VERBOSE);
    }

    /** Runs work on the engine's thread, as the engine runs its own, and passes on its failure. */
    static <T> T onEngine(Callable<T> work) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CoreEngine.getInstance().getCoreExecutor().execute(() -> {
            try {
                result.set(work.call());
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return result.get();
    }

    /** The script's string result, else null. */
    static String js(String script) {
        return onEngine(() -> {
            JSValue value = CoreEngine.getInstance().getJSContext().evaluate(script, "test.js");
            return value instanceof JSString ? ((JSString) value).getString() : null;
        });
    }

    /** Waits up to the given time for the script's expression to be true. */
    static boolean waitFor(String condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if ("true".equals(js("String(" + condition + ")"))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
