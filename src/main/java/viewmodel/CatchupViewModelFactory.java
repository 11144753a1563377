package viewmodel;

import android.content.Context;

/**
 * Makes the view models of the catch-up screens.
 */
public class CatchupViewModelFactory extends ViewModelFactory {
    public CatchupViewModelFactory(Context context) {
        super(context);
    }
}
