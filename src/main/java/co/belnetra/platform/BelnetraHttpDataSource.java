/*
 * Wraps one DefaultHttpDataSource built from the constructor's settings and passes every read,
 * close, request-property and response call through to it. Only open behaves differently. A URI
 * with the belnetra scheme is turned into a key-server URL made of six values. Any other URI is
 * opened as it is, and a failure is logged with that URI and rethrown.
 */
package co.belnetra.platform;

import android.net.Uri;
import android.util.Log;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;

import co.belnetra.platform.common.StreamInterface;

import com.google.common.base.Predicate;

import java.util.List;
import java.util.Map;

/**
 * Delegates to DefaultHttpDataSource, but rewrites belnetra: URIs into key-server requests built from
 * Stream properties.
 */
public class BelnetraHttpDataSource implements HttpDataSource {

    private final String TAG = "BelnetraHttpDataSource";

    private final DefaultHttpDataSource defaultHttpDataSource;
    private final StreamInterface sourceStream;

    /**
     * Settings go into a DefaultHttpDataSource.Factory, and the default request properties go in
     * as the snapshot taken now, so later changes to that RequestProperties object do not reach
     * this source.
     */
    public BelnetraHttpDataSource(StreamInterface sourceStream, String userAgent, Predicate<String> contentTypePredicate, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects, RequestProperties defaultRequestProperties) {

        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent(userAgent);
        factory.setConnectTimeoutMs(connectTimeoutMillis);
        factory.setReadTimeoutMs(readTimeoutMillis);
        factory.setContentTypePredicate(contentTypePredicate);
        factory.setAllowCrossProtocolRedirects(allowCrossProtocolRedirects);
        factory.setDefaultRequestProperties(defaultRequestProperties.getSnapshot());

        this.defaultHttpDataSource = factory.createDataSource();
        this.sourceStream = sourceStream;
    }


    @Override
    public void addTransferListener(TransferListener transferListener) {
        this.defaultHttpDataSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {

        // Of a belnetra: URI only the id query parameter is used. The rest is dropped.
        if ("belnetra".equals(dataSpec.uri.getScheme())) {
            String resource;
            // Any source that is not a Stream, null included, makes opening a belnetra: URI fail.
            if (!(this.sourceStream instanceof Stream)) {
                Log.e(TAG, "open: sourceStream is not a Stream instance");
                throw new RuntimeException("BelnetraHttpDataSource open: expected a Stream instance");
            } else {
                Stream stream = (Stream) this.sourceStream;
                resource = dataSpec.uri.getQueryParameter("id");
                Object[] objArr = new Object[6];
                objArr[0] = stream.getProperty("belnetra.license_server");
                objArr[1] = resource;
                objArr[2] = stream.getProperty("belnetra.license_token");
                objArr[3] = stream.getProperty("belnetra.device");
                objArr[4] = stream.getProperty("belnetra.user_name");
                objArr[5] = stream.getProperty("belnetra.user_token");
                // Values are inserted by %s as they are, with no URL encoding, and a missing
                // property prints as null. With server ks, id 42, token t, device d, user u and
                // user token ut, the result is
                // ks/keys/42?token=t&device=d&user_name=u&user_token=ut.
                String uri = String.format("%s/keys/%s?token=%s&device=%s&user_name=%s&user_token=%s", objArr);

                // The request's body, byte range, cache key and flags carry over to the rewritten
                // spec.
                DataSpec dataSpecHttp = new DataSpec.Builder()
                        .setUri(uri)
                        .setHttpBody(dataSpec.httpBody)
                        .setPosition(dataSpec.position)
                        .setLength(dataSpec.length)
                        .setKey(dataSpec.key)
                        .setFlags(dataSpec.flags)
                        .build();
                return this.defaultHttpDataSource.open(dataSpecHttp);
            }
        } else {
            // Only this branch logs failures; errors from a rewritten belnetra: request propagate
            // without the extra log line.
            try {
                return this.defaultHttpDataSource.open(dataSpec);
            } catch (HttpDataSourceException error) {
                // Log more details on the error
                Log.e(TAG, "Error on "+dataSpec.uri);
                throw error;
            }
        }

   }




    @Override
    public void close() throws HttpDataSourceException {
        this.defaultHttpDataSource.close();
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws HttpDataSourceException {
        return this.defaultHttpDataSource.read(bytes, offset, length);
    }



    @Override
    public void setRequestProperty(String name, String value) {
        this.defaultHttpDataSource.setRequestProperty(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        this.defaultHttpDataSource.clearRequestProperty(name);
    }

    @Override
    public void clearAllRequestProperties() {
        this.defaultHttpDataSource.clearAllRequestProperties();
    }

    @Override
    public int getResponseCode() {
        return this.defaultHttpDataSource.getResponseCode();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return this.defaultHttpDataSource.getResponseHeaders();
    }


}
