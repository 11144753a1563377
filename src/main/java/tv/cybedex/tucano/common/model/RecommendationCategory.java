package tv.cybedex.tucano.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A category of assets recommended to the user, as the back end sends it: its id, its title and
 * the assets in it.
 */
public class RecommendationCategory {
    @SerializedName("id")
    private long itemId;
    @SerializedName("title")
    private String title;
    @SerializedName("assets")
    private List<Map<String, Object>> assets;

    public long getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public List<AssetItem> getAssets() {
        List<AssetItem> items = new ArrayList<>();
        if (assets != null) {
            for (Map<String, Object> asset : assets) {
                items.add(new AssetItem(asset));
            }
        }
        return items;
    }
}
