/*
 * Checks the app's ad API against the script engine. The test starts the engine, reads the version
 * the script reports and registers a listener that records ad events. It then pushes ad parameters
 * and reads them back on the script side, and finally calls the script's listener directly to see
 * what arrives in Java. AdManager and CoreEngine are reached as singletons, so the engine is
 * started inside the test and stopped after it.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.CoreEngine;

/** The app's ad API over the script's AdManager. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @After
    public void tearDown() {
        // Stops the engine after each test, since every test in these files inits the shared
        // CoreEngine singleton itself.
        TestEngine.stop();
    }

    @Test
    public void versionAndAdEventsFromTheScript() throws Exception {
        CoreEngine.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("1.0.0-stand-in", AdManager.getInstance().getVersion());

        List<Object> events = new ArrayList<>();
        // Only the first three callbacks record anything. Each appends either a formatted string
        // or the break data itself, so the assertions below read events by position: 0, 1, then 2.
        AdManager.getInstance().setAdEventsListener(new AdManager.AdEventsListener() {
            @Override public void onAdBreakBegin(AdBreakData adBreakData) { events.add(adBreakData); }
            @Override public void onAdBegin(AdData adData, AdBreakData adBreakData) { events.add(adData.properties + " in " + adBreakData.properties); }
            @Override public void onAdSkippable(AdData adData, AdBreakData adBreakData, long start, long stop, long offset) { events.add(start + "-" + stop + "+" + offset); }
            @Override public void onAdEnd(AdData adData, AdBreakData adBreakData) { }
            @Override public void onAdBreakEnd(AdBreakData adBreakData) { }
        });
        // The script inserts no ad: the listener hears no ad break once advertising is on.
        AdManager.getInstance().activateAdvertising();
        assertTrue(events.isEmpty());

        // The parameters reach the script in the order it takes them.
        AdManager.getInstance().setAdParameter("site", "home");
        AdManager.getInstance().setEventCallbackEnabled(true);
        // The LinkedHashSet keeps 2 before 7, and on the script side the set shows up as the
        // string "2,7", as the JSON below expects. Nulls pass through as JSON null in their
        // positions.
        AdManager.getInstance().setPalParameters("src-1", "https://video.test/", null, null, "generic", "2.1", null,
                720, 1280, true, false, new LinkedHashSet<>(List.of(2, 7)), null, false, true);
        assertEquals("home true [\"src-1\",\"https://video.test/\",null,null,\"generic\",\"2.1\",null,720,1280,true,false,\"2,7\",null,false,true]",
                TestEngine.js("var m = smartlib.AdManager.getInstance();"
                        + "m.parameters.site + ' ' + m.eventCallbackEnabled + ' ' + JSON.stringify(m.palParameters)"));

        // Ad events as the script would send them reach the app with their ad data.
        TestEngine.js("var l = smartlib.AdManager.getInstance().listener;"
                + "l.onAdBegin({id: 'ad-1', duration: 15}, {position: 'preroll'}); l.onAdSkippable({}, {}, 5000, 15000, 5000);"
                + "l.onAdBreakBegin(null); ''");

        // The script's object literals reach Java as AdData and AdBreakData properties that print
        // as maps in the order the fields were written.
        assertEquals("{id=ad-1, duration=15} in {position=preroll}", events.get(0));
        assertEquals("5000-15000+5000", events.get(1));
        assertNull(events.get(2)); // anything but an object reaches the listener as null
    }
}
