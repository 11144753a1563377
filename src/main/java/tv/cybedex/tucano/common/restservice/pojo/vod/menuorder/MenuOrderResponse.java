package tv.cybedex.tucano.common.restservice.pojo.vod.menuorder;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply listing the menu entries in their order.
 */
public class MenuOrderResponse extends BaseResponse<Result> {
}
