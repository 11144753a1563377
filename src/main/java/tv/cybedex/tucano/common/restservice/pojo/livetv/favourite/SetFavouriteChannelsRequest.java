/*
 * Builds the request body that sends the favourite channel list. The whole list is put as one JSON
 * text value next to the entries the base request already provides.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.favourite;

import java.util.List;
import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

import com.google.gson.Gson;

public class SetFavouriteChannelsRequest extends BaseRequest {
    private List<FavouriteChannel> favouriteChannels;

    public SetFavouriteChannelsRequest(List<FavouriteChannel> favouriteChannels) {
        this.favouriteChannels = favouriteChannels;
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> map = super.getBodyMap();

        Gson gson = new Gson();
        // Gson writes each entry with its annotated keys, for example
        // [{"idChannel":12,"order":1}]; an empty list gives "[]".
        String jsonFavouriteChannels = gson.toJson(favouriteChannels);

        map.put("favoriteChannels", jsonFavouriteChannels);

        return map;
    }
}
