package tv.molotov.android.player.data

/**
 * @property keyRequestProperties A list of some key/value properties to append to the request sent to the DRM server.
 * @property isMultiSessionAllowed True to enable DRM multi sessions. Default is false.
 */
data class MltDrmInfo(
    val scheme: String,
    val providerUrl: String,
    val providerName: String,
    val streamId: String,
    val apiToken: String,
    val keyRequestProperties: List<String>? = null,
    val isMultiSessionAllowed: Boolean = false
)
