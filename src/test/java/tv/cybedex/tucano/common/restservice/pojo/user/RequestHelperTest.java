/*
 * Drives RequestHelper's session handling end to end. A MockWebServer on loopback answers each
 * HTTP call in the order its replies were queued. Retrofit built on that server backs both the
 * test's ExportApi and the UserRestService the helper uses, and a shared HeadersMap carries the
 * auth token between them. setUp makes the main-thread scheduler synchronous and sets the token to
 * "old". Each test queues replies, calls export(), then checks the observer, the recorded requests
 * and any activity started.
 */
package tv.cybedex.tucano.common.restservice.pojo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import exceptions.ApiException;

import headers.HeadersMap;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import tv.cybedex.tucano.common.model.RetrofitProvider;
import tv.cybedex.tucano.common.restservice.pojo.user.getexportaccount.GetExportAccountRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;
import tv.cybedex.tucano.feature.login.LoginActivity;
import userapi.UserRestService;

/** Session handling of RequestHelper against a loopback server speaking the back end's envelope. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /**
     * Minimal form POST to user/exportAccount; headers and body are passed on every call, so a
     * resent call reads whatever token the shared headers hold at that moment.
     */
    interface ExportApi {
        @FormUrlEncoded
        @POST("user/exportAccount")
        Observable<BaseResponse<BaseResult>> export(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);
    }

    /**
     * Replies are served strictly in enqueue order, so the order of reply calls in a test is the
     * order of calls the helper is expected to make.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The same HeadersMap goes to UserRestService and to the helper, so a token stored during
     * refresh is the one the resent request carries.
     */
    private final HeadersMap headers = new HeadersMap();
    private ExportApi api;
    private UserRestService userRestService;

    @Before
    public void setUp() throws Exception {
        // Both handlers return trampoline, so work scheduled on the Android main thread runs at
        // once on the test thread and TestObserver sees results without a looper; tearDown resets
        // them.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        server.start();
        RetrofitProvider provider = new RetrofitProvider();
        userRestService = new UserRestService(RuntimeEnvironment.getApplication(), provider, headers);
        // The Retrofit instance set here on the provider is shared by the service and by api, and
        // its base URL is the mock server's root, so user/exportAccount and user/refreshToken
        // resolve against the server.
        provider.setRetrofitInstance(new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build());
        api = provider.getRetrofitInstance().create(ExportApi.class);
        headers.setAuthToken("old");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        RxAndroidPlugins.reset();
    }

    private void reply(String json) {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    /**
     * Builds a fresh helper per call. apiRequest reads headersMap only when it is invoked, and
     * parseData ignores the body and returns a fixed string, so the value "exported" only shows
     * that the call chain succeeded.
     */
    private TestObserver<String> export() {
        RequestHelper<GetExportAccountRequest, BaseResponse<BaseResult>, String> helper =
                new RequestHelper<GetExportAccountRequest, BaseResponse<BaseResult>, String>(
                        new GetExportAccountRequest("job-1"), headers, userRestService) {
                    @Override
                    public Observable<BaseResponse<BaseResult>> apiRequest(GetExportAccountRequest request) {
                        return api.export(headersMap, request.getBodyMap());
                    }

                    @Override
                    public String parseData(BaseResponse<BaseResult> response) {
                        return "exported";
                    }
                };
        return helper.makeRequest().test();
    }

    /**
     * Envelope with status false and error code -1, the case these tests treat as an expired
     * session that must trigger a refresh.
     */
    private static final String EXPIRED = "{\"status\":false,\"error\":{\"code\":-1,\"message\":\"Session expired\"}}";

    @Test
    public void expiredSessionIsRefreshedAndTheRequestSentOnceMore() throws Exception {
        // Queue: expired, then a refresh result carrying newAuthToken "fresh", then success for
        // the resent export.
        reply(EXPIRED);
        reply("{\"status\":true,\"result\":{\"newAuthToken\":\"fresh\"}}");
        reply("{\"status\":true,\"result\":{}}");

        export().assertValue("exported").assertComplete();

        assertEquals(3, server.getRequestCount());
        assertEquals("old", server.takeRequest().getHeader("authToken"));
        assertEquals("/user/refreshToken", server.takeRequest().getPath());
        // The resent export must carry the refreshed token and the same form body as the first
        // attempt.
        okhttp3.mockwebserver.RecordedRequest retry = server.takeRequest();
        assertEquals("fresh", retry.getHeader("authToken"));
        assertEquals("idJobQueue=job-1", retry.getBody().readUtf8());
    }

    @Test
    public void failedRefreshLogsOut() {
        reply(EXPIRED);
        // The refresh itself answers with an error, so no third reply is queued.
        reply("{\"status\":false,\"error\":{\"code\":-1,\"message\":\"Refresh refused\"}}");

        TestObserver<String> observer = export();

        observer.assertError(error -> error instanceof ApiException && "Refresh refused".equals(error.getMessage()));
        // Robolectric records started activities; a logout is expected to open LoginActivity with
        // the logout extra set to true.
        Intent logout = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
        assertTrue(logout.getBooleanExtra("logout", false));
    }

    @Test
    public void failedRetryReportsTheRetrysError() {
        reply(EXPIRED);
        // The refresh succeeds without a newAuthToken, and the resent export then fails with code
        // 12. That second error, not the expired session, must reach the caller, and no login
        // screen may start.
        reply("{\"status\":true,\"result\":{}}");
        reply("{\"status\":false,\"error\":{\"code\":12,\"message\":\"Export refused\"}}");

        export().assertError(error -> "Export refused".equals(error.getMessage()));
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otherErrorsReachTheCallerWithoutRefresh() {
        // Code 42 is not the expired-session code, so exactly one request is expected and the
        // error's code and message pass through unchanged.
        reply("{\"status\":false,\"error\":{\"code\":42,\"message\":\"Unknown job\"}}");

        export().assertError(error -> error instanceof ApiException && "Unknown job".equals(error.getMessage())
                && ((ApiException) error).getError().getCode() == 42);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void httpErrorWithAnEnvelopeGivesTheBackEndsMessage() {
        // A 500 status whose body is still an envelope must surface the envelope's message as an
        // ApiException.
        server.enqueue(new MockResponse().setResponseCode(500)
                .setBody("{\"status\":false,\"error\":{\"code\":500,\"message\":\"Server down\"}}"));

        export().assertError(error -> error instanceof ApiException && "Server down".equals(error.getMessage()));
    }
}
