/*
 * Exposes Java download-tracker objects to the JavaScript page as a Cordova plugin that addresses
 * each tracker by an integer handle. execute picks a branch by action name. Every tracker branch
 * reads the handle from argument 0 and resolves it through the shared references map. It then
 * converts the other arguments with sibling proxy classes, calls the tracker, and answers with one
 * OK result or an error message. Trackers enter the map through toJSON and leave it on
 * "__js_destroy__", so a handle only works between those two calls. Lists return as JSON arrays
 * built element by element, and bytes cross as Base64 text.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.OfflineDownloadsTrackerInterface;

import com.dorberel.djinni.JSONArrayIterator;
import com.dorberel.djinni.MapperIterator;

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
 * Trackers are not stored per plugin instance: every lookup goes through the static references
 * map.
 */
public class OfflineDownloadsTrackerInterfaceProxy extends CordovaPlugin {
    /**
     * Returns null for a handle that was never registered or was already destroyed; each action
     * turns that null into a RuntimeException naming the raw arguments, which ends as an error
     * callback.
     */
    public static OfflineDownloadsTrackerInterface fromJSON(CordovaWebView webView, int ref) {
        return references.get(ref);
    }
    
    /**
     * The handle given to JavaScript comes from Handles.register, and the map keeps the object
     * reachable until destroyJSON drops it.
     */
    static int toJSON(OfflineDownloadsTrackerInterface javaObj) {
        return Handles.register(references, javaObj);
    }
    
    /**
     * After removal the handle resolves to null; removing an unknown handle changes nothing.
     */
    static void destroyJSON(int ref) {
        references.remove(ref);
    }
    
