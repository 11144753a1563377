/*
 * Describes one device of the account as Gson reads it from the device list reply. As a
 * RealmObject it can also be kept in Realm, and its fields are set only by deserialization.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice;

import com.google.gson.annotations.SerializedName;
import io.realm.RealmObject;

/**
 * A device of the account and the morality level allowed on it.
 */
public class DeviceItem extends RealmObject {
    @SerializedName("uniqueDeviceId")
    private String uniqueDeviceId;

    @SerializedName("moralityLevel")
    private int moralityLevel;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    /**
     * In seconds since the epoch.
     */
    @SerializedName("lastLoginDate")
    private long lastLoginDate;

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public int getMoralityLevel() {
        return moralityLevel;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so 1000
     * becomes 1000000 ms.
     */
    public long getLastLoginDate() {
        return lastLoginDate;
    }
}
