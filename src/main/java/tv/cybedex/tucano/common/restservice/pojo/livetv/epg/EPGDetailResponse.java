package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply with the details of one programme.
 */
public class EPGDetailResponse extends BaseResponse<EpgDetailResult> {
}
