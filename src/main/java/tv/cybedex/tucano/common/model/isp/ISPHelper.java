/*
 * Maps the current user's ISP string to Android mipmap resource ids for placeholders, logos,
 * avatars and navigation backgrounds. Every method reads the ISP from the user, treats a null user
 * or a null ISP as empty, and returns a per-method default unless the ISP exactly equals the one
 * recognised value, which selects a branded resource instead. The methods are reached through the
 * static Companion instance, keep no state and can be called in any order. The avatar and
 * toolbar-logo lookups return 0 rather than a default resource when nothing matches.
 */
package tv.cybedex.tucano.common.model.isp;

import com.calvaren.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

public final class ISPHelper {

    /**
     * Single shared instance through which callers use every lookup, since the Companion itself
     * holds no fields.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds the static instance with a null marker, which is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns 0 (no resource) when the ISP is empty, or when a profile is given and is not the
         * default one; a null profile is treated like the default profile. For example, a matching
         * ISP with profile.isDefault() false still gives 0.
         */
        public final int getAvatarDrawableId(User user, Profile profile) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            // Folding a null user and a null ISP into "" lets the single length check below cover
            // both cases.
            if (isp == null) {
                isp = "";
            }
            // Only for the default profile (or when no profile is given)
            if (isp.length() == 0 || (profile != null && !profile.isDefault())) {
                return 0;
            }
            // The match is exact and case-sensitive, so any other ISP value also yields 0.
            return Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.avatar : 0;
        }

        public final int getBannerThumbnail(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            // An empty ISP and a non-matching ISP both fall through to this default; only an exact
            // match picks the branded id.
            int defaultResId = R.mipmap.placeholder_1_4;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.placeholder_hx_1_4 : defaultResId;
        }

        public final int getCircleThumbnail(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = R.mipmap.placeholder_rounded;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.placeholder_hx_rounded : defaultResId;
        }

        public final int getLandscapePlaceHolder(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = R.mipmap.placeholder_thumbnail;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.placeholder_hx_16_9_xl : defaultResId;
        }

        public final int getNavigationMenuWithoutProfileHeaderBackground(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = R.mipmap.drawer_header;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.bg_nav_hx_no_profile : defaultResId;
        }

        public final int getNoResultImageView(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = R.mipmap.login_logo_ic;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.brand_2_vertical : defaultResId;
        }

        public final int getPosterPlaceHolder(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = R.mipmap.placeholder_poster;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.placeholder_hx_9_16_xl : defaultResId;
        }

        /**
         * Returns the same ids as getSquareThumbnail for every input.
         */
        public final int getSquareFullThumbnail(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = R.mipmap.placeholder_square_m;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.placeholder_hx_square_xl : defaultResId;
        }

        public final int getSquareThumbnail(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = R.mipmap.placeholder_square_m;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.placeholder_hx_square_xl : defaultResId;
        }

        /**
         * The default here is 0, so callers must treat 0 as "no logo to show".
         */
        public final int getToolbarLogo(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            int defaultResId = 0;
            if (isp.length() == 0) {
                return defaultResId;
            }
            return Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.brand_2_landscape : defaultResId;
        }

        public final int getTotemThumbnail(User user) {
            CharSequence isp;
            if (user != null) {
                isp = user.getISP();
            } else {
                isp = null;
            }
            if (isp == null) {
                isp = "";
            }
            // A matching ISP gets the same branded square resource as the square thumbnails, not a
            // totem-specific one.
            int defaultResId = R.mipmap.placeholder_totem_m;
            return isp.length() == 0 ? defaultResId : Intrinsics.areEqual(isp, "xpstudio") ? R.mipmap.placeholder_hx_square_xl : defaultResId;
        }
    }
}
