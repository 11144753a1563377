/*
 * Parcelable base for entries of the user's rentals, each of which exposes its rented asset.
 * RentalEpisode, its one subclass, holds an episode and writes only that episode to the parcel.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * An entry of the user's rentals.
 */
public abstract class RentalItem implements Parcelable {
    /**
     * The asset rented.
     */
    public abstract AssetItem getAsset();

    /**
     * A rented episode of a series.
     */
    public static final class RentalEpisode extends RentalItem {
        public static final Creator<RentalEpisode> CREATOR = new Creator<RentalEpisode>() {
            @Override
            public RentalEpisode createFromParcel(Parcel in) {
                // Reads back the single asset that writeToParcel writes, with AssetItem's class
                // loader so the asset's concrete class can be found.
                return new RentalEpisode(in.readParcelable(AssetItem.class.getClassLoader()));
            }

            @Override
            public RentalEpisode[] newArray(int size) {
                return new RentalEpisode[size];
            }
        };

        private final AssetItem episode;

        /**
         * The episode is stored as given, and getAsset returns it as is, null included.
         */
        public RentalEpisode(AssetItem episode) {
            this.episode = episode;
        }

        @Override
        public AssetItem getAsset() {
            return episode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(episode, flags);
        }
    }
}
