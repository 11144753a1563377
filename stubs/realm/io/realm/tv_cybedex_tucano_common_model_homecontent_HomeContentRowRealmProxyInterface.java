// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.homecontent.HomeContentRow, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;

public interface tv_cybedex_tucano_common_model_homecontent_HomeContentRowRealmProxyInterface {
    AssetContainer realmGet$assetContainer();
    RealmList realmGet$baseHomeContentItemList();
    String realmGet$description();
    int realmGet$designType();
    String realmGet$idAdvertising();
    int realmGet$rowId();
    String realmGet$url();
    void realmSet$assetContainer(AssetContainer assetContainer);
    void realmSet$baseHomeContentItemList(RealmList baseHomeContentItemList);
    void realmSet$description(String description);
    void realmSet$designType(int designType);
    void realmSet$idAdvertising(String idAdvertising);
    void realmSet$rowId(int rowId);
    void realmSet$url(String url);
}
