// Stand-in for the accessor interface that the Realm transformer generates for
// tv.cybedex.tucano.common.model.vod.listcontent.SeekItem, which the model implements
// with its realmGet$/realmSet$ accessors.
package io.realm;

public interface tv_cybedex_tucano_common_model_vod_listcontent_SeekItemRealmProxyInterface {
    long realmGet$assetId();
    void realmSet$assetId(long assetId);
    int realmGet$seek();
    void realmSet$seek(int seek);
}
