/*
 * Carries the six values of one analytics event and turns them into the request body by adding
 * them on top of the body map from BaseRequest.
 */
package tv.cybedex.tucano.common.restservice.pojo.analytics;

import java.util.Map;

import sd.StringUtils;

import tv.cybedex.tucano.core.restservice.BaseRequest;

/**
 * This class holds the parameters to register an analytics event :
 * classification
 * level
 * code - code of event to register
 * applicationId
 * deviceId
 * context - not mandatory
 */
public class AnalyticsRequest extends BaseRequest {

    private String level;
    private String code;
    private String applicationId;
    private String classification;
    private String deviceId;
    private String context;

    public AnalyticsRequest(String classification, String level, String code, String applicationId,
                            String deviceId, String context) {
        super();

        this.level = level;
        this.code = code;
        this.applicationId = applicationId;
        this.context = context;
        this.deviceId = deviceId;
        this.classification = classification;

    }

    @Override
    public Map<String, String> getBodyMap() {
        // Starts from the parent's map, so any key the parent already set under one of the names
        // below is overwritten here.
        Map<String, String> bodyMap = super.getBodyMap();

        bodyMap.put("classification", classification);
        bodyMap.put("level", level);
        bodyMap.put("code", code);
        bodyMap.put("applicationId", applicationId);
        bodyMap.put("deviceId", deviceId);

        // context is sent only when non-empty, while the other five keys are put even when their
        // value is null.
        if (!StringUtils.INSTANCE.isEmpty(this.context)) {
            bodyMap.put("context", context);
        }

        return bodyMap;
    }


}
