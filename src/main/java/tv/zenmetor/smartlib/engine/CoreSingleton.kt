/*
 * Resolves named singletons from the script's module object. getSingleton reads the named
 * property, calls its getInstance() and caches the returned object by name, so later lookups reuse
 * the same JS object. initSingleton and attachHandler fetch the singleton through that cache and
 * call its init or attachHandler function. Their Kotlin arguments are first converted with
 * QuickJSUtils.toJSValueArray.
 */
package tv.zenmetor.smartlib.engine

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import java.util.HashMap
import tv.zenmetor.motorjs.QuickJSUtils

class CoreSingleton(private val module: JSObject) {
    /**
     * A plain HashMap with no locking; CoreEngine reaches it from tasks on its executor.
     */
    private val singletonCache = HashMap<String, JSObject?>()

    fun attachHandler(name: String, vararg parameters: Any?) {
        val instance = getSingleton(name)

        instance
            .getProperty("attachHandler")
            .cast(JSFunction::class.java)
            .invoke(instance, QuickJSUtils.toJSValueArray(parameters))
    }

    fun initSingleton(name: String, vararg parameters: Any?) {
        val instance = getSingleton(name)

        instance
            .getProperty("init")
            .cast(JSFunction::class.java)
            .invoke(instance, QuickJSUtils.toJSValueArray(parameters))
    }

    fun getSingleton(name: String): JSObject {
        // A null entry means a miss: the first call for "PlayerManager" runs getInstance(), and
        // later calls return the stored object.
        var instance = singletonCache[name]
        if (instance == null) {
            val singleton = module.getProperty(name).cast(JSObject::class.java)
            instance = singleton.getProperty("getInstance")
                .cast(JSFunction::class.java)
                .invoke(singleton, emptyArray<JSValue>())
                .cast(JSObject::class.java)
            singletonCache.put(name, instance)
        }
        // The assertion throws if getInstance() produced no object that could be cast.
        return instance!!
    }
}
