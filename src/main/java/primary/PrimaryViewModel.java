package primary;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.HashMap;
import java.util.Map;

import repository.UserRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.user.User;

/**
 * The view model the tiles of an activity share (AssetSubFragment's): the logged-in user, and
 * where the user stopped in each asset the screen was given (seconds).
 */
public class PrimaryViewModel extends AndroidViewModel {
    private final Map<Long, Integer> progress = new HashMap<>();

    public PrimaryViewModel(Application application) {
        super(application);
    }

    public LiveData<User> getUser() {
        return UserRepository.getInstance(getApplication()).getUser();
    }

    /**
     * Keeps where the user stopped in the asset, when known.
     */
    public void keepProgress(AssetItem asset) {
        if (asset.getSeekTime() != null) {
            progress.put(asset.getAssetId(), asset.getSeekTime());
        }
    }

    public int getProgress(long assetId) {
        Integer seconds = progress.get(assetId);
        return seconds != null ? seconds : 0;
    }
}
