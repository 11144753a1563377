/*
 * Exposes start and stop for mDNS discovery to JS. start is guarded by a started flag, so a second
 * start before stop is ignored, even with a different service type. Each accepted start builds a
 * new InternalMdnsManager for the given type and a new MdnsDiscoveryListener. stop halts
 * discovery, drops the listener and clears the flag; release simply calls stop.
 */
package tv.zenmetor.smartlib.engine.system

import android.content.Context
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JavaMethod
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.InternalMdnsManager

class MdnsHandler(context: Context, private val coreEngine: CoreEngine) {
    private val jsContext: JSContext = coreEngine.jsContext
    /**
     * Prefers the application context when one exists, so the manager does not keep the passed-in
     * context alive.
     */
    private val context: Context = if (context.applicationContext != null) context.applicationContext else context
    private var mdnsManager: InternalMdnsManager? = null
    /**
     * Guards start; only stop resets it.
     */
    private var started = false
    private var discoveryListener: MdnsDiscoveryListener? = null

    fun createJSObject(): JSObject {
        val jsObject = jsContext.createJSObject()

        try {
            val startJSFunction = jsContext.createJSFunction(
                this, JavaMethod.create(
                    Void::class.java,
                    MdnsHandler::class.java.getMethod("start", String::class.java)
                )
            )

            val stopJSFunction = jsContext.createJSFunction(
                this, JavaMethod.create(
                    Void::class.java,
                    MdnsHandler::class.java.getMethod("stop")
                )
            )

            jsObject.setProperty("start", startJSFunction)
            jsObject.setProperty("stop", stopJSFunction)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        return jsObject
    }

    fun release() {
        stop()
    }

    @Suppress("UNUSED")
    fun start(serviceType: String) {
        if (!started) {
            started = true
            // The manager from an earlier start is told to stop before it is replaced.
            if (mdnsManager != null) {
                mdnsManager?.stopServiceDiscovery(discoveryListener)
            }

            mdnsManager = InternalMdnsManager(context, serviceType)
            mdnsManager!!.stopServiceDiscovery(discoveryListener)
            discoveryListener = null

            // A new listener is made on every start, so callbacks from an earlier one are not
            // reused.
            val listener = MdnsDiscoveryListener(coreEngine)
            discoveryListener = listener
            mdnsManager?.discoverServices(listener)
        }
    }

    @Suppress("UNUSED")
    fun stop() {
        // The manager object is kept after stopping, which is why start checks for a leftover one.
        if (mdnsManager != null) {
            mdnsManager!!.stopServiceDiscovery(discoveryListener)
        }
        discoveryListener = null
        started = false
    }
}
