package co.belnetra.platform;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import co.belnetra.platform.common.DrmEvent;
import co.belnetra.platform.common.StreamInterface;

import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link MediaDrmCallback} which makes requests using {@link HttpDataSource} instances.
 */
public final class BelnetraHttpMediaDrmCallback implements MediaDrmCallback {

  private static final String TAG = "BelnetraDrmCallback";

  /**
   * Caps how many 307/308 redirects executePost follows. With 5, five redirects are followed and
   * the sixth such response is thrown as a MediaDrmCallbackException.
   */
  private static final int MAX_MANUAL_REDIRECTS = 5;

  private final HttpDataSource.Factory dataSourceFactory;
  private final boolean forceDefaultLicenseUrl;
  private final Map<String, String> keyRequestProperties;

  private String defaultLicenseUrl;
  private final StreamInterface sourceStream;
  private final Player player;

  public BelnetraHttpMediaDrmCallback(
      HttpDataSource.Factory dataSourceFactory,
      StreamInterface sourceStream,
      Player player) {
    this(/* forceDefaultLicenseUrl= */ false, dataSourceFactory, sourceStream, /* keyRequestProperties= */ null, player);
  }

  /**
   * Constructs an instance.
   *
   * @param forceDefaultLicenseUrl Whether to always use the default license URL for key requests.
   * @param dataSourceFactory A factory from which to obtain {@link HttpDataSource} instances.
   * @param sourceStream The stream whose properties configure the key request authentication.
   * @param keyRequestProperties Request properties to set when making key requests, or null.
   * @param player The player that may adjust key requests before they are executed.
   */
  public BelnetraHttpMediaDrmCallback(
      boolean forceDefaultLicenseUrl,
      HttpDataSource.Factory dataSourceFactory,
      StreamInterface sourceStream,
      @Nullable Map<String, String> keyRequestProperties,
      Player player) {
    this.dataSourceFactory = dataSourceFactory;
    this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
    this.sourceStream = sourceStream;
    // Keeps its own map filled from the caller's entries, so later set or clear calls never touch
    // the caller's map. All access to it synchronizes on the map itself.
    this.keyRequestProperties = new HashMap<>();
    this.player = player;

    if (keyRequestProperties != null) {
      this.keyRequestProperties.putAll(keyRequestProperties);
    }
  }

  /**
   * Sets the license URL that requests will be made to when {@code forceDefaultLicenseUrl} is set
   * to true or if {@code executeKeyRequest} is called with an empty license server url.
   *
   * @param licenseUrl The license url.
   */
  public void setDefaultLicenseUrl(String licenseUrl) {
    defaultLicenseUrl = licenseUrl;
  }

  /**
   * Sets a header for key requests made through the callback.
   *
   * @param name The name of the header field.
   * @param value The value of the field.
   */
  public void setKeyRequestProperty(String name, String value) {
    Assertions.checkNotNull(name);
    Assertions.checkNotNull(value);
    synchronized (keyRequestProperties) {
      keyRequestProperties.put(name, value);
    }
  }

  /**
   * Clears a header that was previously set for key requests made through the callback.
   *
   * @param name The name of the header field.
   */
  public void clearKeyRequestProperty(String name) {
    Assertions.checkNotNull(name);
    synchronized (keyRequestProperties) {
      keyRequestProperties.remove(name);
    }
  }

  /** Clears all headers that were previously set for key requests made through the callback. */
  public void clearAllKeyRequestProperties() {
    synchronized (keyRequestProperties) {
      keyRequestProperties.clear();
    }
  }

  // MediaDrmCallback implementation.

  @Override
  public Response executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
      throws MediaDrmCallbackException {
    // The provisioning payload goes into the signedRequest query parameter as UTF-8 text, and the
    // POST has no body. Because the parameter is joined with '&', the default URL must already
    // carry a query string.
    String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
    return new Response(executePost(dataSourceFactory, url, /* httpBody= */ null, Collections.emptyMap()));
  }


