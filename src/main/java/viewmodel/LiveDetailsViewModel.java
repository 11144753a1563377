package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import org.joda.time.DateTime;

import repository.LiveRepository;

import timber.log.Timber;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;

/**
 * A live channel's details: the channel with today's programmes, and its stream from the back
 * end (or that it could not be had).
 */
public class LiveDetailsViewModel extends BaseViewModel {
    private final LiveRepository repository;
    private final MutableLiveData<EpgChannel> channel = new MutableLiveData<>();
    private final MutableLiveData<String> streamUrl = new MutableLiveData<>();
    private final MutableLiveData<Boolean> streamError = new MutableLiveData<>();

    public LiveDetailsViewModel(Application application) {
        super(application);
        repository = LiveRepository.getInstance(application);
    }

    public LiveData<EpgChannel> getChannel() {
        return channel;
    }

    public LiveData<String> getStreamUrl() {
        return streamUrl;
    }

    public LiveData<Boolean> getStreamError() {
        return streamError;
    }

    /**
     * The channel among all, with the programmes of the day of the time given (UTC seconds; 0 for
     * today).
     */
    public void load(long idChannel, long time) {
        DateTime midnight = (time > 0 ? new DateTime(time * 1000) : new DateTime()).withTimeAtStartOfDay();
        disposables.add(repository.getChannelsWithEpg(null, (int) (midnight.getMillis() / 1000), 0, 24)
                .subscribe(channels -> {
                    for (EpgChannel epgChannel : channels) {
                        if (epgChannel.getChannelId() == idChannel) {
                            channel.setValue(epgChannel);
                            return;
                        }
                    }
                    showError(R.string.common_unknown_error);
                }, this::showError));
    }

    public void loadStream(long idChannel) {
        disposables.add(repository.getStreamUrl(idChannel).subscribe(streamUrl::setValue, throwable -> {
            Timber.w(throwable);
            streamError.setValue(true);
        }));
    }
}
