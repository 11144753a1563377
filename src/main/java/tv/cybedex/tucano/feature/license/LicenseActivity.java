/*
 * Opens a screen that hosts a LicenseFragment in a single-fragment activity. `start` launches it
 * from any Context with an explicit intent, and `createFragment` supplies a new fragment instance.
 */
package tv.cybedex.tucano.feature.license;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import bg.LicenseFragment;
import zd.SingleFragmentActivity;

public class LicenseActivity extends SingleFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LicenseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Fragment createFragment() {
        return LicenseFragment.newInstance();
    }
}
