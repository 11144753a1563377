package tv.cybedex.tucano.common.model.sso;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class representing a container of {@link SSOData} items
 *
 */
public class SSOListResponse {

    /**
     * Entries are not filtered here; check each with SSOData.isValid() before use.
     */
    @SerializedName("ssoList")
    public List<SSOData> ssoList;
}
