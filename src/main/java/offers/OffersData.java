package offers;

import java.util.List;

import tv.cybedex.tucano.feature.subscription.AssetType;

/**
 * The offers to show for content the user has no right to: the kind of content and its ids.
 */
public class OffersData {
    private final AssetType contentType;
    private final List<Integer> contentId;

    public OffersData(AssetType contentType, List<Integer> contentId) {
        this.contentType = contentType;
        this.contentId = contentId;
    }

    public AssetType getContentType() {
        return contentType;
    }

    public List<Integer> getContentId() {
        return contentId;
    }
}
