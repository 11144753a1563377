/*
 * Models a VOD category node that can be stored through Realm, built from several REST payloads, a
 * raw JSON map or a Parcel, and shown through the VodItem and ImageItem interfaces. Every
 * constructor starts with empty child-category, asset and catalog lists and then copies what its
 * source provides; the JSON constructor recurses through "categories" to build a whole tree.
 * Identity rests on idCatalog alone: equality, hashing, the key, the ids and the image and cache
 * ids all come from it. Parceling carries only the scalar fields and directMetadata, in a fixed
 * order that writer and reader must share. Most VodItem answers are constants or follow from the
 * serie flag and the child list.
 */
package tv.cybedex.tucano.common.model.vod.hierarchy;

import android.os.Parcel;
import android.os.Parcelable;

import config.AssetItemListener;

import gd.VodItem;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import od.ImageUriBuilder;

import utils.ListUtils;
import sd.JsonUtils;

import se.ImageItem;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.ContentItem;
import tv.cybedex.tucano.common.restservice.pojo.vod.base.DirectMetadata;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryFirst;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryMainItem;

public class BasicCategory extends RealmObject implements VodItem, Parcelable, ImageItem {
    /**
     * Parcelable needs this static creator to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<BasicCategory> CREATOR = new Parcelable.Creator<BasicCategory>() {
        @Override
        public BasicCategory createFromParcel(Parcel source) {
            return new BasicCategory(source);
        }

        @Override
        public BasicCategory[] newArray(int size) {
            return new BasicCategory[size];
        }
    };

    /**
     * Filled from the "fictif" source flag; getRealSubCategories uses it to drop these children.
     */
    private boolean isFake;

    private long idCatalog;
    private int relativeAssetNumber;
    private String synopsis;
    private int absoluteAssetNumber;
    private int idView;
    private String name;
    private int absoluteNotUniqueCount;
    private int order;
    private int moralityLevel;
    private boolean adult;
    private boolean main;
    private boolean serie;
    private boolean season;

    /**
     * Child categories; the JSON constructor fills it recursively, and getAmountOfSeasons counts
     * it.
     */
    private RealmList<BasicCategory> categories;

    private RealmList<AssetItem> assets;

    /**
     * Integer catalog entries copied from whichever payload built this object.
     */
    private RealmList<Integer> catalog;

    private DirectMetadata directMetadata;

    /**
     * The image type number sent with poster requests and returned for POSTER favorites; it is
     * static so it can be read without an instance.
     */
    public static int getCatPosterType() {
        return 540;
    }

    /**
     * The image type number sent with cover requests and used for every favorite type other than
     * POSTER.
     */
    public static int getCatCoverType() {
        return 550;
    }

    /**
     * The three lists are created up front so a new object never hands out null lists before a
     * setter replaces them.
     */
    public BasicCategory() {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made to the other. The child, asset and catalog lists and isFake are not in the parcel, so a
     * copy comes back with empty lists and isFake false.
     */
    protected BasicCategory(Parcel in) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        this.idCatalog = in.readLong();
        this.relativeAssetNumber = in.readInt();
        this.synopsis = in.readString();
        this.absoluteAssetNumber = in.readInt();
        this.idView = in.readInt();
        this.name = in.readString();
        this.absoluteNotUniqueCount = in.readInt();
        this.order = in.readInt();
        this.moralityLevel = in.readInt();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        this.adult = in.readByte() != 0;
        this.main = in.readByte() != 0;
        this.serie = in.readByte() != 0;
        this.season = in.readByte() != 0;
        this.directMetadata = (DirectMetadata) in.readValue(DirectMetadata.class.getClassLoader());
    }

