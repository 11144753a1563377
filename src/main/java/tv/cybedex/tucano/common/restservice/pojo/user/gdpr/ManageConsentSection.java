package tv.cybedex.tucano.common.restservice.pojo.user.gdpr;

import java.util.List;

import tv.cybedex.tucano.feature.gdprconsentscreen.holder.ConsentPartnerItem;

/**
 * A section of the consent settings: its headline and text, and the rows of its partners.
 */
public class ManageConsentSection {
    private final String headline;
    private final String content;
    private final List<ConsentPartnerItem> partnerList;

    public ManageConsentSection(String headline, String content, List<ConsentPartnerItem> partnerList) {
        this.headline = headline;
        this.content = content;
        this.partnerList = partnerList;
    }

    public String getHeadline() {
        return headline;
    }

    public String getContent() {
        return content;
    }

    public List<ConsentPartnerItem> getPartnerList() {
        return partnerList;
    }
}
