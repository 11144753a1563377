/*
 * Holds a DRM response whose licence parameters stay as a raw JsonElement. The getters decode them
 * on demand, either as a plain string or as a LicParam object, and return null when Gson cannot
 * convert the element.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.drm;

import tv.cybedex.tucano.common.restservice.pojo.vod.stream.drm.LicParam;
import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class Result extends BaseResult {
    String url;
    String vendor;
    JsonElement licParam;
    Object content;

    /**
     * Works when licParam is a JSON string. A JSON object makes Gson throw, which is caught here
     * and turned into null.
     */
    public String getLicParamString() {
        try {
            return new Gson().fromJson(licParam, String.class);
        } catch (Exception e) {
            return null;
        }
    }

    public LicParam getLicParams() {
        try {
            return new Gson().fromJson(licParam, LicParam.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getVendor() {
        return vendor;
    }
}