    /**
     * Returns true for every recognised action even when the call failed, because failures are
     * already reported through callbackContext.error; only an unknown action returns false.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if ("get_all_downloads".equals(action)) {
            try {
                // A missing or non-numeric argument 0 makes getInt throw inside the try, so it is
                // reported like any other failure rather than escaping execute.
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // Converts each Download in the order the tracker's list iterates; an empty list
                // gives an empty JSON array.
                JSONArray result =
                    new JSONArray(MapperIterator.mapToArrayList(
                        obj.getAllDownloads().iterator(),
                    input -> {
                        return DownloadProxy.toJSON(input);
                    }));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("get_download".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // The string at argument 1 is passed to getDownload, and the tracker's answer is
                // sent as a JSON object.
                JSONObject result =
                    
                            DownloadProxy.toJSON(
                        obj.getDownload(
                            data.getString(1)));
                
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("add_listener".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // Argument 1 is the page listener's handle, turned into a listener object by
                // OfflineDownloadsListenerProxy before it reaches the tracker.
                obj.addListener(
                            OfflineDownloadsListenerProxy.fromJSON(webView, data.getInt(1)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                // This single OK result closes the callback; the listener reaches JS through its
                // own proxy.
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("remove_listener".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                obj.removeListener(
                            OfflineDownloadsListenerProxy.fromJSON(webView, data.getInt(1)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("prepare_download_with_completion".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // Argument 1 is the media item as a JSON object and argument 2 is a completion
                // handle; the OK sent below only confirms that prepareDownloadWithCompletion
                // returned without throwing.
                obj.prepareDownloadWithCompletion(
                            MediaItemProxy.fromJSON(
                            data.getJSONObject(1)),
                            PrepareDownloadCompletionProxy.fromJSON(webView, data.getInt(2)));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                r.setKeepCallback(false);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("add_download".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // Arguments are 1 download id, 2 media item, 3 metadata, 4 track overrides, 5 DRM
                // delegate handle and 6 string list, with 3 to 6 optional. JSONArray.isNull is
                // also true past the end of the array, so [7, "a", {...}] passes null for all four
                // optional values. The string list is copied element by element into a new list by
                // the identity mapper.
                obj.addDownload(
                            data.getString(1),
                            MediaItemProxy.fromJSON(
                            data.getJSONObject(2)),
                            
                            data.isNull(3) ? null :
                            MetadataOsProxy.fromJSON(
                            data.getJSONObject(3)),
                            
                            data.isNull(4) ? null :
                            TrackOverridesProxy.fromJSON(
                            data.getJSONObject(4)),
                            
                            data.isNull(5) ? null :
                            DrmLicenseRequestInfoDelegateProxy.fromJSON(webView, data.getInt(5)),
                            
                            !data.isNull(6) ?
                            MapperIterator.mapToArrayList(new JSONArrayIterator<String>(data.getJSONArray(6)),
                            input -> {
                                return input;
                            }) : null);
                // No setKeepCallback call here; PluginResult already defaults keepCallback to
                // false, so the callback closes just as in the listener actions.
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("remove_download".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                obj.removeDownload(
                            data.getString(1));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("remove_all_downloads".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // Takes only the tracker handle; any further arguments are ignored.
                obj.removeAllDownloads();
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("get_drm_license_info".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // The string at argument 1 is passed to getDrmLicenseInfo, and the result is
                // converted with DrmLicenseInfoProxy.
                JSONObject result =
                    
                            DrmLicenseInfoProxy.toJSON(
                        obj.getDrmLicenseInfo(
                            data.getString(1)));
                
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("renew_licenses".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                obj.renewLicenses(
                            data.getString(1));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("list_metadata_ids_for_download".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                String s0 =
                            data.getString(1);
                // Each metadata entry becomes a JSON object through
                // OfflineDownloadsMetadataEntryProxy; no entries gives an empty array.
                JSONArray result =
                    new JSONArray(MapperIterator.mapToArrayList(
                        obj.listMetadataIdsForDownload(
                            s0).iterator(),
                    input -> {
                        return OfflineDownloadsMetadataEntryProxy.toJSON(input);
                    }));
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("add_metadata_for_download".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                // Arguments 1, 2 and 4 are plain strings, and argument 3 is a metadata type name
                // converted by OfflineDownloadsMetadataTypeProxy. Argument 5 is Base64 text
                // decoded with DEFAULT, which accepts wrapped lines; bad Base64 throws
                // IllegalArgumentException, which is caught and reported below.
                obj.addMetadataForDownload(
                            data.getString(1),
                            data.getString(2),
                            OfflineDownloadsMetadataTypeProxy.fromJSON(
                            data.getString(3)),
                            data.getString(4),
                            android.util.Base64.decode(data.getString(5), android.util.Base64.DEFAULT));
                PluginResult r = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        if ("get_metadata_raw_data".equals(action)) {
            try {
                OfflineDownloadsTrackerInterface obj = fromJSON(webView, data.getInt(0));
                if (obj == null) {
                    throw new RuntimeException("invalid object reference "+data.toString());
                }
                String s0 =
                            data.getString(1);
                String s1 =
                            data.getString(2);
                // The raw bytes go to the page as Base64 with NO_WRAP, so the string has no line
                // breaks; for example 3 bytes become 4 characters and 4 bytes become 8 with
                // padding. Base64 output is pure ASCII, so reading it as US-ASCII loses nothing.
                String result =
                            
                            new String(android.util.Base64.encode(
                        obj.getMetadataRawData(
                            s0,
                            s1),
                    android.util.Base64.NO_WRAP), "US-ASCII");
                
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
            } catch (Exception e) {
                Log.e("PluginManager", "Error in plugin", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        
        
        
        
        // This branch sits outside any try and sends no result: a bad argument 0 makes getInt
        // throw a JSONException that leaves execute.
        if ("__js_destroy__".equals(action)) {
            destroyJSON(data.getInt(0));
            return true;
        }
        
        // Unknown action names return false, which Cordova reports to the page as an invalid
        // action.
        return false;
    }
    
    /**
     * Static, so the handles outlive any single plugin instance and are shared by all code that
     * calls fromJSON or toJSON here.
     */
    public final static Map<Integer, OfflineDownloadsTrackerInterface> references = new HashMap<Integer, OfflineDownloadsTrackerInterface>();
}
