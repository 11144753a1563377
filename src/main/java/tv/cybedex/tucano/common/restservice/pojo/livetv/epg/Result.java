/*
 * Response body that carries the Epg found under the "epg" key alongside whatever BaseResult
 * holds; toString prints only that Epg.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import com.google.gson.annotations.SerializedName;

import tv.cybedex.tucano.core.restservice.BaseResult;

public class Result extends BaseResult {

    @SerializedName("epg")
    private Epg epg;

    public Epg getEpg() {
        return epg;
    }

    public void setEpg(Epg epg) {
        this.epg = epg;
    }

    @Override
    public String toString() {
        return "Result{" +
                "epg = '" + epg + '\'' +
                '}';
    }
}
