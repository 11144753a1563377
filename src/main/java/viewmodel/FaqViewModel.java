package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import repository.SignUpRepository;

import tv.cybedex.tucano.common.restservice.pojo.user.faq.Result;

/**
 * The back end's FAQ, with its general conditions and privacy policy.
 */
public class FaqViewModel extends BaseViewModel {
    private final MutableLiveData<Result> faq = new MutableLiveData<>();
    private final SignUpRepository repository;

    public FaqViewModel(Application application) {
        super(application);
        repository = SignUpRepository.getInstance(application);
    }

    public LiveData<Result> getFaq() {
        return faq;
    }

    public void load() {
        disposables.add(repository.getFaq().subscribe(faq::setValue, this::showError));
    }
}