  @Override
  public Response executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request)
      throws MediaDrmCallbackException {

    String url = request.getLicenseServerUrl();
    // Falls back to defaultLicenseUrl when forced or when the request has no URL.
    // setDefaultLicenseUrl must have been called before any key request that needs the fallback.
    if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
      url = defaultLicenseUrl;
    }

    StreamInterface streamInterface = sourceStream;
    // Only Stream offers the getProperty lookups used below. Any other StreamInterface makes every
    // key request fail with a RuntimeException.
    if (!(streamInterface instanceof Stream)) {
      Log.e(TAG, "executeKeyRequest: sourceStream is not a Stream instance");
      throw new RuntimeException("BelnetraDrmCallback construct: source stream is not an instance of Stream");
    }

    Stream stream = (Stream) streamInterface;
    Log.d(TAG, "License server url request: " + url);

    Map<String, String> requestProperties = new HashMap<String,String>();

    // An explicit "widevine.auth_method" property wins. Without it, the method is inferred by
    // substring match anywhere in the URL, and "castlabs" is treated as "drmtoday".
    String authMethod = (String)stream.getProperty("widevine.auth_method");
    if(authMethod == null){
      if(url.contains("irdeto.com")){
        authMethod = "irdeto";
      }
      else if(url.contains("drmtoday.com")){
        authMethod = "drmtoday";
      }
      else if(url.contains("vudrm.tech")){
        authMethod = "vualto";
      }
      else {
        authMethod = "plain";
      }
    }
    else{
      if (authMethod.equals("castlabs")){
        authMethod = "drmtoday";
      }
    }
    // Each method places drm.token differently. If the token is absent, no auth is added. "plain"
    // and unknown methods add nothing and only log.
    if(authMethod.equals("irdeto")){
      String drmToken = (String) stream.getProperty("drm.token");
      if(drmToken != null){
        requestProperties.put("Authorization", "Bearer " + drmToken);
      }
    }
    else if(authMethod.equals("drmtoday")){
      String drmToken = (String) stream.getProperty("drm.token");
      if(drmToken != null){
        requestProperties.put("x-dt-auth-token", drmToken);
      }
    }
    else if(authMethod.equals("vualto")){
      String drmToken = (String) stream.getProperty("drm.token");
      Uri uri = Uri.parse(url);
      // An existing token query parameter is left as is and is never duplicated or replaced.
      if(drmToken != null && uri.getQueryParameter("token") == null){
        url = uri.buildUpon()
                .appendQueryParameter("token", drmToken)
                .build()
                .toString();
      }
    }
    else {
      Log.d(TAG, "Unknown auth method: " + authMethod);
    }

    // Set the content type request header based on the DRM scheme.
    requestProperties.put(
        "Content-Type",
        C.PLAYREADY_UUID.equals(uuid)
            ? "text/xml"
            : (C.CLEARKEY_UUID.equals(uuid) ? "application/json" : "application/octet-stream"));

    if (C.PLAYREADY_UUID.equals(uuid)) {
      requestProperties.put(
          "SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
    }

    // Caller-set properties are applied last, so they override the computed Content-Type,
    // SOAPAction or auth headers of the same name.
    synchronized (keyRequestProperties) {
      requestProperties.putAll(keyRequestProperties);
    }

    // The native player hook may rewrite the request. A non-null event replaces both the URL and
    // the whole header map, so entries it omits are dropped.
    if (this.player != null) {
      if(this.player.getNativePlayer() != null &&
              this.player.getNativePlayer() instanceof  NativePlayerImpl){
        NativePlayerImpl cNativePlayer = (NativePlayerImpl) this.player.getNativePlayer();
        DrmEvent event = cNativePlayer.onBeforeExecuteKeyRequest(url, new HashMap<>(requestProperties));
        if (event != null) {
          url = event.getUrl();
          requestProperties = event.getKeyRequestProperties();
        }
      }
    }
    Log.d(TAG, "executeKeyRequest: perform");
    byte[] mResponseData = executePost(dataSourceFactory, url, request.getData(), requestProperties);

    // authMethod was fixed before the hook ran, so whether the response is unwrapped from JSON
    // does not follow a URL changed by the hook.
    if(authMethod.equals("drmtoday")){
      // The license is wrapped in a JSON response.
      String responseData = new String(mResponseData, StandardCharsets.UTF_8);
      try {
        JSONObject mJSONResponse = new JSONObject(responseData);
        // A JSON reply without "license" fails with an empty URI, zero bytes loaded and an Error
        // cause naming the request type.
        if (!mJSONResponse.has("license")) {
          throw new MediaDrmCallbackException(
              new DataSpec.Builder().setUri(Uri.EMPTY).build(),
              Uri.EMPTY,
              ImmutableMap.of(),
              /* bytesLoaded= */ 0,
              /* cause= */ new Error("unsupported_drmtoday_widevine_request"));
        }
        return new Response(Base64.decode(mJSONResponse.getString("license"), Base64.DEFAULT));
      }
      catch (JSONException e) {
        Log.e(TAG, "license decoding error json : " + e.toString());
        Log.e(TAG, "license request " + Base64.encodeToString(mResponseData, Base64.NO_WRAP));
        Log.e(TAG, "license request response " + responseData);
        throw new MediaDrmCallbackException(
            new DataSpec.Builder().setUri(Uri.EMPTY).build(),
            Uri.EMPTY,
            ImmutableMap.of(),
            /* bytesLoaded= */ 0,
            /* cause= */ e);
      }
    }

    Log.d(TAG, "have acquired license");
    return new Response(mResponseData);
  }

  // Internal methods.

  private static byte[] executePost(
      DataSource.Factory dataSourceFactory,
      String url,
      byte[] httpBody,
      Map<String, String> requestProperties)
      throws MediaDrmCallbackException {
    // One StatsDataSource serves every attempt, so on failure its last opened URI, response
    // headers and byte count describe the final attempt.
    StatsDataSource dataSource = new StatsDataSource(dataSourceFactory.createDataSource());
    int manualRedirectCount = 0;
    while (true) {
      DataSpec dataSpec =
          new DataSpec.Builder()
              .setUri(url)
              .setHttpRequestHeaders(requestProperties)
              .setHttpMethod(DataSpec.HTTP_METHOD_POST)
              .setHttpBody(httpBody)
              .setFlags(DataSpec.FLAG_ALLOW_GZIP)
              .build();
      DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
      try {
        return ByteStreams.toByteArray(inputStream);
      } catch (HttpDataSource.InvalidResponseCodeException e) {
        // Follow 307 or 308 redirects manually, up to MAX_MANUAL_REDIRECTS times.
        boolean manuallyRedirect =
            (e.responseCode == 307 || e.responseCode == 308)
                && manualRedirectCount++ < MAX_MANUAL_REDIRECTS;
        // The counter only advances for 307/308 because of the short-circuit, so any other
        // response code fails immediately. Redirects resend the same POST body and headers to the
        // Location URL.
        @Nullable String redirectUrl = manuallyRedirect ? getRedirectUrl(e) : null;
        if (redirectUrl == null) {
          throw new MediaDrmCallbackException(
              new DataSpec.Builder().setUri(Uri.EMPTY).build(), /* uri= */
              Uri.EMPTY,
              /* responseHeaders= */ ImmutableMap.of(),
              /* bytesLoaded= */ 0,
              /* cause= */ e);
        }
        url = redirectUrl;
      } catch (Exception e) {
        throw new MediaDrmCallbackException(
            dataSpec, Assertions.checkNotNull(dataSource.getLastOpenedUri()),
            /* responseHeaders= */ dataSource.getResponseHeaders(),
            /* bytesLoaded= */ dataSource.getBytesRead(),
            /* cause= */ e);
      } finally {
        // Runs on every path, including redirects, so each attempt's stream is closed before the
        // next one opens. Errors on close are ignored.
        Util.closeQuietly(inputStream);
      }
    }
  }

  /**
   * Only the first Location value is used. Returns null when the header is missing or empty, which
   * makes the caller throw.
   */
  private static @Nullable String getRedirectUrl(HttpDataSource.InvalidResponseCodeException exception) {
    List<String> locationHeaders = exception.headerFields.get("Location");
    if (locationHeaders != null && !locationHeaders.isEmpty()) {
      return locationHeaders.get(/* index= */ 0);
    }
    return null;
  }
}
