/*
 * Keeps its own copy of the rentals, replaced whole by setItems, and binds each one to a row
 * inflated from item_rental_episode. The click callback is looked up when a row is tapped, not
 * when it is bound, so a listener set later still applies to rows already on screen.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function3;

import model.RentalItem;

/**
 * The rentals as a list of rows (title, synopsis); a tap on a row is handed on with the row's
 * view, its rental and its position.
 */
public class RentalsAdapter extends RecyclerView.Adapter<RentalsAdapter.ViewHolder> {
    /**
     * The elements are copied in by setItems, so later changes to the caller's list do not reach
     * the adapter until setItems is called again.
     */
    private final List<RentalItem> items = new ArrayList<>();
    /**
     * Null until setOnItemClickListener is called; while it is null, taps do nothing, and its
     * return value is ignored.
     */
    private Function3<View, RentalItem, Integer, ?> onItemClickListener;

    public void setItems(List<? extends RentalItem> rentals) {
        items.clear();
        items.addAll(rentals);
        // Refreshes the whole list: every visible row is rebound, with no per-row change
        // animation.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(Function3<View, RentalItem, Integer, ?> listener) {
        onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rental_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RentalItem item = items.get(position);
        holder.title.setText(item.getAsset().getTitle());
        holder.synopsis.setText(item.getAsset().getSynopsis());
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                // The rental is the one captured at bind time, while the position is read at tap
                // time; it is RecyclerView.NO_POSITION (-1) while the row has no place in the
                // adapter.
                onItemClickListener.invoke(view, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView synopsis;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_rental_episode_title);
            synopsis = view.findViewById(R.id.item_rental_episode_synopsis);
        }
    }
}
