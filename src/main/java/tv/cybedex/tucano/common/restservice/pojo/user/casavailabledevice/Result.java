package tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import tv.cybedex.tucano.core.restservice.BaseResult;

public class Result extends BaseResult {
    @SerializedName("device")
    private List<DeviceItem> device;

    public List<DeviceItem> getDevice() {
        return device;
    }
}
