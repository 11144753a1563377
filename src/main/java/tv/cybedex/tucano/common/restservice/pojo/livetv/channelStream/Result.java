/*
 * Holds a live channel stream response that Gson fills from JSON keys of the same names. It
 * carries the playback URL, the licence type and expiry, the time-shift permission, the UTC begin
 * and expiry values, and the analog and digital protection levels. BaseResult supplies the shared
 * response fields, including newAuthToken, which toString prints alongside these. Every field has
 * a plain getter and setter, and no value is checked or derived.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.channelStream;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class Result extends BaseResult {

    /**
     * A primitive field, so a response without this key leaves it false; the int fields below
     * likewise stay 0.
     */
    @SerializedName("allowTimeShift")
    private boolean allowTimeShift;

    @SerializedName("analogVideoProtectionLevel")
    private int analogVideoProtectionLevel;

    /**
     * Stored as an int. A JSON number outside int range cannot be read into it, so Gson fails the
     * whole parse rather than truncating the value.
     */
    @SerializedName("beginUtcDate")
    private int beginUtcDate;

    @SerializedName("digitalVideoProtectionLevel")
    private int digitalVideoProtectionLevel;

    @SerializedName("expirationUtcDate")
    private int expirationUtcDate;

    /**
     * Kept as the raw text from the response and never parsed here, unlike the numeric date
     * fields.
     */
    @SerializedName("firstPlayExpiration")
    private String firstPlayExpiration;

    @SerializedName("licenseType")
    private String licenseType;
    @SerializedName("url")
    private String url;

    public int getAnalogVideoProtectionLevel() {
        return analogVideoProtectionLevel;
    }

    public int getBeginUtcDate() {
        return beginUtcDate;
    }

    public int getDigitalVideoProtectionLevel() {
        return digitalVideoProtectionLevel;
    }

    public int getExpirationUtcDate() {
        return expirationUtcDate;
    }

    public String getFirstPlayExpiration() {
        return firstPlayExpiration;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns false both when the server denies time shifting and when the key is absent, so
     * callers cannot tell the two apart.
     */
    public boolean isAllowTimeShift() {
        return allowTimeShift;
    }

    public void setAllowTimeShift(boolean allowTimeShift) {
        this.allowTimeShift = allowTimeShift;
    }

    public void setAnalogVideoProtectionLevel(int analogVideoProtectionLevel) {
        this.analogVideoProtectionLevel = analogVideoProtectionLevel;
    }

    public void setBeginUtcDate(int beginUtcDate) {
        this.beginUtcDate = beginUtcDate;
    }

    public void setDigitalVideoProtectionLevel(int digitalVideoProtectionLevel) {
        this.digitalVideoProtectionLevel = digitalVideoProtectionLevel;
    }

    public void setExpirationUtcDate(int expirationUtcDate) {
        this.expirationUtcDate = expirationUtcDate;
    }

    public void setFirstPlayExpiration(String firstPlayExpiration) {
        this.firstPlayExpiration = firstPlayExpiration;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString(){
        // Includes newAuthToken from BaseResult, and wraps every value in quotes, numbers and
        // booleans too. The output is therefore for logging only and cannot be read back as JSON.
        return
                "Result{" +
                        "licenseType = '" + licenseType + '\'' +
                        ",firstPlayExpiration = '" + firstPlayExpiration + '\'' +
                        ",newAuthToken = '" + newAuthToken + '\'' +
                        ",beginUtcDate = '" + beginUtcDate + '\'' +
                        ",expirationUtcDate = '" + expirationUtcDate + '\'' +
                        ",url = '" + url + '\'' +
                        ",analogVideoProtectionLevel = '" + analogVideoProtectionLevel + '\'' +
                        ",allowTimeShift = '" + allowTimeShift + '\'' +
                        ",digitalVideoProtectionLevel = '" + digitalVideoProtectionLevel + '\'' +
                        "}";
    }
}
