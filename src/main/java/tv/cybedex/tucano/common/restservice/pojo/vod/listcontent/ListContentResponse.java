package tv.cybedex.tucano.common.restservice.pojo.vod.listcontent;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply listing the content of a category.
 */
public class ListContentResponse extends BaseResponse<Result> {
}
