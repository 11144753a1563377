package tv.zenmetor.smartlib.ad;

import com.hippo.quickjs.android.JSObject;

import java.util.Map;

import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;

/**
 * One ad break as the script reports it to AdManager.AdEventsListener: its properties, converted
 * to Java values while the callback runs.
 */
public class AdBreakData {
    public final Map<String, Object> properties;

    private AdBreakData(Map<String, Object> properties) {
        this.properties = properties;
    }

    public static AdBreakData fromJS(JSObject jsAdBreakData) {
        return new AdBreakData(QuickJSUtils.toMap(CoreEngine.getInstance().getJSContext(), jsAdBreakData));
    }
}
