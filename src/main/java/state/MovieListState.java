package state;

import android.content.Context;

import viewmodel.ViewModelFactory;

/**
 * Makes the view models of the movie list.
 */
public class MovieListState extends ViewModelFactory {
    public MovieListState(Context context) {
        super(context);
    }
}
