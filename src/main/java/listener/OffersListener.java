package listener;

/**
 * The host of the offers: the offer its user already holds (null for none), and the news that an
 * offer was bought.
 */
public interface OffersListener {
    Integer getSubscriptionId();

    void onPurchaseCompleted(boolean completed);
}
