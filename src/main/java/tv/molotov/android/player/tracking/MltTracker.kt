/*
 * Drives one playback tracking session through a YOUBORA plugin wrapper and reports start and stop
 * to an optional listener. trackInit must come before trackSessionStart, since starting uses the
 * adapter that init attaches.
 */
package tv.molotov.android.player.tracking

import android.content.Context
import tv.molotov.android.player.adapter.MltPlayerEventListener
import tv.molotov.android.player.tracking.youbora.MltYouboraConfig
import tv.molotov.android.player.tracking.youbora.MltYouboraPlugin

class MltTracker internal constructor(
    val context: Context,
    private var playerEventAdapter: MltPlayerEventListener,
    private val config: MltYouboraConfig?,
    private val mltTrackerListener: MltTrackerListener?) {

    /**
     * Created on first use, so the context, adapter and config given at construction are fixed for
     * this tracker.
     */
    private val mltYouboraPlugin: MltYouboraPlugin by lazy {
        MltYouboraPlugin(context, playerEventAdapter, config)
    }

    fun trackInit() {
        mltYouboraPlugin.init()
    }

    fun trackSessionStart() {
        mltYouboraPlugin.startMonitoring()
        mltTrackerListener?.onStartTracker()
    }

    fun trackSessionStop() {
        mltYouboraPlugin.stopMonitoring()
        mltTrackerListener?.onStopTracker()
    }
}
