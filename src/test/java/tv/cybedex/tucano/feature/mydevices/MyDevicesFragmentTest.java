/*
 * Reaches the device list the way a user does: a login refused because the account is at its
 * device limit starts the list screen. The test reads the counts shown, deletes the only device,
 * and expects the list to close. A second login with the same credentials on the same login screen
 * then starts home.
 */
package tv.cybedex.tucano.feature.mydevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;
import tv.cybedex.tucano.main.MainActivity;

/** The devices of an account, opened by a login refused for too many, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesFragmentTest {
    private TucanoScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void removingADeviceClosesTheListAndTheLoginThenPasses() throws Exception {
        LoginActivity login = screens.startLogin();
        TucanoScreens.logIn(login, "busy@example.com", "secret-2");
        // start builds the list screen from the intent the refused login started.
        MyDevicesSingleActivity devices = screens.start(MyDevicesSingleActivity.class);
        RecyclerView list = devices.findViewById(R.id.my_devices_recycler_view);
        // Rows come from the back end, so the test waits until the device's name is shown
        // somewhere in the list.
        waitFor(() -> AccountScreens.find(list, "Living room TV") != null);
        // One device allowed and one connected is what puts the account at its limit.
        assertEquals("1", text(list, R.id.item_device_info_sum_up_max_devices_allowed_textview));
        assertEquals("1", text(list, R.id.item_device_info_sum_up_connected_devices_textview));
        // The delete button shares a row with the name, two parents above the name's TextView.
        View row = (View) AccountScreens.find(list, "Living room TV").getParent().getParent();

        row.findViewById(R.id.my_device_delete).performClick();

        waitFor(devices::isFinishing);
        // The old login screen is reused, and with the device gone the same credentials now lead
        // to home.
        TucanoScreens.logIn(login, "busy@example.com", "secret-2");
        assertEquals(MainActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
