package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of activity_movie_list: the toolbar, the titles of the categories, the grid of movies
 * and the loading view.
 */
public class ActivityMovieListBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final RecyclerView categoryList;
    public final RecyclerView movieList;
    public final View loadingView;

    private ActivityMovieListBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        categoryList = root.findViewById(R.id.category_list);
        movieList = root.findViewById(R.id.movie_list);
        loadingView = root.findViewById(R.id.loading_view);
    }

    public static ActivityMovieListBinding bind(View root) {
        return new ActivityMovieListBinding(root);
    }
}
