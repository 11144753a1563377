/*
 * Represents a media trailer that can be stored through Realm, passed between Android components
 * as a Parcel, and built from decoded JSON maps. The static parse methods turn maps into trailers,
 * dropping any entry without an idMedia. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.base;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sd.JsonUtils;

public class AssetTrailer extends RealmObject implements Parcelable {

    /**
     * Lets Android rebuild trailers from a Parcel through the protected constructor.
     */
    public static final Creator<AssetTrailer> CREATOR = new Creator<AssetTrailer>() {
        @Override
        public AssetTrailer createFromParcel(Parcel in) {
            return new AssetTrailer(in);
        }

        @Override
        public AssetTrailer[] newArray(int size) {
            return new AssetTrailer[size];
        }
    };

    static String KEY_AUDIO = "audio";
    static String KEY_ID_MEDIA = "idMedia";
    static String KEY_NAME = "name";
    static String KEY_SUB = "sub";

    private String audio;
    private String idMedia;
    private String name;
    private String sub;

    public AssetTrailer() {
        super();
    }

    /**
     * Reads in the order idMedia, name, audio, sub, matching writeToParcel; changing one without
     * the other shifts every value into the wrong field.
     */
    protected AssetTrailer(Parcel in) {
        super();
        setIdMedia(in.readString());
        setName(in.readString());
        setAudio(in.readString());
        setSub(in.readString());
    }

    public static List<AssetTrailer> parse(List<Map<String, Object>> list) {
        // A null list yields Collections.emptyList(), which rejects add calls, while a non-null
        // one yields a new ArrayList.
        if (list == null) {
            return Collections.emptyList();
        }

        List<AssetTrailer> trailers = new ArrayList<>();
        // Entries for which parse returns null are skipped, so two maps where one lacks idMedia
        // give a one-element list.
        for (Map<String, Object> map : list) {
            AssetTrailer trailer = parse(map);
            if (trailer != null) {
                trailers.add(trailer);
            }
        }

        return trailers;
    }

    public static AssetTrailer parse(Map<String, Object> map) {
        AssetTrailer trailer = new AssetTrailer();
        trailer.setIdMedia(JsonUtils.getString(map, KEY_ID_MEDIA, null));
        // idMedia is read first with a null fallback; without it the map is rejected before the
        // other keys are read.
        if (trailer.getIdMedia() == null) {
            return null;
        }
        trailer.setSub(JsonUtils.getString(map, KEY_SUB, null));
        trailer.setName(JsonUtils.getString(map, KEY_NAME, null));
        trailer.setAudio(JsonUtils.getString(map, KEY_AUDIO, null));

        return trailer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAudio() {
        return audio;
    }

    public String getIdMedia() {
        return idMedia;
    }

    public String getName() {
        return name;
    }

    public String getSub() {
        return sub;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setIdMedia(String idMedia) {
        this.idMedia = idMedia;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idMedia);
        dest.writeString(name);
        dest.writeString(audio);
        dest.writeString(sub);
    }
}
