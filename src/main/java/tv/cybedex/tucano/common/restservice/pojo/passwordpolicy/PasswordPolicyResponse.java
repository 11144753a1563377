package tv.cybedex.tucano.common.restservice.pojo.passwordpolicy;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Reply carrying the rules a new password must follow.
 */
public class PasswordPolicyResponse extends BaseResponse<Result> {
}
