package tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply listing the live channels.
 */
public class ListChannelsResponse extends BaseResponse<Result> {
}
