/*
 * Gson-mapped country entry: the JSON keys label, alpha2 and availability fill the three fields,
 * and a key missing from the JSON leaves its field null.
 */
package tv.cybedex.tucano.common.model;

import com.google.gson.annotations.SerializedName;

import tv.cybedex.tucano.common.model.vod.Availability;

public class ApiCountry {
    @SerializedName("label")
    private String label;
    /**
     * The JSON key alpha2 is stored in the field alpha, read and written through getAlpha and
     * setAlpha.
     */
    @SerializedName("alpha2")
    private String alpha;
    @SerializedName("availability")
    private Availability availability;

    public String getAlpha() {
        return alpha;
    }

    public Availability getAvailability() {
        return availability;
    }

    public String getLabel() {
        return label;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
