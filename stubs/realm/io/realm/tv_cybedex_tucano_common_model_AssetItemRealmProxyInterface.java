// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.AssetItem, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.restservice.pojo.vod.base.DirectMetadata;

/**
 * Declares the catalog, package, path, negpath and category accessors with a raw RealmList, so the
 * compiler checks no element type, unlike the generated Realm interface, which declares
 * RealmList<element type>.
 */
public interface tv_cybedex_tucano_common_model_AssetItemRealmProxyInterface {
    long realmGet$assetId();
    boolean realmGet$downloadable();
    Integer realmGet$seekTime();
    RealmList realmGet$catalog();
    String realmGet$validityEndDate();
    RealmList realmGet$packageIds();
    String realmGet$trailer();
    RealmList realmGet$path();
    int realmGet$moralityLevel();
    RealmList realmGet$negpath();
    String realmGet$idLanguage();
    RealmList realmGet$category();
    DirectMetadata realmGet$directMetadata();
    int realmGet$order();
    String realmGet$synopsis();
    String realmGet$assetType();
    String realmGet$typeDescription();
    boolean realmGet$isParentAssetSerie();
    String realmGet$downloadState();
    void realmSet$assetId(long value);
    void realmSet$downloadable(boolean value);
    void realmSet$seekTime(Integer value);
    void realmSet$catalog(RealmList value);
    void realmSet$validityEndDate(String value);
    void realmSet$packageIds(RealmList value);
    void realmSet$trailer(String value);
    void realmSet$path(RealmList value);
    void realmSet$moralityLevel(int value);
    void realmSet$negpath(RealmList value);
    void realmSet$idLanguage(String value);
    void realmSet$category(RealmList value);
    void realmSet$directMetadata(DirectMetadata value);
    void realmSet$order(int value);
    void realmSet$synopsis(String value);
    void realmSet$assetType(String value);
    void realmSet$typeDescription(String value);
    void realmSet$isParentAssetSerie(boolean value);
    void realmSet$downloadState(String value);
}
