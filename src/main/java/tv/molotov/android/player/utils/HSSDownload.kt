/*
 * Exposes the download's extra1 slot as contentId, reading null as empty.
 */
package tv.molotov.android.player.utils

import com.cytavex.hss.HSSDownload

var HSSDownload.contentId get() = extra1 ?: "" ; set(value) { extra1 = value }
