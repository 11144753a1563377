package tv.cybedex.tucano.common.restservice.pojo.user.gdpr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The partners of the account's consents, each with its state.
 */
public class ConsentsResult extends BaseResult {
    @SerializedName("partners")
    private List<ConsentPartnerHeadline> partners;

    public List<ConsentPartnerHeadline> getPartners() {
        return partners;
    }
}
