/*
 * Lets scripts in a QuickJS context make blocking HTTP GET and POST calls through OkHttp.
 * createJSObject binds get and post as JS functions. Each call turns the JS header object into a
 * string map, builds an OkHttp call, runs it through GetRequest or PostRequest, and passes the
 * RequestResult, converted to a JS object, to the script's callback. Clients are cached per
 * timeout and share one connection pool. Each request carries whatever User-Agent the handler
 * holds when it is sent.
 */
package tv.zenmetor.smartlib.engine.system

import android.content.Context
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.executor.CoreWorker
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class RequestHandler(context: Context, mJSContext: JSContext) {
    companion object {
        /**
         * Shared by every RequestHandler instance; it keeps up to 15 idle connections and evicts
         * each one after 5 minutes idle.
         */
        val connectionPool: ConnectionPool = ConnectionPool(15, 5, TimeUnit.MINUTES)
    }

    val jsContext: JSContext = mJSContext
    /**
     * The interceptor reads this field each time a request goes out, so setUserAgent also affects
     * clients already in the cache.
     */
    private var userAgent = ""
    /**
     * Keyed by timeout in milliseconds, and nothing removes entries, so each distinct timeout adds
     * one client for the handler's lifetime.
     */
    private val clientCache: HashMap<Int, OkHttpClient> = HashMap()

    // One client per timeout value, all sharing the same connection pool
    fun getClient(timeout: Int) : OkHttpClient {
        // The timeout applies separately to connect, write and read, so getClient(5000) allows 5 s
        // for each phase, and a second getClient(5000) returns the cached client. The interceptor
        // uses header(), which replaces any User-Agent the script passed.
        return clientCache.getOrPut(timeout) {
            OkHttpClient().newBuilder()
                .connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .writeTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .connectionPool(connectionPool)
                .addInterceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("User-Agent", userAgent)
                            .build()
                    )
                }
                .build()
        }
    }

    /**
     * Only prepares the call; nothing goes over the network until execute is called on the
     * returned GetRequest.
     */
    fun createGetRequest(url: String, requestHeaders: Map<String, String>, timeout: Int): GetRequest {
        val request = Request.Builder()
            .url(url)
            .headers(Headers.Builder()
                .also { builder ->
                    requestHeaders.forEach {
                        builder.add(it.key, it.value)
                    }
                }
                .build())
            .build()
        return GetRequest(getClient(timeout).newCall(request))
    }

    fun createJSObject() : JSObject {
        val jsObject = jsContext.createJSObject()

        try {
            // Methods are found by reflection with exact parameter types, so changing the
            // signature of get or post (for example Int to Long) makes getMethod throw, and that
            // function is missing from the object.
            jsObject.setProperty(
                "get",
                jsContext.createJSFunction(
                    this,
                    JavaMethod.create(
                        Void::class.java,
                        RequestHandler::class.java.getMethod("get", String::class.java, JSValue::class.java, Int::class.javaPrimitiveType, JSValue::class.java)
                    )
                )
            )
            jsObject.setProperty(
                "post",
                jsContext.createJSFunction(
                    this,
                    JavaMethod.create(
                        Void::class.java,
                        RequestHandler::class.java.getMethod("post", String::class.java, JSValue::class.java, String::class.java, Int::class.javaPrimitiveType, JSValue::class.java)
                    )
                )
            )
        } catch (e: NoSuchMethodException) {
            // The exception is only printed, so the returned object may hold get alone or neither
            // function.
            e.printStackTrace()
        }

        return jsObject
    }

    /**
     * Runs synchronously on the calling thread. The callback fires only after the request has
     * finished or failed, and with no response it still gets an object with statusCode 0.
     */
    fun get(url: String, jsRequestHeaders: JSValue, timeout: Int, callback: JSValue) {
        val headersMap = QuickJSUtils.toMap(jsContext, jsRequestHeaders.cast(JSObject::class.java))
        val headers = HashMap<String, String>()
        for (key in headersMap.keys) {
            val header = headersMap[key]
            // Values that toMap does not return as String are dropped silently, so for example a
            // numeric header value never reaches the request.
            if (header is String) headers[key] = header
        }

        val result = createGetRequest(url, headers, timeout).execute()

        val argument = result.toJSObject(jsContext)
        // The callback is invoked with a null this and the result object as its only argument.
        callback.cast(JSFunction::class.java).invoke(null, argument)
    }

    fun createPostRequest(url: String, requestHeaders: Map<String, String>, body: String, timeout: Int): PostRequest {
        val mediaType = "text".toMediaTypeOrNull()
        val requestBody = body.toRequestBody(mediaType)

        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .headers(Headers.Builder()
                .also { builder ->
                    requestHeaders.forEach {
                        builder.add(it.key, it.value)
                    }
                }
                .build())
            .build()
        return PostRequest(getClient(timeout).newCall(request))
    }

    /**
     * Same flow as get, with body sent unchanged as the POST payload.
     */
    fun post(url: String, jsRequestHeaders: JSValue, body: String, timeout: Int, callback: JSValue) {
        val headersMap = QuickJSUtils.toMap(jsContext, jsRequestHeaders.cast(JSObject::class.java))
        val headers = HashMap<String, String>()
        for (key in headersMap.keys) {
            val header = headersMap[key]
            if (header is String) headers[key] = header
        }
        val result = createPostRequest(url, headers, body, timeout).execute()

        val argument = result.toJSObject(jsContext)
        callback.cast(JSFunction::class.java).invoke(null, argument)
    }

    fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    /**
     * Wraps one prepared call, so a worker can run it with execute and stop it from elsewhere with
     * cancel.
     */
    class GetRequest(private val call: Call) : CoreWorker.WorkerTask {
        /**
         * Cancelling an in-flight call makes call.execute throw inside execute, which then returns
         * the default result.
         */
        override fun cancel() {
            try {
                call.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Fills the result in guarded stages: the call, then status and headers, then body and
         * final URL. A failed stage leaves its fields at the defaults below: empty strings and
         * status 0.
         */
        fun execute() : RequestResult {
            var response: Response? = null
            var responseBody: ResponseBody? = null

            var body = ""
            val headers = HashMap<String, String>()
            var statusCode = 0
            var message = ""
            var responseURL = ""

            try {
                response = call.execute()
            } catch (e: Exception) {
                reportError(e)
            }

            // The body is read only after status and headers were copied. If copying headers
            // throws midway, statusCode stays 0, the header map may be partly filled, and the body
            // is skipped.
            var getHeadersSuccess = false
            if (response != null) {
                try {
                    response.headers.names().forEach {
                        // Names are lowercased with the default locale, and only the first value
                        // of each name is kept, so two Set-Cookie lines become one "set-cookie"
                        // entry holding the first.
                        headers[it.lowercase(Locale.getDefault())] = response.headers(it)[0]
                    }
                    statusCode = response.code
                    message = response.message
                    getHeadersSuccess = true
                } catch (e: Exception) {
                    message = ""
                    reportError(e)
                }
            }

            if (response != null && getHeadersSuccess) {
                try {
                    responseBody = response.body
                    // Reads the whole body into memory; a missing body gives "".
                    body = responseBody?.string() ?: ""
                    // The response's request is the last one OkHttp sent, so after a redirect this
                    // is the redirected URL, not the one passed in.
                    responseURL = response.request.url.toString()
                } catch (e: Exception) {
                    reportError(e)
                }
            }

            // Closing runs after all reads, whichever stage failed, so the connection goes back to
            // the shared pool.
            responseBody?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            response?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return RequestResult(body, headers, statusCode, message, responseURL)
        }

        /**
         * The log line is written only when the exception has a message; the stack trace is
         * printed either way.
         */
        private fun reportError(e: Exception) {
            e.message?.let {
                LoggerManager.getInstance().printErrorLogs("BpkRequestHandler", it)
            }
            e.printStackTrace()
        }
    }

    /**
     * Same stages and defaults as GetRequest; the two execute methods differ only in the call they
     * wrap.
     */
    class PostRequest(private val call: Call) : CoreWorker.WorkerTask {
        override fun cancel() {
            try {
                call.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun execute() : RequestResult {
            var response: Response? = null
            var responseBody: ResponseBody? = null

            var body = ""
            val headers = HashMap<String, String>()
            var statusCode = 0
            var message = ""
            var responseURL = ""

            try {
                response = call.execute()
            } catch (e: Exception) {
                reportError(e)
            }

            var getHeadersSuccess = false
            if (response != null) {
                try {
                    response.headers.names().forEach {
                        headers[it.lowercase(Locale.getDefault())] = response.headers(it)[0]
                    }
                    statusCode = response.code
                    message = response.message
                    getHeadersSuccess = true
                } catch (e: Exception) {
                    message = ""
                    reportError(e)
                }
            }

            if (response != null && getHeadersSuccess) {
                try {
                    responseBody = response.body
                    body = responseBody?.string() ?: ""
                    responseURL = response.request.url.toString()
                } catch (e: Exception) {
                    reportError(e)
                }
            }

            responseBody?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            response?.let {
                try {
                    it.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return RequestResult(body, headers, statusCode, message, responseURL)
        }

        private fun reportError(e: Exception) {
            e.message?.let {
                LoggerManager.getInstance().printErrorLogs("BpkRequestHandler", it)
            }
            e.printStackTrace()
        }
    }

    class RequestResult(val body: String?, val headers: Map<String, String>?, val statusCode: Int, val message: String, val responseURL: String) : CoreWorker.WorkerResult {
        override fun toJSObject(context: JSContext): JSObject {
            val jsObject = context.createJSObject()
            val headersObject = context.createJSObject()
            // A null header map still produces an empty headers object, so scripts always find a
            // headers property.
            headers?.forEach {
                headersObject.setProperty(it.key, context.createJSString(it.value))
            }
            // The body goes through QuickJSUtils.toJS because it is nullable; the other strings
            // are created directly.
            jsObject.setProperty("body", QuickJSUtils.toJS(context, body))
            jsObject.setProperty("headers", headersObject)
            jsObject.setProperty("statusCode", context.createJSNumber(statusCode))
            jsObject.setProperty("message", context.createJSString(message))
            jsObject.setProperty("responseURL", context.createJSString(responseURL))
            return jsObject
        }

        override fun toString(): String {
            return "RequestResult{" +
                    "mBody='" + body + '\'' +
                    ", mHeaders=" + headers +
                    ", mStatusCode=" + statusCode +
                    ", mMessage='" + message + '\'' +
                    ", mResponseURL='" + responseURL + '\'' +
                    '}'
        }
    }
}
