package tv.cybedex.tucano.common.restservice.pojo.vod.favorites.favoriteassets;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;
import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * Each favourite is an asset or a category, with "type" "asset" or "category".
 */
public class Result extends BaseResult {
    @SerializedName("favoriteAssets")
    private List<Map<String, Object>> favoriteAssets;

    public List<Map<String, Object>> getFavoriteAssets() {
        return favoriteAssets;
    }
}
