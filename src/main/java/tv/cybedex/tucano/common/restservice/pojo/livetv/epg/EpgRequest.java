package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

/**
 * Asks for the guide of one day: the day's midnight in seconds, a start offset and the hours to
 * cover.
 */
public class EpgRequest extends BaseRequest {
    private final String userId;
    private final int midnight;
    private final long offset;
    private final int hours;

    public EpgRequest(String userId, int midnight, long offset, int hours) {
        this.userId = userId;
        this.midnight = midnight;
        this.offset = offset;
        this.hours = hours;
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> map = super.getBodyMap();
        map.put("userId", userId);
        map.put("midnight", String.valueOf(midnight));
        map.put("offset", String.valueOf(offset));
        map.put("hours", String.valueOf(hours));
        return map;
    }
}
