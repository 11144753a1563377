package og;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The time the guide shows, shared by its screen and its time dialogs: a part of the day as a
 * negative code (-1 now, -2 morning, -3 noon, -4 evening) or an hour as HHmm (1430).
 */
public class VodDetailsViewModel extends ViewModel {
    private final MutableLiveData<Integer> selectedTime = new MutableLiveData<>();

    public LiveData<Integer> getSelectedTimeLiveData() {
        return selectedTime;
    }

    public void selectTime(int time) {
        selectedTime.setValue(time);
    }
}
