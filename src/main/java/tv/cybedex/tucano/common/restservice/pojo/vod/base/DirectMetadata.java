/*
 * Maps one video-on-demand metadata record between three forms: a loosely typed key/value map
 * handled by parse(), Android Parcels written by writeToParcel and read back by the Parcel
 * constructor, and a Realm-persisted object reached through the realmGet$/realmSet$ accessors.
 * parse() copes with fields that arrive as either strings or numbers by reading one form and
 * falling back to the other. The public list getters hide any list that contains "N/A" behind an
 * empty list. isDirectMetadataEmpty combines those getters with the constructor defaults to decide
 * whether a record carries any data at all.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_restservice_pojo_vod_base_DirectMetadataRealmProxyInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sd.JsonUtils;
import utils.ListUtils;
import sd.StringUtils;

public class DirectMetadata extends RealmObject implements Parcelable,
        tv_cybedex_tucano_common_restservice_pojo_vod_base_DirectMetadataRealmProxyInterface {
    @SerializedName("TS_STARTUTC")
    private String tSSTARTUTC;
    @SerializedName("AD_SYNO600C")
    private String description;
    @SerializedName("AD_SERIECLL")
    private String aSERIECLL;
    /**
     * Held as a string of an integer: parse() converts a numeric value such as 12.0 to "12", and
     * an absent value to "0".
     */
    @SerializedName("AD_CSASNAME")
    private String ageLimit;
    @SerializedName("TS_ENDUTC")
    private String tSENDUTC;
    @SerializedName("TS_PRODYEAR")
    private String prodYear;
    @SerializedName("AD_TCMPRICE")
    private String aDTCMPRICE;
    @SerializedName("AD_LIACTORS")
    private RealmList<String> actors;
    @SerializedName("AD_LIREALIS")
    private RealmList<String> directors;
    @SerializedName("TS_RELEDATE")
    private String tSRELEDATE;
    /**
     * Elements are LanguageItem objects built by LanguageItem.parse from a list of maps, and they
     * are parceled with LanguageItem.CREATOR.
     */
    @SerializedName("AD_LIASMEDI")
    private RealmList<LanguageItem> languages;
    @SerializedName("AD_LIPRODUC")
    private RealmList<String> aDLIPRODUC;
    @SerializedName("AD_LIGENRES")
    private RealmList<String> genres;
    /**
     * Seconds or another unit is not fixed here; parse() fills it from "duration" first and
     * "TS_DURATION" second, truncating any fraction.
     */
    @SerializedName("TS_DURATION")
    private int duration;
    @SerializedName("AD_ASSTITLE")
    private String title;
    @SerializedName("AD_SURTITLE")
    private String adSurtitle;
    @SerializedName("trans_title")
    private String transTitle;
    @SerializedName("AD_LITRAILE")
    private RealmList<AssetTrailer> trailers;
    @SerializedName("AD_VODMOD")
    private String vodType;


    /**
     * 0 means no season; parse() and both constructors use 0 as the default, and
     * isDirectMetadataEmpty treats 0 as empty.
     */
    @SerializedName("AD_SERIESEA")
    private int seasonNumber;

    /**
     * Kept as a string because parse() accepts it as text or as a number; getEpisode() reports
     * null or "" as "0".
     */
    @SerializedName("AD_SERIESEP")
    private String episodeNumber;

    @SerializedName("AD_ISSERIES")
    private boolean isSerie;

    @SerializedName("AD_IMAGEID")
    private String imageID;

    @SerializedName("AD_NEXTEPI")
    private long nextEpisode;

    /**
     * Gson reads this field through StringToArraySerializer instead of its plain list handling;
     * parse() likewise accepts both a list and a single string under this key.
     */
    @SerializedName("AD_LIFLIES")
    @JsonAdapter(StringToArraySerializer.class)
    private RealmList<String> adFlies;

    /**
     * Filled only by parse(); it is not written to or read from a Parcel.
     */
    @SerializedName("CA_LICHANID")
    private RealmList<Integer> channelIds;

    @SerializedName("SA_CATCHUP")
    private int catchUpID;

    /**
     * Only genres and channelIds start as non-null lists here; the other lists stay null until
     * parse() or a setter assigns them.
     */
    public DirectMetadata() {
        this.genres = new RealmList<String>();

        // These defaults are the values isDirectMetadataEmpty counts as empty, so a freshly built
        // object reports empty.
        this.seasonNumber = 0;
        this.episodeNumber = "0";
        this.isSerie = false;
        this.catchUpID = 0; // if catchup = 0 it isn't a catchup item
        this.channelIds = new RealmList<>();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other, or later values are read from the wrong slots.
     */
    protected DirectMetadata(Parcel in) {
        // The same defaults as the no-argument constructor are set first, so fields that are not
        // part of the Parcel keep their empty values.
        this.genres = new RealmList<String>();

        this.seasonNumber = 0;
        this.episodeNumber = "0";
        this.isSerie = false;
        this.catchUpID = 0; // if catchup = 0 it isn't a catchup item
        this.channelIds = new RealmList<>();

        tSSTARTUTC = in.readString();
        description = in.readString();
        aSERIECLL = in.readString();
        ageLimit = in.readString();
        tSENDUTC = in.readString();
        prodYear = in.readString();
        aDTCMPRICE = in.readString();
        actors = new RealmList<>();
        // createStringArrayList returns null when a null list was written, so each list falls back
        // to an empty RealmList instead of staying null.
        List<String> actorList = in.createStringArrayList();
        if (actorList != null) {
            actors.addAll(actorList);
        }
        directors = new RealmList<>();
        List<String> directorList = in.createStringArrayList();
        if (directorList != null) {
            directors.addAll(directorList);
        }
        tSRELEDATE = in.readString();
        languages = new RealmList<>();
        List<LanguageItem> languageList = in.createTypedArrayList(LanguageItem.CREATOR);
        if (languageList != null) {
            languages.addAll(languageList);
        }
        duration = in.readInt();
        title = in.readString();
        episodeNumber = in.readString();
        seasonNumber = in.readInt();
        isSerie = in.readByte() != 0;
        catchUpID = in.readInt();
        vodType = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel; createFromParcel hands off to the Parcel
     * constructor above.
     */
    public static final Creator<DirectMetadata> CREATOR = new Creator<DirectMetadata>() {
        @Override
        public DirectMetadata createFromParcel(Parcel in) {
            return new DirectMetadata(in);
        }

        @Override
        public DirectMetadata[] newArray(int size) {
            return new DirectMetadata[size];
        }
    };

    /**
     * Builds a fresh instance from a decoded JSON map; each list is replaced with a new RealmList
     * before elements are added, so no list is null afterward.
     */
    public static DirectMetadata parse(Map<String, Object> data) {
        DirectMetadata direct = new DirectMetadata();
        direct.settSSTARTUTC(JsonUtils.getString(data, "TS_STARTUTC", null));
        direct.setDescription(JsonUtils.getString(data, "AD_SYNO600C", null));
        // The value is read as a number and stored as its integer text, e.g. 16.0 becomes "16";
        // with the 0.0 default an absent value becomes "0".
        direct.setAgeLimit(Integer.toString(JsonUtils.getDouble(data, "AD_CSASNAME", 0.0).intValue()));
        direct.settSENDUTC(JsonUtils.getString(data, "TS_ENDUTC", null));
        setProdYear(direct, data);
        direct.setaDTCMPRICE(JsonUtils.getString(data, "AD_TCMPRICE", null));
        direct.setActors(new RealmList<String>());
        List<String> actorList = JsonUtils.getStringList(data, "AD_LIACTORS", new ArrayList<String>());
        // Actors are added only when the list is non-empty, while the other string lists below are
        // added unconditionally.
        if (!ListUtils.isEmpty(actorList)) {
            direct.getActors().addAll(actorList);
        }
        // Set through the Realm accessor because the class has no public setter for this field.
        direct.realmSet$aSERIECLL(JsonUtils.getString(data, "AD_SERIECLL", null));
        direct.setDirectors(new RealmList<String>());

        final List<String> directorList = JsonUtils.getStringList(data, "AD_LIREALIS", new ArrayList<String>());
        direct.getDirectors().addAll(directorList);

        direct.settSRELEDATE(JsonUtils.getString(data, "TS_RELEDATE", null));
        // Falls back to a numeric release date when no text value was found: 2015.0 becomes
        // "2015", and a zero result leaves the field as it was.
        if ( StringUtils.INSTANCE.isEmpty(direct.gettSRELEDATE()) ){
            final int tsReleDateNum = JsonUtils.getDouble(data, "TS_RELEDATE", 0.0).intValue();
            if ( tsReleDateNum != 0 ){
                direct.settSRELEDATE("" + tsReleDateNum);
            }
        }
        direct.setLanguages(new RealmList<LanguageItem>());
        direct.getLanguages().addAll(LanguageItem.parse(JsonUtils.getMapList(data, "AD_LIASMEDI")));
        direct.setaDLIPRODUC(new RealmList<String>());

        final List<String> productionCompanyList = JsonUtils.getStringList(data, "AD_LIPRODUC", new ArrayList<String>());
        direct.getaDLIPRODUC().addAll(productionCompanyList);

        // Set through the Realm accessor because setGenres appends to the current list instead of
        // replacing it.
        direct.realmSet$genres(new RealmList<String>());

        // getGenres() is called on the list just assigned, which is still empty and so contains no
        // "N/A", so it returns that same list and the addAll lands in the stored field.
        final List<String> genreList = JsonUtils.getStringList(data, "AD_LIGENRES", new ArrayList<String>());
        direct.getGenres().addAll(genreList);

        setDuration(direct, data);
        setTitle(direct, data);

        direct.realmSet$transTitle(JsonUtils.getString(data, "trans_title", null));
        direct.realmSet$adSurtitle(JsonUtils.getString(data, "AD_SURTITLE", null));

        direct.setTrailers(new RealmList<AssetTrailer>());
        direct.getTrailers().addAll(AssetTrailer.parse(JsonUtils.getMapList(data, "AD_LITRAILE")));

        // Season is read as a number and truncated, e.g. 2.0 becomes 2.
        direct.realmSet$seasonNumber(JsonUtils.getDouble(data, "AD_SERIESEA", 0.0).intValue());
        // Episode is tried as text first; if that yields null or "", it is read as a number, so
        // 3.0 becomes "3" and an absent value becomes "0".
        direct.realmSet$episodeNumber(JsonUtils.getString(data, "AD_SERIESEP", ""));
        if (direct.realmGet$episodeNumber() == null || direct.realmGet$episodeNumber().isEmpty()) {
            direct.realmSet$episodeNumber("" + JsonUtils.getDouble(data, "AD_SERIESEP", 0.0).intValue());
        }
        direct.setSerie(JsonUtils.getBoolean(data, "AD_ISSERIES", false));

        // Any positive value makes isCatchUp() true; the 0.0 default keeps an absent key at 0,
        // which is not catch-up.
        direct.realmSet$catchUpID(JsonUtils.getDouble(data, "SA_CATCHUP", 0.0).intValue());
        direct.setVodType(JsonUtils.getString(data, "AD_VODMOD", ""));

        direct.realmSet$adFlies(new RealmList<String>());

        // Covers the case where AD_LIFLIES is a list; the lines below cover the case where it is a
        // single string.
        direct.getAdFlies().addAll(JsonUtils.getStringList(data, "AD_LIFLIES", new ArrayList<String>()));

        String adFly = JsonUtils.getString(data, "AD_LIFLIES", null);
        if (adFly != null) {
            // The raw Realm accessor is used here, so the element is appended to the stored list
            // even if it already holds "N/A".
            direct.realmGet$adFlies().add(adFly);
        }

        direct.realmSet$channelIds(new RealmList<Integer>());
        direct.getChannelIds().addAll(JsonUtils.getIntegerList(data, "CA_LICHANID", new ArrayList<Integer>()));

        return direct;
    }

    /**
     * "duration" wins over "TS_DURATION" when both are present; when neither is, the field keeps
     * its default of 0.
     */
    private static void setDuration(DirectMetadata direct, Map<String, Object> data) {
        if (data.containsKey("duration")) {
            direct.setDuration(JsonUtils.getDouble(data, "duration", 0.0).intValue());
        } else if (data.containsKey("TS_DURATION")) {
            direct.setDuration(JsonUtils.getDouble(data, "TS_DURATION", 0.0).intValue());
        }
    }

    /**
     * Tries the year as text first; if that read throws, it reads a number instead, so 1999.0
     * becomes "1999" while 0.0 leaves prodYear unset.
     */
    private static void setProdYear(DirectMetadata direct, Map<String, Object> data) {
        try {
            direct.setProdYear(JsonUtils.getString(data, "TS_PRODYEAR", null));
        } catch (Exception e) {
            e.toString();
            try {
                final Double number = JsonUtils.getDouble(data, "TS_PRODYEAR", 0.0);
                // A zero result is taken to mean no year was supplied, so nothing is stored.
                if (number == 0.0) {
                    return;
                }
                direct.setProdYear(Integer.toString(number.intValue()));
            } catch (Exception e1) {
                e1.toString();
            }
        }
    }

    /**
     * AD_ASSTITLE takes precedence over AD_ORITITLE; with neither key, the title stays null.
     */
    private static void setTitle(DirectMetadata direct, Map<String, Object> data) {
        if (data.containsKey("AD_ASSTITLE")) {
            direct.setTitle(JsonUtils.getString(data, "AD_ASSTITLE", null));
        } else if (data.containsKey("AD_ORITITLE")) {
            direct.setTitle(JsonUtils.getString(data, "AD_ORITITLE", null));
        }
    }

    public String gettSSTARTUTC() {
        return this.tSSTARTUTC;
    }

    public void settSSTARTUTC(String tSSTARTUTC) {
        this.tSSTARTUTC = tSSTARTUTC;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getaSERIECLL() {
        return this.aSERIECLL;
    }

    public String getAgeLimit() {
        return this.ageLimit;
    }

    public void setAgeLimit(String ageLimit) {
        this.ageLimit = ageLimit;
    }

    public String gettSENDUTC() {
        return this.tSENDUTC;
    }

    public void settSENDUTC(String tSENDUTC) {
        this.tSENDUTC = tSENDUTC;
    }

    public String getProdYear() {
        return this.prodYear;
    }

    public void setProdYear(String prodYear) {
        this.prodYear = prodYear;
    }

    public String getaDTCMPRICE() {
        return this.aDTCMPRICE;
    }

    public void setaDTCMPRICE(String aDTCMPRICE) {
        this.aDTCMPRICE = aDTCMPRICE;
    }

    public RealmList<String> getActors() {
        // A list containing "N/A" is reported as an empty new list, so changes made to that
        // returned list are not stored in the object.
        if (this.actors != null && this.actors.contains("N/A")) {
            return new RealmList<String>();
        }
        return this.actors;
    }

    public void setActors(RealmList<String> actors) {
        this.actors = actors;
    }

    public RealmList<String> getDirectors() {
        if (this.directors != null && this.directors.contains("N/A")) {
            return new RealmList<String>();
        }
        return this.directors;
    }

    public void setDirectors(RealmList<String> directors) {
        this.directors = directors;
    }

    public String gettSRELEDATE() {
        return this.tSRELEDATE;
    }

    public void settSRELEDATE(String tSRELEDATE) {
        this.tSRELEDATE = tSRELEDATE;
    }

    public RealmList<LanguageItem> getLanguages() {
        return this.languages;
    }

    public void setLanguages(RealmList<LanguageItem> languages) {
        this.languages = languages;
    }

    public RealmList<String> getaDLIPRODUC() {
        return this.aDLIPRODUC;
    }

    public void setaDLIPRODUC(RealmList<String> aDLIPRODUC) {
        this.aDLIPRODUC = aDLIPRODUC;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RealmList<AssetTrailer> getTrailers() {
        return this.trailers;
    }

    public void setTrailers(RealmList<AssetTrailer> trailers) {
        this.trailers = trailers;
    }

    public String getVodType() {
        return this.vodType;
    }

    public void setVodType(String vodType) {
        this.vodType = vodType;
    }

    public int getSeason() {
        return seasonNumber;
    }

    /**
     * Null and empty episode values both read as "0", which is what isDirectMetadataEmpty compares
     * against.
     */
    public String getEpisode() {
        return (this.episodeNumber == null || this.episodeNumber.isEmpty()) ? "0" : this.episodeNumber;
    }

    public boolean isSerie() {
        return this.isSerie;
    }

    public void setSerie(boolean isSerie) {
        this.isSerie = isSerie;
    }

    /**
     * Same "N/A" filtering as getActors: callers get a detached empty list instead of the stored
     * one.
     */
    public RealmList<String> getGenres() {
        if (this.genres != null && this.genres.contains("N/A")) {
            return new RealmList<String>();
        }
        return this.genres;
    }

    /**
     * Appends to the existing genres list rather than replacing it, so calling it twice keeps both
     * sets of entries.
     */
    public void setGenres(List<String> genres) {
        this.genres.addAll(genres);
    }

    public long getNextEpisode() {
        return nextEpisode;
    }

    /**
     * Prefers transTitle, then adSurtitle, and returns "" when both are null or empty, so the
     * result is never null.
     */
    public String getSeriesName() {
        if (!StringUtils.INSTANCE.isEmpty(transTitle))
            return transTitle;
        else if (!StringUtils.INSTANCE.isEmpty(adSurtitle))
            return adSurtitle;
        return "";
    }

    public String getImageID() {
        return imageID;
    }

    /**
     * Same "N/A" filtering as the other string-list getters; realmGet$adFlies returns the
     * unfiltered list.
     */
    public RealmList<String> getAdFlies() {
        if (this.adFlies != null && this.adFlies.contains("N/A")) {
            return new RealmList<String>();
        }
        return this.adFlies;
    }

    public RealmList<Integer> getChannelIds() {
        return channelIds;
    }

    public int getCatchUpID() {
        return catchUpID;
    }

    /**
     * Only positive IDs count; the constructors use 0 to mark a non-catch-up item.
     */
    public boolean isCatchUp() { return catchUpID > 0; }

    @Override
    public String toString() {
        // Lists only the scalar fields and the main lists; season, episode, series flag, catch-up
        // ID, trailers, genres and channel IDs are left out of the text.
        return "DirectMetadata{" +
                "tS_STARTUTC = '" + this.tSSTARTUTC + '\'' +
                ",aD_SYNO600C = '" + this.description + '\'' +
                ", aSERIECLL = '" + this.aSERIECLL + '\'' +
                ",aD_CSASNAME = '" + this.ageLimit + '\'' +
                ",tS_ENDUTC = '" + this.tSENDUTC + '\'' +
                ",tS_PRODYEAR = '" + this.prodYear + '\'' +
                ",aD_TCMPRICE = '" + this.aDTCMPRICE + '\'' +
                ",aD_LIACTORS = '" + this.actors + '\'' +
                ",aD_LIREALIS = '" + this.directors + '\'' +
                ",tS_RELEDATE = '" + this.tSRELEDATE + '\'' +
                ",aD_LIASMEDI = '" + this.languages + '\'' +
                ",aD_LIPRODUC = '" + this.aDLIPRODUC + '\'' +
                ",tS_DURATION = '" + this.duration + '\'' +
                ",aD_ASSTITLE = '" + this.title + '\'' +
                ",aD_VODMOD = '" + this.vodType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the Parcel layout and must stay in step with the reads in the
        // Parcel constructor.
        dest.writeString(tSSTARTUTC);
        dest.writeString(description);
        dest.writeString(aSERIECLL);
        dest.writeString(ageLimit);
        dest.writeString(tSENDUTC);
        dest.writeString(prodYear);
        dest.writeString(aDTCMPRICE);
        dest.writeStringList(actors);
        dest.writeStringList(directors);
        dest.writeString(tSRELEDATE);
        dest.writeTypedList(languages);
        dest.writeInt(duration);
        dest.writeString(title);
        dest.writeString(episodeNumber);
        dest.writeInt(seasonNumber);
        // A boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isSerie ? 1 : 0));
        dest.writeInt(catchUpID);
        dest.writeString(vodType);
    }

    /**
     * True only when every field holds its default: strings are null, age limit is "" or "0",
     * production year is null or "0", numbers are 0, the episode reads "0", and every list is null
     * or empty after "N/A" filtering, so a record whose actors are just ["N/A"] still counts as
     * empty.
     */
    public boolean isDirectMetadataEmpty() {
        return this.getDescription() == null
                && this.getaSERIECLL() == null
                && this.gettSSTARTUTC() == null
                && this.gettSENDUTC() == null
                && this.getaDTCMPRICE() == null
                && this.gettSRELEDATE() == null
                && this.getTitle() == null && StringUtils.INSTANCE.isEmpty(this.getVodType())
                && this.getEpisode().equals("0")
                && this.getSeason() == 0
                && (StringUtils.INSTANCE.isEmpty(this.getAgeLimit()) || this.getAgeLimit().equals("0"))
                && this.getCatchUpID() == 0
                && this.getDuration() == 0
                && (this.getProdYear() == null || this.getProdYear().equals("0"))
                && ListUtils.isEmpty(this.getActors())
                && ListUtils.isEmpty(this.getDirectors())
                && ListUtils.isEmpty(this.getLanguages())
                && ListUtils.isEmpty(this.getaDLIPRODUC())
                && ListUtils.isEmpty(this.getGenres())
                && ListUtils.isEmpty(this.getTrailers())
                && ListUtils.isEmpty(this.getAdFlies())
                && ListUtils.isEmpty(this.getChannelIds())
                && !this.isSerie();
    }

    //region RealmRelated

    @Override
    public String realmGet$tSSTARTUTC() {
        // The realmGet$/realmSet$ accessors in this region read and write the fields directly,
        // without the "N/A" filtering of the list getters or the "0" default of getEpisode().
        return tSSTARTUTC;
    }

    @Override
    public void realmSet$tSSTARTUTC(String value) {
        tSSTARTUTC = value;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String value) {
        description = value;
    }

    @Override
    public String realmGet$aSERIECLL() {
        return aSERIECLL;
    }

    @Override
    public void realmSet$aSERIECLL(String value) {
        aSERIECLL = value;
    }

    @Override
    public String realmGet$ageLimit() {
        return ageLimit;
    }

    @Override
    public void realmSet$ageLimit(String value) {
        ageLimit = value;
    }

    @Override
    public String realmGet$tSENDUTC() {
        return tSENDUTC;
    }

    @Override
    public void realmSet$tSENDUTC(String value) {
        tSENDUTC = value;
    }

    @Override
    public String realmGet$prodYear() {
        return prodYear;
    }

    @Override
    public void realmSet$prodYear(String value) {
        prodYear = value;
    }

    @Override
    public String realmGet$aDTCMPRICE() {
        return aDTCMPRICE;
    }

    @Override
    public void realmSet$aDTCMPRICE(String value) {
        aDTCMPRICE = value;
    }

    @Override
    public RealmList realmGet$actors() {
        return actors;
    }

    @Override
    public void realmSet$actors(RealmList value) {
        actors = value;
    }

    @Override
    public RealmList realmGet$directors() {
        return directors;
    }

    @Override
    public void realmSet$directors(RealmList value) {
        directors = value;
    }

    @Override
    public String realmGet$tSRELEDATE() {
        return tSRELEDATE;
    }

    @Override
    public void realmSet$tSRELEDATE(String value) {
        tSRELEDATE = value;
    }

    @Override
    public RealmList realmGet$languages() {
        return languages;
    }

    @Override
    public void realmSet$languages(RealmList value) {
        languages = value;
    }

    @Override
    public RealmList realmGet$aDLIPRODUC() {
        return aDLIPRODUC;
    }

    @Override
    public void realmSet$aDLIPRODUC(RealmList value) {
        aDLIPRODUC = value;
    }

    @Override
    public RealmList realmGet$genres() {
        return genres;
    }

    @Override
    public void realmSet$genres(RealmList value) {
        genres = value;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$duration(int value) {
        duration = value;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public String realmGet$adSurtitle() {
        return adSurtitle;
    }

    @Override
    public void realmSet$adSurtitle(String value) {
        adSurtitle = value;
    }

    @Override
    public String realmGet$transTitle() {
        return transTitle;
    }

    @Override
    public void realmSet$transTitle(String value) {
        transTitle = value;
    }

    @Override
    public RealmList realmGet$trailers() {
        return trailers;
    }

    @Override
    public void realmSet$trailers(RealmList value) {
        trailers = value;
    }

    @Override
    public String realmGet$vodType() {
        return vodType;
    }

    @Override
    public void realmSet$vodType(String value) {
        vodType = value;
    }

    @Override
    public int realmGet$seasonNumber() {
        return seasonNumber;
    }

    @Override
    public void realmSet$seasonNumber(int value) {
        seasonNumber = value;
    }

    @Override
    public String realmGet$episodeNumber() {
        return episodeNumber;
    }

    @Override
    public void realmSet$episodeNumber(String value) {
        episodeNumber = value;
    }

    @Override
    public boolean realmGet$isSerie() {
        return isSerie;
    }

    @Override
    public void realmSet$isSerie(boolean value) {
        isSerie = value;
    }

    @Override
    public long realmGet$nextEpisode() {
        return nextEpisode;
    }

    @Override
    public void realmSet$nextEpisode(long value) {
        // nextEpisode and imageID can be set only through these Realm accessors; parse() and the
        // Parcel code do not touch them.
        nextEpisode = value;
    }

    @Override
    public String realmGet$imageID() {
        return imageID;
    }

    @Override
    public void realmSet$imageID(String value) {
        imageID = value;
    }

    @Override
    public RealmList realmGet$adFlies() {
        // Returns the stored list as is, including any "N/A" entry that getAdFlies() would hide.
        return adFlies;
    }

    @Override
    public void realmSet$adFlies(RealmList value) {
        adFlies = value;
    }

    @Override
    public RealmList realmGet$channelIds() {
        return channelIds;
    }

    @Override
    public void realmSet$channelIds(RealmList value) {
        channelIds = value;
    }

    @Override
    public int realmGet$catchUpID() {
        return catchUpID;
    }

    @Override
    public void realmSet$catchUpID(int value) {
        // catchUpID has no public setter, so parse() assigns it through this accessor.
        catchUpID = value;
    }
    //endregion
}
