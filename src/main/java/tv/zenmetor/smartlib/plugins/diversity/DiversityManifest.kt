/*
 * Holds a list of pathways and converts it between JS values in the engine's shared context, this
 * Kotlin model, and the diversity library's SteeringManifest model, which is reached through
 * reflection. fromJS reads an object whose pathways property is an array of objects and builds one
 * Pathway per element in array order. toJS writes the pathways back as an array. toJava converts
 * each pathway and passes the list to the library constructor. Reflection failures are printed and
 * give null instead of an exception.
 */
package tv.zenmetor.smartlib.plugins.diversity

import com.hippo.quickjs.android.JSArray
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSString
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.smartlib.engine.CoreEngine

class DiversityManifest {

    /**
     * Public and mutable; fromJS fills it, and both converters read it in index order.
     */
    val pathways: ArrayList<Pathway> = ArrayList()

    /**
     * Returns a bare array rather than an object with a pathways property; each element carries
     * the same four keys as Pathway.toJS.
     */
    fun toJS(): JSValue {
        val jsContext = CoreEngine.instance.jsContext
        val jsArray = jsContext.createJSArray()
        for (i in 0 until pathways.size) {
            val pathway = pathways[i]
            val jsPathway = jsContext.createJSObject()
            jsPathway.setProperty("id", jsContext.createJSString(pathway.id))
            jsPathway.setProperty("baseUri", jsContext.createJSString(pathway.baseUri))
            jsPathway.setProperty("priority", jsContext.createJSNumber(pathway.priority))
            jsPathway.setProperty("businessWeight", jsContext.createJSNumber(pathway.businessWeight))
            jsArray.setProperty(i, jsPathway)
        }
        return jsArray
    }

    fun toJava(): Any? {
        try {
            val javaPathways = ArrayList<Any>()
            for (pathway in pathways) {
                // The !! throws when a pathway's reflective conversion returned null; the outer
                // catch prints the exception, and the whole manifest converts to null.
                javaPathways.add(pathway.toJava()!!)
            }
            // Requires a declared constructor taking exactly an ArrayList; the list holds library
            // pathway objects typed as Any.
            return Class.forName("tv.zenmetor.diversity.model.SteeringManifest")
                .getDeclaredConstructor(ArrayList::class.java)
                .newInstance(javaPathways)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * ArrayList's own toString calls each Pathway.toString, giving for example
     * DiversityManifest[[Pathway{id=a, baseUri=b, priority=1, businessWeight=0.5}]].
     */
    override fun toString(): String {
        return "DiversityManifest[$pathways]"
    }

    class Pathway {

        var id: String? = null

        var baseUri: String? = null

        var priority = 0

        var businessWeight = 0.0

        fun toJS(): JSValue {
            val jsContext = CoreEngine.instance.jsContext
            val jsPathway = jsContext.createJSObject()
            jsPathway.setProperty("id", jsContext.createJSString(id))
            jsPathway.setProperty("baseUri", jsContext.createJSString(baseUri))
            jsPathway.setProperty("priority", jsContext.createJSNumber(priority))
            jsPathway.setProperty("businessWeight", jsContext.createJSNumber(businessWeight))
            return jsPathway
        }

        fun toJava(): Any? {
            try {
                // The escaped $ yields the JVM binary name of the Pathway class nested in
                // SteeringManifest.
                val clazz = Class.forName("tv.zenmetor.diversity.model.SteeringManifest\$Pathway")
                // Needs a no-argument constructor, and getDeclaredField only finds fields declared
                // on that class itself, not inherited ones.
                val javaPathway = clazz.getDeclaredConstructor().newInstance()
                clazz.getDeclaredField("id").set(javaPathway, id)
                clazz.getDeclaredField("baseUri").set(javaPathway, baseUri)
                clazz.getDeclaredField("priority").set(javaPathway, priority)
                clazz.getDeclaredField("businessWeight").set(javaPathway, businessWeight)
                return javaPathway
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun toString(): String {
            return "Pathway{" +
                    "id=" + id +
                    ", baseUri=" + baseUri +
                    ", priority=" + priority +
                    ", businessWeight=" + businessWeight +
                    "}"
        }

        companion object {
            fun fromJS(jsValue: JSValue): Pathway {
                val pathway = Pathway()
                // Each cast requires the value to be of that JS type; fromJS has no catch, so a
                // wrong or missing property propagates as an error to the caller.
                val jsPathway = jsValue.cast(JSObject::class.java)
                pathway.id = jsPathway.getProperty("id").cast(
                    JSString::class.java
                ).getString()
                pathway.baseUri = jsPathway.getProperty("baseUri").cast(
                    JSString::class.java
                ).getString()
                pathway.priority = jsPathway.getProperty("priority").cast(
                    JSNumber::class.java
                ).getInt()
                pathway.businessWeight = jsPathway.getProperty("businessWeight").cast(
                    JSNumber::class.java
                ).getDouble()
                return pathway
            }
        }

    }

    companion object {
        fun fromJS(jsValue: JSValue): DiversityManifest {
            val manifest = DiversityManifest()
            val jsManifest = jsValue.cast(JSObject::class.java)
            val jsPathways = jsManifest.getProperty("pathways").cast(
                JSArray::class.java
            )
            // An empty pathways array yields a manifest with no pathways, and elements keep their
            // array positions.
            for (i in 0 until jsPathways.getLength()) {
                val jsPathway = jsPathways.getProperty(i).cast(
                    JSObject::class.java
                )
                manifest.pathways.add(Pathway.fromJS(jsPathway))
            }
            return manifest
        }
    }

}
