package tv.cybedex.tucano.feature.vod.player;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import ki.RentalMessage;

/**
 * The base of the players, and how screens start the VOD player (VODPlayerActivity) on an asset:
 * the intent carries the asset to play under EXTRA_RENTAL_MESSAGE.
 */
public abstract class PlayerLauncher<V> extends AppCompatActivity {
    public static final String EXTRA_RENTAL_MESSAGE = "EXTRA_RENTAL_MESSAGE";

    public static void launch(Context context, RentalMessage message) {
        context.startActivity(new Intent()
                .setClassName(context, PlayerLauncher.class.getPackage().getName() + ".VODPlayerActivity")
                .putExtra(EXTRA_RENTAL_MESSAGE, message));
    }

    public static void play(Context context, RentalMessage message) {
        launch(context, message);
    }
}
