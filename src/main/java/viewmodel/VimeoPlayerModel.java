package viewmodel;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The Vimeo video to play: its address ("https://vimeo.com/76979871",
 * "https://player.vimeo.com/video/76979871") gives the video id, the first number of its path;
 * an address without one is an error.
 */
public class VimeoPlayerModel extends ViewModel {
    private final MutableLiveData<String> videoId = new MutableLiveData<>();
    private final MutableLiveData<Boolean> error = new MutableLiveData<>();

    public void setVideoUrl(String url) {
        if (url != null) {
            for (String segment : Uri.parse(url).getPathSegments()) {
                if (segment.matches("\\d+")) {
                    videoId.setValue(segment);
                    return;
                }
            }
        }
        error.setValue(true);
    }

    /**
     * The id of the video.
     */
    public LiveData<String> getVideoUrl() {
        return videoId;
    }

    public LiveData<Boolean> getError() {
        return error;
    }
}
