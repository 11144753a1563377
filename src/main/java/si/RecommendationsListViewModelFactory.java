package si;

import android.content.Context;

import viewmodel.ViewModelFactory;

/**
 * Makes the view models of the recommendations.
 */
public class RecommendationsListViewModelFactory extends ViewModelFactory {
    public RecommendationsListViewModelFactory(Context context) {
        super(context);
    }
}
