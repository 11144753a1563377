/*
 * Supplies the Cast framework's options: notifications open MainActivity, and the receiver
 * application is stopped when a session ends. The receiver application ID comes from the app's
 * runtime configuration. When the config, its environment or its receiver ID is missing, the ID
 * falls back to the receiver_id string resource. When building with the chosen ID throws
 * IllegalArgumentException, a fixed ID literal is used instead.
 */
package tv.cybedex.tucano.feature.vod;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.calvaren.R;

import java.util.List;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.Environment;
import tv.cybedex.tucano.main.MainActivity;

public final class CastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(MainActivity.class.getName())
                .build();
        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .build();
        CastOptions.Builder castOptionsBuilder = new CastOptions.Builder()
                .setCastMediaOptions(castMediaOptions)
                .setStopReceiverApplicationWhenEndingSession(true);
        try {
            Config config = TucanoApplication.getAppComponent().getConfig();
            Environment environment;
            String receiverId;
            // The assignments inside the condition walk from config to environment to receiver ID
            // and stop at the first null, so the resource string covers every missing step.
            if (config == null || (environment = config.getEnvironment()) == null
                    || (receiverId = environment.getReceiverId()) == null) {
                receiverId = context.getString(R.string.receiver_id);
            }
            CastOptions castOptions = castOptionsBuilder.setReceiverApplicationId(receiverId).build();
            return castOptions;
        } catch (IllegalArgumentException e) {
            // The same builder is reused, so the media and session settings above still apply and
            // only the receiver ID differs.
            CastOptions castOptions = castOptionsBuilder.setReceiverApplicationId("CC1AD845").build();
            return castOptions;
        }
    }
}
