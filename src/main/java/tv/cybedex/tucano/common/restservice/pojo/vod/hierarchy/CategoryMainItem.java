/*
 * Gson fills the same count, id and order fields as in CategoryFirst, but without the main, adult,
 * serie and fictif flags. The children under this root are read as CategoryFirst, and those nest
 * further. Missing numbers stay 0 and missing lists stay null.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A top category of the VOD hierarchy (one per menu entry).
 */
public class CategoryMainItem {
    @SerializedName("relative_asset_number")
    private int relativeAssetNumber;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("absolute_asset_number")
    private int absoluteAssetNumber;

    @SerializedName("idView")
    private int idView;

    @SerializedName("name")
    private String name;

    @SerializedName("absolute_not_unique_count")
    private int absoluteNotUniqueCount;

    @SerializedName("order")
    private int order;

    @SerializedName("idCatalog")
    private int idCatalog;

    @SerializedName("catalog")
    private List<Integer> catalog;

    /**
     * The JSON key is "categories", even though the field and getter say categoriesTop. The
     * annotation alone decides what Gson fills, so renaming the field is harmless but changing the
     * key is not.
     */
    @SerializedName("categories")
    private List<CategoryFirst> categoriesTop;

    public int getRelativeAssetNumber() {
        return relativeAssetNumber;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public int getAbsoluteAssetNumber() {
        return absoluteAssetNumber;
    }

    public int getIdView() {
        return idView;
    }

    public String getName() {
        return name;
    }

    public int getAbsoluteNotUniqueCount() {
        return absoluteNotUniqueCount;
    }

    public int getOrder() {
        return order;
    }

    public int getIdCatalog() {
        return idCatalog;
    }

    public List<Integer> getCatalog() {
        return catalog;
    }

    public List<CategoryFirst> getCategoriesTop() {
        return categoriesTop;
    }
}
