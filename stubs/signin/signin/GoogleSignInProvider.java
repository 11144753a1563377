// Stand-in for Google's One Tap sign-in service (Play services' identity client), which is not
// rebuilt: hands out a client on which nobody is ever signed in.
package signin;

import android.app.Activity;

public final class GoogleSignInProvider {
    private GoogleSignInProvider() {
    }

    public static OneTapClient getClient(Activity activity) {
        return new OneTapClient();
    }
}
