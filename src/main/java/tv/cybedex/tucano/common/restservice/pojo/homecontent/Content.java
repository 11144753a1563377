/*
 * Gson-mapped body of one home content entry, which can describe either a catalog asset or an EPG
 * broadcast and so holds both sets of fields side by side. Gson fills the fields by their
 * serialized names; absent primitives stay 0 or false, absent objects and the boxed seekTime stay
 * null, and serie keeps its initial false. The getters hand back the stored values unchanged,
 * except getURL, which turns null into an empty string, and getEpgDirectMetadata, which parses its
 * JSON text on each call.
 */
package tv.cybedex.tucano.common.restservice.pojo.homecontent;

import java.util.List;

import tv.cybedex.tucano.common.restservice.pojo.vod.base.DirectMetadata;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.gson.annotations.SerializedName;

public class Content {

    /**
     * category and catalog arrive as integer lists; a missing key leaves them null, not empty, so
     * callers must check before iterating.
     */
    @SerializedName("category")
    private List<Integer> category;

    @SerializedName("catalog")
    private List<Integer> catalog;

    @SerializedName("isFta")
    private boolean isFta;

    @SerializedName("moralityLevel")
    private int moralityLevel;

    @SerializedName("trailer")
    private String trailer;

    @SerializedName("description")
    private String description;

    @SerializedName("id_advertising")
    private int idAdvertising;

    @SerializedName("downloadable")
    private boolean downloadable;

    /**
     * Broadcast id held as long, wider than the int idAsset, so values past the int range survive.
     */
    @SerializedName("id_epg")
    private long idEpg;

    /**
     * The EPG fields from here down to direct_metadata come from the broadcast's own keys, such as
     * title, genre, startutc and endutc; none of them appears in toString.
     */
    @SerializedName("title")
    private String epgTitle;

    @SerializedName("genre")
    private String epgGenre;

    @SerializedName("duration")
    private long epgDuration;

    @SerializedName("startutc")
    private long epgStartUtc;

    @SerializedName("endutc")
    private long epgEndUtc;

    /**
     * Two channel ids are read from different keys, idChannel and id_channel; each key fills only
     * its own field, and getIdChannel and getEpgIdChannel read them separately.
     */
    @SerializedName("idChannel")
    private int idChannel;

    @SerializedName("id_channel")
    private int epgIdChannel;

    /**
     * Kept as raw JSON text rather than an object; getEpgDirectMetadata parses it, unlike
     * directMetadata below, which Gson maps straight to DirectMetadata.
     */
    @SerializedName("direct_metadata")
    private String epgDirectMetadata;

    /**
     * Boxed so that an absent seekTime stays null instead of becoming 0; callers unboxing it must
     * check for null first.
     */
    @SerializedName("seekTime")
    private Integer seekTime;

    /**
     * Has no setter, so only the JSON data or this initial false decides it; an absent key keeps
     * false.
     */
    @SerializedName("serie")
    private boolean serie = false;

    @SerializedName("directMetadata")
    private DirectMetadata directMetadata;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("path")
    private List<String> path;

    @SerializedName("url")
    private String url;

    @SerializedName("packageIds")
    private List<Integer> packageIds;

    @SerializedName("idAsset")
    private int idAsset;

    @SerializedName("idLanguage")
    private String idLanguage;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("negpath")
    private List<String> negpath;

    @SerializedName("allowTimeshift")
    private boolean allowTimeshift;

    @SerializedName("validityEndDate")
    private String validityEndDate;

    @SerializedName("allowRecording")
    private boolean allowRecording;

    public void setCategory(List<Integer> category) {
        this.category = category;
    }

    public List<Integer> getCategory() {
        return category;
    }

    public void setCatalog(List<Integer> catalog) {
        this.catalog = catalog;
    }

    public List<Integer> getCatalog() {
        return catalog;
    }


    public void setIsFta(boolean isFta) {
        this.isFta = isFta;
    }

    public boolean isIsFta() {
        return isFta;
    }

    public void setMoralityLevel(int moralityLevel) {
        this.moralityLevel = moralityLevel;
    }

