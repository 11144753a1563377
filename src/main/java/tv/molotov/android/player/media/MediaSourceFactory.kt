/*
 * Builds the player's MediaSource for one manifest URI, choosing a DASH, progressive or HLS source
 * from the URI's inferred content type. create() first builds an optional DRM session manager from
 * drmInfo, picking a license callback by provider name. It then looks up an offline cache through
 * the HSSAgent download manager when hasCacheFeature is set, and passes both to
 * createLeafMediaSource. Cached sources are used only when that lookup finds a download; otherwise
 * media and licenses go through upstreamFactory. Each create() call repeats the lookup and builds
 * new DRM objects.
 */
package tv.molotov.android.player.media

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.util.Util
import com.cytavex.hss.HSSAgent
import com.cytavex.hss.HSSDownload
import com.cytavex.hss.HSSExoCache
import tv.molotov.android.player.data.MltDrmInfo
import tv.molotov.android.player.download.DownloadData
import tv.molotov.android.player.provider.DrmTodayMediaDrmCallback
import tv.molotov.android.player.utils.contentId
import timber.log.Timber

class MediaSourceFactory(
        private val upstreamFactory: HttpDataSource.Factory,
        private val manifestUri: Uri,
        private val downloadData: DownloadData?,
        private val drmInfo: MltDrmInfo?,
        private val hasCacheFeature: Boolean) {

    fun create(): MediaSource {
        // No DRM manager is built when drmInfo is null, so the leaf source is then created without
        // protection handling.
        val drmSessionManager = drmInfo?.let {
            val drmCallback = createMediaDrmCallback(it)
            // An unrecognised scheme string makes getDrmUuid return null, and Widevine is then
            // assumed.
            val uuid = Util.getDrmUuid(it.scheme) ?: C.WIDEVINE_UUID
            DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .setMultiSession(it.isMultiSessionAllowed)
                    .build(drmCallback)
        }

        // With no downloadData the lookup key is null, and the result is also null whenever the
        // cache feature is off.
        val downloadCache = getDownloadCache(downloadData?.uid)

        return createLeafMediaSource(
            upstreamFactory,
            manifestUri,
            null,
            downloadCache,
            drmSessionManager)
    }

    private fun createLeafMediaSource(
        upstreamFactory: DataSource.Factory,
        uri: Uri,
        extension: String? = null,
        cache: Cache?,
        drmSessionManager: DrmSessionManager?
    ): MediaSource {
        // The content type comes from the URI alone, because create() always passes a null
        // extension.
        val type = Util.inferContentType(uri, extension)
        // Any type not handled below, such as SmoothStreaming, throws IllegalStateException.
        val mediaSource = when (type) {
            // DASH reads from the cache only when both a download record and a cache exist; if
            // either is missing the elvis falls through to a plain upstream DASH source, and the
            // takeIf check is what keeps cache!! from failing.
            C.TYPE_DASH -> downloadData?.takeIf { cache != null }
                ?.let {
                        TypedMediaSource.Cached.Dash(
                                uri,
                                it,
                                cache!!,
                                upstreamFactory,
                                drmSessionManager
                        ).invoke()
                    }
                    ?: TypedMediaSource.Upstream.Dash(
                        uri,
                        upstreamFactory,
                        drmSessionManager
                    ).invoke()
            // Progressive media needs only the cache, not downloadData, to be served from the
            // offline store.
            C.TYPE_OTHER -> cache?.let {
                        TypedMediaSource.Cached.Progressive(
                            uri,
                            cache,
                            upstreamFactory,
                            drmSessionManager
                        ).invoke()
                    }
                    ?: TypedMediaSource.Upstream.Progressive(
                        uri,
                        upstreamFactory,
                        drmSessionManager
                    ).invoke()
            // HLS always streams from upstream and gets neither the cache nor the DRM session
            // manager.
            C.TYPE_HLS -> TypedMediaSource.Upstream.Hls(
                uri,
                upstreamFactory
            ).invoke()
            else -> throw IllegalStateException("Unsupported type: $type")
        }
        return mediaSource
    }

    private fun getDownloadCache(contentId: String?) : Cache? =
        if (hasCacheFeature)
            /**
             * An IllegalStateException from the download manager is logged and treated as no
             * cache, so playback falls back to streaming.
             */
            try {
                findHssDownload(contentId)?.let { HSSExoCache(it) }
            } catch (e: IllegalStateException) {
                Timber.e(e.toString())
                null
            } else {
                null
            }

    /**
     * Returns the first download whose contentId matches, or null when none does.
     */
    private fun findHssDownload(contentId: String?): HSSDownload? =
            HSSAgent.getDownloadManager()
                    .allDownloads
                    .firstOrNull { it.contentId == contentId }

    private fun createMediaDrmCallback(drmInfo: MltDrmInfo): MediaDrmCallback = when(drmInfo.providerName) {
        PROVIDER_STARZ_ARABIA -> {
            StarzArabiaMediaDrmCallback(drmInfo, upstreamFactory)
        }
        PROVIDER_DRMTODAY -> DrmTodayMediaDrmCallback(drmInfo, upstreamFactory)
        else -> {
            // Other providers use a generic HTTP license request sent to providerUrl.
            val drmCallback = HttpMediaDrmCallback(drmInfo.providerUrl, upstreamFactory)
            drmInfo.keyRequestProperties?.let {
                // keyRequestProperties is a flat list of alternating names and values; with 4
                // entries the loop sets pairs (0,1) and (2,3), and with 5 entries the range still
                // stops before index 4, so the unpaired last entry is ignored.
                for (i in 0 until it.count() - 1 step 2) {
                    drmCallback.setKeyRequestProperty(it[i], it[i + 1])
                }
            }
            drmCallback
        }
    }

    companion object {

        const val USER_AGENT = "Molotov"

        const val PROVIDER_STARZ_ARABIA = "starzplayarabia"
        const val PROVIDER_DRMTODAY = "drmtoday"
    }
}
