// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.restservice.pojo.vod.base.DirectMetadata, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

/**
 * Declares every list accessor, such as actors, directors, languages, genres and trailers, with a
 * raw RealmList, so the compiler checks no element type, unlike the generated Realm interface,
 * which declares RealmList<element type>.
 */
public interface tv_cybedex_tucano_common_restservice_pojo_vod_base_DirectMetadataRealmProxyInterface {
    String realmGet$tSSTARTUTC();
    void realmSet$tSSTARTUTC(String value);
    String realmGet$description();
    void realmSet$description(String value);
    String realmGet$aSERIECLL();
    void realmSet$aSERIECLL(String value);
    String realmGet$ageLimit();
    void realmSet$ageLimit(String value);
    String realmGet$tSENDUTC();
    void realmSet$tSENDUTC(String value);
    String realmGet$prodYear();
    void realmSet$prodYear(String value);
    String realmGet$aDTCMPRICE();
    void realmSet$aDTCMPRICE(String value);
    RealmList realmGet$actors();
    void realmSet$actors(RealmList value);
    RealmList realmGet$directors();
    void realmSet$directors(RealmList value);
    String realmGet$tSRELEDATE();
    void realmSet$tSRELEDATE(String value);
    RealmList realmGet$languages();
    void realmSet$languages(RealmList value);
    RealmList realmGet$aDLIPRODUC();
    void realmSet$aDLIPRODUC(RealmList value);
    RealmList realmGet$genres();
    void realmSet$genres(RealmList value);
    int realmGet$duration();
    void realmSet$duration(int value);
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$adSurtitle();
    void realmSet$adSurtitle(String value);
    String realmGet$transTitle();
    void realmSet$transTitle(String value);
    RealmList realmGet$trailers();
    void realmSet$trailers(RealmList value);
    String realmGet$vodType();
    void realmSet$vodType(String value);
    int realmGet$seasonNumber();
    void realmSet$seasonNumber(int value);
    String realmGet$episodeNumber();
    void realmSet$episodeNumber(String value);
    boolean realmGet$isSerie();
    void realmSet$isSerie(boolean value);
    long realmGet$nextEpisode();
    void realmSet$nextEpisode(long value);
    String realmGet$imageID();
    void realmSet$imageID(String value);
    RealmList realmGet$adFlies();
    void realmSet$adFlies(RealmList value);
    RealmList realmGet$channelIds();
    void realmSet$channelIds(RealmList value);
    int realmGet$catchUpID();
    void realmSet$catchUpID(int value);
}
