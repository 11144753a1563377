package viewmodel;

import androidx.lifecycle.ViewModelProvider;

/**
 * The factory type the profile and parental-code dialogs declare. They hand none: they share the
 * view model the drawer made for their activity.
 */
public interface NoSubscriptionBinding extends ViewModelProvider.Factory {
}
