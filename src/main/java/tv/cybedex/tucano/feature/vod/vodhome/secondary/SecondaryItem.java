package tv.cybedex.tucano.feature.vod.vodhome.secondary;

import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;

/**
 * A titled row of a VOD screen (VodSecondaryView): its tiles, shown when there are any, and what
 * a tap on the row does.
 */
public class SecondaryItem implements VodSecondaryView.SelectionListener {
    private final String title;
    private final ArrayList<IItem> items;
    private final VodSecondaryView.SelectionListener listener;

    public SecondaryItem(String title, ArrayList<IItem> items, VodSecondaryView.SelectionListener listener) {
        this.title = title;
        this.items = items;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<IItem> getItems() {
        return items;
    }

    public boolean isVisible() {
        return !items.isEmpty();
    }

    /**
     * A row without a listener does nothing when tapped.
     */
    @Override
    public void onItemSelected(SecondaryItem current) {
        if (listener != null) {
            listener.onItemSelected(current);
        }
    }
}
