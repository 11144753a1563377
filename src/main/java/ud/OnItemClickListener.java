package ud;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears an entry of a list tapped, with the adapter holding it.
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, int position);
}
