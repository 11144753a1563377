package primary;

import android.content.Context;

import viewmodel.ViewModelFactory;

/**
 * Makes the view models of the category list's pages.
 */
public class PrimaryViewModelFactory extends ViewModelFactory {
    public PrimaryViewModelFactory(Context context) {
        super(context);
    }
}
