// Stand-in for Google Play Billing (see BillingClient): told the outcome of a purchase; the list is
// null when none was made.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
