/*
 * Supplies the Cast framework's configuration for the app through an OptionsProvider: a receiver
 * application id plus media options. The media options wire a playback notification and an
 * expanded controller, both opening GoogleCastActivity, and an image picker that chooses artwork
 * from the media's metadata.
 */
package com.calvaren;

import android.content.Context;

import com.facebook.react.GoogleCastActivity;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class GoogleCastOptionsProvider implements OptionsProvider {
  @Override
  public CastOptions getCastOptions(Context context) {
      // The order of these actions matters because the compat indices below refer to list
      // positions: stop casting is 0 and toggle playback is 1.
      List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);

        // Showing "play/pause" and "stop casting" in the compat view of the notification.
        int[] compatButtonActionsIndices = new int[] { 0, 1 };

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(GoogleCastActivity.class.getName())
                .setActions(buttonActions, compatButtonActionsIndices)
                .setPauseDrawableResId(R.drawable.cast_ic_notification_pause)
                .setStopLiveStreamDrawableResId(R.drawable.cast_ic_notification_pause)
                .setSmallIconDrawableResId(R.drawable.ic_notification)
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ImagePickerImpl())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(GoogleCastActivity.class.getName())
                .build();


    return new CastOptions.Builder()
      .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
        .setCastMediaOptions(mediaOptions)
      .build();
  }

  @Override
  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    // Returns null rather than a list, so no session providers are added beyond the one configured
    // by getCastOptions.
    return null;
  }

  /**
   * Chooses which image from the media metadata the Cast UI shows. The choice depends on how many
   * images exist and on the hint type.
   */
  private static class ImagePickerImpl extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints imageHints) {
            // With no metadata or no images, null is returned and no artwork is picked.
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
                return null;
            }

            List<WebImage> images = mediaMetadata.getImages();

            // A single image is returned whatever the hint asks for. This also avoids reading
            // index 1 on a one-element list.
            if (images.size() == 1) {
                return images.get(0);

            } else {
                // With two or more images, hint type 0 takes the first and any other type takes
                // the second. For example, with three images a hint of type 2 gets images.get(1),
                // and the third image is never used.
                if (imageHints.getType() == 0) {
                    return images.get(0);
                } else {
                    return images.get(1);
                }
            }
        }
    }

}
