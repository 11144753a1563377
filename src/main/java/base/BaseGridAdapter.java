package base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import catchupmodel.CatchupMovieItem;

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
        return getPlaceholderResId();
    }

    protected int getPlaceholderResId() {
        return 0;
    }

    protected VH createItemViewHolder(ViewGroup container, int layout) {
        return inflateViewHolder(container, layout);
    }

    protected VH inflateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * A catch-up grid's entries are catch-up tiles: a programme is its content, a category its
     * poster.
     */
    protected void bindMovieItem(VH holder, GridEntry movie) {
        bindContent(holder, (CatchupMovieItem) movie);
    }

    protected void bindCategoryItem(VH holder, GridEntry category) {
        bindPoster(holder, (CatchupMovieItem) category);
    }

    protected void bindContent(VH holder, CatchupMovieItem item) {
    }

    protected void bindPoster(VH holder, CatchupMovieItem item) {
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
