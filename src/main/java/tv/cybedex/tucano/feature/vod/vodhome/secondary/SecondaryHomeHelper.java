package tv.cybedex.tucano.feature.vod.vodhome.secondary;

import android.content.Context;
import android.view.ViewGroup;

import com.mikepenz.fastadapter.IItem;

import gd.VodSecondaryListener;

import java.util.ArrayList;

import ki.ContentRequest;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.vod.voddetails.VodDetailsActivity;

/**
 * Shows assets as a row of tiles in a container, in place of what it showed; a tap on a tile
 * opens the asset's details.
 */
public class SecondaryHomeHelper implements VodSecondaryListener {
    private Context context;

    public void bind(ArrayList<AssetItem> assets, ViewGroup container) {
        context = container.getContext();
        ArrayList<IItem> items = new ArrayList<>();
        for (AssetItem asset : assets) {
            items.add(new VodSecondaryContentItem().setContent(null, asset).setListener(this));
        }
        container.removeAllViews();
        container.addView(new VodSecondaryView(context)
                .setItems(items)
                .bind(new SecondaryItem("", items, null)));
    }

    @Override
    public void onItemClicked(VodSecondaryContentItem item) {
        VodDetailsActivity.LAUNCHER.launch(context, new ContentRequest(item.getContent().getId(), -1L));
    }

    @Override
    public void onLockClicked(VodSecondaryContentItem item) {
        onItemClicked(item);
    }
}
