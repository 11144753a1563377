/*
 * Groups three Realm lists of integer ids, filled by Gson from the "package", "channel" and
 * "channel_fta" keys. writeToParcel emits channel and then packages, and the parcel constructor
 * reads them back in that same order. channelFTA is neither written nor read, so only the first
 * two lists survive a Parcel round trip.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;

import lombok.Getter;

import com.google.gson.annotations.SerializedName;

public class ObjectId extends RealmObject implements Parcelable {

    @SerializedName("package")
    @Getter private RealmList<Integer> packages;

    @SerializedName("channel")
    @Getter private RealmList<Integer> channel;

    @SerializedName("channel_fta")
    @Getter private RealmList<Integer> channelFTA;

    /**
     * Only channel and packages start as empty lists; channelFTA stays null until Gson fills it.
     */
    public ObjectId() {
        channel = new RealmList<>();
        packages = new RealmList<>();
    }

    protected ObjectId(Parcel in) {
        channel = new RealmList<>();
        in.readList(channel, null);

        packages = new RealmList<>();
        in.readList(packages, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as an empty one, so the reader always finds a list at this
        // position and the following read stays aligned.
        dest.writeList((channel == null) ? new RealmList<>():channel);
        dest.writeList((packages == null) ? new RealmList<>():packages);
    }

    public static final Creator<ObjectId> CREATOR = new Creator<ObjectId>() {
        @Override
        public ObjectId createFromParcel(Parcel in) {
            return new ObjectId(in);
        }

        @Override
        public ObjectId[] newArray(int size) {
            return new ObjectId[size];
        }
    };
}
