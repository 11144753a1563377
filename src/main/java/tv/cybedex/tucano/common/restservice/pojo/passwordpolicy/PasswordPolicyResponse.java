package tv.cybedex.tucano.common.restservice.pojo.passwordpolicy;

import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * The back end's password policy.
 */
public class PasswordPolicyResponse extends BaseResponse<Result> {
}
