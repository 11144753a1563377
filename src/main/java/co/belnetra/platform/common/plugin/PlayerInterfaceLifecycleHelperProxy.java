/*
 * Lets JavaScript drive a PlayerInterfaceLifecycleHelper through Cordova. The helper is registered
 * by toJSON to get an integer handle, and each action looks that handle up in the shared static
 * table and calls the matching lifecycle method. The four actions are forwarded one-to-one, in the
 * order JavaScript sends them; nothing here checks, for example, that on_start came before
 * on_resume. Each call answers with an empty OK result, or with the exception message when the
 * handle is unknown or the call throws.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterfaceLifecycleHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerInterfaceLifecycleHelperProxy extends CordovaPlugin
{
	/**
	 * This table is static and shared by all instances. Keys come from Handles.register, so equal
	 * hash codes do not overwrite each other.
	 */
	public static final Map<Integer, PlayerInterfaceLifecycleHelper> references = new HashMap<Integer, PlayerInterfaceLifecycleHelper>();
	
	/**
	 * An unknown or destroyed handle yields null, which each lifecycle action turns into an error
	 * result.
	 */
	public static PlayerInterfaceLifecycleHelper fromJSON(CordovaWebView webView, int ref)
	{
		return references.get(ref);
	}
	
	/**
	 * The handle returned here is what JavaScript must pass as args[0]; the static table keeps the
	 * helper referenced until destroyJSON runs.
	 */
	static int toJSON(PlayerInterfaceLifecycleHelper thiz)
	{
		return Handles.register(references, thiz);
	}
	
	static void destroyJSON(int ref)
	{
		references.remove(ref);
	}
	
	@Override
	public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		// An exception from onPause, like one from a bad handle, is caught below and becomes an
		// error result, while execute still returns true.
		if( "on_pause".equals(action) )
		{
			try
			{
				final PlayerInterfaceLifecycleHelper __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.onPause();
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "on_resume".equals(action) )
		{
			try
			{
				final PlayerInterfaceLifecycleHelper __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.onResume();
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "on_start".equals(action) )
		{
			try
			{
				final PlayerInterfaceLifecycleHelper __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.onStart();
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "on_stop".equals(action) )
		{
			try
			{
				final PlayerInterfaceLifecycleHelper __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.onStop();
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		// Unlike the lifecycle actions, a bad handle here escapes as a JSONException, and no
		// callback result is sent.
		if("__js_destroy__".equals(action))
		{
			destroyJSON(args.getInt(0));
			return true;
		}
		return false;
	}
}
