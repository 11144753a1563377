/*
 * Gives JS a string key/value store backed by a private SharedPreferences file, with an in-memory
 * HashMap mirror. The constructor copies every String preference into the map. set and delete then
 * update the map and the preferences together. get serves from the map first and falls back to
 * preferences, caching what it finds there. keys reports only the map's keys.
 */
package tv.zenmetor.smartlib.engine.system

import android.content.Context
import android.content.SharedPreferences
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import java.util.HashMap

@Suppress("UNUSED")
class CacheHandler(context: Context, private val jsContext: JSContext) {
    private val cacheEntries = HashMap<String, String?>()
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("smartlib-cache-handler", Context.MODE_PRIVATE)

    /**
     * Preference entries that are not Strings are skipped, so they are invisible to get via the
     * map and to keys.
     */
    init {
        LoggerManager.getInstance().printDebugLogs("BpkCacheHandler", "Init cache handler...")

        var value: Any?
        for (mapEntry in sharedPreferences.all.entries) {
            value = mapEntry.value

            if (value is String) {
                cacheEntries[mapEntry.key] = value
            }
        }
    }

    fun createJSObject(): JSObject {
        val jsObject = jsContext.createJSObject()

        // Only NoSuchMethodException is caught; functions registered before a failing lookup stay
        // on the object.
        try {
            jsObject.setProperty("set", jsContext.createJSFunction(this, JavaMethod.create(
                Void::class.java,
                CacheHandler::class.java.getMethod("set", String::class.java, String::class.java)
            )))
            jsObject.setProperty("get", jsContext.createJSFunction(this, JavaMethod.create(
                JSValue::class.java,
                CacheHandler::class.java.getMethod("get", String::class.java)
            )))
            jsObject.setProperty("delete", jsContext.createJSFunction(this, JavaMethod.create(
                Void::class.java,
                CacheHandler::class.java.getMethod("delete", String::class.java)
            )))
            jsObject.setProperty("keys", jsContext.createJSFunction(this, JavaMethod.create(
                JSValue::class.java,
                CacheHandler::class.java.getMethod("keys")
            )))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        return jsObject
    }

    fun delete(key: String) {
        cacheEntries.remove(key)
        val editor = sharedPreferences.edit()
        editor.remove(key)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    fun set(key: String, value: String) {
        cacheEntries[key] = value
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }


    fun get(key: String): JSValue {
        // A map hit returns without reading preferences; a miss reads preferences and, if a value
        // is found, caches it so the next call hits.
        if (cacheEntries.containsKey(key)) {
            return jsContext.createJSString(cacheEntries[key])
        } else {
            val value = sharedPreferences.getString(key, null)

            return if (value != null) {
                cacheEntries[key] = value
                jsContext.createJSString(value)
            } else {
                // A key missing from both stores comes back as JS undefined, not an empty string.
                jsContext.createJSUndefined()
            }
        }
    }

    fun keys(): JSValue {
        // The keys are copied into a new list, so JS receives a snapshot that later set or delete
        // calls do not change.
        return QuickJSUtils.toJS(jsContext, ArrayList(cacheEntries.keys))
    }
}
