/*
 * Shows one subscription passed in the launching intent: poster, title, synopsis, price and, for
 * an up-to-date subscription, expiration and status, with one button whose role depends on that
 * state. For a subscription that is not up to date, the button starts a billing flow with this
 * activity as the PurchasesUpdatedListener. onPurchasesUpdated then forwards each unacknowledged
 * purchase to the view model and raises purchasePending. When the view model's purchases LiveData
 * next emits, the observer sees the flag, clears it and closes the screen. For an up-to-date
 * subscription, the button opens a confirmation dialog that sends the user to the store's
 * subscription page.
 */
package tv.cybedex.tucano.feature.mysubscriptions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import config.ConfigHelper;

import helpers.ToolbarHelper;

import sd.DisplayUtils;

import util.ErrorHandler;
import util.SessionManager;

import base.BaseActivity;

import billing.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calvaren.R;

import databinding.MySubscriptionActivityBinding;

import formatting.SubscriptionFormatter;

import images.ImageLoader;

import od.ImageUriBuilder;

import java.util.ArrayList;
import java.util.List;

import rules.SubscriptionRules;

import sd.ViewUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.OfferStatus;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;

import viewmodel.MySubscriptionDetailViewModel;
import viewmodel.MySubscriptionDetailViewModelFactory;

public class MySubscriptionDetailActivity extends BaseActivity<MySubscriptionDetailViewModel, MySubscriptionDetailViewModelFactory> implements PurchasesUpdatedListener {
    
    /**
     * Set in initBinding and read by every method that touches views, so it must be assigned
     * before setupToolbar and bindSubscription run in onCreate.
     */
    private MySubscriptionActivityBinding binding;

    MySubscriptionDetailViewModelFactory viewModelFactory;

    @Override
    public MySubscriptionDetailViewModelFactory getViewModel() {
        return viewModelFactory;
    }
    /**
     * Supplies the currency code for the price and the feature flag that decides whether the
     * button is shown.
     */
    ConfigHelper appConfig = TucanoApplication.getAppComponent();

    /**
     * Raised in onPurchasesUpdated for an unacknowledged purchase and cleared in
     * finishIfPurchasePending, so a purchases emission closes the screen only after such a
     * purchase.
     */
    private boolean purchasePending = false;

