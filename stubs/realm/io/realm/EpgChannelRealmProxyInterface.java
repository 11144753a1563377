// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.model.ChannelItem;

public interface EpgChannelRealmProxyInterface {
    long realmGet$channelId();
    ChannelItem realmGet$channelItem();
    RealmList realmGet$epgItems();
    void realmSet$channelId(long l);
    void realmSet$channelItem(ChannelItem channelItem);
    void realmSet$epgItems(RealmList realmList);
}
