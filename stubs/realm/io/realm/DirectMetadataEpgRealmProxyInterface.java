// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.restservice.pojo.livetv.epg.DirectMetadataEpg, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

/**
 * Declares the actor and realis list accessors with a raw RealmList, so no element type is
 * checked, unlike the interface Realm generates, which names RealmList<element type>.
 */
public interface DirectMetadataEpgRealmProxyInterface {
    String realmGet$aDCSANAME();
    String realmGet$aDISSERIES();
    RealmList realmGet$aDLIACTORS();
    RealmList realmGet$aDLIREALIS();
    Integer realmGet$aDORIEPIID();
    Integer realmGet$aDSERIECLL();
    String realmGet$aDSERIESEA();
    String realmGet$aDSERIESEP();
    String realmGet$aDSURTITLE();
    String realmGet$image_id();
    Integer realmGet$sACATCHUP();
    String realmGet$serie_title();
    String realmGet$title();
    String realmGet$year();
    void realmSet$aDCSANAME(String str);
    void realmSet$aDISSERIES(String str);
    void realmSet$aDLIACTORS(RealmList realmList);
    void realmSet$aDLIREALIS(RealmList realmList);
    void realmSet$aDORIEPIID(Integer num);
    void realmSet$aDSERIECLL(Integer num);
    void realmSet$aDSERIESEA(String str);
    void realmSet$aDSERIESEP(String str);
    void realmSet$aDSURTITLE(String str);
    void realmSet$image_id(String str);
    void realmSet$sACATCHUP(Integer num);
    void realmSet$serie_title(String str);
    void realmSet$title(String str);
    void realmSet$year(String str);
}
