package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import playerapi.PlayerRestService;

import repository.UserRepository;

import services.ServiceInitializer;

import timber.log.Timber;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.drm.Result;
import tv.cybedex.tucano.common.restservice.pojo.user.RequestHelper;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * The VOD player's state: the address of the stream of the asset played, from the back end (an
 * expired session is renewed once), whether it could not be had, and the subtitle to select again
 * once the player is made anew (counted from 1).
 */
public class PlayerViewModel extends AndroidViewModel {
    public final MutableLiveData<Integer> selectedSubtitleId = new MutableLiveData<>();
    private final MutableLiveData<String> streamUrl = new MutableLiveData<>();
    private final MutableLiveData<Boolean> error = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final UserRepository userRepository;
    private final PlayerRestService service;

    public PlayerViewModel(@NonNull Application application) {
        super(application);
        userRepository = UserRepository.getInstance(application);
        service = new PlayerRestService(ServiceInitializer.getRetrofitProvider(), userRepository.getHeadersMap());
    }

    public LiveData<String> getStreamUrl() {
        return streamUrl;
    }

    public LiveData<Boolean> getError() {
        return error;
    }

    /**
     * Asks for the stream once; a player made anew gets the address already had.
     */
    public void load(AssetItem asset) {
        if (streamUrl.getValue() != null) {
            return;
        }
        disposables.add(new RequestHelper<BaseRequest, BaseResponse<Result>, String>(new BaseRequest(), userRepository.getHeadersMap(), userRepository.getService()) {
            @Override
            public io.reactivex.Observable<BaseResponse<Result>> apiRequest(BaseRequest request) {
                return service.getStream(asset.getAssetId());
            }

            @Override
            public String parseData(BaseResponse<Result> response) {
                return response.getDefaultResult().getUrl();
            }
        }.makeRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(streamUrl::setValue, throwable -> {
                    Timber.e(throwable);
                    error.setValue(true);
                }));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
