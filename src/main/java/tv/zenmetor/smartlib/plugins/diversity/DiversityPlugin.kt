/*
 * Attaches a diversity handler object to the core singleton under the name
 * "DiversityPluginManager", at most once while loaded. The constructor keeps the context, engine
 * and singleton; init() builds and attaches the handler; release() only clears the loaded flag.
 */
package tv.zenmetor.smartlib.plugins.diversity

import android.content.Context

import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.CoreSingleton
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class DiversityPlugin(context: Context, coreEngine: CoreEngine) {
    private var loaded: Boolean = false
    private val coreEngine: CoreEngine
    private val context: Context
    private val coreSingleton: CoreSingleton

    init {
        // Prefers the application context and falls back to the given context when that is null.
        this.context = if (context.applicationContext != null) context.applicationContext else context
        this.coreEngine = coreEngine
        this.coreSingleton = coreEngine.coreSingleton
        this.coreEngine.jsContext
    }

    fun init() {
        if (!loaded) {
            try {
                coreSingleton.attachHandler(
                    "DiversityPluginManager",
                    DiversityHandler(context, coreEngine).createJSObject()
                )
                loaded = true
                LoggerManager.getInstance().printDebugLogs("BpkDiversityPlugin", "Diversity plugin loaded")
            } catch (exception: Exception) {
                LoggerManager.getInstance()
                    .printDebugLogs("BpkDiversityPlugin", "Diversity plugin not loaded (" + exception + ", cause: " + exception.cause + ")")
            }
        }
    }

    fun release() {
        // Only the flag changes, so a later init() attaches a new handler.
        if (loaded) {
            loaded = false
        }
    }

    companion object {
    }
}
