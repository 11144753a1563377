package tv.cybedex.tucano.common.restservice.pojo.vod.favorites.favoriteassets;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply listing the favourite assets.
 */
public class FavoriteResponse extends BaseResponse<Result> {
}
