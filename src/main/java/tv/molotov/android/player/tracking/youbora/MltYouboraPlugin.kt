/*
 * Wraps an NPAW YOUBORA Plugin around the player event listener. init detaches any old adapter,
 * attaches the listener as adapter, refreshes the options and fires init. startMonitoring then
 * fires start on that adapter, and stopMonitoring detaches it.
 */
package tv.molotov.android.player.tracking.youbora

import android.app.Activity
import android.content.Context
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.adapter.BaseAdapter
import com.npaw.youbora.lib6.adapter.PlayerAdapter
import com.npaw.youbora.lib6.plugin.Plugin
import timber.log.Timber
import tv.molotov.android.player.adapter.MltPlayerEventListener

class MltYouboraPlugin internal constructor(
    val context: Context,
    private var playerEventAdapter: MltPlayerEventListener,
    private val config: MltYouboraConfig?
) {
    /**
     * Built lazily on first access. The context must be an Activity, or the cast throws; inside
     * init and startMonitoring that exception is caught and logged.
     */
    private val plugin: Plugin by lazy {
        val plugin = Plugin(MltYouboraOptions.createOptions(config), context)
        plugin.activity = context as Activity
        plugin
    }

    /**
     * Sets YouboraLog's level when the wrapper is constructed: verbose only when debug is set,
     * silent otherwise.
     */
    init {
        YouboraLog.setDebugLevel(
            if (config?.isPlayerDebug == true) YouboraLog.Level.VERBOSE else YouboraLog.Level.SILENT
        )
    }

    fun init() {
        try {
            // Detaching first keeps repeated init calls from leaving an older adapter attached.
            // The listener must also be a PlayerAdapter, or the cast throws and is logged.
            plugin.removeAdapter()
            plugin.adapter = playerEventAdapter as PlayerAdapter<*>
            val options = plugin.options
            // Re-applies the config to the plugin's existing options before fireInit.
            MltYouboraOptions.updateOptions(options, config)
            plugin.fireInit()
        } catch (e: Exception) {
            Timber.e("trackStartSession " + e.message)
        }
    }

    /**
     * Needs an adapter attached by init. Without one the BaseAdapter cast fails and only a log
     * line results.
     */
    fun startMonitoring() {
        try {
            (plugin.adapter as BaseAdapter<*>).fireStart()
        } catch (e: Exception) {
            Timber.e("trackStopSession " + e.message)
        }
    }

    /**
     * Not guarded by try, unlike the other calls. After it, init must run again before monitoring
     * restarts.
     */
    fun stopMonitoring() {
        plugin.removeAdapter()
    }
}
