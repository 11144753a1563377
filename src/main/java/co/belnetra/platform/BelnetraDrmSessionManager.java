/*
 * Wraps a multi-session DefaultDrmSessionManager and adds license request setup taken from the
 * stream's properties. The constructor works out the license URL once, hands it to the callback,
 * and keeps any extra request headers. When widevine.auth_method is hbola, each acquireSession
 * builds a Base64 custom-data value from the first key ID in the common PSSH data. It then sets
 * that value and the extra headers on the shared callback, and only after that delegates to the
 * wrapped manager. The other DrmSessionManager calls go straight to the wrapped manager.
 */
package co.belnetra.platform;

import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.extractor.mp4.PsshAtomUtil;

import co.belnetra.platform.common.StreamInterface;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public class BelnetraDrmSessionManager implements DrmSessionManager {

    private final String TAG = "BelnetraDrmSessionManager";

    private final DefaultDrmSessionManager defaultDrmSessionManager;
    private final BelnetraHttpMediaDrmCallback drmCallback;
    private StreamInterface sourceStream;

    private HashMap<String,String> extraHeaders;

    public BelnetraDrmSessionManager(UUID uuid, ExoMediaDrm exoMediaDrm, BelnetraHttpMediaDrmCallback drmCallback, StreamInterface sourceStream) {

        // Every UUID asked of the provider gets the same ExoMediaDrm passed in, and multi-session
        // lets several sessions be open at once.
        this.defaultDrmSessionManager = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, uuid1 -> exoMediaDrm)
                .setMultiSession(true)
                .build(drmCallback);
        this.drmCallback = drmCallback;


        this.sourceStream = sourceStream;

        // Any other StreamInterface, including null, is refused here, because the properties read
        // below come from Stream.
        if (!(sourceStream instanceof Stream)) {
            Log.e(TAG, "constructor: sourceStream is not a Stream instance");
            throw new RuntimeException("BelnetraDrmSessionManager construct: source stream is not an instance of Stream");
        }

        Stream stream = (Stream) sourceStream;
        String licenseUrl = stream.getDrmServer();
        // widevine.license_server is chosen first
        if (stream.getProperty("widevine.license_server") != null) {
            licenseUrl = (String) stream.getProperty("widevine.license_server");
        }
        String licenseUrlArgs = null;
        if (stream.getProperty("widevine.license_url_parameters") != null) {
            licenseUrlArgs = (String) stream.getProperty("widevine.license_url_parameters");
        }
        // Parameters are appended with & when the URL already has a query and with ? otherwise:
        // lic?a=1 plus b=2 gives lic?a=1&b=2, and lic plus b=2 gives lic?b=2.
        if (licenseUrlArgs != null) {
            licenseUrl = licenseUrl + (licenseUrl.contains("?") ? "&" : "?") +
                    licenseUrlArgs;
        }
        drmCallback.setDefaultLicenseUrl(licenseUrl);

        // check we can manage extraHeaders for license request
        HashMap<String, String> extraHeaders = (HashMap<String, String>) stream.getProperty("widevine.license_request_headers");
        if (extraHeaders != null && !(extraHeaders instanceof HashMap)) {
            throw new Error("widevine.license_request_headers should be an HashMap<String,String>");
        }
        // Kept as given, or null when the property is absent; the entries are applied to the
        // callback again on every acquireSession.
        this.extraHeaders = extraHeaders;

    }

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        // Forwarded unchanged to the wrapped manager.
        this.defaultDrmSessionManager.setMode(mode, offlineLicenseKeySetId);
    }



    @Override
    public DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        Log.d(TAG, "acquireSession");
        // Manage licence token
        DrmInitData drmInitData = format.drmInitData;

        // Repeats the constructor's check before casting the field.
        if (!(this.sourceStream instanceof Stream)) {
            Log.e(TAG, "constructor: sourceStream is not a Stream instance");
            throw new RuntimeException("BelnetraDrmSessionManager construct: source stream is not an instance of Stream");
        }
        Stream stream = (Stream) this.sourceStream;

        // All three hbola properties must be present; each missing one throws an Error before any
        // token is built.
        if ("hbola".equals(stream.getProperty("widevine.auth_method"))) {
            Log.d(TAG, "acquireSession hbola in auth_method");
            String operatorId = (String) stream.getProperty("hbola.operator_id");
            if (operatorId == null) {
                throw new Error("hbola.operator_id missing on setStream");
            }
            String countryId = (String) stream.getProperty("hbola.country_id");
            if (countryId == null) {
                throw new Error("hbola.country_id missing on setStream");
            }
            String tokenId = (String) stream.getProperty("hbola.token_id");
            if (tokenId == null) {
                throw new Error("hbola.token_id missing on setStream");
            }



            // Ends holding the first scheme data that matches the common PSSH UUID, or null when
            // none matches or the list is empty; the last-index check clears the final entry when
            // the loop runs out without a match.
            DrmInitData.SchemeData schemeData = null;
            for (int i=0; i < drmInitData.schemeDataCount; i++) {
                schemeData = drmInitData.get(i);
                if (schemeData.matches(C.COMMON_PSSH_UUID)) {
                    break;
                }
                if (i == drmInitData.schemeDataCount-1) {
                    schemeData = null;
                }
            }

            if (schemeData != null) {
                PsshAtomUtil.PsshAtom psshAtom = PsshAtomUtil.parsePsshAtom(schemeData.data);
                // Only the first key ID is used: UUID.toString gives dashed groups of hex, and
                // removing the dashes leaves 32 hex characters. Without key IDs no custom data is
                // set.
                if (psshAtom.keyIds != null && psshAtom.keyIds.length>0) {
                    String bearerData = String.format("tokenID=%s|keyid=%s|operatorID=%s|countryID=%s",
                            tokenId,
                            psshAtom.keyIds[0].toString().replace("-", ""),
                            operatorId,
                            countryId);

                    try {
                        Log.d(TAG, "acquireSession schemeData built");

                        // The string looks like tokenID=T|keyid=<32 hex>|operatorID=O|countryID=C
                        // and is encoded as UTF-8, then as Base64 with NO_WRAP, so the value holds
                        // no line break.
                        byte[] bytes = bearerData.getBytes("UTF-8");
                        String bearerDataB64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

                        this.drmCallback.setKeyRequestProperty("dt-custom-data", bearerDataB64);
                    } catch (UnsupportedEncodingException ignored) {
                        // never reached, UTF-8 is always supported
                    }
                }
            }
        }

        // Headers are set on every acquire and after the hbola value, so a header here named
        // dt-custom-data is set after it.
        if (this.extraHeaders != null) {
            Log.d(TAG, "acquireSession manage extraHeaders");

            for (String k: this.extraHeaders.keySet()) {
                String v = this.extraHeaders.get(k);
                this.drmCallback.setKeyRequestProperty(k, v);
            }
        }




        Log.d(TAG, "acquireSession: calling parent DRM session manager");

        // return the session as requested
        return this.defaultDrmSessionManager.acquireSession(eventDispatcher, format);

    }

    @Override
    public int getCryptoType(Format format) {
        return this.defaultDrmSessionManager.getCryptoType(format);
    }

    /**
     * Goes straight to the wrapped manager without the token and header setup that acquireSession
     * does.
     */
    @Override
    public DrmSessionReference preacquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        return this.defaultDrmSessionManager.preacquireSession(eventDispatcher, format);
    }

    @Override
    public void prepare() {
        this.defaultDrmSessionManager.prepare();
    }

    @Override
    public void release() {
        this.defaultDrmSessionManager.release();
    }

    @Override
    public void setPlayer(Looper playbackLooper, PlayerId playerId) {
        this.defaultDrmSessionManager.setPlayer(playbackLooper, playerId);
    }
}
