/*
 * Stores an id and store string pair that Gson fills from JSON, Realm can persist and Android can
 * pass through a Parcel. The parcel constructor and writeToParcel must keep the same order: id
 * first, then store.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

import lombok.Getter;
import lombok.Setter;

import com.google.gson.annotations.SerializedName;

public class ExternalId extends RealmObject implements Parcelable {

    @SerializedName("id")
    @Getter @Setter private String id;

    @SerializedName("store")
    @Getter @Setter private String store;

    /**
     * This empty no-argument constructor lets Realm and Gson create the object before they set its
     * fields.
     */
    public ExternalId() {

    }

    protected ExternalId(Parcel in) {
        setId(in.readString());
        setStore(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getStore());
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ExternalId> CREATOR = new Creator<ExternalId>() {
        @Override
        public ExternalId createFromParcel(Parcel in) {
            return new ExternalId(in);
        }

        @Override
        public ExternalId[] newArray(int size) {
            return new ExternalId[size];
        }
    };
}
