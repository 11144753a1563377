/*
 * Finds a movie grid screen's toolbar, list and loading view once, at bind time, so callers reach
 * them as fields.
 */
package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of activity_simple_movie_list: the toolbar, the grid of movies and the loading view.
 */
public class ActivitySimpleMovieListBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final RecyclerView movieList;
    /**
     * This field is typed as a plain View, so without a cast callers can change only what every
     * view has, such as visibility.
     */
    public final View loadingView;

    private ActivitySimpleMovieListBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        movieList = root.findViewById(R.id.movie_list);
        loadingView = root.findViewById(R.id.loading_view);
    }

    public static ActivitySimpleMovieListBinding bind(View root) {
        return new ActivitySimpleMovieListBinding(root);
    }
}
