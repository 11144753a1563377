/*
 * Lets JavaScript work with StreamInterface objects through Cordova. Native code registers an
 * object with toJSON and gets back an integer handle. The script passes that handle as the first
 * argument of each action, and execute resolves it with fromJSON before calling the matching
 * getter or setter. The handle table is one static map shared by every plugin instance, and only
 * the __js_destroy__ action empties entries from it, through destroyJSON. Stream types travel as
 * their constant names via StreamTypeProxy, dates as formatted strings and header maps as JSON
 * objects.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.StreamInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose action names are the snake_case forms of the StreamInterface accessors, for
 * example get_drm_vendor for getDrmVendor; the script reaches the object only through the handle
 * and never holds it directly.
 */
public class StreamInterfaceProxy extends CordovaPlugin {

    /**
     * Handle-to-object table. Because it is static it outlives any one plugin instance, and it
     * keeps a strong reference to each registered object until the script destroys its handle, so
     * an object whose handle is never destroyed stays reachable.
     */
    public final static Map<Integer, StreamInterface> references = new HashMap<>();

    /**
     * Looks up ref and returns null when there is no entry, either because the handle was never
     * issued or because it was already destroyed; every action in execute turns that null into an
     * error callback.
     */
    public static StreamInterface fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }

    /**
     * The handle is the object's hashCode, or the next free value when another object already
     * holds it. Registering the same object again returns the same handle and leaves a single entry.
     */
    static int toJSON(StreamInterface streamInterface) {
        return Handles.register(references, streamInterface);
    }

    /**
     * Removing a handle that is not present does nothing; any later action that uses the removed
     * handle fails with an invalid object reference error.
     */
    static void destroyJSON(int ref) {
        references.remove(ref);
    }

    /**
     * Handles one call from the script. Every branch reads the handle from data[0], and each
     * setter reads its new value from data[1]. Every branch except __js_destroy__ answers exactly
     * once through callbackContext, with OK or an error, and then returns true. Returning false
     * for an unrecognised action name lets Cordova report the action as unknown.
     */
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        // Pattern shared by the set_ branches: resolve the handle, read the value, call the
        // setter, then send OK with no payload. A missing or non-integer handle makes getInt throw
        // JSONException, and the catch reports it like a bad reference.
        if ("set_name".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                // The message includes the whole argument array; for example, handle 7 with no
                // registered object gives invalid object reference [7,"x"].
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                // getString throws when index 1 is missing, so a setter called without a value
                // reports an error and leaves the object unchanged.
                String name = data.getString(1);
                obj.setName(name);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                // Every branch logs under this same tag and sends the script only the exception
                // message, so the stack trace shows up only in the device log.
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // Pattern shared by the get_ branches: the value is returned as a string payload in an OK
        // result.
        if ("get_name".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getName();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_drm_server".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String drmServer = data.getString(1);
                obj.setDrmServer(drmServer);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_drm_server".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getDrmServer();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_drm_scheme".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String drmScheme = data.getString(1);
                obj.setDrmScheme(drmScheme);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_drm_scheme".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getDrmScheme();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // The value must be an exact constant name such as HLS. Any other text, including
        // lower-case hls, makes StreamTypeProxy throw before the setter runs.
        if ("set_stream_type".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                co.belnetra.platform.common.StreamType type = StreamTypeProxy.fromJSON(data.getString(1));
                obj.setStreamType(type);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_stream_type".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                co.belnetra.platform.common.StreamType streamType = obj.getStreamType();
                // Converts the enum back to its name, so the script reads the same text it would
                // pass to set_stream_type.
                String ret = StreamTypeProxy.toJSON(streamType);
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_content_type".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String contentType = data.getString(1);
                obj.setContentType(contentType);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_content_type".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getContentType();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // Unlike the other getters this one sends a boolean payload, so the script receives true
        // or false rather than a string.
        if ("use_drm".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                boolean ret = obj.useDrm();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_program".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String programId = data.getString(1);
                obj.setProgram(programId);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_program".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getProgram();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_program_start_time".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                // The text must follow yyyy-MM-dd'T'HH:mm:ss and end with a numeric offset such as
                // +0200. parse reads from the start of the string and may ignore trailing text.
                // SimpleDateFormat is lenient by default, so an out-of-range field such as minute
                // 75 rolls into the next hour instead of failing. A formatter is built for each
                // call, so no formatter instance is shared between calls.
                Date datetime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(data.getString(1));
                obj.setProgramStartTime(datetime);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_program_start_time".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                // Formatting uses the device's default time zone, so the returned offset can
                // differ from the one the value was set with while naming the same instant. For
                // example, 12:00:00+0000 comes back as 14:00:00+0200 on a device at UTC+2. If the
                // getter returns null, format throws and the error callback is sent.
                String datetime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(obj.getProgramStartTime());
                PluginResult result = new PluginResult(PluginResult.Status.OK, datetime);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // Same parsing rules as set_program_start_time, including leniency and the required
        // numeric offset.
        if ("set_program_end_time".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                Date datetime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(data.getString(1));
                obj.setProgramEndTime(datetime);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_program_end_time".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                // Same formatting as get_program_start_time, so the offset shown is the device's
                // own.
                String datetime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(obj.getProgramEndTime());
                PluginResult result = new PluginResult(PluginResult.Status.OK, datetime);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_download_id".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String downloadId = data.getString(1);
                obj.setDownloadId(downloadId);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_download_id".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getDownloadId();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_uri".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String uri = data.getString(1);
                obj.setUri(uri);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_uri".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getUri();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // The DRM-related fields are set one at a time through separate actions, and nothing in
        // this class checks that token, server, scheme, vendor and certificate URI agree with one
        // another.
        if ("set_drm_token".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String token = data.getString(1);
                obj.setDrmToken(token);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_drm_token".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getDrmToken();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_drm_certificate_uri".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String drmCert = data.getString(1);
                obj.setDrmCertificateUri(drmCert);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_drm_certificate_uri".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getDrmCertificateUri();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_drm_vendor".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String drmVendor = data.getString(1);
                obj.setDrmVendor(drmVendor);
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_drm_vendor".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                String ret = obj.getDrmVendor();
                PluginResult result = new PluginResult(PluginResult.Status.OK, ret);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("set_drm_request_headers".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                // optJSONObject returns null instead of throwing when the second element is
                // missing or is not an object, so such a call passes null to
                // StringMapProxy.fromJSON rather than failing here.
                obj.setDrmRequestHeaders(StringMapProxy.fromJSON(data.optJSONObject(1)));
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        if ("get_drm_request_headers".equals(action)) {
            try {
                StreamInterface obj = StreamInterfaceProxy.fromJSON(this.webView, data.getInt(0));
                if (obj == null) throw new RuntimeException("invalid object reference " + data.toString());
                // The returned map is copied into a JSONObject and sent as an object payload, not
                // a string, so the script receives header names as keys.
                JSONObject headers = new JSONObject(obj.getDrmRequestHeaders());
                PluginResult result = new PluginResult(PluginResult.Status.OK, headers);
                callbackContext.sendPluginResult(result);
            } catch (Exception e) {
                Log.e("PluginManager","Error in plugin",e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        // This branch has no try block and sends no callback. A missing or non-integer handle lets
        // the JSONException escape execute to Cordova, and an unregistered handle is ignored
        // without any report.
        if ("__js_destroy__".equals(action)) {
            destroyJSON(data.getInt(0));
            return true;
        }
        return false;
    }

}
