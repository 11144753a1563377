package tv.cybedex.tucano.common.restservice.pojo.user.gdpr;

import com.google.gson.annotations.SerializedName;

/**
 * What a partner does with the data, and the page telling more.
 */
public class ConsentPartnerContent {
    @SerializedName("desc")
    private String desc;

    @SerializedName("link")
    private String link;

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
