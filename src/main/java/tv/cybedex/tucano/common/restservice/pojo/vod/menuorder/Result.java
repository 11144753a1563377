/*
 * Result body of the menu-order reply. Gson reads "items" into menu entries and keeps the order
 * the reply lists them in.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.menuorder;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import tv.cybedex.tucano.core.restservice.BaseResult;

public class Result extends BaseResult {
    @SerializedName("items")
    private List<ItemsItem> items;

    public List<ItemsItem> getItems() {
        return items;
    }
}
