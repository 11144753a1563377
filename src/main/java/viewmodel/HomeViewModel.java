package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import repository.UserRepository;
import repository.VodRepository;

import tv.cybedex.tucano.common.model.homecontent.HomeContentRow;

/**
 * Home: the rows of the back end's home content (the first is the main strip), once the
 * account's options, which say what it may watch, are known too.
 */
public class HomeViewModel extends BaseViewModel {
    private final MutableLiveData<List<HomeContentRow>> rows = new MutableLiveData<>();

    public HomeViewModel(Application application) {
        super(application);
    }

    public LiveData<List<HomeContentRow>> getRows() {
        return rows;
    }

    public void load() {
        UserRepository user = UserRepository.getInstance(application);
        disposables.add((user.isLoggedIn() ? user.loadOptions().ignoreElements() : io.reactivex.Completable.complete())
                .andThen(VodRepository.getInstance(application).getHomeContent())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(content -> rows.setValue(content.getHomeContentRowList()), this::showError));
    }
}
