/*
 * Opens a subscription's detail screen directly from an intent carrying a Subscription built in
 * the test, after logging in so the back end has a session. The tests check the shown fields and
 * the unsubscribe path to the store's subscriptions page. They also check a subscribe tap that
 * buys nothing, and a purchase fed straight into onPurchasesUpdated that makes the screen finish
 * once handled.
 */
package tv.cybedex.tucano.feature.mysubscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import billing.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calvaren.R;

import java.lang.reflect.Constructor;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.OfferStatus;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;

import viewmodel.MySubscriptionDetailViewModel;

/**
 * A subscription's screen, opened by the intent its own code reads (no list in the tree opens it)
 * after a login from the app's start, against the back-end stand-in and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MySubscriptionDetailActivityTest {
    private TucanoScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        AccountScreens.home(screens, "anna@example.com", "secret-1");
        // BillingManager.INSTANCE is a shared object, so its listener is cleared before each test.
        BillingManager.INSTANCE.setListener(null);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void anActiveSubscriptionIsEndedOnThePlayStoresPage() throws Exception {
        // A validity window and the ACTIVE status make the screen offer unsubscribing instead of
        // subscribing.
        Subscription subscription = subscription();
        subscription.setValidFrom(1700000000);
        subscription.setValidTo(1900000000);
        subscription.setStatusId(OfferStatus.ACTIVE.getValue());
        MySubscriptionDetailActivity screen = open(subscription);
        assertEquals("Cinema pack", text(screen, R.id.title_text));
        // The price is shown with the currency sign appended to the "9.99" set in subscription.
        assertEquals("9.99 €", text(screen, R.id.price_text));
        assertEquals(screen.getString(R.string.active), text(screen, R.id.status_text));
        Button button = screen.findViewById(R.id.unsubscribe_button);
        assertEquals(screen.getString(R.string.unsubscribe), button.getText().toString());

        button.performClick();
        // The unsubscribe tap asks for confirmation first, and its positive button leads to the
        // store page.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent page = screens.nextStarted();
        // The store page is opened as an ACTION_VIEW intent on its URL, not inside the app.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", page.getDataString());
    }

    @Test
    public void subscribingWithoutPlayBillingBuysNothing() throws Exception {
        // Without a status set, the same button reads subscribe.
        MySubscriptionDetailActivity screen = open(subscription());
        Button button = screen.findViewById(R.id.unsubscribe_button);
        assertEquals(screen.getString(R.string.subscribe), button.getText().toString());

        button.performClick();
        // waitFor with a condition that is already true still idles the main looper once for 20
        // ms, which lets the tap's posted work run.
        waitFor(() -> true);

        assertFalse(screen.isFinishing());
        // The purchases value staying null means no purchase reached the view model.
        assertNull(new ViewModelProvider(screen).get(MySubscriptionDetailViewModel.class).purchases.getValue());
    }

    @Test
    public void aPurchaseThePlayStoreMadeReachesTheBackEndAndClosesTheScreen() throws Exception {
        MySubscriptionDetailActivity screen = open(subscription());

        // The test, not the billing stand-in, answers as a store that took the payment.
        Constructor<BillingResult> result = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        // The BillingResult constructor is not public, so reflection is used to build an OK
        // result.
        result.setAccessible(true);
        // The purchase JSON names product 42, the same as the option id in subscription, with an
        // unacknowledged token.
        screen.onPurchasesUpdated(result.newInstance(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(
                new Purchase("{\"productId\":\"42\",\"purchaseToken\":\"token-42\",\"acknowledged\":false}")));

        // Finishing is expected only after the purchase has gone to the back end and been
        // answered.
        waitFor(screen::isFinishing);
    }

    private MySubscriptionDetailActivity open(Subscription subscription) {
        // The extra key is the one the screen reads its subscription from.
        Intent intent = new Intent(screens.app, MySubscriptionDetailActivity.class)
                .putExtra("com.calvaren.EXTRA_SUBSCRIPTION", subscription);
        return Robolectric.buildActivity(MySubscriptionDetailActivity.class, intent).setup().get();
    }

    private static Subscription subscription() {
        Subscription subscription = new Subscription();
        subscription.setIdOption(42);
        subscription.setName("Cinema pack");
        subscription.setPriceWithVat("9.99");
        // The synopsis is HTML, so the screen has to render markup rather than plain text.
        subscription.setSynopsis("<p>Every film, every week.</p>");
        return subscription;
    }

    private static String text(MySubscriptionDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
