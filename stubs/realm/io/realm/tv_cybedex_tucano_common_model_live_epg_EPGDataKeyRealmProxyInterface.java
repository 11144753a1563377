// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.live.epg.EPGDataKey, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

public interface tv_cybedex_tucano_common_model_live_epg_EPGDataKeyRealmProxyInterface {
    String realmGet$combinedId();
    RealmList realmGet$epgChannels();
    long realmGet$midnight();
    int realmGet$offsetHours();
    void realmSet$combinedId(String combinedId);
    void realmSet$epgChannels(RealmList epgChannels);
    void realmSet$midnight(long midnight);
    void realmSet$offsetHours(int offsetHours);
}
