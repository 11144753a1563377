/*
 * Loads the account's devices through AccountRepository and shows a summary row of the device
 * count against the maximum, then one row per device. A row's delete action removes that device by
 * its unique id; the argument set by newInstance then decides whether the list is loaded again or
 * the activity closes with a message. Every subscription goes into one CompositeDisposable, which
 * is cleared when the view is destroyed.
 */
package tv.cybedex.tucano.feature.mydevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

import repository.AccountRepository;

import timber.log.Timber;

import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.DeviceItem;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.Result;
import tv.cybedex.tucano.feature.mydevices.itemcontent.MyDevicesItemContent;
import tv.cybedex.tucano.feature.mydevices.itemcontent.SumUpDevicesItemContent;

/**
 * The devices of the account: how many there are against how many it may have, then each device,
 * which its delete icon removes. Opened from the login refused for too many devices, it closes
 * once a device was removed, for the user to log in again; from the settings it shows the list
 * again.
 */
public class MyDevicesFragment extends Fragment implements MyDevicesItemContent.ItemActionListener {
    private static final String ARG_FROM_SETTINGS = "ARG_FROM_SETTINGS";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final FastItemAdapter<IItem> adapter = new FastItemAdapter<>();
    /**
     * Made anew in onCreateView, so it exists only once a view has been created; the delete
     * callbacks come from rows of that view.
     */
    private AccountRepository repository;

    public static MyDevicesFragment newInstance(boolean fromSettings) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_SETTINGS, fromSettings);
        MyDevicesFragment fragment = new MyDevicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_devices, container, false);
        RecyclerView list = view.findViewById(R.id.my_devices_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        repository = new AccountRepository(requireContext());
        loadDevices();
        return view;
    }

    private void loadDevices() {
        // Each call adds another subscription; earlier ones stay in the set until onDestroyView
        // clears it.
        disposables.add(repository.getDevices().subscribe(this::showDevices, this::showError));
    }

    private void showDevices(Result result) {
        // A null device list counts as empty, so the summary row still shows, with 0 against
        // result.getMaxDevices().
        List<DeviceItem> devices = result.getDevice() != null ? result.getDevice() : new ArrayList<>();
        List<IItem> items = new ArrayList<>();
        // The summary row always comes first, so device rows start at adapter position 1.
        items.add(new SumUpDevicesItemContent(devices.size(), result.getMaxDevices()));
        for (DeviceItem device : devices) {
            items.add(new MyDevicesItemContent().withDevice(device).withListener(this));
        }
        adapter.set(items);
    }

    private void showError(Throwable error) {
        Timber.w(error);
        // An error can arrive after the fragment was detached, when requireContext would throw, so
        // the toast is shown only while it is added. Without a message, the generic unknown-error
        // text is used.
        if (isAdded()) {
            Toast.makeText(requireContext(), error.getMessage() != null ? error.getMessage()
                    : getString(R.string.common_unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleteClick(MyDevicesItemContent item) {
        disposables.add(repository.removeDevice(item.getDevice().getUniqueDeviceId()).subscribe(result -> {
            // newInstance always sets this argument. From the settings the list is reloaded to
            // show the devices that remain; otherwise a short message is shown and the activity
            // finishes.
            if (requireArguments().getBoolean(ARG_FROM_SETTINGS)) {
                loadDevices();
            } else {
                Toast.makeText(requireContext(), R.string.my_devices_removed, Toast.LENGTH_SHORT).show();
                requireActivity().finish();
            }
        }, this::showError));
    }

    /**
     * A row itself opens nothing.
     */
    @Override
    public void onItemClick(MyDevicesItemContent item) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every subscription but, unlike dispose, leaves the set usable, so a
        // recreated view can add new ones.
        disposables.clear();
    }
}
