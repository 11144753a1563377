// Stand-in for Google Play Billing (see BillingClient): told how setting up the connection ended.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
