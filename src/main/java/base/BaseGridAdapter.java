package base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import entries.GridEntry;

/**
 * A grid of movie tiles: the entries, each bound as a movie or as a category, and the picture
 * shown while a tile's own is not there (the screen's, else the adapter's).
 */
public abstract class BaseGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context context;
    private final List<Object> items = new ArrayList<>();
    private int placeholder;

    public BaseGridAdapter(Context context, List<?> items) {
        this.context = context;
        this.items.addAll(items);
    }

    /**
     * Replaces the entries.
     */
    public void setItems(List<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        notifyDataSetChanged();
    }

    protected int getPlaceholder() {
        return placeholder != 0 ? placeholder : getPlaceholderResource();
    }

    protected int getPlaceholderResource() {
        return 0;
    }

    protected abstract VH createItemViewHolder(ViewGroup container, int layout);

    protected void bindMovieItem(VH holder, GridEntry movie) {
    }

    protected void bindCategoryItem(VH holder, GridEntry category) {
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        GridEntry entry = (GridEntry) items.get(position);
        if (entry.getAsset() != null) {
            bindMovieItem(holder, entry);
        } else {
            bindCategoryItem(holder, entry);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
