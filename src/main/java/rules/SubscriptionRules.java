package rules;

import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.OfferStatus;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;

/**
 * What the subscription screens show of a subscription.
 */
public final class SubscriptionRules {
    public static final SubscriptionRules INSTANCE = new SubscriptionRules();

    private SubscriptionRules() {
    }

    /**
     * Its status shows when it has a known one.
     */
    public boolean isStatusVisible(Subscription subscription) {
        return OfferStatus.Companion.isValidStatus(subscription.getStatusId());
    }
}
