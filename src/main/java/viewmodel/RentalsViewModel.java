package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ki.RentalMessage;

import livedata.RentalFlagsLiveData;

import model.RentalItem;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

/**
 * The rentals listed, and the playing of one: a rental rated above what the active profile may
 * watch asks for the parental code first (the profile's level and the rental's both set, not 0,
 * and the profile's lower); it plays once the code is accepted. A rental tapped before the active
 * profile is known asks for the profile and waits for it.
 */
public class RentalsViewModel extends ViewModel {
    private final MutableLiveData<List<RentalItem>> rentals = new MutableLiveData<>();
    private final RentalFlagsLiveData<RentalMessage> playbackEvent = new RentalFlagsLiveData<>();
    private final MutableLiveData<Boolean> parentalControlRequest = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> refreshRequest = new MutableLiveData<>(false);
    private Profile profile;
    private RentalItem pending;

    public MutableLiveData<List<RentalItem>> getRentals() {
        return rentals;
    }

    public RentalFlagsLiveData<RentalMessage> getPlaybackEvent() {
        return playbackEvent;
    }

    public LiveData<Boolean> getParentalControlRequest() {
        return parentalControlRequest;
    }

    public LiveData<Boolean> getRefreshRequest() {
        return refreshRequest;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        if (profile != null && pending != null && !Boolean.TRUE.equals(parentalControlRequest.getValue())) {
            RentalItem item = pending;
            pending = null;
            play(item);
        }
    }

    public void onRentalItemClick(RentalItem item, int position) {
        if (profile == null) {
            pending = item;
            refreshRequest.setValue(true);
            return;
        }
        play(item);
    }

    private void play(RentalItem item) {
        int level = item.getAsset().getMoralityLevel();
        if (profile.getMoralityLevel() != 0 && level != 0 && profile.getMoralityLevel() < level) {
            pending = item;
            parentalControlRequest.setValue(true);
        } else {
            pending = null;
            parentalControlRequest.setValue(false);
            playbackEvent.setValue(RentalMessage.create(item.getAsset()));
        }
    }

    /**
     * Plays the rental that waited for the code, once accepted.
     */
    public void onParentalResult(Boolean accepted) {
        if (Boolean.TRUE.equals(accepted) && pending != null && Boolean.TRUE.equals(parentalControlRequest.getValue())) {
            RentalItem item = pending;
            pending = null;
            parentalControlRequest.setValue(false);
            playbackEvent.setValue(RentalMessage.create(item.getAsset()));
        }
    }
}
