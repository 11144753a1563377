package tv.cybedex.tucano.feature.license.itemcontent;

import com.google.gson.annotations.SerializedName;

/**
 * A licence of open-source libraries the app uses: the libraries, the licence's name and the page
 * of its text.
 */
public class License {
    @SerializedName("libraries")
    private String libraries;

    @SerializedName("licence")
    private String licence;

    @SerializedName("link")
    private String link;

    public String getLibraries() {
        return libraries;
    }

    public String getLicence() {
        return licence;
    }

    public String getLink() {
        return link;
    }
}
