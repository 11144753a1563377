// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

public interface tv_cybedex_tucano_common_model_vod_listcontent_AssetContainerRealmProxyInterface {
    RealmList realmGet$assetItemRealmList();
    BasicCategory realmGet$defaultCat();
    long realmGet$idCatalog();
    RealmList realmGet$seriesRealmList();
    void realmSet$assetItemRealmList(RealmList assetItemRealmList);
    void realmSet$defaultCat(BasicCategory defaultCat);
    void realmSet$idCatalog(long idCatalog);
    void realmSet$seriesRealmList(RealmList seriesRealmList);
}
