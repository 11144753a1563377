package rxhelpers;

import com.google.gson.Gson;

import exceptions.ApiException;

import errors.ErrorFormatter;

import io.reactivex.Observable;

import retrofit2.HttpException;

import tv.cybedex.tucano.core.restservice.BaseResponse;

public final class ResponseMapper {
    private ResponseMapper() {
    }

    /**
     * An HTTP error whose body is a reply envelope with an error becomes an ApiException with the
     * back end's message and code; every other failure passes on unchanged.
     */
    @SuppressWarnings("rawtypes")
    public static Observable mapObservableErrorBody(Throwable throwable) {
        if (throwable instanceof HttpException && ((HttpException) throwable).response() != null
                && ((HttpException) throwable).response().errorBody() != null) {
            try {
                String body = ((HttpException) throwable).response().errorBody().string();
                BaseResponse<?> response = new Gson().fromJson(body, BaseResponse.class);
                if (response != null && response.getError() != null) {
                    return Observable.error(new ApiException(ErrorFormatter.format(
                            response.getError().getMessage(), response.getError().getCode(), null)));
                }
            } catch (Exception e) {
                // Not an envelope: the HTTP error itself goes on.
            }
        }
        return Observable.error(throwable);
    }
}
