package tv.cybedex.tucano.common.restservice.pojo.homecontent;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply with the items of the home screen.
 */
public class HomeContentResponse extends BaseResponse<Result> {
}
