package primary;

import androidx.lifecycle.ViewModel;

/**
 * The view model the category list keeps for its pages of categories.
 */
public class PrimaryViewModel extends ViewModel {
}
