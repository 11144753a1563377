package tv.cybedex.tucano.common.restservice.pojo.user.profile;

import com.google.gson.annotations.SerializedName;

/**
 * A viewer profile of the account. Two profiles are the same profile when their ids are equal.
 */
public class Profile {
    /**
     * Id of the stand-in profile that means "no profile chosen".
     */
    public static final long NO_PROFILE_ID = -1L;

    @SerializedName("id")
    private long id = NO_PROFILE_ID;
    @SerializedName("name")
    private String name;
    @SerializedName("picture")
    private String picture;
    /**
     * Age up to which the profile may watch; 0 means all content.
     */
    @SerializedName("moralityLevel")
    private int moralityLevel;
    @SerializedName("isKidProfile")
    private boolean isKidProfile;
    @SerializedName("isDefault")
    private boolean isDefault;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public int getMoralityLevel() {
        return moralityLevel;
    }

    public boolean isKidProfile() {
        return isKidProfile;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Profile && ((Profile) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
