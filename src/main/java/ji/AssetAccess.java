package ji;

import android.content.Context;
import android.widget.ImageView;

import repository.UserRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

/**
 * What the account may watch, and the badges of a tile that tell it. An asset in no package is
 * free; another may be watched when one of its packages is among those the account's options give
 * (UserRepository.getPackages). A channel may be watched when free to air or subscribed.
 */
public final class AssetAccess {
    private AssetAccess() {
    }

    public static boolean canAccessAsset(Context context, AssetItem asset) {
        if (asset == null || asset.getPackageIds() == null || asset.getPackageIds().isEmpty()) {
            return true;
        }
        for (Integer packageId : asset.getPackageIds()) {
            if (UserRepository.getInstance(context).getPackages().contains(packageId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canAccessChannel(ChannelItem channel) {
        return channel.isFta() || Boolean.TRUE.equals(channel.getSubscribed());
    }

    public static void bindAssetTypeImage(ImageView view, AssetItem asset, boolean small) {
        if (asset != null) {
            ImageBindings.DEFAULT.bindAssetType(view, asset, small);
        }
    }

    public static void bindChannelTypeImage(ImageView view, BasicCategory category, boolean small) {
        if (category != null) {
            ImageBindings.DEFAULT.bindCategoryType(view, category, small);
        }
    }

    public static void bindPlayButtonIcon(ImageView view, ChannelItem channel, AssetItem asset) {
        ImageBindings.DEFAULT.bindPlayIcon(view, channel, asset);
    }
}
