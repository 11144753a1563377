/*
 * Realm-stored pair of an asset id and a seek value for that asset, read and written through the
 * realmGet$/realmSet$ accessors like the other Realm models here.
 */
package tv.cybedex.tucano.common.model.vod.listcontent;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.tv_cybedex_tucano_common_model_vod_listcontent_SeekItemRealmProxyInterface;

public class SeekItem extends RealmObject implements tv_cybedex_tucano_common_model_vod_listcontent_SeekItemRealmProxyInterface {
    long assetId;
    int seek;

    /**
     * No-argument form, which Realm needs to create instances; both fields start at zero.
     */
    public SeekItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public SeekItem(long assetId, int seek) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$assetId( assetId );
        realmSet$seek( seek );
    }

    public long getAssetId() {
        return realmGet$assetId();
    }

    /**
     * Takes an int that widens to the long field, so an id beyond the int range can only be set
     * through the two-argument constructor.
     */
    public void setAssetId(int assetId) {
        realmSet$assetId( assetId );
    }

    public int getSeek() {
        return realmGet$seek();
    }

    public void setSeek(int seek) {
        realmSet$seek( seek );
    }

    @Override
    public long realmGet$assetId() {
        return assetId;
    }

    @Override
    public void realmSet$assetId(long assetId) {
        this.assetId = assetId;
    }

    @Override
    public int realmGet$seek() {
        return seek;
    }

    @Override
    public void realmSet$seek(int seek) {
        this.seek = seek;
    }
}
