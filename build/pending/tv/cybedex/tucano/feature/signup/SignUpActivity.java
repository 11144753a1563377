// Build scaffold, not a stand-in: while src/main/java/tv/cybedex/tucano/feature/signup/
// SignUpActivity.java is left out of the build (issue 9), this gives the login screen the launcher
// it calls, copied from that class. Delete this file when the real class joins the build; javac
// then reports the duplicate.
package tv.cybedex.tucano.feature.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class SignUpActivity extends Activity {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context) {
            context.startActivity(new Intent(context, SignUpActivity.class));
        }
    }
}
