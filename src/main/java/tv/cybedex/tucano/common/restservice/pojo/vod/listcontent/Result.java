/*
 * Holds a category's items as loose maps, so Gson reads each payload without a fixed type. With
 * Gson's default settings, any number in a payload comes back as a Double.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.listcontent;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;
import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * Each item is {"type": "asset" or "category", "payload": {...}}.
 */
public class Result extends BaseResult {
    @SerializedName("items")
    private List<Map<String, Object>> items;

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
