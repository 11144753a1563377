package tv.cybedex.tucano.common.restservice.pojo.livetv.favourite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The user's favourite channels, as the back end lists them.
 */
public class FavouriteChannelsResult extends BaseResult {
    @SerializedName("favoriteChannels")
    private List<FavouriteChannel> favouriteChannels;

    public List<FavouriteChannel> getFavouriteChannels() {
        return favouriteChannels;
    }
}
