// Stand-in for Google Play Billing's client (com.android.billingclient:billing): the Play Store's
// billing service cannot be had here, so this client answers as a device without it: setting up
// the connection and launching a purchase both fail with BILLING_UNAVAILABLE, and no purchase is
// ever made. Only the members the app calls are here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public final class BillingClient {
    private static final BillingResult UNAVAILABLE = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
            "Google Play billing is not available on this device");

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(UNAVAILABLE);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(UNAVAILABLE, null);
        return UNAVAILABLE;
    }

    public void endConnection() {
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
