/*
 * Fetches DRM provisioning and license responses over HTTP for the player's DRM session manager.
 * Provisioning posts an empty body to the URL supplied by the DRM framework. Key requests post the
 * framework's license challenge to drmInfo.providerUrl with apiToken appended as a query
 * parameter. Both go through executeRequest, which reads the whole response into a byte array.
 */
package tv.molotov.android.player.media

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import tv.molotov.android.player.data.MltDrmInfo
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID

class StarzArabiaMediaDrmCallback(
        private val drmInfo: MltDrmInfo,
        private val licenseDataSourceFactory: HttpDataSource.Factory)
    : MediaDrmCallback {

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray =
            executeRequest(licenseDataSourceFactory, request.defaultUrl, ByteArray(0), null)

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        // A providerUrl without a query gains ?token= followed by apiToken, while one that already
        // has parameters gets &token= appended after them.
        val uriBuilder = Uri.parse(drmInfo.providerUrl).buildUpon()
        uriBuilder.appendQueryParameter(QUERY_PARAMS_TOKEN, drmInfo.apiToken)
        val requestUrl = uriBuilder.build().toString()
        return try {
            executeRequest(licenseDataSourceFactory, requestUrl, request.data, emptyMap())
        } catch (e: FileNotFoundException) {
            throw IOException("License not found", e)
        } catch (e: IOException) {
            throw IOException("Error during license acquisition", e)
        }
    }

    @Throws(IOException::class)
    private fun executeRequest(dataSourceFactory: HttpDataSource.Factory,
                               url: String,
                               httpBody: ByteArray?,
                               requestProperties: Map<String, String>?): ByteArray {
        val dataSource = dataSourceFactory.createDataSource()
        // Position 0 and an unset length request the whole response, and gzip-encoded responses
        // are allowed.
        val dataSpec = DataSpec(
                Uri.parse(url),
                httpBody,
                0,
                0,
                C.LENGTH_UNSET.toLong(),
                null,
                DataSpec.FLAG_ALLOW_GZIP)
        val dataSourceInputStream = DataSourceInputStream(dataSource, dataSpec)
        // The stream is closed even when reading fails, and a failure while closing is rethrown
        // wrapped in a new IOException.
        return try {
            Util.toByteArray(dataSourceInputStream)
        } finally {
            try {
                dataSourceInputStream.close()
            } catch (e: IOException) {
                throw IOException("Error during request drm", e)
            }
        }
    }

    companion object {
        const val QUERY_PARAMS_TOKEN = "token"
    }
}
