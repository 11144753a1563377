// Build scaffold, not a stand-in: while src/main/java/tv/cybedex/tucano/feature/gdprconsentscreen/
// consentscreen/GdprConsentActivity.java is left out of the build (its consent fragments are
// missing), this gives the login screen the screen it starts. Delete this file when the real class
// joins the build; javac then reports the duplicate.
package tv.cybedex.tucano.feature.gdprconsentscreen.consentscreen;

import android.app.Activity;

public final class GdprConsentActivity extends Activity {
}
