package tv.cybedex.tucano.common.restservice.pojo.user.accountdetails;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply with the account details.
 */
public class AccountDetailsResponse extends BaseResponse<Result> {
}
