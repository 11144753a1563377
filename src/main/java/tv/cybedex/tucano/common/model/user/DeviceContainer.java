/*
 * Holds the devices attached to the account as a Realm object, built from the default result of an
 * available-device response. It works out which morality level applies to the device the app runs
 * on by matching that device's unique id against the stored items. getDevicesItemsCopy turns the
 * stored items into plain objects detached from the database through a short-lived default Realm
 * instance. Field access goes through the realmGet$/realmSet$ accessors of the proxy interface.
 */
package tv.cybedex.tucano.common.model.user;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_model_user_DeviceContainerRealmProxyInterface;

import java.util.List;

import sd.DeviceUtils;

import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.AvailableDeviceResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.DeviceItem;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.Result;

public class DeviceContainer extends RealmObject implements tv_cybedex_tucano_common_model_user_DeviceContainerRealmProxyInterface {

    private int containerID;
    private RealmList<DeviceItem> deviceItems;
    private int maxNumberOfDevices, numberOfDevices;

    /**
     * Sets containerID to -1 explicitly, since the int field would otherwise start at 0;
     * deviceItems stays null.
     */
    public DeviceContainer() {
        realmSet$containerID(-1);
    }

    /**
     * Only the device list is taken from the response; maxNumberOfDevices and numberOfDevices stay
     * 0 until their setters are called. The response and its default result must be non-null.
     */
    public DeviceContainer(AvailableDeviceResponse availableDeviceResponse) {
        // The container ID defaults to -1
        realmSet$containerID(-1);

        final RealmList<DeviceItem> deviceItems = new RealmList<>();
        deviceItems.addAll(availableDeviceResponse.getDefaultResult().getDevice());
        realmSet$deviceItems(deviceItems);
    }

    /**
     * Returns the absolute morality level of the first item whose unique id equals this device's;
     * for example a stored -12 gives 12. deviceItems must be non-null, and each item's id has
     * equals called on it, so it must be non-null too.
     */
    public int getCurrentDeviceMoralityLevel() {
        for (DeviceItem deviceItem : (RealmList<DeviceItem>) realmGet$deviceItems()) {
            if (deviceItem.getUniqueDeviceId().equals(DeviceUtils.getUniqueDeviceId()))
                return Math.abs(deviceItem.getMoralityLevel());
        }

        // If the current device is not found, default to 18
        return 18;
    }

    public RealmList<DeviceItem> getDeviceItems() {
        return realmGet$deviceItems();
    }

    /**
     * Returns an unmanaged deep copy of the DeviceContainer items, made through the default
     * {@link Realm} instance. All elements, nested objects included, are copied by value and not
     * by reference.
     */
    public List<DeviceItem> getDevicesItemsCopy() {
        // The copy is made before the instance is closed, so the returned objects stay usable
        // afterwards, and the finally block releases the instance even when copyFromRealm throws.
        Realm realm = Realm.getDefaultInstance();
        List<DeviceItem> out;
        try {
            out = realm.copyFromRealm(realmGet$deviceItems());
        } finally {
            realm.close();
        }

        return out;
    }

    public int getMaxNumberOfDevices() {
        return realmGet$maxNumberOfDevices();
    }

    public int getNumberOfDevices() {
        return realmGet$numberOfDevices();
    }

    @Override
    public int realmGet$containerID() {
        return this.containerID;
    }

    @Override
    public RealmList realmGet$deviceItems() {
        return this.deviceItems;
    }

    @Override
    public int realmGet$maxNumberOfDevices() {
        return this.maxNumberOfDevices;
    }

    @Override
    public int realmGet$numberOfDevices() {
        return this.numberOfDevices;
    }

    @Override
    public void realmSet$containerID(int containerID) {
        this.containerID = containerID;
    }

    @Override
    public void realmSet$deviceItems(RealmList deviceItems) {
        this.deviceItems = deviceItems;
    }

    @Override
    public void realmSet$maxNumberOfDevices(int maxNumberOfDevices) {
        this.maxNumberOfDevices = maxNumberOfDevices;
    }

    @Override
    public void realmSet$numberOfDevices(int numberOfDevices) {
        this.numberOfDevices = numberOfDevices;
    }

    public void setDeviceItems(RealmList<DeviceItem> deviceItems) {
        realmSet$deviceItems(deviceItems);
    }

    public void setMaxNumberOfDevices(int maxNumberOfDevices) {
        realmSet$maxNumberOfDevices(maxNumberOfDevices);
    }

    public void setNumberOfDevices(int numberOfDevices) {
        realmSet$numberOfDevices(numberOfDevices);
    }
}
