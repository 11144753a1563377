/*
 * Groups home-screen cards into one Realm-stored row. After a caller fills the item list, buildRow
 * derives the row's design type and an optional AssetContainer from the first item, then copies
 * that item's type code into idAdvertising. Rows compare by id, description and URL only.
 */
package tv.cybedex.tucano.common.model.homecontent;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmList;
import io.realm.tv_cybedex_tucano_common_model_homecontent_HomeContentRowRealmProxyInterface;

import java.util.Objects;

import utils.ListUtils;

import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;

public class HomeContentRow extends RealmObject implements tv_cybedex_tucano_common_model_homecontent_HomeContentRowRealmProxyInterface {
    /**
     * buildRow compares the resolved type against the literal 1, the same value as this constant.
     */
    public static final int LIVE_TYPE = 1;
    public static final int VOD_TYPE = 4;
    private int rowId;
    private String idAdvertising;
    private String url;
    private int designType;
    private String description;
    /*
     * Items List
     */
    private RealmList<HomeContentItem> baseHomeContentItemList;
    /**
     * Set by buildRow when the resolved type is not 1; cleared there when its asset list is null
     * or empty.
     */
    public AssetContainer assetContainer;

    /**
     * constructor used by realm
     */
    public HomeContentRow() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Both constructors install an empty RealmList so the list getter is non-null for new
        // rows; 3 is the design type until buildRow runs.
        realmSet$designType(3);
        realmSet$baseHomeContentItemList(new RealmList<HomeContentItem>());
    }

    public HomeContentRow(int rowID) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$designType(3);
        realmSet$baseHomeContentItemList(new RealmList<HomeContentItem>());
        realmSet$rowId(rowID);
    }

    /**
     * Call after the item list is filled. The row takes the first item's design type, and an empty
     * list or a first item still at -1 falls back to designTypeByDefault: a first item with 1
     * gives 1, while a first item with -1 and a default of 3 gives 3.
     */
    public void buildRow(int designTypeByDefault) {
        int updateDesignType = !ListUtils.isEmpty(getBaseHomeContentItemList()) ? getBaseHomeContentItemList().get(0).getDesignType() : designTypeByDefault;
        realmSet$designType(updateDesignType);
        if (getDesignType() == -1) {
            realmSet$designType(designTypeByDefault);
        }
        /*
         * ASSET CONTAINER
         */
        if (HomeContentItemType.getHomeContentItemType(ListUtils.isEmpty(getBaseHomeContentItemList()) ? getIdAdvertising() : getBaseHomeContentItemList().get(0).getType()) != 1) {
            // The check above reads the first item's type, as idAdvertising gets it at the end.
            realmSet$assetContainer(new AssetContainer(getBaseHomeContentItemList(), realmGet$rowId()));
        }
        // A container without assets is dropped, so a non-null container always holds at least one
        // asset after this call.
        if (realmGet$assetContainer() != null && (realmGet$assetContainer().getAssetItemRealmList() == null || (realmGet$assetContainer().getAssetItemRealmList().size() == 0))) {
            realmSet$assetContainer(null);
        }
        // With an empty list, idAdvertising keeps its previous value.
        if (getBaseHomeContentItemList() != null && !getBaseHomeContentItemList().isEmpty()) {
            realmSet$idAdvertising(getBaseHomeContentItemList().get(0).getType());
        }
    }

    /**
     * The item list and the container take no part in equality, so rows with the same id,
     * description and URL are equal even when their items differ; hashCode uses the same three
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HomeContentRow that = (HomeContentRow) o;
        return realmGet$rowId() == that.realmGet$rowId()
                && Objects.equals(realmGet$description(), that.realmGet$description())
                && Objects.equals(realmGet$url(), that.realmGet$url());
    }

    @Override
    public int hashCode() {
        return Objects.hash(realmGet$rowId(), realmGet$description(), realmGet$url());
    }

    public RealmList<HomeContentItem> getBaseHomeContentItemList() {
        return realmGet$baseHomeContentItemList();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public int getDesignType() {
        return realmGet$designType();
    }

    public String getIdAdvertising() {
        return realmGet$idAdvertising();
    }

    public String getURL() {
        return realmGet$url();
    }

    @Override
    public AssetContainer realmGet$assetContainer() {
        return assetContainer;
    }

    @Override
    public RealmList realmGet$baseHomeContentItemList() {
        return baseHomeContentItemList;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public int realmGet$designType() {
        return designType;
    }

    @Override
    public String realmGet$idAdvertising() {
        return idAdvertising;
    }

    @Override
    public int realmGet$rowId() {
        return rowId;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$assetContainer(AssetContainer assetContainer) {
        this.assetContainer = assetContainer;
    }

    @Override
    public void realmSet$baseHomeContentItemList(RealmList baseHomeContentItemList) {
        this.baseHomeContentItemList = baseHomeContentItemList;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$designType(int designType) {
        this.designType = designType;
    }

    @Override
    public void realmSet$idAdvertising(String idAdvertising) {
        this.idAdvertising = idAdvertising;
    }

    @Override
    public void realmSet$rowId(int rowId) {
        this.rowId = rowId;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setURL(String URL) {
        realmSet$url(URL);
    }
}
