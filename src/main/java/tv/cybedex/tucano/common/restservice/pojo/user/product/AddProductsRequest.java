/*
 * Request that serializes its product id array with Gson into a single JSON string under
 * "productIds" in the BaseRequest body map.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.product;

import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

import com.google.gson.Gson;

public class AddProductsRequest extends BaseRequest {

    private final int[] productIds;


    public AddProductsRequest(int[] productIds) {
        this.productIds = productIds;
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> map = super.getBodyMap();
        // product ids are sent as a JSON array
        map.put("productIds", new Gson().toJson(productIds));
        return map;
    }
}
