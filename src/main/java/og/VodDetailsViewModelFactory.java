package og;

import androidx.lifecycle.ViewModelProvider;

/**
 * The factory type the guide's time dialogs declare. They hand none: they share the view model
 * of their activity.
 */
public interface VodDetailsViewModelFactory extends ViewModelProvider.Factory {
}
