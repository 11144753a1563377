/*
 * Converts video-on-demand REST responses into local model objects. The list-content and favorites
 * parsers walk loosely typed JSON maps, sort each entry by its "type" into assets or categories,
 * and stamp each with its position in the response. parseAssetContainer wraps the list-content
 * result for a given category id. parseVodCategory uses the menu-order response to pick the
 * catalog for catch-up or VOD, then builds that catalog's top categories with special ones moved
 * to the front.
 */
package tv.cybedex.tucano.common.model.vod;

import io.realm.RealmObject;
import io.realm.RealmList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sd.JsonUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.model.vod.hierarchy.MainCategory;
import tv.cybedex.tucano.common.model.vod.hierarchy.MainCategoryContainer;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.common.restservice.pojo.vod.base.Asset;
import tv.cybedex.tucano.common.restservice.pojo.vod.favorites.favoriteassets.FavoriteResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryFirst;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryMainContainer;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryMainItem;
import tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.menuorder.ItemsItem;
import tv.cybedex.tucano.common.restservice.pojo.vod.menuorder.MenuOrderResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.menuorder.Result;

public abstract class VodContent {

    /**
     * Values passed as the type argument of parseVodCategory and matched against the menu items'
     * id type.
     */
    public static final int CATCHUP_TYPE = 1;
    public static final int VOD_TYPE = 2;

    /**
     * Scans the default menu result and returns the id of the first item whose id type matches
     * idxType.
     */
    private static int getMainContainerId(MenuOrderResponse menuOrderResponse, int idxType) {
        Result defaultResult = menuOrderResponse.getDefaultResult();

        for (ItemsItem itemsItem: defaultResult.getItems()) {
            if (itemsItem.getIdType() == idxType) {
                return itemsItem.getId();
            }
        }
        // With no match the result is 0, so parseVodCategory then looks for a catalog whose id is
        // 0.
        return 0;
    }

    public static AssetContainer parseAssetContainer(long categoryId, ListContentResponse listContentResponse) {

        ParseAssetsContainer parseAssetsContainer = parseAssets(listContentResponse);
        return new AssetContainer(categoryId, parseAssetsContainer.defaultCat, parseAssetsContainer.assets, parseAssetsContainer.series);
    }

    /**
     * Wraps each REST asset in an AssetItem and keeps the input order; an empty list gives an
     * empty RealmList.
     */
    public static RealmList<AssetItem> parseAssets(List<Asset> assets) {
        RealmList<AssetItem> assetItems = new RealmList<>();
        for (Asset asset: assets) {
            assetItems.add(new AssetItem(asset));
        }
        return assetItems;
    }

    /**
     * The order counter is the entry's index in the response, so it also counts skipped entries.
     * For example, the entries [asset, unknown, category] give orders 0 and 2.
     */
    public static ParseAssetsContainer parseAssets(ListContentResponse listContentResponse) {

        ParseAssetsContainer parseAssetsContainer = new ParseAssetsContainer();

        int order = 0;
        for (Map<String, Object> object : listContentResponse.getDefaultResult().getItems()) {
            RealmObject obj = null;
            // A missing type reads as "" and matches no case, so the entry is dropped and only the
            // counter advances.
            switch (JsonUtils.getString(object, "type", "")) {
                case "asset":
                    obj = new AssetItem(JsonUtils.getMap(object, "payload", new HashMap<>()));
                    ((AssetItem)obj).setOrder(order);
                    parseAssetsContainer.assets.add((AssetItem)obj);
                    break;
                case "category":
                    Map<String, Object> category = JsonUtils.getMap(object, "payload", new HashMap<>());
                    // A fictif category is kept as the default category and not as a series. If
                    // several are fictif, the last one seen wins, and none of them gets an order.
                    if (JsonUtils.getBoolean(category, "fictif", false)) {
                        obj = new BasicCategory(category);
                        parseAssetsContainer.defaultCat = (BasicCategory)obj;
                    } else {
                        obj = new BasicCategory(category);
                        ((BasicCategory)obj).setOrder(order);
                        parseAssetsContainer.series.add((BasicCategory)obj);
                    }
                    break;
            }
            order++;
        }


        return parseAssetsContainer;
    }

    /**
     * Works like the list-content parser, but each favorite map is read directly and not through a
     * "payload" key. Fictif categories are dropped here instead of being kept as a default.
     */
    public static ParseAssetsContainer parseFavoriteAssets(FavoriteResponse favoriteResponse) {

        ParseAssetsContainer parseAssetsContainer = new ParseAssetsContainer();

        int order = 0;
        for (Map<String, Object> object : favoriteResponse.getDefaultResult().getFavoriteAssets()) {
            RealmObject obj = null;
            switch (JsonUtils.getString(object, "type", "")) {
                case "asset":
                    obj = new AssetItem(object);
                    ((AssetItem)obj).setOrder(order);
                    parseAssetsContainer.assets.add((AssetItem)obj);
                    break;
                case "category":
                    if (!JsonUtils.getBoolean(object, "fictif", false)) {
                        obj = new BasicCategory(object);
                        ((BasicCategory)obj).setOrder(order);
                        parseAssetsContainer.series.add((BasicCategory)obj);
                    }
                    break;
            }
            order++;
        }

        return parseAssetsContainer;
    }

    /**
     * Returns a container holding an empty category list when menuOrderResponse is null, or when
     * no catalog or no top categories match.
     */
    public static MainCategoryContainer parseVodCategory(CategoryMainContainer categoryMainContainer, MenuOrderResponse menuOrderResponse, int type) {

        MainCategoryContainer mainCategoryContainer = null;
        RealmList<MainCategory> mainCategories = new RealmList<>();
        if (menuOrderResponse != null) {

            int idTopCategory = getMainContainerId(menuOrderResponse, type);

            CategoryMainItem categoryMainItem = null;

            // Takes the first catalog whose id equals the id the menu gives for this type.
            for (CategoryMainItem item : categoryMainContainer.getHierarchy()) {
                if (item.getIdCatalog() == idTopCategory) {
                    categoryMainItem = item;
                    break;
                }
            }

            if (categoryMainItem != null && categoryMainItem.getCategoriesTop() != null) {
                for(CategoryFirst categoryFirst: categoryMainItem.getCategoriesTop()) {

                    // Fictif, series and (for VOD) order-0 categories are placed at the front
                    if (!categoryFirst.isFictif() && !categoryFirst.isSerie() && !(type == VOD_TYPE && categoryFirst.getOrder() == 0)) {
                        mainCategories.add(MainCategory.parseCategoryFirst(categoryFirst, type));
                    } else {
                        // Each special category is inserted at index 0, so special categories end
                        // up in reverse order ahead of the others. For example, the sequence
                        // fictif A, plain B, series C gives [C, A, B].
                        mainCategories.add(0, MainCategory.parseCategoryFirst(categoryFirst, type));
                    }
                }
            }

            mainCategoryContainer = new MainCategoryContainer(type, mainCategories);
        } else {
            mainCategoryContainer = new MainCategoryContainer(type, mainCategories);
        }
        // Sets the same list that the constructor was given.
        mainCategoryContainer.setMainCategories(mainCategories);
        return mainCategoryContainer;
    }
}
