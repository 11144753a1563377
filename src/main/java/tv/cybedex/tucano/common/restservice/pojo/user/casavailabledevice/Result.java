/*
 * Carries the account's device list and its device limit from the reply.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import tv.cybedex.tucano.core.restservice.BaseResult;

public class Result extends BaseResult {
    /**
     * Null when the reply has no device key; maxDevices reads 0 when its key is absent.
     */
    @SerializedName("device")
    private List<DeviceItem> device;

    /**
     * How many devices the account may have.
     */
    @SerializedName("maxDevices")
    private int maxDevices;

    public List<DeviceItem> getDevice() {
        return device;
    }

    public int getMaxDevices() {
        return maxDevices;
    }
}
