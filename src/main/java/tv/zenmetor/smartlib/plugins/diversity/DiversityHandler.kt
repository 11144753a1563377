/*
 * Builds a JS object whose init and release properties call this handler's methods from scripts in
 * the engine's JS context. At construction it also loads the diversity library class by name
 * through reflection and logs the version it reports.
 */
package tv.zenmetor.smartlib.plugins.diversity

import android.content.Context
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JavaMethod
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class DiversityHandler(mApplicationContext: Context, coreEngine: CoreEngine) {

    private val jsContext: JSContext

    init {
        coreEngine.coreSingleton
        jsContext = coreEngine.jsContext
        LoggerManager.instance.printInfoLogs(TAG, "Init Diversity...")
        // Class.forName throws when the class cannot be loaded, so construction fails before the
        // version is logged; getVersion is invoked with a null receiver, as a static method.
        val result = Class.forName("tv.zenmetor.diversity.Diversity").getMethod("getVersion").invoke(null)
        LoggerManager.instance.printInfoLogs(TAG, "Version: $result")
    }

    fun createJSObject(): JSObject {
        val diversity = jsContext.createJSObject()
        try {
            // Each JS function wraps a public method found by reflection, with a Void return type;
            // if a lookup throws, the trace is printed and the object is returned with only the
            // properties set before the failure.
            diversity.setProperty(
                "init",
                jsContext.createJSFunction(this, JavaMethod.create(
                    Void::class.java,
                    DiversityHandler::class.java.getMethod("init")
                ))
            )
            diversity.setProperty(
                "release",
                jsContext.createJSFunction(this, JavaMethod.create(
                    Void::class.java,
                    DiversityHandler::class.java.getMethod("release")
                ))
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return diversity
    }

    /**
     * Diversity management
     */

    fun init() {
    }

    fun release() {
    }

    companion object {
        private val TAG = "BpkDiversityHandler"
    }

}
