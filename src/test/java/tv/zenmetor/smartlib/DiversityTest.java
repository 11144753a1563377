/*
 * Converts Diversity options and steering manifests between script values and Java-side objects
 * and back. JSON text is evaluated in the engine's context into a JSValue, fromJS builds the
 * object, and toJS plus the script's JSON.stringify must give back the exact input text, so field
 * order and number formats matter. Every conversion runs inside a TestEngine.onEngine block, using
 * the JSContext captured after init.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.plugins.diversity.DiversityManifest;
import tv.zenmetor.smartlib.plugins.diversity.DiversityOptions;

/** The Diversity options and steering manifest as the script and the Diversity SDK exchange them. */
@RunWith(RobolectricTestRunner.class)
public class DiversityTest {
    /**
     * Shared by the ttfb and error metrics. It is written as "name: value" pairs and turned into
     * JSON fields by json().
     */
    private static final String METRIC = "sampleCount: 5, ewmaWeight: 0.5, handicapMinThreshold: 0.1,"
            + " handicapMaxThreshold: 0.9, handicapWeight: 2, handicapResetTimeoutSecs: 30, handicapMinBufferRatio: 3";
    /**
     * Must match toJS output character for character, because the first test compares stringify's
     * result against it. Throughput uses sampleCount 4 and carries two flags that the other
     * metrics lack.
     */
    private static final String OPTIONS = "{\"mode\":1,\"useBusinessWeight\":false,\"scoreFactor\":0.25,"
            + "\"throughput\":{\"sampleCount\":4,\"ewmaWeight\":0.5,\"handicapMinThreshold\":0.1,\"handicapMaxThreshold\":0.9,"
            + "\"handicapWeight\":2,\"handicapResetTimeoutSecs\":30,\"handicapMinBufferRatio\":3,\"useCmsdEtp\":true,\"useTtfb\":false},"
            + "\"ttfb\":{" + json(METRIC) + "},\"error\":{" + json(METRIC) + "}}";
    /**
     * The second pathway is read back by index 1, so the order of pathways is kept both ways.
     */
    private static final String MANIFEST = "[{\"id\":\"a\",\"baseUri\":\"https://cdn-a.test/\",\"priority\":1,\"businessWeight\":0.7},"
            + "{\"id\":\"b\",\"baseUri\":\"https://cdn-b.test/\",\"priority\":2,\"businessWeight\":0.3}]";

    /**
     * The engine's context from setUp, used only until tearDown stops the engine.
     */
    private JSContext context;

    @Before
    public void setUp() throws Exception {
        CoreEngine.getInstance().init(RuntimeEnvironment.getApplication());
        context = CoreEngine.getInstance().getJSContext();
    }

    @After
    public void tearDown() {
        TestEngine.stop();
    }

    /**
     * Quotes each field name. Tracing "sampleCount: 5, ewmaWeight: 0.5": the leading quote gives
     * "\"sampleCount: 5, ewmaWeight: 0.5", then ": " becomes "\":" and ", " becomes ",\"", giving
     * "\"sampleCount\":5,\"ewmaWeight\":0.5". The last replace strips any leftover spaces, so
     * values must not contain any.
     */
    private static String json(String fields) {
        return ("\"" + fields.replace(": ", "\":").replace(", ", ",\"")).replace(" ", "");
    }

    /**
     * The parentheses make the evaluator read a leading { as an object literal rather than a
     * block.
     */
    private JSValue value(String json) {
        return context.evaluate("(" + json + ")", "test.js");
    }

    /**
     * Passes the value through a global named out so the script's own JSON.stringify serializes
     * it; each call overwrites the previous out.
     */
    private String stringify(JSValue value) {
        context.getGlobalObject().setProperty("out", value);
        return ((JSString) context.evaluate("JSON.stringify(out)", "test.js")).getString();
    }

    @Test
    public void optionsAndManifestComeFromTheScriptAndGoBack() {
        TestEngine.onEngine(() -> {
            DiversityOptions options = DiversityOptions.Companion.fromJS(value(OPTIONS));
            assertEquals(DiversityOptions.MODE_LOAD_BALANCING, options.getMode());
            assertFalse(options.getUseBusinessWeight());
            assertEquals(4, options.getThroughput().getSampleCount());
            assertTrue(options.getThroughput().getUseCmsdEtp());
            assertEquals(30, options.getTtfb().getHandicapResetTimeoutSecs());
            assertEquals(0.9, options.getError().getHandicapMaxThreshold(), 0);
            // Round trip: the options written back must serialize to exactly the text they were
            // read from.
            assertEquals(OPTIONS, stringify(options.toJS()));

            DiversityManifest manifest = DiversityManifest.Companion.fromJS(value("{\"pathways\":" + MANIFEST + "}"));
            assertEquals(2, manifest.getPathways().size());
            assertEquals("https://cdn-b.test/", manifest.getPathways().get(1).getBaseUri());
            assertEquals(MANIFEST, stringify(manifest.toJS()));
            return null;
        });
    }

    @Test
    public void invalidValuesAndTheAbsentSdk() {
        TestEngine.onEngine(() -> {
            DiversityOptions options = new DiversityOptions();
            // setMode returns the options, so calls chain. The value 7 is not accepted, and the
            // mode set before it stays.
            options.setMode(DiversityOptions.MODE_LOAD_BALANCING).setMode(7);
            assertEquals(DiversityOptions.MODE_LOAD_BALANCING, options.getMode());

            // A pathway without its priority fails the conversion.
            assertThrows(ClassCastException.class, () -> DiversityManifest.Companion.fromJS(
                    value("{\"pathways\":[{\"id\":\"a\",\"baseUri\":\"u\",\"businessWeight\":1}]}")));
            // Without the Diversity SDK there is no Java configuration to hand over.
            assertNull(options.toJava());
            assertNull(new DiversityManifest().toJava());
            return null;
        });
    }
}
