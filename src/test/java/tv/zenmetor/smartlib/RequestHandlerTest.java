/*
 * Exercises the script's HTTP paths against a MockWebServer on loopback. RequestManager's get and
 * post hand a response object to a script callback. CoreWorker runs numbered jobs whose url,
 * headers, body and timeout the script places in JobManager.jobs, and it writes each outcome to
 * JobManager.results. Responses are queued in the order the requests will be made, and takeRequest
 * checks what was actually sent.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zenmetor.smartlib.engine.CoreEngine;

/** HTTP for the script: RequestManager's get and post, and CoreWorker's jobs, on a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
    /**
     * Serves queued responses first in, first out, and records each request for takeRequest.
     */
    private final MockWebServer server = new MockWebServer();
    private String url;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The URL includes the query string, so responseURL is compared against the exact text.
        url = server.url("/ads?x=1").toString();
        CoreEngine.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestEngine.stop();
        server.shutdown();
    }

    @Test
    public void getAndPostAnswerTheScriptsCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("pong").addHeader("X-Reply", "One"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));

        // got is read in the same evaluation, so the callback must have run before get returns.
        // The response header X-Reply is looked up under its lower-case name.
        String got = TestEngine.js("var r = smartlib.RequestManager.getInstance().handler, got;"
                + "r.get('" + url + "', {'X-Token': 'abc', 'X-Count': 2}, 2000, function (res) { got = res; });"
                + "JSON.stringify([got.statusCode, got.message, got.body, got.headers['x-reply'], got.responseURL])");
        // A 200 with no reason phrase set reads as message "OK".
        assertEquals("[200,\"OK\",\"pong\",\"One\",\"" + url + "\"]", got);
        RecordedRequest get = server.takeRequest();
        assertEquals("abc", get.getHeader("X-Token"));
        // The numeric header value 2 is left out of the request, while the string one is sent.
        assertNull(get.getHeader("X-Count")); // only string values are sent

        // r and got carry over from the previous snippet through the global scope.
        String posted = TestEngine.js("r.post('" + url + "', {'Content-Type': 'application/json'}, '{\"a\":1}', 2000,"
                + " function (res) { got = res; }); got.statusCode + ' ' + got.body");
        assertEquals("201 made", posted);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("{\"a\":1}", post.getBody().readUtf8());
        assertEquals("application/json", post.getHeader("Content-Type"));
    }

    @Test
    public void aFailedRequestAnswersStatusZero() throws Exception {
        // Keeps the URL after the server goes down, so the request finds nothing listening.
        String closed = url;
        server.shutdown();

        // A connection that fails still calls the callback, with status 0 and an empty message,
        // body and URL.
        assertEquals("[0,\"\",\"\",\"\"]", TestEngine.js("var got; smartlib.RequestManager.getInstance().handler.get('"
                + closed + "', {}, 2000, function (res) { got = res; });"
                + "JSON.stringify([got.statusCode, got.message, got.body, got.responseURL])"));
    }

    @Test
    public void jobsReportTheirResultToTheJobManager() throws Exception {
        server.enqueue(new MockResponse().setBody("async"));
        server.enqueue(new MockResponse().setBody("sync"));

        // The arguments after the id and method are the delay and the job timeout in milliseconds,
        // as the timer test shows with 500 and 200. Job 1 starts at once with a 5000 ms limit.
        TestEngine.js("var jobs = smartlib.JobManager.getInstance();"
                + "jobs.jobs[1] = {url: '" + url + "', headers: {'X-Job': 'one'}, timeout: 2000};"
                + "CoreWorker.async(1, 'get', 0, 5000); 'started'");
        // async returns before the request completes, so the test polls for the result.
        assertTrue(TestEngine.waitFor("jobs.results[1] !== undefined", 5000));
        assertEquals("200 async", TestEngine.js("jobs.results[1].statusCode + ' ' + jobs.results[1].body"));
        assertEquals("one", server.takeRequest().getHeader("X-Job"));

        // A sync job has its result before the call returns.
        assertEquals("200 sync", TestEngine.js("jobs.jobs[2] = {url: '" + url + "', headers: {}, body: 'b', timeout: 2000};"
                + "CoreWorker.sync(2, 'post', 0, -1); jobs.results[2].statusCode + ' ' + jobs.results[2].body"));
        // The job's body field becomes the POST body.
        assertEquals("b", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void jobTimersCancelAndInterrupt() throws Exception {
        // A job past its timeout is timed out, and its late result is dropped.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
        // The job timeout of 200 ms is shorter than the one-second header delay, while the request
        // timeout of 5000 is not, so only the job timer can end it.
        TestEngine.js("var jobs = smartlib.JobManager.getInstance();"
                + "jobs.jobs[3] = {url: '" + url + "', headers: {}, timeout: 5000};"
                + "CoreWorker.async(3, 'get', 0, 200); ''");
        // A timed-out job's result is null, which differs from undefined, meaning no result yet.
        assertTrue(TestEngine.waitFor("jobs.results[3] === null", 3000));
        server.takeRequest();
        // Waits past the one-second delay, so the late response has had time to arrive before the
        // result is checked again.
        Thread.sleep(1500);
        assertEquals("true", TestEngine.js("String(jobs.results[3] === null)"));

        // A job cancelled while it waits for its delay sends nothing.
        int requests = server.getRequestCount();
        // Job 4 has a 500 ms delay and is cancelled before that delay elapses.
        TestEngine.js("jobs.jobs[4] = {url: '" + url + "', headers: {}, timeout: 2000};"
                + "CoreWorker.async(4, 'get', 500, -1); CoreWorker.cancel(4); ''");
        // Sleeps longer than the delay, so a request would have reached the server had the cancel
        // not stopped it.
        Thread.sleep(1000);
        assertEquals(requests, server.getRequestCount());
        // A cancelled job leaves no result at all, not even null.
        assertEquals("undefined", TestEngine.js("typeof jobs.results[4]"));

        // An interrupted job ends its request and reports it as failed.
        server.enqueue(new MockResponse().setBody("slow").setHeadersDelay(3, TimeUnit.SECONDS));
        // A three-second header delay against a 10-second request timeout, so only the interrupt
        // can end the job within the 2-second wait.
        TestEngine.js("jobs.jobs[5] = {url: '" + url + "', headers: {}, timeout: 10000};"
                + "CoreWorker.async(5, 'get', 0, -1); ''");
        // Blocks until the request reaches the server, so the interrupt hits a request already in
        // flight.
        server.takeRequest();
        TestEngine.js("CoreWorker.interrupt(5); ''");
        assertTrue(TestEngine.waitFor("jobs.results[5] !== undefined", 2000));
        // An interrupted job reports status 0, the same as a failed connection.
        assertEquals("0", TestEngine.js("String(jobs.results[5].statusCode)"));
    }
}
