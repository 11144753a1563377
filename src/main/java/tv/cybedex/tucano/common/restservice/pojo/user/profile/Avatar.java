package tv.cybedex.tucano.common.restservice.pojo.user.profile;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A picture a profile may take: its address. Two avatars of the same address are the same.
 */
public class Avatar {
    @SerializedName("picture")
    private String picture;

    public Avatar(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Avatar && Objects.equals(picture, ((Avatar) o).picture);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(picture);
    }
}
