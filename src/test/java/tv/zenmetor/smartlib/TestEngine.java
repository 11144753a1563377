package tv.zenmetor.smartlib;

import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

/**
 * Watches the engine the tests start on the app's own script: runs work and script on the engine's
 * thread, and resets the process-wide engine and logger after each test.
 */
final class TestEngine {
    private TestEngine() {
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
