/*
 * Realm-stored listing for one catalog: a catalog id, asset items, series categories and an
 * optional default category. Every constructor first sets both lists to new empty lists and the
 * default category to null, then fills in its arguments. All reads and writes pass through the
 * realmGet$/realmSet$ accessors, which a managed Realm proxy can override, so code should use them
 * rather than the fields. getAssetItemList returns detached copies, while getAssetItemRealmList
 * returns the held list itself.
 */
package tv.cybedex.tucano.common.model.vod.listcontent;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.tv_cybedex_tucano_common_model_vod_listcontent_AssetContainerRealmProxyInterface;

import java.util.List;

import utils.ListUtils;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.homecontent.HomeContentItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

public class AssetContainer extends RealmObject implements tv_cybedex_tucano_common_model_vod_listcontent_AssetContainerRealmProxyInterface {
    private RealmList<AssetItem> assetItemRealmList;
    private long idCatalog;
    private BasicCategory defaultCat;
    private RealmList<BasicCategory> seriesRealmList;

    /**
     * Reserved catalog ids at the top of the int range, 2147483647 and 2147483646; either widens
     * to the long idCatalog without loss.
     */
    public static final int FAVORITES_PRIMARY_KEY = Integer.MAX_VALUE ;
    public static final int CONTINUE_WATCHING = Integer.MAX_VALUE - 1;

    /**
     * Keeps the caller's asset list itself, not a copy, in place of the empty one set first; a
     * null assetItems leaves the asset list null while the series list stays empty.
     */
    public AssetContainer(long idCatalog, RealmList<AssetItem> assetItems) {
        // Lets a managed proxy set up its Realm context before any accessor below runs.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$assetItemRealmList(new RealmList<AssetItem>());
        realmSet$seriesRealmList(new RealmList<BasicCategory>());
        realmSet$defaultCat(null);

        realmSet$idCatalog(idCatalog);
        realmSet$assetItemRealmList(assetItems);
    }

    public AssetContainer(long idCatalog, BasicCategory category, RealmList<AssetItem> assetItems, RealmList<BasicCategory> series) {
        this( idCatalog, assetItems );
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Copies the series elements into the fresh list made by the delegated constructor, so
        // later changes to the caller's list are not seen here.
        realmGet$seriesRealmList().addAll( series );
        realmSet$defaultCat(category);
    }


    public AssetContainer() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$assetItemRealmList(new RealmList<AssetItem>());
        realmSet$seriesRealmList(new RealmList<BasicCategory>());
        realmSet$defaultCat(null);
    }

    public AssetContainer(long idCatalog, RealmList<AssetItem> assetItems, RealmList<BasicCategory> series) {
        this( idCatalog, null, assetItems, series );
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
    /**
     * Keeps only items whose getAssetItem is non-null: three items with one null asset give two
     * assets.
     */
    public AssetContainer(RealmList<HomeContentItem> homeContentItems, int idCatalog) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$assetItemRealmList(new RealmList<AssetItem>());
        realmSet$seriesRealmList(new RealmList<BasicCategory>());
        realmSet$defaultCat(null);


        realmSet$idCatalog(idCatalog);
        realmSet$assetItemRealmList(new RealmList<>());
        for( HomeContentItem homeContentItem : homeContentItems ) {
            if( homeContentItem.getAssetItem() != null )
                realmGet$assetItemRealmList().add(  homeContentItem.getAssetItem()  );
        }

    }

    public long getIdCatalog() {
        return realmGet$idCatalog();
    }

    public void setIdCatalog(long idCatalog) {
        realmSet$idCatalog(idCatalog);
    }

    public List<AssetItem> getAssetItemList() {
        // Opens the default Realm, copies every asset out with copyFromRealm and closes the
        // instance in finally even if copying throws, so edits to the result never reach the
        // database.
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.copyFromRealm( getAssetItemRealmList() );
        } finally {
            realm.close();
        }
    }

    public RealmList<AssetItem> getAssetItemRealmList() {
        return realmGet$assetItemRealmList();
    }

    public void setAssetItemRealmList(RealmList<AssetItem> assetItems) {
        realmSet$assetItemRealmList(assetItems);
    }


    /**
     * True only when both lists are empty by ListUtils.isEmpty; the default category and catalog
     * id do not count.
     */
    public boolean isEmpty() {
        return ListUtils.isEmpty( getSerieItemRealmList() ) && ListUtils.isEmpty( getAssetItemRealmList() );
    }

    public RealmList<BasicCategory> getSerieItemRealmList() {
        return realmGet$seriesRealmList();
    }

    public void setSerieItemRealmList(RealmList<BasicCategory> series) {
        realmSet$seriesRealmList(series);
    }

    public BasicCategory getDefaultCategory() {
        return realmGet$defaultCat();
    }

    @Override
    public RealmList realmGet$assetItemRealmList() {
        return assetItemRealmList;
    }

    @Override
    public BasicCategory realmGet$defaultCat() {
        return defaultCat;
    }

    @Override
    public long realmGet$idCatalog() {
        return idCatalog;
    }

    @Override
    public RealmList realmGet$seriesRealmList() {
        return seriesRealmList;
    }

    @Override
    public void realmSet$assetItemRealmList(RealmList assetItemRealmList) {
        this.assetItemRealmList = assetItemRealmList;
    }

    @Override
    public void realmSet$defaultCat(BasicCategory defaultCat) {
        this.defaultCat = defaultCat;
    }

    @Override
    public void realmSet$idCatalog(long idCatalog) {
        this.idCatalog = idCatalog;
    }

    @Override
    public void realmSet$seriesRealmList(RealmList seriesRealmList) {
        this.seriesRealmList = seriesRealmList;
    }
}
