/*
 * Builds request objects and compares each getBodyMap result with the form fields it is expected
 * to send.
 */
package tv.cybedex.tucano.core.restservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.restservice.pojo.analytics.AnalyticsRequest;
import tv.cybedex.tucano.common.restservice.pojo.user.getexportaccount.GetExportAccountRequest;
import tv.cybedex.tucano.common.restservice.pojo.user.login.LoginFromTveRequest;
import tv.cybedex.tucano.common.restservice.pojo.user.product.AddProductsRequest;
import tv.cybedex.tucano.common.restservice.pojo.user.product.InAppTransactionRequest;

/** Request bodies as the form fields they send. */
@RunWith(RobolectricTestRunner.class)
public class RequestBodiesTest {

    /**
     * Pairs consecutive arguments as key then value; an odd count throws on the missing value.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void requestsToFormFields() {
        assertEquals(map("classification", "c", "level", "l", "code", "42", "applicationId", "app", "deviceId", "d", "context", "x"),
                new AnalyticsRequest("c", "l", "42", "app", "d", "x").getBodyMap());
        // An empty context argument leaves the context field out of the body.
        assertFalse(new AnalyticsRequest("c", "l", "42", "app", "d", "").getBodyMap().containsKey("context"));

        // The provider field is set by the request itself, and neither constructor argument
        // appears verbatim in the expected fields.
        assertEquals(map("provider", "google", "idTransaction", "YWI=", "transactionParams", "e30="),
                new InAppTransactionRequest(" ab ", "{}").getBodyMap());

        // deviceId comes from this static, so it is set before the request is built, and it stays
        // set for any later test in the same process.
        TucanoApplication.androidId = "device-7";
        assertEquals(map("providerId", "p", "userId", "u", "tveAdapter", "a", "tveParams", "t", "deviceId", "device-7"),
                new LoginFromTveRequest("p", "u", "a", "t").getBodyMap());

        // Product ids are sent as a single JSON array string.
        assertEquals(map("productIds", "[3,4]"), new AddProductsRequest(new int[] {3, 4}).getBodyMap());
    }

    @Test
    public void analyticsClientIdAndEmptyJobAreLeftOutOrSent() {
        assertEquals(map("gaID", "ga-1", "idJobQueue", "job"), new GetExportAccountRequest("job", "ga-1").getBodyMap());
        // An empty job id and no analytics id leave both fields out, giving an empty body.
        assertEquals(map(), new GetExportAccountRequest("").getBodyMap());
    }
}
