/*
 * Runs HTTP requests asynchronously with HttpURLConnection on the AsyncTaskV2 thread pool, and
 * parses and encodes URLs. executePool counts the request, records its task in a shared list and
 * starts it. The task's doInBackground calls executeRequest and reports the outcome to the
 * HttpHandler, while finish, reached from onPostExecute or onCancelled, undoes the count and
 * removes the list entry. The count backs pendingRequests, and the list lets cancel reach each
 * task still tracked. With an HttpDataHandler the body is streamed to it in chunks; otherwise it
 * is decoded into the response string.
 */
package co.belnetra.platform;

import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.belnetra.platform.common.HttpClient;
import co.belnetra.platform.common.HttpDataHandler;
import co.belnetra.platform.common.HttpHandler;
import co.belnetra.platform.common.HttpLoadingError;
import co.belnetra.platform.common.HttpRequest;
import co.belnetra.platform.common.HttpResponse;
import co.belnetra.platform.common.HttpUrl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpClientImpl implements HttpClient {

    private static String TAG = "belnetra.http.client";

    /**
     * executeRequest picks the verb by the ordinal of req.getMethod(), so this order must match
     * that enum's declaration order; for example, ordinal 1 yields POST.
     */
    private final static String[] methods = { "GET", "POST", "PUT", "DELETE" };

    /**
     * Incremented in executePool and decremented in finish; pendingRequests reports whether it is
     * above zero.
     */
    private AtomicInteger requestCount = new AtomicInteger();
    /**
     * Always accessed while synchronized on the list itself, because tasks are added from the
     * caller's thread and removed in finish.
     */
    private LinkedList<AsyncTaskV2> tasks = new LinkedList<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private static class HttpRequestTask extends AsyncTaskV2<HttpRequest, Void, HttpResponse> {
        private HttpHandler handler;

        private HttpDataHandler dataHandler;

        /**
         * Kept as a field so onCancelled can disconnect a request that is still in flight.
         */
        private HttpURLConnection conn = null;
        private HttpClientImpl client;

        public HttpRequestTask(HttpClientImpl client, HttpHandler handler) {
            this.handler = handler;
            this.client = client;
        }

        public HttpRequestTask(HttpClientImpl client, HttpHandler handler, HttpDataHandler dataHandler) {
            this.handler = handler;
            this.client = client;
            this.dataHandler = dataHandler;
        }

        @Override
        protected HttpResponse doInBackground(HttpRequest... reqs) {
            HttpResponse res = null;
            try {
                res = executeRequest(reqs[0]);
            } catch (IOException e) {
                Log.e("belnetra.http", "error: " + e);

                // Reads the field into a local once, so the null check and the call see the same
                // value even if onCancelled clears the field in between.
                HttpHandler handler = this.handler;
                if (handler != null) {
                    handler.onError(HttpLoadingError.CANNOT_CONNECT_TO_HOST, e.getMessage());
                }
            } catch (Exception e) {
                androidx.media3.common.util.Log.e("belnetra.http", "HttpRequestTask executeRequest exception " + e);
                HttpHandler handler = this.handler;
                if (handler != null) {
                    handler.onError(HttpLoadingError.CANNOT_CONNECT_TO_HOST, e.getMessage());
                }
            }

            if (res != null) {

                androidx.media3.common.util.Log.d(TAG, "got response " + res.getStatus());

                HttpHandler handler = this.handler;
                if (handler != null) {
                    handler.onSuccess(res);
                }
            }

            return res;
        }

        /**
         * The result is unused; the method only undoes the bookkeeping that executePool did.
         */
        void finish(HttpResponse res) {
            client.requestCount.decrementAndGet();

            synchronized (client.tasks) {
                client.tasks.remove(this);
            }
        }

        void cancel() {
            cancel(true);
        }

        @Override
        protected void onCancelled(HttpResponse res) {
            if (conn != null) {
                conn.disconnect();
            }
            // Clearing the handler stops doInBackground from delivering onSuccess or onError after
            // cancellation, if it checks afterwards.
            handler = null;
            finish(res);
        }

        @Override
        protected void onPostExecute(HttpResponse res) {
            finish(res);
        }

        // reads the whole stream line by line, returns "" once the task is cancelled
        private String convertStreamToString(InputStream stream, String charsetName)
                throws IOException {

            // Appends '\n' after every line, so line endings become LF and a final newline is
            // added: "a\r\nb" becomes "a\nb\n".
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charsetName));
            String line = reader.readLine();
            while (line != null) {
                if (isCancelled()) {
                    return "";
                }
                sb.append(line).append('\n');
                line = reader.readLine();
            }

            return sb.toString();
        }

        private HttpResponse executeRequest(HttpRequest req) throws IOException {
            try {
                URL url = new URL(req.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(methods[req.getMethod().ordinal()]);
                Map<String, String> hdrs = req.getHeaders();
                for (Map.Entry<String, String> m : hdrs.entrySet()) {
                    String k = m.getKey();
                    String v = m.getValue();
                    conn.setRequestProperty(k, v);
                }
                conn.setDoInput(true);
                byte[] body = req.getBody();
                // An empty body sends nothing, so the connection never switches to output mode.
                if (body.length > 0) {
                    conn.setDoOutput(true);
                    // stream the body with its known length
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream ost = conn.getOutputStream();
                    ost.write(body);
                    ost.flush();
                }
                // Checked before getResponseCode, which blocks until the server answers.
                if (isCancelled()) {
                    return null;
                }
                int status = conn.getResponseCode();

                HashMap<String, String> headers = new HashMap<>();
                // Field 0 is the status line, which has no key.
                int i = 1;
                // A HashMap keeps one value per name, so a repeated header such as Set-Cookie
                // keeps only its last occurrence.
                while (true) {
                    String key = conn.getHeaderFieldKey(i);
                    String value = conn.getHeaderField(i);
                    i++;
                    // no more headers
                    if (key == null) {
                        break;
                    }
                    headers.put(key, value);
                }

                InputStream ins;
                // Statuses of 400 and above read the error stream. When it is null, an empty
                // stream stands in so that the reads below see EOF at once instead of failing.
                if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
                    ins = conn.getInputStream();
                } else {
                    ins = conn.getErrorStream();
                    if (ins == null) {
                        ins = new ByteArrayInputStream(new byte[0]);
                    }
                }

                if (isCancelled()) {
                    return null;
                }

                // In streaming mode the response's content is left empty, because the bytes go
                // only to dataHandler.
                if (dataHandler != null) {
                    dataHandler.onResponse(status, conn.getResponseMessage());

                    byte[] buf = new byte[8192];
                    // -1 is returned when eof has been reached
                    int bytesread = 0;
                    // A read may return fewer bytes than the buffer holds, so a 20000-byte body
                    // can arrive as 8192, 8192 and 3616 bytes, with only the last one copied. Full
                    // chunks pass the shared buffer itself, so a receiver must copy it before
                    // returning.
                    while ((bytesread = ins.read(buf)) != -1) {
                        if (bytesread == buf.length) {
                            dataHandler.onData(buf);
                        } else {
                            // pass only the bytes that were read
                            byte[] copy = Arrays.copyOfRange(buf, 0, bytesread);
                            dataHandler.onData(copy);
                        }
                    }
                    // The final argument is null unless redirects changed the URL, in which case
                    // it holds the final location.
                    return new HttpResponse(status, conn.getResponseMessage(), "", new byte[0],
                            headers, url.equals(conn.getURL()) ? null : conn.getURL().toString(), req);
                } else {
                    // The body is always decoded as UTF-8, whatever charset the response headers
                    // declare.
                    String content = convertStreamToString(ins, "UTF-8");
                    if (isCancelled()) {
                        return null;
                    }
                    return new HttpResponse(status, conn.getResponseMessage(), content,
                            new byte[0], headers, url.equals(conn.getURL()) ? null : conn.getURL().toString(), req);
                }
            } finally {
                // Runs on every exit, including the early null returns after cancellation.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Differs from its parent only in skipping finish on normal completion; cancellation still
     * reaches finish through onCancelled.
     */
    private static class HttpRequestSyncTask extends HttpRequestTask {
        public HttpRequestSyncTask(HttpClientImpl client, HttpHandler handler) {
            super(client, handler);
        }

        @Override
        protected void onPostExecute(HttpResponse res) {
            // do nothing
        }
    }

    @Override
    public HttpUrl urlParse(String url) {
        try {
            URI uri = new URI(url);
            HashMap<String, String> params = new HashMap<>();
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            List<UrlQuerySanitizer.ParameterValuePair> parameterList = sanitizer.getParameterList();
            for (UrlQuerySanitizer.ParameterValuePair pair : parameterList) {
                params.put(pair.mParameter, pair.mValue);
            }
            return new HttpUrl(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath(), params);

        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String urlEncode(String url) {
        try {
            // Applies form encoding to the whole string: "a b/c" becomes "a+b%2Fc".
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void cancel() {
        // Tasks are removed from the list by finish via onCancelled, not here.
        synchronized (tasks) {
            for (AsyncTaskV2 t : tasks) {
                t.cancel(true);
            }
        }
    }

    @Override
    public void execute(HttpRequest req, HttpHandler handler) {
        executePool(req, handler, null);
    }

    @Override
    public void executePool(HttpRequest req, HttpHandler handler, HttpDataHandler dataHandler) {
        // The count is raised before the task starts, so pendingRequests is already true when this
        // returns.
        requestCount.incrementAndGet();
        HttpRequestTask task = new HttpRequestTask(this, handler, dataHandler);

        synchronized (tasks) {
            tasks.add(task);
        }
        task.executeOnExecutor(AsyncTaskV2.THREAD_POOL_EXECUTOR, req);
    }

    @Override
    public void executeWithDataHandler(HttpRequest req, HttpHandler httpHandler,
            HttpDataHandler dataHandler) {
        executePool(req, httpHandler, dataHandler);
    }

    @Override
    public void runAndWaitForRequests() {
        // no-op: requests run on the task thread pool
    }

    @Override
    public boolean pendingRequests() {
        return requestCount.get() > 0;
    }
}
