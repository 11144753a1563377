package repository;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Map;

import tv.cybedex.tucano.common.restservice.pojo.user.RequestHelper;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.ProfilesResult;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;

import userapi.UserRestService;

/**
 * The viewer profiles of the logged-in account and its parental code, at the back end. Results
 * come on the main thread.
 */
public final class ProfileRepository {
    private final UserRepository userRepository;

    public ProfileRepository(Context context) {
        userRepository = UserRepository.getInstance(context);
    }

    public Observable<ProfilesResult> getProfiles() {
        return call(new BaseRequest(), (service, request) -> service.getProfiles());
    }

    /**
     * Makes the profile the active one; later calls are made for it.
     */
    public Observable<ProfilesResult> selectProfile(Profile profile) {
        return call(fields(Collections.singletonMap("profileId", String.valueOf(profile.getId()))),
                UserRestService::selectProfile)
                .doOnNext(result -> userRepository.getHeadersMap().setProfileToken(result.getProfileToken()));
    }

    /**
     * Fails with the back end's error when the code is not the account's parental code.
     */
    public Observable<BaseResult> validateParentalCode(String code) {
        return call(fields(Collections.singletonMap("code", code)), UserRestService::validateParentalCode);
    }

    private <R extends BaseResult> Observable<R> call(BaseRequest body, Call<R> call) {
        UserRestService service = userRepository.getService();
        return new RequestHelper<BaseRequest, BaseResponse<R>, R>(body, userRepository.getHeadersMap(), service) {
            @Override
            public Observable<BaseResponse<R>> apiRequest(BaseRequest request) {
                return call.send(service, request);
            }

            @Override
            public R parseData(BaseResponse<R> response) {
                return response.getDefaultResult();
            }
        }.makeRequest().subscribeOn(Schedulers.io());
    }

    private static BaseRequest fields(Map<String, String> fields) {
        return new BaseRequest() {
            @Override
            public Map<String, String> getBodyMap() {
                Map<String, String> map = super.getBodyMap();
                map.putAll(fields);
                return map;
            }
        };
    }

    private interface Call<R extends BaseResult> {
        Observable<BaseResponse<R>> send(UserRestService service, BaseRequest request);
    }
}
