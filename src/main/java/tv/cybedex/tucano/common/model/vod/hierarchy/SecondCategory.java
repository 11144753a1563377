/*
 * A Realm-persisted second-level category with a catalog id, a BasicCategory, a list of
 * SeriesCategory and a type. Only the type's ordinal is stored. The getter rebuilds the enum from
 * the ordinal on first use and caches it in the ignored field. Equality and hashing use only
 * idCatalog.
 */
package tv.cybedex.tucano.common.model.vod.hierarchy;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class SecondCategory extends RealmObject {

    private int idCatalog;

    /**
     * Default 0, so a record saved without a type reads back as the first SecondCategoryType
     * constant.
     */
    private int secondaryTypeOrdinal;
    private BasicCategory basicCategory;
    private RealmList<SeriesCategory> seriesCategories;

    // Not persisted; restored lazily from secondaryTypeOrdinal
    @Ignore
    private SecondCategoryType secondCategoryType;

    public SecondCategory() {
    }

    public SecondCategory(int idCatalog, RealmList<SeriesCategory> listSeriesCategory, SecondCategoryType secondCategoryType, BasicCategory basicCategory) {
        this.idCatalog = idCatalog;
        this.seriesCategories = listSeriesCategory;
        // Like setSecondCategoryType, this sets both the cached type and
        // secondaryTypeOrdinal.
        this.secondCategoryType = secondCategoryType;
        // A null type leaves the ordinal at 0, so getSecondCategoryType later returns the first
        // constant rather than null.
        if (secondCategoryType != null) this.secondaryTypeOrdinal = secondCategoryType.ordinal();
        this.basicCategory = basicCategory;
    }

    public int getIdCatalog() {
        return idCatalog;
    }

    public void setIdCatalog(int idCatalog) {
        this.idCatalog = idCatalog;
    }

    public BasicCategory getBasicCategory() {
        return basicCategory;
    }

    public RealmList<SeriesCategory> getSeriesCategories() {
        return seriesCategories;
    }

    public void setSeriesCategories(RealmList<SeriesCategory> seriesCategories) {
        this.seriesCategories = seriesCategories;
    }

    public SecondCategoryType getSecondCategoryType() {
        if(secondCategoryType == null){
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
            secondCategoryType = SecondCategoryType.values()[secondaryTypeOrdinal];
        }
        return secondCategoryType;
    }

    public void setSecondCategoryType(SecondCategoryType secondCategoryType) {
        this.secondCategoryType = secondCategoryType;
        // Unlike the constructor, a null argument throws NullPointerException here.
        this.secondaryTypeOrdinal = secondCategoryType.ordinal();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SecondCategory)) return false;
        SecondCategory that = (SecondCategory) o;
        return idCatalog == that.idCatalog;
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, consistent with equals.
        return idCatalog;
    }

}
