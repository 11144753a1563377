// Build scaffold, not a stand-in: the app's home, tv.cybedex.tucano.main.MainActivity, is missing
// from the tree (issue 8 writes it); this gives the splash the start it calls. Delete this file when
// the real class joins the build; javac then reports the duplicate.
package tv.cybedex.tucano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MainActivity extends Activity {

    public static void startMainActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }
}
