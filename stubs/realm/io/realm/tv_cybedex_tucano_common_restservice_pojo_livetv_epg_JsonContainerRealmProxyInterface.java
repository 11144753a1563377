// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.restservice.pojo.livetv.epg.JsonContainer, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.DirectMetadataEpg;

public interface tv_cybedex_tucano_common_restservice_pojo_livetv_epg_JsonContainerRealmProxyInterface {
    DirectMetadataEpg realmGet$directMetadataEpg();
    void realmSet$directMetadataEpg(DirectMetadataEpg directMetadataEpg);
}