    public int getMoralityLevel() {
        return moralityLevel;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getTrailer() {
        return trailer;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


    public void setIdAdvertising(int idAdvertising) {
        this.idAdvertising = idAdvertising;
    }

    public int getIdAdvertising() {
        return idAdvertising;
    }


    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }


    /**
     * Accepts null, which getSeekTime then returns unchanged.
     */
    public void setSeekTime(Integer seekTime) {
        this.seekTime = seekTime;
    }

    public Integer getSeekTime() {
        return seekTime;
    }



    public void setDirectMetadata(DirectMetadata directMetadata) {
        this.directMetadata = directMetadata;
    }

    public DirectMetadata getDirectMetadata() {
        return directMetadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setPath(List<String> path) {
        this.path = path;
    }

    public List<String> getPath() {
        return path;
    }

    public void setURL(String url) {
        this.url = url;
    }

    /**
     * Returns an empty string instead of null, so callers can use the result without a null check;
     * setURL still stores null as given.
     */
    public String getURL() {
        return url != null ? url : "";
    }

    public void setPackageIds(List<Integer> packageIds) {
        this.packageIds = packageIds;
    }

    public List<Integer> getPackageIds() {
        return packageIds;
    }


    public void setIdAsset(int idAsset) {
        this.idAsset = idAsset;
    }

    public int getIdAsset() {
        return idAsset;
    }

    public void setIdLanguage(String idLanguage) {
        this.idLanguage = idLanguage;
    }

    public String getIdLanguage() {
        return idLanguage;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setNegpath(List<String> negpath) {
        this.negpath = negpath;
    }

    public List<String> getNegpath() {
        return negpath;
    }

    public void setAllowTimeshift(boolean allowTimeshift) {
        this.allowTimeshift = allowTimeshift;
    }

    public boolean isAllowTimeshift() {
        return allowTimeshift;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    /**
     * Returns the stored string as is; nothing here parses it as a date or compares it with the
     * current time.
     */
    public String isValidityEndDate() {
        return validityEndDate;
    }

    public void setAllowRecording(boolean allowRecording) {
        this.allowRecording = allowRecording;
    }

    public boolean isAllowRecording() {
        return allowRecording;
    }



    public int getIdChannel() {
        return idChannel;
    }

    public void setIdChannel(int idChannel) {
        this.idChannel = idChannel;
    }

    /**
     * Lists the asset-side fields; serie and the EPG fields such as idEpg, title and the start and
     * end times are left out, and directMetadata is printed through its own toString.
     */
    @Override
    public String toString() {
        return
                "Content{" +
                        "id_advertising = '" + idAdvertising + '\'' +
                        "url = '" + url + '\'' +
                        ",description = '" + description + '\'' +
                        ",downloadable = '" + downloadable + '\'' +
                        ",seekTime = '" + seekTime + '\'' +
                        ",catalog = '" + catalog + '\'' +
                        ",idAsset = '" + idAsset + '\'' +
                        ",validityEndDate = '" + validityEndDate + '\'' +
                        ",packageIds = '" + packageIds + '\'' +
                        ",trailer = '" + trailer + '\'' +
                        ",path = '" + path + '\'' +
                        ",moralityLevel = '" + moralityLevel + '\'' +
                        ",negpath = '" + negpath + '\'' +
                        ",idLanguage = '" + idLanguage + '\'' +
                        ",category = '" + category + '\'' +
                        ",directMetadata = '" + directMetadata + '\'' +
                        "allowRecording = '" + allowRecording + '\'' +
                        ",idChannel = '" + idChannel + '\'' +
                        ",isFta = '" + isFta + '\'' +
                        ",name = '" + name + '\'' +
                        ",allowTimeshift = '" + allowTimeshift + '\'' +
                        ",synopsis = '" + synopsis + '\'' +
                        ",type = '" + type + '\'' +
                        "}";
    }

    public boolean isSerie() {
        return serie;
    }

    public long getIdEpg() {
        return idEpg;
    }

    public void setIdEpg(long idEpg) {
        this.idEpg = idEpg;
    }

    public String getEpgTitle() {
        return epgTitle;
    }

    public void setEpgTitle(String epgTitle) {
        this.epgTitle = epgTitle;
    }

    public String getEpgGenre() {
        return epgGenre;
    }

    public void setEpgGenre(String epgGenre) {
        this.epgGenre = epgGenre;
    }

    public long getEpgDuration() {
        return epgDuration;
    }

    public void setEpgDuration(long epgDuration) {
        this.epgDuration = epgDuration;
    }

    /**
     * Start and end are kept as plain longs exactly as received; nothing here checks that end
     * follows start or converts their unit.
     */
    public long getEpgStartUtc() {
        return epgStartUtc;
    }

    public void setEpgStartUtc(long epgStartUtc) {
        this.epgStartUtc = epgStartUtc;
    }

    public long getEpgEndUtc() {
        return epgEndUtc;
    }

    public void setEpgEndUtc(long epgEndUtc) {
        this.epgEndUtc = epgEndUtc;
    }

    public int getEpgIdChannel() {
        return epgIdChannel;
    }

    public void setEpgIdChannel(int epgIdChannel) {
        this.epgIdChannel = epgIdChannel;
    }

    public JsonObject getEpgDirectMetadata() {
        // Parses the stored text anew on every call, so each call yields a separate JsonObject and
        // repeats the parse. Missing or empty text yields an empty JsonObject; any other text must
        // hold a JSON object, since getAsJsonObject throws for any other JSON value.
        if (epgDirectMetadata == null || epgDirectMetadata.isEmpty()) {
            return new JsonObject();
        }
        return new JsonParser().parse(epgDirectMetadata).getAsJsonObject();
    }
}
