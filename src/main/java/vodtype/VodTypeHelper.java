package vodtype;

import android.view.View;
import android.widget.ImageView;

import com.calvaren.R;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * The badges of a VOD tile: the offer an asset comes with (AD_VODMOD: "SVOD" with a subscription,
 * "TVOD" rented, "FVOD" free) and the play icon.
 */
public final class VodTypeHelper {
    public static final Companion Companion = new Companion();

    private VodTypeHelper() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The badge of the asset's offer; none for an unknown one, or when not to be shown.
         */
        public void showVodType(ImageView view, AssetItem asset, boolean show) {
            int badge = 0;
            String type = asset != null && asset.getDirectMetadata() != null ? asset.getDirectMetadata().getVodType() : null;
            if ("SVOD".equalsIgnoreCase(type)) {
                badge = R.drawable.ic_vod_type_svod;
            } else if ("TVOD".equalsIgnoreCase(type)) {
                badge = R.drawable.ic_vod_type_tvod;
            } else if ("FVOD".equalsIgnoreCase(type)) {
                badge = R.drawable.ic_vod_type_fvod;
            }
            view.setVisibility(show && badge != 0 ? View.VISIBLE : View.GONE);
            if (badge != 0) {
                view.setImageResource(badge);
            }
        }

        /**
         * The play icon on what can be played: an asset, not a series (whose episodes are).
         */
        public void showPlayIcon(ImageView view, Object access, AssetItem asset) {
            view.setVisibility(asset != null && !"series".equalsIgnoreCase(asset.getAssetType()) ? View.VISIBLE : View.GONE);
        }
    }
}
