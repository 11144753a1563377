// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.user.DeviceContainer, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

public interface tv_cybedex_tucano_common_model_user_DeviceContainerRealmProxyInterface {
    int realmGet$containerID();
    RealmList realmGet$deviceItems();
    int realmGet$maxNumberOfDevices();
    int realmGet$numberOfDevices();
    void realmSet$containerID(int containerID);
    void realmSet$deviceItems(RealmList deviceItems);
    void realmSet$maxNumberOfDevices(int maxNumberOfDevices);
    void realmSet$numberOfDevices(int numberOfDevices);
}
