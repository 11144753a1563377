/*
 * Result body of the recommendations reply. Gson maps its "categories" array onto
 * RecommendationCategory objects, and getCategories returns null when the reply has no such key.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.recommendations;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.cybedex.tucano.common.model.RecommendationCategory;
import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The categories of assets recommended to the user.
 */
public class RecommendationsResult extends BaseResult {
    @SerializedName("categories")
    private List<RecommendationCategory> categories;

    public List<RecommendationCategory> getCategories() {
        return categories;
    }
}
