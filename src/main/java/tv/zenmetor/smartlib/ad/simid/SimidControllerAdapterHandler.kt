/*
 * Forms the common base for SIMID controller adapters. It binds a JavaScript adapter object from
 * the QuickJS context to this instance and exposes getName and detachSimidController to scripts.
 * It forwards player messages into that object's onMessageReceived and onMessageSent functions.
 * Forwarding runs on the core executor and reads the adapter field there, so a message that
 * arrives after detach is dropped.
 */
package tv.zenmetor.smartlib.ad.simid

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.executor.CoreExecutor

abstract class SimidControllerAdapterHandler {

    companion object {
    }

    /**
     * Stores the JavaScript object before the reflection lookups, so forwarding works even if a
     * lookup throws. The result is always false, which leaves the return value to subclasses.
     */
    open fun attachSimidController(jsSimidControllerAdapter: JSObject, player: Any, origin: String?) : Boolean {


        this.jsSimidControllerAdapter = jsSimidControllerAdapter

        try {

            // Kotlin compiles the abstract name property to a getName method, so scripts calling
            // getName get the concrete subclass's name.
            jsSimidControllerAdapter.setProperty("getName", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, SimidControllerAdapterHandler::class.java.getMethod("getName"))))
            jsSimidControllerAdapter.setProperty("detachSimidController", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, SimidControllerAdapterHandler::class.java.getMethod("detachSimidController"))))
        } catch (e : NoSuchMethodException) {
            e.printStackTrace()
        }



        return false
    }

    abstract fun checkSimidController(player: Any) : Boolean

    open fun attachSimidControllerOnSameThread(player: Any, origin: String?) {
    }

    open fun detachSimidController() {
        this.jsSimidControllerAdapter = null
    }

    open fun detachSimidControllerOnSameThread() {
    }

    abstract val name: String

    open fun onMessageReceived(message: String) {
        // The adapter is read inside the task rather than captured beforehand. A detach that
        // clears it earlier therefore stops delivery, and a task queued before binding finishes
        // sees the bound object if binding ran first.
        coreExecutor.execute {
            val adapter = jsSimidControllerAdapter
            if(adapter == null)
                return@execute

            adapter
                    .getProperty("onMessageReceived")
                    .cast(JSFunction::class.java)
                    .invoke(adapter, arrayOf<JSValue>(jsContext.createJSString(message)))
        }
    }

    open fun onMessageSent(message: String) {
        coreExecutor.execute {
            val adapter = jsSimidControllerAdapter
            if(adapter == null)
                return@execute

            adapter
                    .getProperty("onMessageSent")
                    .cast(JSFunction::class.java)
                    .invoke(adapter, arrayOf<JSValue>(jsContext.createJSString(message)))
        }
    }

    /**
     * Both the executor and the context come from the CoreEngine singleton when the handler is
     * constructed.
     */
    private val coreExecutor: CoreExecutor = CoreEngine.instance.coreExecutor

    var jsSimidControllerAdapter: JSObject? = null
    private val jsContext: JSContext = CoreEngine.instance.jsContext
}
