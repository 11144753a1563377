/*
 * Answers ExoPlayer's DRM provisioning and license requests over HTTP through the given
 * HttpDataSource.Factory. Key requests go to the MltDrmInfo provider URL with a random request id,
 * the stream id and an auth token header. The base64 license field of the JSON reply is decoded
 * into raw license bytes. Provision requests go to the framework's own URL without extra headers,
 * and both paths share one send, read and close helper.
 */
package tv.molotov.android.player.provider

import android.net.Uri
import android.util.Base64
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Random
import java.util.UUID
import kotlin.experimental.and
import org.json.JSONException
import org.json.JSONObject
import tv.molotov.android.player.data.MltDrmInfo

class DrmTodayMediaDrmCallback(private val drmInfo: MltDrmInfo,
                               private val dataSourceFactory: HttpDataSource.Factory)
    : MediaDrmCallback {

    companion object {

        private const val REQUEST_ID_SIZE = 16

        private const val PARAM_LOG_REQUEST_ID = "logRequestId"
        private const val PARAM_ASSET_ID = "assetId"

        private const val HEADER_AUTH_TOKEN = "x-dt-auth-token"

        /**
         * Sends postBody to url with the given headers and returns the whole response body; a null
         * map adds no headers.
         */
        private fun executeRequest(dataSourceFactory: HttpDataSource.Factory, url: String,
                           postBody: ByteArray, requestProperties: Map<String, String>?) : ByteArray {
            val dataSource = dataSourceFactory.createDataSource()
            if (requestProperties != null) {
                for ((key, value) in requestProperties) {
                    dataSource.setRequestProperty(key, value)
                }
            }

            // Reads from position 0 with an unknown length, so the response is read to its end;
            // gzip-encoded responses are allowed.
            val dataSourceInputStream = DataSourceInputStream(dataSource, DataSpec(Uri.parse(
                    url), postBody, 0, 0, C.LENGTH_UNSET.toLong(), /* key= */null, DataSpec.FLAG_ALLOW_GZIP))

            try {
                return Util.toByteArray(dataSourceInputStream)
            } finally {
                // The stream is closed whether or not the read succeeded, and a failure while
                // closing is rethrown as an IOException with its own message.
                try {
                    dataSourceInputStream.close()
                } catch (exception: IOException) {
                    throw IOException("Error during request drm", exception)
                }
            }
        }

        /**
         * Fills 16 random bytes and writes each one as two lowercase hex digits, so the id is
         * always 32 characters. For example, the bytes 0x0a and 0xff start it with 0aff.
         */
        fun generateRequestId() : String {
            val idRequest = ByteArray(REQUEST_ID_SIZE)
            val random = Random()
            random.nextBytes(idRequest)
            val sb = StringBuilder(idRequest.size * 2)
            for (b in idRequest) {
                sb.append(String.format("%02x", b and 0xFF.toByte()))
            }
            return sb.toString()
        }

        /**
         * Only a non-empty apiToken yields headers; an empty one throws IllegalStateException, so
         * a key request without a token never reaches the network.
         */
        fun buildDrmTodayHeaders(drmConfig: MltDrmInfo) : Map<String, String> {
            val requestProperties = LinkedHashMap<String, String>()
            if (drmConfig.apiToken.isNotEmpty()) {
                requestProperties[HEADER_AUTH_TOKEN] = drmConfig.apiToken
                requestProperties["Content-Type"] = "text/xml"
                return requestProperties
            } else {
                throw IllegalStateException("buildDrmTodayHeaders() - Couldn't had neither HEADER_AUTH_TOKEN " +
                        "nor HEADER_CUSTOM_DATA to the requestProperties")
            }
        }
    }

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        // The framework's request data travels in the query string as signedRequest, which is why
        // the body sent is empty.
        val url: String? = request.defaultUrl + "&signedRequest=" + String(request.data)
        return executeRequest(dataSourceFactory, url!!, ByteArray(0), null)
    }

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        val url = Uri.parse(drmInfo.providerUrl)
        val builder = url.buildUpon()
        // A new id is generated for every key request, so two retries for the same license carry
        // different ids.
        builder.appendQueryParameter(PARAM_LOG_REQUEST_ID, generateRequestId())
        builder.appendQueryParameter(PARAM_ASSET_ID, drmInfo.streamId)

        try {
            return deserializeLicense(String(executeRequest(dataSourceFactory, builder.build().toString(), request.data, buildDrmTodayHeaders(drmInfo))))
        } catch (exception: FileNotFoundException) {
            throw IOException("License not found", exception)
        } catch (exception: IOException) {
            throw IOException("Error during license acquisition", exception)
        }
    }

    /**
     * Expects a JSON object with a string license field that holds base64. Invalid JSON or a
     * missing field becomes a RuntimeException, which the IOException handlers in
     * executeKeyRequest do not catch.
     */
    private fun deserializeLicense(serverResponse: String) : ByteArray {
        return try {
            Base64.decode(JSONObject(serverResponse).getString("license"), Base64.DEFAULT)
        } catch (exception: JSONException) {
            throw RuntimeException("Error while parsing response", exception)
        }
    }
}
