/*
 * Parcelable wrapper around the asset the player is asked to play. Outside code makes one through
 * create, and the parcel carries nothing but that asset.
 */
package ki;

import android.os.Parcel;
import android.os.Parcelable;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * The asset the player is asked to play.
 */
public class RentalMessage implements Parcelable {
    public static final Creator<RentalMessage> CREATOR = new Creator<RentalMessage>() {
        @Override
        public RentalMessage createFromParcel(Parcel in) {
            // Reads back the one parcelable that writeToParcel writes, with AssetItem's class
            // loader so the asset's class can be found.
            return new RentalMessage(in.readParcelable(AssetItem.class.getClassLoader()));
        }

        @Override
        public RentalMessage[] newArray(int size) {
            return new RentalMessage[size];
        }
    };

    private final AssetItem asset;

    private RentalMessage(AssetItem asset) {
        this.asset = asset;
    }

    public static RentalMessage create(AssetItem asset) {
        return new RentalMessage(asset);
    }

    public AssetItem getAsset() {
        return asset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written with its class name, so the reader must read exactly one parcelable, in this
        // order.
        dest.writeParcelable(asset, flags);
    }
}
