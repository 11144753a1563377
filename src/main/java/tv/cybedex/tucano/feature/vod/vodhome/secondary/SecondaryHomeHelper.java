package tv.cybedex.tucano.feature.vod.vodhome.secondary;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.mikepenz.fastadapter.IItem;

import gd.VodSecondaryListener;

import java.util.ArrayList;

import tv.cybedex.tucano.common.model.AssetItem;

import viewmodels.CategoryListViewModel;

/**
 * Shows assets as a row of tiles in a container, in place of what it showed; a tap on a tile goes
 * to the category list's view model, which opens the asset's details, or the offers for an asset
 * the account has no right to.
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
        new ViewModelProvider((ViewModelStoreOwner) context).get(CategoryListViewModel.class).onAssetSelected((AssetItem) item.getContent());
    }

    @Override
    public void onLockClicked(VodSecondaryContentItem item) {
        onItemClicked(item);
    }
}
