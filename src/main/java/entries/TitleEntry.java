package entries;

import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.vod.vodmovielist.adapters.SingleSelectionAdapter;

/**
 * A title of a title list (SingleSelectionAdapter): a category, and who is told when it is picked.
 */
public class TitleEntry {
    private final BasicCategory item;
    private final SingleSelectionAdapter.OnItemSelectedListener listener;

    public TitleEntry(BasicCategory item, SingleSelectionAdapter.OnItemSelectedListener listener) {
        this.item = item;
        this.listener = listener;
    }

    public BasicCategory getItem() {
        return item;
    }

    public SingleSelectionAdapter.OnItemSelectedListener getListener() {
        return listener;
    }
}
