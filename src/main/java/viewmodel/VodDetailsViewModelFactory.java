package viewmodel;

import android.content.Context;

import viewmodel.ViewModelFactory;

/**
 * Makes the view models of the details screen.
 */
public class VodDetailsViewModelFactory extends ViewModelFactory {
    public VodDetailsViewModelFactory(Context context) {
        super(context);
    }
}
