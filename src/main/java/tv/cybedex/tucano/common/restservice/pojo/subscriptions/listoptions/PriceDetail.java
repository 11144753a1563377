/*
 * Models a recurring price (currency, amount, period count and period unit) that Gson fills from
 * JSON, Realm can persist and Android can pass through a Parcel. Every getter and setter goes
 * through the realmGet$ and realmSet$ methods, which here simply read and write the backing
 * fields. The parcel constructor must read the four values in the exact order writeToParcel writes
 * them: currency, recurring, recurrencePeriod, then the raw unit. getRecurrenceUnit returns a
 * reshaped form of the stored unit, while get_recurrenceUnit returns it unchanged.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

import java.util.Locale;

import utils.StringExtensions;

import com.google.gson.annotations.SerializedName;

public class PriceDetail extends RealmObject implements Parcelable {

    /**
     * Android finds the Parcelable creator through this static field. Its type is the nested
     * CREATOR class, whose private constructor keeps this the only instance.
     */
    public static final CREATOR CREATOR = new CREATOR();

    // Constructors

    public PriceDetail() {
        // Delegates to the four-argument constructor, so Realm and Gson have a no-argument way to
        // create the object.
        this("USD", 0, 0, "month");
    }

    public PriceDetail(Parcel parcel) {
        super();
        String currency = parcel.readString();
        double recurring = parcel.readDouble();
        int recurrencePeriod = parcel.readInt();
        String recurrenceUnit = parcel.readString();
        // Null strings read from the parcel are replaced with non-null defaults, so code that uses
        // currency or the unit never sees null after unparcelling.
        this.realmSet$currency(currency != null ? currency : "");
        this.realmSet$recurring(recurring);
        this.realmSet$recurrencePeriod(recurrencePeriod);
        this.realmSet$_recurrenceUnit(recurrenceUnit != null ? recurrenceUnit : "USD");
    }

    /**
     * Stores the arguments as given without null checks, so a null unit passed here reaches
     * getRecurrenceUnit unchanged.
     */
    public PriceDetail(String currency, double recurring, int recurrencePeriod, String recurrenceUnit) {
        super();
        this.realmSet$currency(currency);
        this.realmSet$recurring(recurring);
        this.realmSet$recurrencePeriod(recurrencePeriod);
        this.realmSet$_recurrenceUnit(recurrenceUnit);
    }

    // Instance methods (Getters and setters)

    public final String getCurrency() {
        return realmGet$currency();
    }

    public final void setCurrency(String str) {
        realmSet$currency(str);
    }

    public final double getRecurring() {
        return realmGet$recurring();
    }

    public final void setRecurring(double d) {
        realmSet$recurring(d);
    }

    public final int getRecurrencePeriod() {
        return realmGet$recurrencePeriod();
    }

    public final void setRecurrencePeriod(int i) {
        realmSet$recurrencePeriod(i);
    }

    public final String get_recurrenceUnit() {
        return realmGet$_recurrenceUnit();
    }

    public final void set_recurrenceUnit(String str) {
        realmSet$_recurrenceUnit(str);
    }

    /**
     * Passes the stored unit through StringExtensions.removeLastChar and lowercases the result
     * with Locale.ROOT. Using the root locale keeps the output independent of device language
     * settings, for example a Turkish locale turning "I" into a dotless i.
     */
    public final String getRecurrenceUnit() {
        String removeLastChar = StringExtensions.removeLastChar(realmGet$_recurrenceUnit());
        Locale locale = Locale.ROOT;
        String lowerCase = removeLastChar.toLowerCase(locale);
        return lowerCase;
    }

    // Companion object

    public static final class CREATOR implements Parcelable.Creator<PriceDetail> {
        private CREATOR() {
        }

        @Override
        public PriceDetail createFromParcel(Parcel parcel) {
            return new PriceDetail(parcel);
        }

        @Override
        public PriceDetail[] newArray(int i) {
            return new PriceDetail[i];
        }
    }

    // Overrides

    public int describeContents() {
        return 0;
    }

    /**
     * Any two PriceDetail objects compare equal whatever their field values, and hashCode uses
     * only the class, so equal objects share a hash. As a result, two prices that differ in amount
     * collapse into one entry in a HashSet.
     */
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof PriceDetail);
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(realmGet$currency());
        parcel.writeDouble(realmGet$recurring());
        parcel.writeInt(realmGet$recurrencePeriod());
        // This writes the stored _recurrenceUnit, which the parcel constructor reads back as raw.
        parcel.writeString(realmGet$_recurrenceUnit());
    }

    /**
     * Gson writes directly to these fields by JSON key, bypassing the realmSet$ methods; the
     * "recurrenceUnit" key lands in _recurrenceUnit.
     */
    @SerializedName("currency")
    private String currency;

    @SerializedName("recurring")
    private double recurring;

    @SerializedName("recurrencePeriod")
    private int recurrencePeriod;

    @SerializedName("recurrenceUnit")
    private String _recurrenceUnit;

    // Realm accessors

    public void realmSet$_recurrenceUnit(String str) {
        this._recurrenceUnit = str;
    }

    public String realmGet$_recurrenceUnit() {
        return this._recurrenceUnit;
    }

    public String realmGet$currency() {
        return this.currency;
    }

    public double realmGet$recurring() {
        return this.recurring;
    }

    public int realmGet$recurrencePeriod() {
        return this.recurrencePeriod;
    }

    public void realmSet$currency(String str) {
        this.currency = str;
    }

    public void realmSet$recurring(double d) {
        this.recurring = d;
    }

    public void realmSet$recurrencePeriod(int i) {
        this.recurrencePeriod = i;
    }
}
