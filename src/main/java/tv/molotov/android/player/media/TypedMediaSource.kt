/*
 * Builds ExoPlayer media sources for DASH, HLS and progressive streams, modelled as a sealed
 * hierarchy with two branches: Upstream reads straight from the given data source factory, and
 * Cached reads through a disk cache. Each leaf data class holds the URI, factories and optional
 * DRM session manager, and calling the instance like a function builds a new media source. Cached
 * leaves share one CacheDataSource factory that the parent builds from the constructor arguments,
 * so the cache and upstream factory must be supplied when the leaf is created.
 */
package tv.molotov.android.player.media

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import tv.molotov.android.player.download.DownloadData

sealed class TypedMediaSource {

    sealed class Upstream : TypedMediaSource() {

        data class Dash(
            val uri: Uri,
            val upstreamFactory: DataSource.Factory,
            val drmSessionManager: DrmSessionManager?
        ) : Upstream() {

            /**
             * A new factory is built on each call, so every invocation returns a distinct media
             * source.
             */
            operator fun invoke(): DashMediaSource = DashMediaSource.Factory(upstreamFactory)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.fromUri(uri))
        }

        data class Hls(
            val uri: Uri,
            val upstreamFactory: DataSource.Factory
        ) : Upstream() {

            /**
             * Unlike Dash and Progressive, no DRM session manager is set here.
             */
            operator fun invoke(): HlsMediaSource = HlsMediaSource.Factory(upstreamFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }

        data class Progressive(
            val uri: Uri,
            val upstreamFactory: DataSource.Factory,
            val drmSessionManager: DrmSessionManager?
        ) : Upstream() {

            operator fun invoke(): ProgressiveMediaSource = ProgressiveMediaSource.Factory(upstreamFactory)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }

    sealed class Cached(
        cache: Cache,
        upstreamFactory: DataSource.Factory
    ) : TypedMediaSource() {

        /**
         * Built once per instance during construction; each leaf passes its own cache and
         * upstreamFactory properties, so the two always match.
         */
        val factory: CacheDataSource.Factory = CacheDataSource.Factory().apply {
            setCache(cache)
            setUpstreamDataSourceFactory(upstreamFactory)
            // After a cache error, reads skip the cache and continue from the upstream factory.
            setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }

        data class Dash(
            val uri: Uri,
            val downloadData: DownloadData,
            val cache: Cache,
            val upstreamFactory: DataSource.Factory,
            val drmSessionManager: DrmSessionManager?
        ) : Cached(cache, upstreamFactory) {

            /**
             * Stream keys from downloadData limit the manifest to the listed representations
             * instead of every one it declares.
             */
            operator fun invoke(): DashMediaSource = DashMediaSource.Factory(factory)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.Builder()
                    .setUri(uri).setStreamKeys(downloadData.offlineStreamKeys).build())
        }

        /**
         * Takes no DownloadData, so the whole URI is read through the cache without stream-key
         * filtering.
         */
        data class Progressive(
            val uri: Uri,
            val cache: Cache,
            val upstreamFactory: DataSource.Factory,
            val drmSessionManager: DrmSessionManager?
        ) : Cached(cache, upstreamFactory) {

            operator fun invoke(): ProgressiveMediaSource = ProgressiveMediaSource.Factory(factory)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }
}
