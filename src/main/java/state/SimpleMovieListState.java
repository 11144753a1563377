package state;

import android.content.Context;

import viewmodel.ViewModelFactory;

/**
 * Makes the view models of the simple movie list.
 */
public class SimpleMovieListState extends ViewModelFactory {
    public SimpleMovieListState(Context context) {
        super(context);
    }
}
