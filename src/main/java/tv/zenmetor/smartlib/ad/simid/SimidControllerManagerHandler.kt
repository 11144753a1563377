/*
 * Picks and attaches a SIMID adapter for a given player object. It also exposes a JavaScript
 * manager whose loadSimidControllerAdapters function registers the known adapter classes. Scripts
 * must call that function first, because until then the class map is empty and attaching finds no
 * adapter. Attaching builds a fresh adapter for the first matching class and creates and binds its
 * JavaScript counterpart on the core executor. It then runs the same-thread hook right away and
 * returns the adapter.
 */
package tv.zenmetor.smartlib.ad.simid

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class SimidControllerManagerHandler(private val jsContext: JSContext) {

    companion object {
    }

    /**
     * This is assigned on each load call and replaces any earlier object.
     */
    private lateinit var jsSimidControllerAdapters: JSObject
    /**
     * Keys match the ids set on the JavaScript object. Each value must have a public no-argument
     * constructor for attach to instantiate it.
     */
    private val adapterClasses: HashMap<String, Class<*>> = HashMap()

    fun attachSimidController(simidController: Any, origin: String?): SimidControllerAdapterHandler? {
        // The first class whose check accepts the player wins. HashMap iteration order is not the
        // order of registration.
        for (c: Class<*> in adapterClasses.values) {
            try {
                val adapter : SimidControllerAdapterHandler = c.getConstructor().newInstance() as SimidControllerAdapterHandler
                if (adapter.checkSimidController(simidController)) {


                    // The adapter is returned before this task runs, so it may not be bound yet.
                    // Its forwarded messages are queued on the same executor and run after the
                    // binding.
                    CoreEngine.instance.coreExecutor.execute {
                        val jsSimidControllerAdapter = QuickJSUtils.create(jsContext, "smartlib.SimidControllerAdapter")!!
                        adapter.attachSimidController(jsSimidControllerAdapter, simidController, origin)
                    }

                    adapter.attachSimidControllerOnSameThread(simidController, origin)

                    return adapter
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This is reached when no registered class accepts the player, including every call made
        // before adapters are loaded.
        LoggerManager.instance.printWarnLogs("BpkSimidControllerManagerHandler", "Simid Controller type: " + simidController.javaClass.name)
        return null
    }

    public fun createJSObject() : JSObject {
        val jsSimidControllerManager = jsContext.createJSObject()

        try {
            jsSimidControllerManager.setProperty("loadSimidControllerAdapters", jsContext.createJSFunction(this, JavaMethod.create(JSValue::class.java, SimidControllerManagerHandler::class.java.getMethod("loadSimidControllerAdapters"))))
        } catch (e : Exception) {
            e.printStackTrace()
        }

        return jsSimidControllerManager
    }

    @Suppress("unused")
    fun loadSimidControllerAdapters() : JSValue {
        // A repeat call builds a new JavaScript map. The Kotlin map keeps its entries, because put
        // overwrites the same keys.
        jsSimidControllerAdapters = jsContext.createJSObject()

        // WebView SIMID Controller
        try {
            adapterClasses?.put("webview", WebViewSimidControllerAdapter::class.java)
            jsSimidControllerAdapters?.setProperty("webview", jsContext.createJSString("webview"))
        } catch (e : Exception) {
        }

        // Generic SIMID Controller
        try {
            adapterClasses?.put("generic", GenericSimidControllerAdapter::class.java)
            jsSimidControllerAdapters?.setProperty("generic", jsContext.createJSString("generic"))
        } catch (e : Exception) {
        }
        return jsSimidControllerAdapters
    }
}
