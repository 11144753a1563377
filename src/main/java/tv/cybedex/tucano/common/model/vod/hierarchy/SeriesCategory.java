/*
 * A Realm-persisted series entry holding a catalog id, a BasicCategory and a list of
 * SeasonCategory. Its accessors store and return these references directly.
 */
package tv.cybedex.tucano.common.model.vod.hierarchy;

import io.realm.RealmList;
import io.realm.RealmObject;

public class SeriesCategory extends RealmObject {

    private int idCatalog;
    private BasicCategory basicCategory;

    /**
     * The constructor and setter assign the given list as is, with no copy, so changes made
     * through the caller's reference show up here.
     */
    RealmList<SeasonCategory> sezonCategoryList;

    public SeriesCategory() {
    }

    /**
     * The argument order is list, id, then BasicCategory, which differs from SecondCategory's
     * constructor.
     */
    public SeriesCategory(RealmList<SeasonCategory> sezonCategoryList, int idCatalog, BasicCategory basicCategory) {
        this.sezonCategoryList = sezonCategoryList;
        this.idCatalog = idCatalog;
        this.basicCategory = basicCategory;
    }

    public RealmList<SeasonCategory> getSezonCategoryList() {
        return sezonCategoryList;
    }

    public void setSezonCategoryList(RealmList<SeasonCategory> sezonCategoryList) {
        this.sezonCategoryList = sezonCategoryList;
    }

    public BasicCategory getBasicCategory() {
        return basicCategory;
    }

    public void setBasicCategory(BasicCategory basicCategory) {
        this.basicCategory = basicCategory;
    }

    public int getIdCatalog() {
        return idCatalog;
    }

    public void setIdCatalog(int idCatalog) {
        this.idCatalog = idCatalog;
    }
}
