package mi;

import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the YouTube player's view model, which needs nothing.
 */
public class YoutubePlayerViewModelFactory extends ViewModelProvider.NewInstanceFactory {
}
