/*
 * Full-screen activity that hosts one MyDevicesFragment, created with false as its argument, under
 * a toolbar titled with the max-devices login error string. start launches it with a plain Intent
 * from the given Context.
 */
package tv.cybedex.tucano.feature.mydevices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calvaren.R;

import zd.SingleFragmentActivity;

public class MyDevicesSingleActivity extends SingleFragmentActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, MyDevicesSingleActivity.class);
        context.startActivity(starter);
    }

    @Override
    public Fragment createFragment() {
        return MyDevicesFragment.newInstance(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.error_login_max_devices);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
