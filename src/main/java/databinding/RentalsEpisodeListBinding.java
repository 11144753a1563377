/*
 * Holds the toolbar and episode list of a rentals screen, each found once under root. Inflate
 * builds the layout without a parent and hands its root to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of activity_rentals_episode_list: the toolbar above the list of episodes.
 */
public class RentalsEpisodeListBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;

    private RentalsEpisodeListBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public static RentalsEpisodeListBinding bind(View root) {
        return new RentalsEpisodeListBinding(root);
    }

    public static RentalsEpisodeListBinding inflate(LayoutInflater inflater) {
        // The returned root is detached, so the caller must attach it, for example as the
        // activity's content.
        return bind(inflater.inflate(R.layout.activity_rentals_episode_list, null, false));
    }
}
