/*
 * Holds one catalogue asset as mapped from JSON by Gson through the SerializedName keys, with
 * setters for building or adjusting it in code. The identifier a caller sees depends on the serie
 * flag: getIdAsset swaps to idCatalog for series, while toString keeps the raw idAsset. Series
 * detection in isSerie is broader, since it also accepts a type of SERIES.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.base;

import java.util.List;

import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;

import com.google.gson.annotations.SerializedName;

public class Asset {
    @SerializedName("idAsset") private long idAsset;
    @SerializedName("name") private String name;
    @SerializedName("categories") private List<BasicCategory> categories;
    @SerializedName("directMetadata") private DirectMetadata directMetadata;
    @SerializedName("downloadable") private boolean downloadable;
    @SerializedName("category") private List<Integer> category;
    @SerializedName("catalog") private List<Integer> catalog;
    @SerializedName("validityEndDate") private String validityEndDate;
    @SerializedName("type") private String type;

    @SerializedName("seekTime") private Integer seekTime;

    @SerializedName("path") private List<String> path;
    @SerializedName("negpath") private List<String> negpath;

    @SerializedName("packageIds") private List<Integer> packageIds;

    @SerializedName("synopsis") private String synopsis;
    @SerializedName("idLanguage") private String idLanguage;
    @SerializedName("moralityLevel") private int moralityLevel;
    /**
     * Stays -1 when the JSON lacks idCatalog, because Gson keeps the field initialiser for absent
     * keys; a series asset without it then reports -1 as its id.
     */
    @SerializedName("idCatalog") private long idCatalog = -1;

    /**
     * Has no SerializedName, so Gson matches it by the field name channelID; -1 remains until it
     * is set.
     */
    private long channelID = -1;
    @SerializedName("serie") private boolean serie = false;

    public List<Integer> getCatalog() {
        return catalog;
    }

    public List<BasicCategory> getCategories() {
        return categories;
    }

    public List<Integer> getCategory() {
        return category;
    }

    public long getChannelID() {
        return channelID;
    }

    public DirectMetadata getDirectMetadata() {
        return directMetadata;
    }

    public long getIdAsset() {
        // Only the serie field picks the id: with serie true, idAsset 7 and idCatalog 42 this
        // returns 42, but an asset typed SERIES with serie false still returns 7.
        return serie ? idCatalog : idAsset;
    }

    public String getIdLanguage() {
        return idLanguage;
    }

    public int getMoralityLevel() {
        return moralityLevel;
    }

    public String getName() {
        return name;
    }

    public List<String> getNegpath() {
        return negpath;
    }

    public List<Integer> getPackageIds() {
        return packageIds;
    }

    public List<String> getPath() {
        return path;
    }

    public Integer getSeekTime() {
        return seekTime;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getType() {
        return type;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isSerie() {
        // True when the flag is set or the type equals SERIES ignoring case, so series, Series and
        // SERIES all count.
        return serie || "SERIES".equalsIgnoreCase(type);
    }

    /**
     * Returns the raw validityEndDate string; no parsing happens here.
     */
    public String isValidityEndDate() {
        return validityEndDate;
    }

    public void setCatalog(List<Integer> catalog) {
        this.catalog = catalog;
    }

    public void setCategory(List<Integer> category) {
        this.category = category;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public void setDirectMetadata(DirectMetadata directMetadata) {
        this.directMetadata = directMetadata;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    /**
     * Sets the raw id; getIdAsset may still return idCatalog when serie is true.
     */
    public void setIdAsset(long idAsset) {
        this.idAsset = idAsset;
    }

    public void setIdLanguage(String idLanguage) {
        this.idLanguage = idLanguage;
    }

    public void setMoralityLevel(int moralityLevel) {
        this.moralityLevel = moralityLevel;
    }

    public void setNegpath(List<String> negpath) {
        this.negpath = negpath;
    }

    public void setPackageIds(List<Integer> packageIds) {
        this.packageIds = packageIds;
    }

    public void setPath(List<String> path) {
        this.path = path;
    }

    public void setSeekTime(Integer seekTime) {
        this.seekTime = seekTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    @Override
    public String toString() {
        // Prints the raw idAsset, not getIdAsset, and needs directMetadata set, as a null one
        // makes this throw NullPointerException.
        return String.format("%s - %s", idAsset, directMetadata.getTitle());
    }
}
