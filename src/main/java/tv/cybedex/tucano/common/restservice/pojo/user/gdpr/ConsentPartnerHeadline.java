package tv.cybedex.tucano.common.restservice.pojo.user.gdpr;

import com.google.gson.annotations.SerializedName;

/**
 * A partner the user consents to or not: its key and title, whether the consent is given, whether
 * it may not be withdrawn, and what it is for.
 */
public class ConsentPartnerHeadline {
    @SerializedName("key")
    private String key;

    @SerializedName("title")
    private String title;

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("blockedOn")
    private boolean blockedOn;

    @SerializedName("content")
    private ConsentPartnerContent content;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getBlockedOn() {
        return blockedOn;
    }

    public ConsentPartnerContent getContent() {
        return content;
    }
}
