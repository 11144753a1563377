/*
 * Puts a profile's or an avatar's picture into an ImageView. Both public overloads pass the
 * picture address to one private routine, which sizes the view first and then either sets the
 * default avatar or has ImageLoader fetch the address at that size. The constructor is private, so
 * the shared INSTANCE is the only one.
 */
package tv.cybedex.tucano.common.model.profile;

import android.widget.ImageView;

import com.calvaren.R;

import java.net.URI;

import images.ImageLoader;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Avatar;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

/**
 * Shows the picture of a profile or an avatar, loaded from its address at the size asked, over the default
 * avatar.
 */
public final class AvatarHelper {
    public static final AvatarHelper INSTANCE = new AvatarHelper();

    private AvatarHelper() {
    }

    /**
     * profile must not be null, since its picture is read directly.
     */
    public void setPictureFor(ImageView imageView, Profile profile, int width, int height) {
        showPicture(imageView, profile.getPicture(), width, height);
    }

    public void setPictureFor(ImageView imageView, Avatar avatar, int width, int height) {
        showPicture(imageView, avatar.getPicture(), width, height);
    }

    private void showPicture(ImageView imageView, String picture, int width, int height) {
        // The view must already have layout params, or these two assignments throw.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        if (picture == null || picture.isEmpty()) {
            imageView.setImageResource(R.mipmap.default_profile_1_ic);
        } else {
            // URI.create throws IllegalArgumentException for a malformed address, and the default
            // avatar is also handed to the loader.
            ImageLoader.loadImage(imageView.getContext(), imageView, URI.create(picture),
                    "", R.mipmap.default_profile_1_ic, width, height);
        }
    }
}
