/*
 * Turns mDNS discovery callbacks into calls on the JS "MdnsManager" singleton. On a found or lost
 * service it takes the service name and its first IPv4 address, and asks CoreEngine for the
 * singleton through a callback. When the callback gets the object, it invokes that object's
 * onServiceFound or onServiceLost with (name, ip). Start, stop and failure events are only logged.
 */
package tv.zenmetor.smartlib.engine.system

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import javax.jmdns.ServiceInfo
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.InternalMdnsManager
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class MdnsDiscoveryListener(private val coreEngine: CoreEngine) : InternalMdnsManager.DiscoveryListener {
    /**
     * Cached from the engine once, when the listener is constructed.
     */
    private val jsContext: JSContext = coreEngine.jsContext


    override fun onDiscoveryStarted(serviceType: String) {
        LoggerManager.getInstance().printDebugLogs("BpkMdnsDiscoveryListener", "Service discovery started")
    }

    override fun onServiceFound(serviceInfo: ServiceInfo) {
        LoggerManager.getInstance().printDebugLogs("BpkMdnsDiscoveryListener", "Service discovery success: $serviceInfo")

        // Only the first IPv4 address is used; with an empty list the ip passed on is null.
        val address = serviceInfo.getInet4Addresses().firstOrNull()
        val ip = address?.hostAddress

        coreEngine.getSingleton("MdnsManager") { jsObject ->
            notifyServiceFound(this, serviceInfo, ip, jsObject)
        }
    }

    override fun onServiceLost(serviceInfo: ServiceInfo) {
        // The same first-IPv4 rule as in onServiceFound applies, so ip may be null here too.
        val address = serviceInfo.getInet4Addresses().firstOrNull()
        val ip = address?.hostAddress

        // The JS side is reached only through the singleton callback, so the call happens whenever
        // getSingleton delivers the object.
        coreEngine.getSingleton("MdnsManager") { jsObject -> notifyServiceLost(this, serviceInfo, ip, jsObject) }
    }

    override fun onDiscoveryStopped(serviceType: String) {
        LoggerManager.getInstance().printDebugLogs("BpkMdnsDiscoveryListener", "Discovery stopped: $serviceType")
    }

    /**
     * Failures are only logged; this listener holds no reference to MdnsHandler, so its started
     * flag stays set.
     */
    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        LoggerManager.getInstance().printWarnLogs("BpkMdnsDiscoveryListener", "Discovery failed: Error code:$errorCode")
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        LoggerManager.getInstance().printWarnLogs("BpkMdnsDiscoveryListener", "Discovery failed: Error code:$errorCode")
    }

    // S C R A P P E R   M E T H O D S

    companion object {
        /**
         * The JS object is passed as this, and the arguments are (service name, ip); a null ip is
         * handed to createJSString as null.
         */
        fun  notifyServiceFound(listener: MdnsDiscoveryListener, serviceInfo: ServiceInfo, ip: String?, jsObject: JSObject) {
            jsObject.getProperty("onServiceFound").cast(JSFunction::class.java).invoke(jsObject, listener.jsContext.createJSString(serviceInfo.name), listener.jsContext.createJSString(ip))
        }

        fun notifyServiceLost(listener: MdnsDiscoveryListener, serviceInfo: ServiceInfo, ip: String?, jsObject: JSObject) {
            jsObject.getProperty("onServiceLost").cast(JSFunction::class.java).invoke(jsObject, listener.jsContext.createJSString(serviceInfo.name), listener.jsContext.createJSString(ip))
        }
    }
}
