package tv.cybedex.tucano.feature.catchup.view;

import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;

import tv.cybedex.tucano.feature.vod.vodhome.secondary.SecondaryItem;
import tv.cybedex.tucano.feature.vod.vodhome.secondary.VodSecondaryView;

/**
 * A row of a catch-up screen: a category's title and the tiles of what it holds.
 */
public class CatchupSecondaryItem extends SecondaryItem {
    public CatchupSecondaryItem(String title, ArrayList<IItem> items, VodSecondaryView.SelectionListener listener) {
        super(title, items, listener);
    }
}
