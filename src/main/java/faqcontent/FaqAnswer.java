/*
 * Holds one FAQ entry, filled by Gson from the JSON keys title, answer and description, and passed
 * between screens as a Parcelable. writeToParcel writes the three strings as title, answer,
 * description, and CREATOR reads them back in that order into the constructor; changing either
 * order would swap the fields.
 */
package faqcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A question of the FAQ with its answer (HTML) and a longer description (HTML with images and
 * links).
 */
public class FaqAnswer implements Parcelable {
    @SerializedName("title")
    private final String title;

    @SerializedName("answer")
    private final String answer;

    @SerializedName("description")
    private final String description;

    public FaqAnswer(String title, String answer, String description) {
        this.title = title;
        this.answer = answer;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so the null description that FaqFragment passes reads back as
        // null.
        dest.writeString(title);
        dest.writeString(answer);
        dest.writeString(description);
    }

    public static final Creator<FaqAnswer> CREATOR = new Creator<FaqAnswer>() {
        @Override
        public FaqAnswer createFromParcel(Parcel in) {
            return new FaqAnswer(in.readString(), in.readString(), in.readString());
        }

        @Override
        public FaqAnswer[] newArray(int size) {
            return new FaqAnswer[size];
        }
    };
}
