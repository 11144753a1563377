/*
 * Gson-mapped top-level home content response: the list of HomeContentItem entries under
 * homecontent plus a baseId, on top of whatever BaseResult reads.
 */
package tv.cybedex.tucano.common.restservice.pojo.homecontent;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class Result extends BaseResult {

    /**
     * Null when the response has no homecontent key; Gson does not default it to an empty list.
     */
    @SerializedName("homecontent")
    private List<HomeContentItem> homeContent;

    @SerializedName("baseId")
    private int baseId;

    public void setHomeContent(List<HomeContentItem> homeContent) {
        this.homeContent = homeContent;
    }

    public List<HomeContentItem> getHomeContent() {
        return homeContent;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }

    public int getBaseId() {
        return baseId;
    }

    @Override
    public String toString() {
        return
                "Result{" +
                        "homeContent = '" + homeContent + '\'' +
                        ",baseId = '" + baseId + '\'' +
                        "}";
    }
}
