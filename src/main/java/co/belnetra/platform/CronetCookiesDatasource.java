/*
 * A CronetDataSource that sends a Cookie request header taken from a string supplied through
 * setCookie. The constructor forwards every setting unchanged to CronetDataSource. The only added
 * behavior happens in open.
 */
package co.belnetra.platform;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cronet.CronetDataSource;

import com.google.common.base.Predicate;

import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;

public class CronetCookiesDatasource extends CronetDataSource implements HttpDataSource {
    private String cookie;
    final private static String TAG = "CronetCookieDataSource";

    protected CronetCookiesDatasource(
            CronetEngine cronetEngine,
            Executor executor,
            int requestPriority,
            int connectionTimeoutMs,
            int readTimeoutMs,
            boolean resetTimeoutOnRedirects,
            boolean handleSetCookieRequests,
            @Nullable String userAgent,
            @Nullable RequestProperties defaultRequestProperties,
            @Nullable Predicate<String> contentTypePredicate,
            boolean keepPostFor302Redirects,
            int readBufferSize
    ) {
        super(cronetEngine,
                executor,
                requestPriority,
                connectionTimeoutMs,
                readTimeoutMs,
                resetTimeoutOnRedirects,
                handleSetCookieRequests,
                userAgent,
                defaultRequestProperties,
                contentTypePredicate,
                keepPostFor302Redirects,
                readBufferSize);
    }

    @OptIn(markerClass = UnstableApi.class)
    @Override
    public long open(@NonNull DataSpec dataSpec) throws HttpDataSourceException {
        // The header is set before super.open because the request is built during open. When no
        // cookie has been supplied, no Cookie header is added here.
        if (this.cookie!= null)
            super.setRequestProperty("Cookie", this.cookie);
        return super.open(dataSpec);
    }

    /**
     * The factory calls this right after construction with the joined "name=value; name=value"
     * string. It takes effect on the next open.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
