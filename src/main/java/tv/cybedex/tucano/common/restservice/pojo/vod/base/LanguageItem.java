/*
 * Models one language of an asset's media as a Realm object that can also pass through a Parcel.
 * Its Creator and parse both build fresh LanguageItem instances.
 */
package tv.cybedex.tucano.common.restservice.pojo.vod.base;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A language in which an asset's media are available (one entry of AD_LIASMEDI).
 */
public class LanguageItem extends RealmObject implements Parcelable {
    public static final Parcelable.Creator<LanguageItem> CREATOR = new Parcelable.Creator<LanguageItem>() {
        @Override
        public LanguageItem createFromParcel(Parcel source) {
            return new LanguageItem();
        }

        @Override
        public LanguageItem[] newArray(int size) {
            // Returns an array of the given size that is filled with nulls.
            return new LanguageItem[size];
        }
    };

    /**
     * Returns one new LanguageItem for each map, in list order, so the result always has the size
     * of items; items must not be null.
     */
    public static List<LanguageItem> parse(List<Map<String, Object>> items) {
        List<LanguageItem> languages = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            languages.add(new LanguageItem());
        }
        return languages;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
