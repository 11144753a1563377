// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.live.LiveContainer, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

public interface tv_cybedex_tucano_common_model_live_LiveContainerRealmProxyInterface {
    RealmList realmGet$channelItems();
    int realmGet$id();
    void realmSet$channelItems(RealmList channelItems);
    void realmSet$id(int id);
}
