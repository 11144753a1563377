/*
 * Shows a list of title rows in which one row is highlighted. Each bind turns the entry's name
 * into a label, which may be a day label derived from an epoch timestamp. It colors the label
 * white for the selected row and attaches a click handler. A click stores the new position,
 * rebinds every row, and passes the entry to that entry's own listener.
 */
package tv.cybedex.tucano.feature.vod.vodmovielist.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

import entries.TitleEntry;

public class SingleSelectionAdapter extends RecyclerView.Adapter {
    private List<TitleEntry> items;

    private Context context;

    /**
     * Starts at 0, so the first row is drawn as selected before any click. It is a plain position
     * and does not follow an item if the list changes.
     */
    private int selectedPosition;

    public SingleSelectionAdapter(Context context, List<TitleEntry> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int posi) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_vod_movie_list_title, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Names shorter than six characters are returned unchanged. Longer ones are read as seconds
     * since the epoch and multiplied by 1000 to give milliseconds for Date.
     */
    private String formatDateLabel(Context context, String dateString) {
        String result = dateString;
        if (dateString.length() < 6)
            return result;

        try {
            long timestamp = Long.parseLong(dateString) * 1000;
            Date date = new Date(timestamp);

            DateTime epDt = new DateTime(date);
            DateTime now = new DateTime();

            // Calendar days between the two dates: positive for past days, negative for future
            // ones, and 0 for today.
            int daysDiff = Days.daysBetween(epDt.toLocalDate(), now.toLocalDate()).getDays();

            // For example, a timestamp on the previous calendar day gives 1 and isAfter is false,
            // so the label is yesterday. One on the next day gives -1 and tomorrow. Three days
            // away gives a day, short month and year label.
            if (daysDiff == 0)
                result = context.getString(R.string.tabtitle_today);
            else if (Math.abs(daysDiff) == 1)
                if (epDt.isAfter(now))
                    result = context.getString(R.string.tabtitle_tomorrow);
                else
                    result = context.getString(R.string.tabtitle_yesterday);
            else
                result = epDt.toString("d MMM yyyy");

        } catch (Exception exc) {
            // Not a numeric timestamp: the raw label is kept
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final TitleEntry titleEntry = items.get(position);
        ItemViewHolder holder = (ItemViewHolder)viewHolder;

        holder.tvItemTitle.setText(formatDateLabel(context, titleEntry.getItem().getName()));
        // The click handler keeps the position that was passed to this bind.
        holder.relativeLayout.setOnClickListener(v ->
                selectItem(position, titleEntry, v));

        // The selected row is white, and every other row uses the layout's title color.
        holder.tvItemTitle.setTextColor(selectedPosition == position ?
                Color.WHITE :
                context.getResources().getColor(R.color.layout_movies_title_color_text));
    }

    private void selectItem(int position, TitleEntry titleEntry, View v) {
        // notifyDataSetChanged rebinds every row, so the previous selection loses its white color
        // and the new one gains it.
        selectedPosition = position;
        notifyDataSetChanged();
        if (this.selectedPosition == position) {
            items.get(position).getListener().onItemSelected(titleEntry);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TitleEntry item);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_vod_movie_list_title)
        RelativeLayout relativeLayout;
        @BindView(R.id.vod_item_title)
        TextView tvItemTitle;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
