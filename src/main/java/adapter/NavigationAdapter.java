package adapter;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.List;

import tv.cybedex.tucano.feature.navigation.items.NavigationContentItem;

/**
 * The drawer's list; one section at a time is highlighted, found by its place in the drawer.
 */
public class NavigationAdapter<Item extends IItem> extends FastItemAdapter<Item> {
    private int selectedIndex = -1;

    public void setItems(List<Item> items) {
        set(items);
        selectItem(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        selectItem(index);
    }

    /**
     * Highlights the section whose index is given; an index no section has highlights none.
     */
    public void selectItem(int index) {
        selectedIndex = index;
        for (int position = 0; position < getItemCount(); position++) {
            Item item = getItem(position);
            if (item instanceof NavigationContentItem) {
                item.withSetSelected(((NavigationContentItem) item).getNavigation().getIndex() == index);
            }
        }
        notifyAdapterDataSetChanged();
    }
}
