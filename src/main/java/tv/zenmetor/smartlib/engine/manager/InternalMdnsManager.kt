package tv.zenmetor.smartlib.engine.manager

import android.content.Context
import android.net.nsd.NsdManager
import java.io.IOException
import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceInfo
import javax.jmdns.ServiceListener

/**
 * mDNS discovery of one service type over jmDNS, shaped like Android's NsdManager: each listener
 * runs its own discovery until stopped. jmDNS binds this host's address; the system property
 * net.mdns.interface names another one.
 */
class InternalMdnsManager(context: Context, serviceType: String) {
    // jmDNS takes fully qualified types: "_http._tcp" is "_http._tcp.local."
    private val serviceType = serviceType.trimEnd('.').removeSuffix(".local") + ".local."
    private val discoveries = HashMap<DiscoveryListener, Discovery>()

    interface DiscoveryListener {
        fun onDiscoveryStarted(serviceType: String)
        fun onServiceFound(serviceInfo: ServiceInfo)
        fun onServiceLost(serviceInfo: ServiceInfo)
        fun onDiscoveryStopped(serviceType: String)
        fun onStartDiscoveryFailed(serviceType: String, errorCode: Int)
        fun onStopDiscoveryFailed(serviceType: String, errorCode: Int)
    }

    fun discoverServices(listener: DiscoveryListener) {
        val jmdns = try {
            JmDNS.create()
        } catch (e: IOException) {
            listener.onStartDiscoveryFailed(serviceType, NsdManager.FAILURE_INTERNAL_ERROR)
            return
        }
        val discovery = Discovery(jmdns, listener)
        synchronized(discoveries) { discoveries[listener] = discovery }
        jmdns.addServiceListener(serviceType, discovery)
        listener.onDiscoveryStarted(serviceType)
    }

    /**
     * A listener that runs no discovery here, null included, is ignored.
     */
    fun stopServiceDiscovery(listener: DiscoveryListener?) {
        val discovery = synchronized(discoveries) { discoveries.remove(listener) } ?: return
        discovery.jmdns.removeServiceListener(serviceType, discovery)
        try {
            discovery.jmdns.close()
        } catch (e: IOException) {
            discovery.listener.onStopDiscoveryFailed(serviceType, NsdManager.FAILURE_INTERNAL_ERROR)
            return
        }
        discovery.listener.onDiscoveryStopped(serviceType)
    }

    /**
     * A service is found once, when jmDNS first resolves it with its addresses; jmDNS reports a
     * removal without addresses, so a lost service is told with the info it was found with.
     */
    private inner class Discovery(val jmdns: JmDNS, val listener: DiscoveryListener) : ServiceListener {
        private val found = HashMap<String, ServiceInfo>()

        override fun serviceAdded(event: ServiceEvent) {
            jmdns.requestServiceInfo(event.type, event.name)
        }

        override fun serviceResolved(event: ServiceEvent) {
            val isNew = synchronized(found) { found.put(event.name, event.info) == null }
            if (isNew) {
                listener.onServiceFound(event.info)
            }
        }

        override fun serviceRemoved(event: ServiceEvent) {
            val info = synchronized(found) { found.remove(event.name) } ?: return
            listener.onServiceLost(info)
        }
    }
}
