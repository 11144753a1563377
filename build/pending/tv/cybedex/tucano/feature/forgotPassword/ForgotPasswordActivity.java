// Build scaffold, not a stand-in: while src/main/java/tv/cybedex/tucano/feature/forgotPassword/
// ForgotPasswordActivity.java is left out of the build (issue 9), this gives the login screen the
// screen it starts. Delete this file when the real class joins the build; javac then reports the
// duplicate.
package tv.cybedex.tucano.feature.forgotPassword;

import android.app.Activity;

public class ForgotPasswordActivity extends Activity {
}
