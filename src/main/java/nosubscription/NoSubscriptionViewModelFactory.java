package nosubscription;

import android.content.Context;

import viewmodel.ViewModelFactory;

/**
 * Makes the view models of the profiles and parental code.
 */
public class NoSubscriptionViewModelFactory extends ViewModelFactory {
    public NoSubscriptionViewModelFactory(Context context) {
        super(context);
    }
}
