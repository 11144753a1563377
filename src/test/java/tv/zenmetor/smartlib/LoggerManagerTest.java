/*
 * Checks LoggerManager's level filtering and where its formatted lines go. With a redirect
 * listener, each line that passes is handed to it; with no listener, the line reaches logcat. The
 * first test inits the engine before logging, while the second runs without init. Both record
 * lines into a list through the listener set in setUp.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

@RunWith(RobolectricTestRunner.class)
public class LoggerManagerTest {
    /**
     * The instance is shared between tests, so setUp installs a listener bound to this test's
     * fresh list.
     */
    private final LoggerManager logger = LoggerManager.getInstance();
    private final List<String> lines = new ArrayList<>();

    @Before
    public void setUp() {
        logger.setLogRedirectListener(lines::add);
    }

    @After
    public void tearDown() {
        TestEngine.stop();
    }

    @Test
    public void onceStartedLogsGoThroughTheScriptAtTheLevelSet() throws Exception {
        CoreEngine.getInstance().init(RuntimeEnvironment.getApplication());
        // Drops whatever init itself logged, so only the lines below are counted.
        lines.clear();

        // Logged before this test sets any level, and it still comes through as the first line.
        logger.printInfoLogs("BpkTest", "hello");
        // At the basic level the script lets info through and drops debug, which no wrapper
        // filtered here.
        logger.setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_BASIC);
        logger.printLogs(1, "BpkTest", "debug");
        logger.printLogs(2, "BpkTest", "info");

        // Only "hello" and "info" arrive: the level 1 line is filtered at the basic level.
        assertEquals(2, lines.size());
        // Expected format: date, time with milliseconds, two numbers joined by a dash, then level
        // letter, tag and message. The line is also the assertion message, so a mismatch shows it.
        assertTrue(lines.get(0), lines.get(0).matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3} \\d+-\\d+ I/BpkTest: hello"));
        assertTrue(lines.get(1).endsWith(" I/BpkTest: info"));
    }

    @Test
    public void levelsFilterAndLinesGoToTheListenerOrLogcat() {
        logger.printDebugLogs("BpkTest", "debug");
        logger.setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_BASIC);
        logger.printVerboseLogs("BpkTest", "verbose");
        logger.printWarnLogs("BpkTest", "warn");
        logger.setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_NONE);
        logger.printErrorLogs("BpkTest", "error");
        logger.printLogs(7, "BpkTest", "no level");

        // Debug passes before any level is set and warn passes at basic. Verbose is dropped at
        // basic, error is dropped at none, yet level 7 still passes.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).endsWith(" D/BpkTest: debug"));
        assertTrue(lines.get(1).endsWith(" W/BpkTest: warn"));
        // A level with no letter gives a line with no letter and slash before the tag.
        assertTrue(lines.get(2).endsWith(" BpkTest: no level"));

        // Without a listener the lines go to logcat.
        logger.setLogRedirectListener(null);
        logger.setLogLevel(LoggerManager.LOG_LEVEL_OUTPUT_BASIC);
        // Clears earlier entries so that get(0) is this call's line.
        ShadowLog.clear();
        logger.printErrorLogs("BpkTest", "to logcat");
        assertEquals("to logcat", ShadowLog.getLogsForTag("BpkTest").get(0).msg);
    }
}
