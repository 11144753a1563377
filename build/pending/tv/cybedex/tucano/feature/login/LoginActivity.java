// Build scaffold, not a stand-in: while src/main/java/tv/cybedex/tucano/feature/login/LoginActivity.java
// is left out of the build (issue 8), this gives RequestHelper the logout it calls, copied from
// that class. Delete this file when the real class joins the build; javac then reports the
// duplicate.
package tv.cybedex.tucano.feature.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LoginActivity extends Activity {

    public static void startLogout(Context context) {
        Intent loginLogout = new Intent(context, LoginActivity.class);
        loginLogout.setFlags(loginLogout.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginLogout.putExtra("EXTRA_SHOW_DISCOVER", false);
        loginLogout.putExtra("logout", true);
        context.startActivity(loginLogout);
    }
}
