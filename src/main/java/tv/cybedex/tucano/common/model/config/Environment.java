package tv.cybedex.tucano.common.model.config;

import com.google.gson.annotations.SerializedName;

public class Environment {
    @SerializedName("defaultLanguage")
    private String defaultLanguage;
    /**
     * Scheme of the links that open a screen of the app, e.g. "beemix://".
     */
    @SerializedName("internalLinkName")
    private String internalLinkName;

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getInternalLinkName() {
        return internalLinkName;
    }
}
