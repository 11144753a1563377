/*
 * Turns a JSON object into a TimeInfo. isLive, position and duration are required, and seekRange
 * is an optional array of longs. A missing or mistyped required field, or a bad seekRange entry,
 * makes the method log the error and return null.
 */
package co.belnetra.platform;

import android.util.Log;

import co.belnetra.platform.common.TimeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TimeInfoJson {
    private static final String TAG = "TimeInfoJson";

    static TimeInfo fromJSONObject(JSONObject object) {
        try {
            boolean isLive = object.getBoolean("isLive");
            long position = object.getLong("position");
            long duration = object.getLong("duration");
            ArrayList<Long> seekRange = null;
            JSONArray jsonSeekRange = object.optJSONArray("seekRange");
            // Without a seekRange array, TimeInfo receives a null range rather than an empty list.
            if(jsonSeekRange != null) {
                int size = jsonSeekRange.length();
                seekRange = new ArrayList<>(size);
                for(int i = 0; i < size; ++i) {
                    seekRange.add(jsonSeekRange.getLong(i));
                }
            }
            return new TimeInfo(isLive, position, duration, seekRange, null, null);
        } catch (JSONException je) {
            Log.e(TAG, "TimeInfoJson:fromJSONObject exception" + je);
        }
        return null;
    }
}
