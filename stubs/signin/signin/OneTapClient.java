// Stand-in for Google's One Tap sign-in client: every sign-in ends with "not signed in"
// (CommonStatusCodes.SIGN_IN_REQUIRED), and no intent carries a credential.
package signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class OneTapClient {

    public Task<OneTapResult> beginSignIn(OneTapRequest request) {
        return Tasks.forException(notSignedIn());
    }

    public Credential getCredentialFromIntent(Intent data) throws ApiException {
        throw notSignedIn();
    }

    private static ApiException notSignedIn() {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not signed in"));
    }

    /** What a successful sign-in would hand back: the Google ID token. */
    public static final class Credential {
        private final String idToken;

        Credential(String idToken) {
            this.idToken = idToken;
        }

        public String getIdToken() {
            return idToken;
        }
    }
}
