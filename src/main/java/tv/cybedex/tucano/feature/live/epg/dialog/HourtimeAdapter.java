/*
 * Shows the 24 hours of a day as a list, reporting taps to the caller with their position. The
 * selected hour is stored as HHmm and compared against each row's hour times 100.
 */
package tv.cybedex.tucano.feature.live.epg.dialog;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ud.OnItemClickListener;

/**
 * The hours of a day, "00:00" to "23:00", the one selected (HHmm) marked; a tap is reported with
 * its position.
 */
public class HourtimeAdapter extends RecyclerView.Adapter<HourtimeAdapter.Holder> {
    private final OnItemClickListener listener;
    /**
     * The starting value of -1 matches no row, since each row's position times 100 is 0 or more.
     */
    private int selectedHour = -1;

    public HourtimeAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public String getItem(int position) {
        return String.format(java.util.Locale.ROOT, "%02d:00", position);
    }

    public void setSelectedHour(int selectedHour) {
        this.selectedHour = selectedHour;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(getItem(position));
        // Row 14 matches when selectedHour is 1400. A value such as 1430 marks no row.
        text.setTextColor(position * 100 == selectedHour ? Color.RED : Color.WHITE);
        // The position is read when the tap happens, not when the row is bound, so a recycled
        // holder reports its current row.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(this, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return 24;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
