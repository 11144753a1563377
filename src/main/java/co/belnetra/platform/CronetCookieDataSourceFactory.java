/*
 * Builds Cronet-backed media data sources that replay cookies from earlier responses. The
 * constructor fixes the connection settings and installs a transfer listener. While a source
 * reads, the listener takes the Set-Cookie response headers and keeps only each name=value pair.
 * It stores the resulting list through setCookieList. createDataSource then joins the stored list
 * into one Cookie string and hands it to each new source. The list reference is shared between the
 * listener thread and callers, so it is swapped as a whole rather than edited.
 */
package co.belnetra.platform;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.chromium.net.CronetEngine;

public final class CronetCookieDataSourceFactory implements DataSource.Factory {
    final private static String TAG = "CronetCookieDSFactory";

    private final CronetEngine cronetEngine;
    private final ExecutorService executorService;
    private final HttpDataSource.RequestProperties defaultRequestProperties;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final boolean resetTimeoutOnRedirects;
    private final boolean handleSetCookieRequests;
    private final int requestPriority;

    private String userAgent;
    Predicate<String> contentTypePredicate;
    private TransferListener transferListener;
    private final int readBufferSize;
    private final boolean keepPostFor302Redirects;

    /**
     * Volatile so that createDataSource, running on another thread, sees the list the listener
     * last stored. The code here only ever replaces this reference with a new list and never adds
     * to the current one.
     */
    private volatile List<String> currentCookie;

    public CronetCookieDataSourceFactory(String userAgent, CronetEngine cronetEngine, ExecutorService executor
    ) {
        this.userAgent = userAgent;
        this.cronetEngine = cronetEngine;
        this.executorService = executor;
        this.defaultRequestProperties = new HttpDataSource.RequestProperties();
        // Medium request priority
        requestPriority = 3;
        connectTimeoutMs = 8000;
        readTimeoutMs = 8000;
        resetTimeoutOnRedirects = true;
        handleSetCookieRequests = true;
        keepPostFor302Redirects = false;
        readBufferSize = 32768;
        this.currentCookie = new ArrayList<>();

        // Keeps the cookies from the latest Set-Cookie response header for the next data sources
        this.setTransferListener(new TransferListener() {
            @OptIn(markerClass = UnstableApi.class)
            public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }

            @OptIn(markerClass = UnstableApi.class)
            public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }

            @OptIn(markerClass = UnstableApi.class)
            public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                // Runs for every chunk read, so the same headers are checked again and again. Each
                // time a Set-Cookie header is present, the stored list is replaced, not merged.
                // Cookies from an older response that the latest one omits are therefore dropped.
                Map<String, List<String>> headers = source.getResponseHeaders();
                if (headers.containsKey("Set-Cookie")) {
                    List<String> setCookies = headers.get("Set-Cookie");
                    if (setCookies != null) {
                        ArrayList<String> cookieList = new ArrayList<>();
                        for (String c : setCookies) {
                            // Keeps only the part before the first semicolon. For example,
                            // "sid=abc; Path=/; HttpOnly" becomes "sid=abc", and a value with no
                            // semicolon is kept whole.
                            cookieList.add(c.split(";")[0]);
                        }
                        setCookieList(cookieList);
                    }
                }
            }
            public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }
        });
    }

    public final CronetCookieDataSourceFactory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
        // clearAndSet discards any previously set defaults. This single RequestProperties object
        // is passed to every data source the factory creates.
        this.defaultRequestProperties.clearAndSet(defaultRequestProperties);
        return this;
    }

    /**
     * Sets the {@link Predicate} used to determine whether a {@link HttpDataSource} accepts a content
     * type (as determined from the {@code Content-Type} response header).
     *
     * <p>The default is null.
     *
     * @param contentTypePredicate The content type {@link Predicate}, or {@code null} to clear a
     *                             predicate that was previously set.
     * @return This factory.
     */
    public CronetCookieDataSourceFactory setContentTypePredicate(@Nullable Predicate<String> contentTypePredicate) {
        this.contentTypePredicate = contentTypePredicate;
        return this;
    }

    /**
     * Sets the {@link TransferListener} that will be used.
     *
     * <p>The default is {@code null}.
     */
    @OptIn(markerClass = UnstableApi.class)
    public CronetCookieDataSourceFactory setTransferListener(@Nullable TransferListener transferListener) {
        this.transferListener = transferListener;
        return this;
    }

    @OptIn(markerClass = UnstableApi.class)
    @Override
    public @UnstableApi @NonNull
    CronetCookiesDatasource createDataSource() {
        CronetCookiesDatasource dataSource =
                new CronetCookiesDatasource(
                        this.cronetEngine,
                        this.executorService,
                        this.requestPriority,
                        this.connectTimeoutMs,
                        this.readTimeoutMs,
                        this.resetTimeoutOnRedirects,
                        this.handleSetCookieRequests,
                        this.userAgent,
                        this.defaultRequestProperties,
                        this.contentTypePredicate,
                        this.keepPostFor302Redirects,
                        this.readBufferSize
                );
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        // The volatile field is read once into a local, so isEmpty and join see the same list. For
        // example, ["a=1", "b=2"] becomes "a=1; b=2". An empty list leaves the source's cookie
        // unset.
        List<String> cookies = this.currentCookie;
        if (!cookies.isEmpty())
            dataSource.setCookie(String.join("; ", cookies));

        return dataSource;
    }

    /**
     * A null argument becomes an empty list, so createDataSource never calls isEmpty on null.
     * synchronized only orders concurrent writers; readers rely on the volatile field.
     */
    synchronized CronetCookieDataSourceFactory setCookieList(List<String> cookie) {
        if (cookie == null)
            this.currentCookie = new ArrayList<>();
        else
            this.currentCookie = cookie;
        return this;
    }
}
