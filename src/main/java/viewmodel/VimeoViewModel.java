package viewmodel;

import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the Vimeo player's view model, which needs nothing.
 */
public class VimeoViewModel extends ViewModelProvider.NewInstanceFactory {
}
