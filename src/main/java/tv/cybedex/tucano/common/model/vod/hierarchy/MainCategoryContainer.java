/*
 * A Realm-persisted holder that pairs an int id with a list of MainCategory. The constructor and
 * setMainCategories replace the list's contents with the given elements and sort them by
 * BASIC_CATEGORY_ORDER.
 */
package tv.cybedex.tucano.common.model.vod.hierarchy;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Collections;
import java.util.List;

public class MainCategoryContainer extends RealmObject {

    private int mainCategoryId;

    /**
     * getMainCategories returns this list itself, so items added through it are not re-sorted.
     */
    RealmList<MainCategory> mainCategories;

    public MainCategoryContainer() {
        this.mainCategories = new RealmList<>();
    }

    public MainCategoryContainer(int mainCategoryId, RealmList<MainCategory> mainCategories) {
        this.mainCategories = new RealmList<>();
        this.mainCategoryId = mainCategoryId;
        this.mainCategories = new RealmList<>();
        setMainCategories(mainCategories);
    }

    public int getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(int mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public List<MainCategory> getMainCategories() {
        return mainCategories;
    }


    /**
     * Clears, copies, then sorts. A null argument throws at addAll, and every element needs a
     * non-null BasicCategory for the sort.
     */
    public void setMainCategories(RealmList<MainCategory> mainCategories) {
        getMainCategories().clear();
        getMainCategories().addAll(mainCategories);
        Collections.sort(getMainCategories(), MainCategory.BASIC_CATEGORY_ORDER);
    }
}
