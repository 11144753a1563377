/*
 * Result body of the hierarchy reply. Gson reads its "hierarchy" array into the top categories,
 * and each of them carries its nested categories.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The VOD category hierarchy: its top categories.
 */
public class CategoryMainContainer extends BaseResult {
    @SerializedName("hierarchy")
    private List<CategoryMainItem> hierarchy;

    public List<CategoryMainItem> getHierarchy() {
        return hierarchy;
    }
}
