package billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.calvaren.R
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription

/**
 * Buys offers through Google Play Billing. The Play product of an offer is named by its option id;
 * an offer that recurs is a subscription, any other a one-off product. The purchase is reported to
 * the screen's PurchasesUpdatedListener; a store that cannot be reached is told to the Listener.
 */
object BillingManager {
    private var listener: Listener? = null
    private var skuType = BillingClient.SkuType.SUBS

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun startSubscription(activity: Activity, purchasesListener: PurchasesUpdatedListener, subscription: Subscription) {
        skuType = if ((subscription.priceDetail?.recurring ?: 0.0) > 0.0) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
        val params = BillingFlowParams.newBuilder().setSku(subscription.idOption.toString()).setType(skuType).build()
        val client = BillingClient.newBuilder(activity).setListener(purchasesListener).enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    client.launchBillingFlow(activity, params)
                } else {
                    client.endConnection()
                    listener?.showMessage(activity.getString(R.string.billing_unavailable, result.debugMessage))
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Whether the last purchase was of a one-off product, whose purchase names it productId; the
     * back end knows a subscription's as subscriptionId.
     */
    fun usesProductId(): Boolean = skuType == BillingClient.SkuType.INAPP

    interface Listener {
        fun showMessage(message: String)
    }
}
