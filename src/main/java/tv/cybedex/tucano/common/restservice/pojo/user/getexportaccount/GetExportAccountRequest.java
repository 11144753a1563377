/*
 * Request carrying an export job queue id, which getBodyMap adds to the BaseRequest body map under
 * "idJobQueue" only when it is non-empty.
 */
package tv.cybedex.tucano.common.restservice.pojo.user.getexportaccount;

import java.util.Map;

import tv.cybedex.tucano.core.restservice.BaseRequest;

public final class GetExportAccountRequest extends BaseRequest {
    private final String idJobQueue;

    /**
     * Passes a null gaID through to the BaseRequest constructor.
     */
    public GetExportAccountRequest(String idJobQueue) {
        this(idJobQueue, null);
    }

    public GetExportAccountRequest(String idJobQueue, String gaID) {
        super(gaID);
        this.idJobQueue = idJobQueue;
    }

    @Override
    public Map<String, String> getBodyMap() {
        Map<String, String> bodyMap = super.getBodyMap();
        boolean hasIdJobQueue = false;
        // The id must be non-null, because length() is called on it; an empty id simply leaves the
        // key out of the body.
        if(idJobQueue.length() > 0) {
            hasIdJobQueue = true;
        }

        // the job id is only sent when it is not empty
        if(hasIdJobQueue) {
            bodyMap.put("idJobQueue", this.idJobQueue);
        }

        return bodyMap;
    }

    public final String getIdJobQueue() {
        return this.idJobQueue;
    }
}