    public BasicCategory(long idCatalog) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        this.idCatalog = idCatalog;
    }

    /**
     * A category made this way gets id -1, so every such instance is equal to the others under
     * equals and shares the key "category_-1".
     */
    public BasicCategory(String name) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        this.name = name;
        this.idCatalog = -1;
    }

    /**
     * Copies counts, flags, order, id and catalog from the payload, with fictif becoming isFake;
     * moralityLevel, season and directMetadata keep their defaults.
     */
    public BasicCategory(CategoryFirst categoryFirst) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        this.relativeAssetNumber = categoryFirst.getRelativeAssetNumber();
        this.synopsis = categoryFirst.getSynopsis();
        this.absoluteAssetNumber = categoryFirst.getAbsoluteAssetNumber();
        this.idView = categoryFirst.getIdView();
        this.name = categoryFirst.getName();
        this.absoluteNotUniqueCount = categoryFirst.getAbsoluteNotUniqueCount();
        this.main = categoryFirst.isMain();
        this.adult = categoryFirst.isAdult();
        this.order = categoryFirst.getOrder();
        this.idCatalog = categoryFirst.getIdCatalog();
        this.serie = categoryFirst.isSerie();
        this.isFake = categoryFirst.isFictif();

        this.catalog.addAll(categoryFirst.getCatalog());
    }

    /**
     * Only the id and, when the item carries content, the serie flag, catalog, metadata and
     * synopsis are taken; the name stays null.
     */
    public BasicCategory(ContentItem item) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        this.idCatalog = item.getIdItem();
        // A missing content object makes this false rather than failing.
        this.serie = item.getContent() != null && item.getContent().isSerie();

        if (item.getContent() !=  null) {
            this.catalog.addAll(item.getContent().getCatalog());
            this.directMetadata = item.getContent().getDirectMetadata();
            this.synopsis = item.getContent().getSynopsis();

            this.directMetadata = item.getContent().getDirectMetadata();
            this.synopsis = item.getContent().getSynopsis();
        }
    }

    /**
     * adult, main, serie and isFake are not given by this payload and stay false.
     */
    public BasicCategory(CategoryMainItem categoryMainItem) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        this.relativeAssetNumber = categoryMainItem.getRelativeAssetNumber();
        this.synopsis = categoryMainItem.getSynopsis();
        this.absoluteAssetNumber = categoryMainItem.getAbsoluteAssetNumber();
        this.idView = categoryMainItem.getIdView();
        this.name = categoryMainItem.getName();
        this.absoluteNotUniqueCount = categoryMainItem.getAbsoluteNotUniqueCount();
        this.order = categoryMainItem.getOrder();
        this.idCatalog = categoryMainItem.getIdCatalog();

        this.catalog.addAll(categoryMainItem.getCatalog());
    }

    /**
     * idCatalog comes in as an int and widens to the long field; serie, season and the catalog
     * keep their defaults.
     */
    public BasicCategory(int relativeAssetNumber, String synopsis, int absoluteAssetNumber, int idView, String name, int absoluteNotUniqueCount, int order, boolean adult, boolean main, int idCatalog) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        this.relativeAssetNumber = relativeAssetNumber;
        this.synopsis = synopsis;
        this.absoluteAssetNumber = absoluteAssetNumber;
        this.idView = idView;
        this.name = name;
        this.absoluteNotUniqueCount = absoluteNotUniqueCount;
        this.order = order;
        this.adult = adult;
        this.main = main;
        this.idCatalog = idCatalog;
    }

    @SuppressWarnings("unchecked")
    public BasicCategory(Map<String, Object> json) {
        this.categories = new RealmList<>();
        this.assets = new RealmList<>();
        this.catalog = new RealmList<>();

        // Missing numeric keys fall back to 0 and missing strings to "", so a bare map gives id 0
        // and an empty name. Numbers are narrowed with intValue, so a value of 12.0 becomes 12.
        this.idCatalog = JsonUtils.getNumber(json, "idCatalog", 0.0).intValue();
        this.relativeAssetNumber = JsonUtils.getNumber(json, "relative_asset_number", 0.0).intValue();
        this.synopsis = JsonUtils.getString(json, "synopsis", "");
        this.absoluteAssetNumber = JsonUtils.getNumber(json, "absolute_asset_number", 0.0).intValue();
        this.idView = JsonUtils.getNumber(json, "idView", 0.0).intValue();
        this.name = JsonUtils.getString(json, "name", "");
        this.absoluteNotUniqueCount = JsonUtils.getNumber(json, "absolute_not_unique_count", 0.0).intValue();
        this.order = JsonUtils.getNumber(json, "order", 0.0).intValue();
        this.adult = JsonUtils.getBoolean(json, "adult", false);
        this.main = JsonUtils.getBoolean(json, "main", false);
        this.serie = JsonUtils.getBoolean(json, "serie", false);
        this.season = JsonUtils.getBoolean(json, "season", false);
        this.moralityLevel = JsonUtils.getNumber(json, "moralityLevel", 0.0).intValue();
        this.isFake = JsonUtils.getBoolean(json, "fictif", false);

        // Passes null to DirectMetadata.parse when the key is absent.
        this.directMetadata = DirectMetadata.parse(JsonUtils.getJsonObject(json,"directMetadata" ,null));

        // Each child map is parsed by this same constructor, so the tree is as deep as the JSON
        // nesting; a missing or empty list leaves no children.
        List<Map<String, Object>> categories = (List<Map<String, Object>>) JsonUtils.getList(json, "categories");
        if (categories != null && ! categories.isEmpty()) {
            for (Map<String, Object> category : categories) {
                BasicCategory subCategory = new BasicCategory(category);
                this.getSubCategories().add(subCategory);
            }
        }

        // Gson reads the catalog ids as doubles; they are kept as ints.
        this.catalog = new RealmList<>();
        List<Integer> objectList = JsonUtils.getIntegerList(json, "catalog", new ArrayList<>());
        this.catalog.addAll(objectList);
    }

    /**
     * Builds a string key from the id, for example id 42 gives "category_42".
     */
    public String getKey() {
        return "category_" + idCatalog;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRelativeAssetNumber() {
        return relativeAssetNumber;
    }

    public void setRelativeAssetNumber(int relativeAssetNumber) {
        this.relativeAssetNumber = relativeAssetNumber;
    }

    @Override
    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public int getAbsoluteAssetNumber() {
        return absoluteAssetNumber;
    }

    public void setAbsoluteAssetNumber(int absoluteAssetNumber) {
        this.absoluteAssetNumber = absoluteAssetNumber;
    }

    public int getIdView() {
        return idView;
    }

    public void setIdView(int idView) {
        this.idView = idView;
    }

    public int getAbsoluteNotUniqueCount() {
        return absoluteNotUniqueCount;
    }

    public void setAbsoluteNotUniqueCount(int absoluteNotUniqueCount) {
        this.absoluteNotUniqueCount = absoluteNotUniqueCount;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isFake() {
        return isFake;
    }

    public RealmList<AssetItem> getAssets() {
        return assets;
    }

    public RealmList<Integer> getCatalog() {
        return catalog;
    }

    public void setCatalog(RealmList<Integer> catalog) {
        this.catalog = catalog;
    }

    public RealmList<BasicCategory> getSubCategories() {
        return categories;
    }

    public void setSubCategories(RealmList<BasicCategory> subCategories) {
        this.categories = subCategories;
    }

    /**
     * Drops children named "_default" and those flagged fake, then removes duplicates. Because
     * equals compares idCatalog only, two children with id 7 keep just the first. The result is a
     * new list; the stored children are not changed.
     */
    public RealmList<BasicCategory> getRealSubCategories() {
        RealmList<BasicCategory> realCategories = new RealmList<>();
        return this.categories.stream()
                .filter(x -> !"_default".equals(x.getName()))
                .filter(x -> !x.isFake())
                .distinct()
                .collect(Collectors.toCollection(() -> realCategories));
    }

    @Override
    public long getId() {
        return idCatalog;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean isSerie() {
        return serie;
    }

    public boolean isSeason() {
        return season;
    }

    @Override
    public int getMoralityLevel() {
        return moralityLevel;
    }

    // VodItem methods:

    public long getIdCatalog() {
        return idCatalog;
    }

    /**
     * Always -1 here, while getIdCatalog and getId give the real id.
     */
    @Override
    public long getCatalogId() {
        return -1;
    }

    /**
     * Series categories report 1 and all others 2.
     */
    @Override
    public int getType() {
        return serie ? 1 : 2;
    }

    /**
     * Only series consult the app-wide feature switch; a series gets "SVOD" when it is on, and
     * non-series always get "".
     */
    @Override
    public String getVodType() {
        boolean shouldBePremium = false;
        if (serie) {
            shouldBePremium = TucanoApplication.getAppComponent().getConfig().getFeatures().getShowVodModForSerie();
        }
        return shouldBePremium ? "SVOD" : "";
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getDescription() {
        return synopsis;
    }

    /**
     * Serie and season ids both resolve to idCatalog, since getId returns that same field.
     */
    @Override
    public long getSerieId() {
        return idCatalog;
    }

    @Override
    public long getSerieContainerId() {
        return -1;
    }

    @Override
    public long getSeasonId() {
        return getId();
    }

    @Override
    public String getEpisode() {
        return "0";
    }

    @Override
    public int getSeason() {
        return 0;
    }

    /**
     * Counts every child, including fake and "_default" ones that getRealSubCategories would drop.
     */
    @Override
    public int getAmountOfSeasons() {
        return this.categories.size();
    }

    @Override
    public List<String> getGenres() {
        return new ArrayList<>();
    }

    @Override
    public String getReleaseDate() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * Returns the metadata's list only when it exists and is non-empty; otherwise it gives an
     * immutable empty list, never null.
     */
    @Override
    public List<Integer> getChannelIds() {
        return directMetadata != null
                && ! ListUtils.isEmpty(directMetadata.getChannelIds())
                ? directMetadata.getChannelIds() : Collections.emptyList();
    }

    @Override
    public boolean isCatchup() {
        return false;
    }

    @Override
    public List<String> getPath() {
        return null;
    }

    /**
     * Same rule as getChannelIds: metadata's list when non-empty, else an immutable empty list.
     */
    @Override
    public List<String> getAdFlies() {
        return directMetadata != null
                && ! ListUtils.isEmpty(directMetadata.getAdFlies())
                ? directMetadata.getAdFlies() : Collections.emptyList();
    }

    /**
     * Null when no metadata was loaded.
     */
    public String getASERIECLL() {
        return directMetadata != null ? directMetadata.getaSERIECLL() : null;
    }

    @Override
    public Integer getSeekTime() {
        return 0;
    }

    // ImageItem methods:

    @Override
    public int getCoverType() {
        return getCatCoverType();
    }

    @Override
    public int getPosterType() {
        return getCatPosterType();
    }

    @Override
    public ImageUriBuilder getCoverUriBuilder() {
        // The id and type are turned into strings by concatenation, for example id 42 with the
        // cover type gives "42" and "550", with a 640 by 360 size.
        return new ImageUriBuilder().setImageId("" + idCatalog).setImageType("" + getCoverType()).setWidth(640).setHeight(360).setRatio(169);
    }

    @Override
    public ImageUriBuilder getPosterUriBuilder() {
        // Same pattern as the cover builder but with the poster type and a 200 by 300 size.
        return new ImageUriBuilder().setImageId("" + idCatalog).setImageType("" +  getPosterType()).setWidth(200).setHeight(300).setRatio(23);
    }

    @Override
    public long getCachePictureId() {
        return idCatalog;
    }

    /**
     * POSTER maps to the poster type; any other value, including null, falls through to the cover
     * type.
     */
    @Override
    public int getFavoriteImageType(AssetItemListener type) {
        if (type == AssetItemListener.POSTER) {
            return getPosterType();
        } else {
            return getCoverType();
        }
    }

    @Override
    public Long getImageFavoriteId() {
        return idCatalog;
    }

    // parcelable methods:
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order in the Parcel constructor; only these fourteen
        // values are written.
        dest.writeLong(this.idCatalog);
        dest.writeInt(this.relativeAssetNumber);
        dest.writeString(this.synopsis);
        dest.writeInt(this.absoluteAssetNumber);
        dest.writeInt(this.idView);
        dest.writeString(this.name);
        dest.writeInt(this.absoluteNotUniqueCount);
        dest.writeInt(this.order);
        dest.writeInt(this.moralityLevel);
        dest.writeByte(this.adult ? (byte) 1 : (byte) 0);
        dest.writeByte(this.main ? (byte) 1 : (byte) 0);
        dest.writeByte(this.serie ? (byte) 1 : (byte) 0);
        dest.writeByte(this.season ? (byte) 1 : (byte) 0);
        dest.writeValue(this.directMetadata);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BasicCategory)) return false;
        BasicCategory that = (BasicCategory) o;
        // Equality uses idCatalog alone, so categories with different names but the same id are
        // equal, and hashCode hashes the same single field to keep the two consistent.
        return idCatalog == that.getIdCatalog();
    }

    @Override
    public int hashCode() {
        return Objects.hash(idCatalog);
    }

    @Override
    public String toString() {
        // Returns the name, which can be null for objects built from a bare id or a ContentItem.
        return name;
    }
}