    @Override
    public void initBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_subscription);
    }

    @Override
    public Class<MySubscriptionDetailViewModel> getViewModelClass() {
        return MySubscriptionDetailViewModel.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so that getViewModel() already returns a factory if the
        // base class asks for it while creating viewModel.
        viewModelFactory = new MySubscriptionDetailViewModelFactory(getApplication());
        super.onCreate(savedInstanceState);
        setupToolbar();

        // A missing extra gives null, which bindSubscription ignores, leaving the layout unfilled.
        Subscription subscription = getIntent().getParcelableExtra("com.calvaren.EXTRA_SUBSCRIPTION");
        bindSubscription(subscription);

        // The emitted list is never inspected; only the flag decides whether to finish.
        viewModel.purchases.observe(this, (purchases) -> finishIfPurchasePending(purchases));

    }

    private void finishIfPurchasePending(ArrayList purchases) {


        // An emission while the flag is down, such as one not caused by a purchase from this
        // screen, leaves the activity open.
        if (purchasePending) {
            purchasePending = false;
            finish();
        }

    }

    private void bindSubscription(Subscription subscription) {

        if (subscription == null) return;

        int width = DisplayUtils.getWidth(this);
        // Height follows the poster view's aspect ratio at full screen width, and multiplying
        // before dividing keeps integer precision. For example, width 1080 with ratio 16:9 gives
        // 1080*9/16 = 607.
        int height = width * binding.posterImage.getRatioHeight() / binding.posterImage.getRatioWidth();

        String sessionKey = SessionManager.getInstance(this).getAuthToken();

        // The cache key combines image type, option id and the auth token, so cached posters are
        // kept apart per token.
        ImageLoader.load(this, binding.posterImage
                , subscription.getOptionsUrl().buildSized(width, height)
                , ImageUriBuilder.KEYS.cacheKey("" + subscription.getImageType(), subscription.getIdOption(), sessionKey)
                , R.mipmap.placeholder_thumbnail, null, null);

        binding.titleText.setText(subscription.getName());

        if (subscription.getSynopsis() != null)
            binding.synopsisText.setText(Html.fromHtml(subscription.getSynopsis()));

        binding.priceText.setText(SubscriptionFormatter.INSTANCE.formatPrice(this, subscription, appConfig.getConfig().getOptions().getTucanoCurrencyCode()));

        // When not up to date, the button keeps its layout text and starts a purchase. When up to
        // date, expiration and status are shown, and the button is restyled as unsubscribe and
        // opens the dialog. In both cases it is visible only when the configuration allows
        // subscriptions.
        if (!subscription.isUpToDate()) {

            ViewUtils.setVisible(binding.unsubscribeButton, appConfig.getConfig().getFeatures().isSubscriptionAllowed());
            binding.unsubscribeButton.setOnClickListener(v -> onUnsubscribeClick(subscription, v));

        } else {

            SubscriptionFormatter.INSTANCE.bindExpiration(binding.expirationText, subscription);
            // updateStatusView returns early when the status is hidden, and the next line applies
            // the same rule to the layout's visibility.
            updateStatusView(this, subscription);

            ViewUtils.setVisible(binding.statusLayout, SubscriptionRules.INSTANCE.isStatusVisible(subscription));

            binding.unsubscribeButton.setText(getString(R.string.unsubscribe));
            binding.unsubscribeButton.setBackgroundResource(R.drawable.log_out_button_color_selector);

            ViewUtils.setVisible(binding.unsubscribeButton, appConfig.getConfig().getFeatures().isSubscriptionAllowed());
            binding.unsubscribeButton.setOnClickListener(v -> onUnsubscribeButtonClick(v));
            binding.unsubscribeButton.setTextColor(getResources().getColorStateList(R.color.log_out_text_color_selector));

        }
    }

    private void onUnsubscribeButtonClick(View view) {
        showUnsubscribeDialog();
    }

    // Starts the purchase flow for a subscription that is not up to date
    private void onUnsubscribeClick(Subscription subscription, View v) {

        BillingManager.INSTANCE.startSubscription(this, this, subscription);

    }

    private void updateStatusView(Context context, Subscription subscription) {

        // Same rule that hides statusLayout in bindSubscription, so no text is set for a layout
        // that is not shown.
        if (!SubscriptionRules.INSTANCE.isStatusVisible(subscription)) {
            return;
        }

        String statusText;
        int statusDrawable = R.drawable.ic_active_account;

        // A null status id counts as active. ACTIVE keeps the active icon, TERMINATED uses the
        // suspended icon with its own text, and any other status shows as suspended.
        if (subscription.getStatusId() == null) {
            statusText = context.getString(R.string.active);
        } else
            switch (OfferStatus.Companion.fromValue(subscription.getStatusId())) {
                case ACTIVE:
                    statusText = context.getString(R.string.active);
                    break;

                case TERMINATED:
                    statusText = context.getString(R.string.terminated);
                    statusDrawable = R.drawable.ic_suspended_account;
                    break;

                default:
                    statusText = context.getString(R.string.suspended);
                    statusDrawable = R.drawable.ic_suspended_account;
                    break;
            }

        binding.statusText.setText(statusText);
        binding.statusIcon.setImageResource(statusDrawable);

    }

    private void setupToolbar() {

        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the title and home display are skipped; the back icon is still
        // set on the toolbar in onPostCreate.
        if (actionBar == null) {
            return;
        }

        ToolbarHelper.setupActionBar(this, actionBar, getString(R.string.user_my_subscriptions));
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void showUnsubscribeDialog() {
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this, R.style.UnsubscribeAlertDialogTheme)
                .setTitle(R.string.unsubscription_dialog_title)
                .setMessage(R.string.unsubscription_dialog_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onDialogCancel(dialog, which))
                .setPositiveButton(R.string.unsubscription_go, (dialog, which) -> onConfirmUnsubscribe(dialog, which))
                .create()
                .show();
    }

    /**
     * Cancels nothing itself; it passes the store's subscription-management page to
     * ErrorHandler.openExternalUrl so the user cancels there.
     */
    private void onConfirmUnsubscribe(DialogInterface dialog, int i) {
        ErrorHandler.openExternalUrl(this, "https://play.google.com/store/account/subscriptions");
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow reports android.R.id.home and closes the screen; true is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so this icon replaces any navigation icon set during setupToolbar.
        binding.toolbar.setNavigationIcon(R.drawable.ic_action_back_white);

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // An OK result with a null purchase list does not enter this branch and falls through to
        // the logging in the final else.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            timber.log.Timber.d("onPurchasesUpdated User purchase OK");
            for (Purchase purchase : purchases) {

                timber.log.Timber.d("onPurchasesUpdated User purchase OK isAcknowledged -> %s ", purchase.isAcknowledged());//Indicara si el pago fue reconocido
                timber.log.Timber.d("onPurchasesUpdated User purchase OK sku -> %s ", purchase.getSkus());
                timber.log.Timber.d("onPurchasesUpdated User purchase OK packageName -> %s ", purchase.getPackageName());
                timber.log.Timber.d("onPurchasesUpdated User purchase OK purchaseState -> %s ", purchase.getPurchaseState());//Indicara si la compra es valida
                // Acknowledged purchases are only logged. An unacknowledged one raises
                // purchasePending before calling the view model, so any purchases emission that
                // call triggers already finds the flag set.
                if (!purchase.isAcknowledged()) {
                    // Grant entitlement to the user.
                    purchasePending = true;
                    timber.log.Timber.d("onPurchasesUpdated User purchase OK inAppTransactionCallback to call with token -> %s ", purchase.getPurchaseState());

                    // The purchase's JSON is sent as is apart from the key rename below.
                    // String.replace changes every quoted productId key, e.g. {"productId":"x"}
                    // becomes {"subscriptionId":"x"}.
                    String inAppTransactionCallback = purchase.getOriginalJson();

                    // A subscription's purchase names it "productId"; the backend expects "subscriptionId"
                    if (!BillingManager.INSTANCE.usesProductId())
                        inAppTransactionCallback = inAppTransactionCallback.replace("\"productId\"", "\"subscriptionId\"");

                    viewModel.callInAppTransaction(purchase.getPurchaseToken(), inAppTransactionCallback);

                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.

            timber.log.Timber.d("onPurchasesUpdated User Cancelled %s", billingResult.getDebugMessage());

        } else {
            // Handle any other error code.

            timber.log.Timber.d("onPurchasesUpdated debugMessage -> %s", billingResult.getDebugMessage());
            timber.log.Timber.d("onPurchasesUpdated responseCode -> %s", billingResult.getResponseCode());

        }

    }
}
