/*
 * Checks the script's cache handler against the Android preferences that back it. Values set or
 * deleted from script must show up in the preferences file. String values already in the file when
 * the engine starts must be visible to the script.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zenmetor.smartlib.engine.CoreEngine;

/** The script's key-value store, kept in the "smartlib-cache-handler" preferences. */
@RunWith(RobolectricTestRunner.class)
public class CacheHandlerTest {
    /**
     * Opens the same preferences file the handler uses, so a test can seed entries before init and
     * inspect them afterwards.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("smartlib-cache-handler", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        TestEngine.stop();
    }

    @Test
    public void setGetDeleteAndKeys() throws Exception {
        CoreEngine.getInstance().init(RuntimeEnvironment.getApplication());

        // typeof is used for the deleted key because JSON.stringify would turn undefined into null
        // inside an array.
        assertEquals("[\"fr\",\"undefined\",[\"lang\"]]", TestEngine.js("var c = smartlib.CacheManager.getInstance().handler;"
                + "c.set('lang', 'fr'); c.set('gone', 'x'); c.delete('gone');"
                + "JSON.stringify([c.get('lang'), typeof c.get('gone'), c.keys()])"));
        assertEquals("fr", preferences.getString("lang", null));
        assertFalse(preferences.contains("gone"));
    }

    @Test
    public void storedStringsComeBackAfterARestart() throws Exception {
        // The int entry checks that non-string values are not loaded as keys. commit writes
        // synchronously, so both entries are on file before init reads it.
        preferences.edit().putString("region", "eu").putInt("count", 3).commit();
        CoreEngine.getInstance().init(RuntimeEnvironment.getApplication());

        // Only string entries are loaded; a key stored after the start is read on demand.
        assertEquals("[\"region\"]", TestEngine.js("var c = smartlib.CacheManager.getInstance().handler; JSON.stringify(c.keys())"));
        preferences.edit().putString("late", "1").commit();
        // sort then reverse gives "region,late" whatever order keys() returns them in.
        assertEquals("1 region,late", TestEngine.js("c.get('late') + ' ' + c.keys().sort().reverse().join(',')"));
    }
}
