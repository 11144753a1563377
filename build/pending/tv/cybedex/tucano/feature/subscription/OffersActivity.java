// Build scaffold, not a stand-in: while src/main/java/tv/cybedex/tucano/feature/subscription/
// OffersActivity.java is left out of the build (the sign-up screens' work), this gives the VOD
// lists the launcher they call, copied from that class. Delete this file and AssetType.java when
// the real class joins the build; javac then reports the duplicate.
package tv.cybedex.tucano.feature.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class OffersActivity extends Activity {
    public static final Launcher Companion = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context, AssetType assetType, List<Integer> list) {
            context.startActivity(new Intent(context, OffersActivity.class));
        }
    }
}
