package ji;

import android.widget.ImageView;

import com.calvaren.R;

import java.util.List;

import sd.ViewUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

/**
 * The badges drawn over VOD pictures: the kind of offer an entry is in (rental or subscription)
 * and the lock of content the profile may only watch after the parental code.
 */
public final class ImageBindings {
    public static final ImageBindings DEFAULT = new ImageBindings();
    public static final ImageBindings binder = DEFAULT;

    private ImageBindings() {
    }

    /**
     * The badge of a VOD type: "TVOD" is rented, "SVOD" comes with a subscription; 0 for the
     * others, which get none.
     */
    public int applyVodType(String vodType, boolean small) {
        if ("TVOD".equalsIgnoreCase(vodType)) {
            return small ? R.drawable.ic_vod_type_tvod_small : R.drawable.ic_vod_type_tvod;
        }
        if ("SVOD".equalsIgnoreCase(vodType)) {
            return small ? R.drawable.ic_vod_type_svod_small : R.drawable.ic_vod_type_svod;
        }
        return 0;
    }

    public void bindAssetType(ImageView view, AssetItem asset, boolean small) {
        bindType(view, asset != null ? asset.getVodType() : null, small);
    }

    public void bindCategoryType(ImageView view, BasicCategory category, boolean small) {
        bindType(view, category != null ? category.getVodType() : null, small);
    }

    private void bindType(ImageView view, String vodType, boolean small) {
        int badge = applyVodType(vodType, small);
        if (badge != 0) {
            view.setImageResource(badge);
        }
        ViewUtils.setVisible(view, badge != 0);
    }

    /**
     * The lock shows when the profile may watch the asset only after the parental code: its
     * level is set (not 0) and below the asset's, which is set too.
     */
    public void bindLock(ImageView view, Profile profile, AssetItem asset) {
        ViewUtils.setVisible(view, profile != null && asset != null && profile.getMoralityLevel() != 0
                && asset.getMoralityLevel() != 0 && profile.getMoralityLevel() < asset.getMoralityLevel());
    }

    /**
     * The play button of a tile: play what the account may watch, a lock on what it may not.
     */
    public void bindPlayIcon(ImageView view, ChannelItem channel, AssetItem asset) {
        boolean allowed = channel != null ? AssetAccess.canAccessChannel(channel) : AssetAccess.canAccessAsset(view.getContext(), asset);
        view.setImageResource(allowed ? android.R.drawable.ic_media_play : android.R.drawable.ic_lock_lock);
    }

    public void bindVodType(ImageView view, AssetItem asset, boolean small) {
        bindAssetType(view, asset, small);
    }

    /**
     * Whether the entry is in one of the catalogs.
     */
    public boolean containsCatalog(int[] catalogs, List<Integer> catalog) {
        for (int id : catalogs) {
            if (catalog != null && catalog.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
