// Build scaffold, not a stand-in: the list of the account's devices, MyDevicesFragment, is missing
// from the tree (the account screens' issue writes it); this gives MyDevicesSingleActivity the
// fragment it shows, empty. Delete this file when the real class joins the build; javac then
// reports the duplicate.
package tv.cybedex.tucano.feature.mydevices;

import androidx.fragment.app.Fragment;

public class MyDevicesFragment extends Fragment {

    public static MyDevicesFragment newInstance(boolean fromSettings) {
        return new MyDevicesFragment();
    }
}
