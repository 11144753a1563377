package ki;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the details screen opens: an asset, or the assets of a catalog (a series' episodes), on
 * the given asset. -1 stands for none.
 */
public class ContentRequest implements Parcelable {
    public static final Creator<ContentRequest> CREATOR = new Creator<ContentRequest>() {
        @Override
        public ContentRequest createFromParcel(Parcel in) {
            return new ContentRequest(in.readLong(), in.readLong());
        }

        @Override
        public ContentRequest[] newArray(int size) {
            return new ContentRequest[size];
        }
    };

    private final long assetId;
    private final long catalogId;

    public ContentRequest(long assetId, long catalogId) {
        this.assetId = assetId;
        this.catalogId = catalogId;
    }

    public long getAssetId() {
        return assetId;
    }

    public long getCatalogId() {
        return catalogId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(assetId);
        dest.writeLong(catalogId);
    }
}
