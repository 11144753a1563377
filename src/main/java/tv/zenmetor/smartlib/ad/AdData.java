package tv.zenmetor.smartlib.ad;

import com.hippo.quickjs.android.JSObject;

import java.util.Map;

import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;

/**
 * One ad as the script reports it to AdManager.AdEventsListener: its properties, converted to Java
 * values while the callback runs.
 */
public class AdData {
    public final Map<String, Object> properties;

    private AdData(Map<String, Object> properties) {
        this.properties = properties;
    }

    public static AdData fromJS(JSObject jsAdData) {
        return new AdData(QuickJSUtils.toMap(CoreEngine.getInstance().getJSContext(), jsAdData));
    }
}
