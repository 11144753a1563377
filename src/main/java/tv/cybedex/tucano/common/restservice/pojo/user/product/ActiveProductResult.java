/*
 * Gson-filled response exposing the "productIds" integer list; the getter returns that list
 * itself, which is null when the key is absent.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.product;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class ActiveProductResult extends BaseResult {

    @SerializedName("productIds")
    List<Integer> productIds;

    public List<Integer> getProductIds() {
        return productIds;
    }
}
