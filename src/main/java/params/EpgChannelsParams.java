/*
 * Parcelable guide argument holding a single channel id, where -1 means every channel. The parcel
 * carries just that long: writeToParcel writes it and CREATOR reads it back in the same order.
 */
package params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the guide opens on: one channel's programmes, or every channel's (channel -1).
 */
public class EpgChannelsParams implements Parcelable {
    public static final Creator<EpgChannelsParams> CREATOR = new Creator<EpgChannelsParams>() {
        @Override
        public EpgChannelsParams createFromParcel(Parcel in) {
            return new EpgChannelsParams(in.readLong());
        }

        @Override
        public EpgChannelsParams[] newArray(int size) {
            return new EpgChannelsParams[size];
        }
    };

    private final long channelId;

    public EpgChannelsParams(long channelId) {
        this.channelId = channelId;
    }

    public long getChannelId() {
        return channelId;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(channelId);
    }
}
