/*
 * Gson fills this from one node of the VOD category hierarchy, matching each field to the JSON key
 * in its annotation. Because the categories field holds the same type, a single parse yields a
 * tree of any depth. Getters only hand back what the parse set. A key missing from the reply
 * leaves its field at the Java default: 0 for the counts and ids, false for the flags, null for
 * the string and list fields.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A VOD category under a top category, with its own sub-categories.
 */
public class CategoryFirst {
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

    /**
     * Null rather than empty when the reply has no "catalog" key, so check it before iterating.
     */
    @SerializedName("catalog")
    private List<Integer> catalog;

    @SerializedName("main")
    private boolean main;

    @SerializedName("adult")
    private boolean adult;

    @SerializedName("serie")
    private boolean serie;

    @SerializedName("fictif")
    private boolean fictif;

    /**
     * Each child is again a CategoryFirst and can hold its own children. A leaf may have no
     * "categories" key, which makes this null, so a tree walk must check for null at every level.
     */
    @SerializedName("categories")
    private List<CategoryFirst> categories;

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

    public boolean isMain() {
        return main;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isSerie() {
        return serie;
    }

    public boolean isFictif() {
        return fictif;
    }

    public List<CategoryFirst> getCategories() {
        return categories;
    }
}
