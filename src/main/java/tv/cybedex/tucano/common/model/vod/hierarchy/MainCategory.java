/*
 * A Realm-persisted top-level category built from a CategoryFirst response. It holds its own
 * BasicCategory, a flat list of second-level BasicCategory entries, an optional asset container
 * and the id of a default category. parseCategoryFirst picks the catch-up or VOD builder. Both
 * builders start from the private constructor, which copies the catalog id and wraps the source in
 * a BasicCategory. Equality and hashing use only idCatalog.
 */
package tv.cybedex.tucano.common.model.vod.hierarchy;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import utils.ListUtils;

import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryFirst;

public class MainCategory extends RealmObject {

    /**
     * Sorts ascending by BasicCategory order, so orders 5 and 2 put the 2 first. Both elements
     * need a non-null basicCategory, or getOrder throws.
     */
    public static final Comparator<MainCategory> BASIC_CATEGORY_ORDER = (o1, o2) -> Integer.compare(o1.getBasicCategory().getOrder(), o2.getBasicCategory().getOrder());
    public static final int DEFAULT_ID_CATEGORY_VALUE = -1;

    private long idCatalog;
    private int idDefaultCategory;

    /**
     * Ordinal of a MainCategoryType. The default 0 reads back as the first constant.
     */
    private int mainCategoryTypeId;

    private AssetContainer assetItemList;

    private BasicCategory basicCategory;

    private RealmList<BasicCategory> secondCategoryList;

    /**
     * Leaves basicCategory and secondCategoryList null, so addSubcategories and the comparator
     * fail on such an instance until they are set.
     */
    public MainCategory() {
        idDefaultCategory = DEFAULT_ID_CATEGORY_VALUE;
    }

    /**
     * Every instance built this way has idCatalog -1, so they all compare equal to each other.
     */
    public MainCategory(String name) {
        idDefaultCategory = DEFAULT_ID_CATEGORY_VALUE;
        idCatalog        = -1;
        basicCategory    = new BasicCategory(name);
        secondCategoryList = new RealmList<>();
    }

    /**
     * Only the value 1 selects the catch-up builder; any other id goes to the VOD builder.
     */
    public static MainCategory parseCategoryFirst(CategoryFirst categoryToParse, int categoryIdSelected) {
        if(categoryIdSelected == 1){
            return fromCatchup(categoryToParse);
        }else{
            return fromVod(categoryToParse);
        }
    }

    private static MainCategory fromVod(CategoryFirst categoryFirst) {
        final MainCategory mainCategory = new MainCategory(categoryFirst);
        // With no children, the result keeps an empty second list and the default id -1.
        if(ListUtils.isEmpty(categoryFirst.getCategories())) return mainCategory;
        // For a non-main parent, a child named "_default" or flagged fictif becomes the default,
        // stored negated (id 42 is stored as -42). A later match overwrites an earlier one. Other
        // children are appended in input order.
        if(!categoryFirst.isMain()){
            categoryFirst.getCategories().forEach(c -> {
                // Each child needs a non-null name, or equals throws.
                if(c.getName().equals("_default") || c.isFictif())
                    mainCategory.setIdDefaultCategory(-c.getIdCatalog());
                else
                    mainCategory.getSecondCategoryList().add(new BasicCategory(c));
            });
        }else {
            // For a main parent, a fictif child's id is kept positive, and the last fictif child
            // wins.
            final List<BasicCategory> subCategories = new ArrayList<>();
            boolean hasFictifCategory = false;
            for(CategoryFirst c: categoryFirst.getCategories()){
                if(c.isFictif()){
                    mainCategory.setIdDefaultCategory(c.getIdCatalog());
                    hasFictifCategory = true;
                }else{
                    subCategories.add(new BasicCategory(c));
                }
            }
            // Without a fictif child, the parent's own id becomes the default only when its order
            // is 0. Order 0 with id 7 gives 7; order 3 gives -1.
            if(!hasFictifCategory) mainCategory.setIdDefaultCategory(categoryFirst.getOrder()==0?categoryFirst.getIdCatalog():-1);
            mainCategory.addSubcategories(subCategories);
        }
        return mainCategory;
    }
    
    private static MainCategory fromCatchup(CategoryFirst categoryFirst) {
        final MainCategory mainCategory = new MainCategory(categoryFirst);
        // Only null is checked here. Every child is appended, and idDefaultCategory stays -1.
        if(categoryFirst.getCategories()==null) return mainCategory;

        for (final CategoryFirst catMaster : categoryFirst.getCategories()) {
            mainCategory.getSecondCategoryList().add(new BasicCategory(catMaster));
        }

        return mainCategory;
    }

    private MainCategory(CategoryFirst assetItemCategory) {
        idDefaultCategory = DEFAULT_ID_CATEGORY_VALUE;
        idCatalog = assetItemCategory.getIdCatalog();
        basicCategory = new BasicCategory(assetItemCategory);
        secondCategoryList = new RealmList<>();
    }


    public AssetContainer getAssetItemList() {
        return assetItemList;
    }

    public void setAssetItemList(AssetContainer assetItemList) {
        this.assetItemList = assetItemList;
    }

    public long getIdCatalog() {
        return idCatalog;
    }

    public void setIdCatalog(long idCatalog) {
        this.idCatalog = idCatalog;
    }

    public BasicCategory getBasicCategory() {
        return basicCategory;
    }

    public void setBasicCategory(BasicCategory basicCategory) {
        this.basicCategory = basicCategory;
    }

    public RealmList<BasicCategory> getSecondCategoryList() {
        return secondCategoryList;
    }

    /**
     * An id outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    public MainCategoryType getMainCategoryType() {
        return MainCategoryType.values()[mainCategoryTypeId];
    }

    /**
     * Despite its name, this sets mainCategoryTypeId from the enum's ordinal.
     */
    public void setMainCategoryId(MainCategoryType mainCategoryType) {
        this.mainCategoryTypeId = mainCategoryType.ordinal();
    }

    public int getMainCategoryTypeId() {
        return  mainCategoryTypeId;
    }

    public void setMainCategoryTypeId(int mainCategoryTypeId) {
        this.mainCategoryTypeId = mainCategoryTypeId;
    }

    public void addSubcategories(List<BasicCategory> subCategories){
        getSecondCategoryList().addAll(subCategories);
    }

    @Override
    public String toString(){
        // Returns "-" when there is no BasicCategory.
        return getBasicCategory() != null? getBasicCategory().getName() : "-";
    }

    public int getIdDefaultCategory() {
        return idDefaultCategory;
    }

    public void setIdDefaultCategory(int idDefaultCategory) {
        this.idDefaultCategory = idDefaultCategory;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MainCategory that = (MainCategory) o;
        // Name, lists and default id are ignored, so two categories with the same catalog id are
        // equal, matching hashCode.
        return idCatalog == that.idCatalog;
    }

    @Override
    public int hashCode() {
        return Objects.hash(idCatalog);
    }
}
