package tv.molotov.android.player.utils

import com.google.android.exoplayer2.util.Util

object Iso {

    /**
     * Normalizes a language code the way ExoPlayer normalizes the languages of its formats, so
     * "fre", "fra" and "fr" all give "fr". A null or blank code gives null.
     */
    fun normalizeLanguageCode(code: String?): String? =
        code?.takeIf { it.isNotBlank() }?.let { Util.normalizeLanguageCode(it) }
}
