package tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply listing the devices of the account.
 */
public class AvailableDeviceResponse extends BaseResponse<Result> {
}
