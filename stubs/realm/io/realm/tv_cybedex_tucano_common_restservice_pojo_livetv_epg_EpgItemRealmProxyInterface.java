// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.JsonContainer;

public interface tv_cybedex_tucano_common_restservice_pojo_livetv_epg_EpgItemRealmProxyInterface {
    JsonContainer realmGet$directMetadata();
    int realmGet$rating();
    String realmGet$synopsis();
    String realmGet$title();
    int realmGet$pageduration();
    long realmGet$idEpg();
    long realmGet$duration();
    String realmGet$genre();
    long realmGet$endutc();
    int realmGet$idChannel();
    String realmGet$universalId();
    long realmGet$startutc();
    Boolean realmGet$isCatchUp();
    Boolean realmGet$isStartOver();
    void realmSet$directMetadata(JsonContainer directMetadata);
    void realmSet$rating(int rating);
    void realmSet$synopsis(String synopsis);
    void realmSet$title(String title);
    void realmSet$pageduration(int pageduration);
    void realmSet$idEpg(long idEpg);
    void realmSet$duration(long duration);
    void realmSet$genre(String genre);
    void realmSet$endutc(long endutc);
    void realmSet$idChannel(int idChannel);
    void realmSet$universalId(String universalId);
    void realmSet$startutc(long startutc);
    void realmSet$isCatchUp(Boolean isCatchUp);
    void realmSet$isStartOver(Boolean isStartOver);
}
