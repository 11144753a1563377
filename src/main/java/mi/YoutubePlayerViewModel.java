/*
 * ViewModel that pulls a YouTube video id out of an address. Each call to loadVideo sets exactly
 * one LiveData: the id on videoId, or true on loadError when no id is found.
 */
package mi;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The YouTube video to play, by the id its address gives: "https://www.youtube.com/watch?v=ID",
 * "https://youtu.be/ID" or "https://www.youtube.com/embed/ID"; an address without one is a load
 * error.
 */
public class YoutubePlayerViewModel extends ViewModel {
    private final MutableLiveData<String> videoId = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadError = new MutableLiveData<>();

    /**
     * LiveData.setValue must run on the main thread, so this method must be called from it.
     */
    public void loadVideo(String url) {
        String id = null;
        if (url != null) {
            Uri uri = Uri.parse(url);
            id = uri.getQueryParameter("v");
            if (id == null && !uri.getPathSegments().isEmpty()) {
                String host = uri.getHost() == null ? "" : uri.getHost();
                int segments = uri.getPathSegments().size();
                // A youtu.be host takes the last path segment, and so does a path of exactly two
                // segments that starts with embed; for example /embed/abc gives abc, but
                // /embed/abc/x gives nothing.
                if (host.endsWith("youtu.be") || (segments == 2 && uri.getPathSegments().get(0).equals("embed"))) {
                    id = uri.getLastPathSegment();
                }
            }
        }
        // An empty id counts as missing: watch?v= gives an empty v, and that is reported as a load
        // error.
        if (id == null || id.isEmpty()) {
            loadError.setValue(true);
        } else {
            videoId.setValue(id);
        }
    }

    public LiveData<String> getVideoId() {
        return videoId;
    }

    public LiveData<Boolean> getLoadError() {
        return loadError;
    }
}
