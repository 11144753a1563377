/*
 * Bridges PlayerInterfaceDebugging objects to JavaScript with the same handle scheme as the other
 * proxies: toJSON issues an integer handle, each action resolves args[0] through the static table,
 * and __js_destroy__ drops it. Both actions forward a call with no arguments and answer with an
 * empty OK result or an error message.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterfaceDebugging;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerInterfaceDebuggingProxy extends CordovaPlugin
{
	/**
	 * This table is static and shared by all instances. Objects with equal hashCode values get
	 * separate slots.
	 */
	public static final Map<Integer, PlayerInterfaceDebugging> references = new HashMap<Integer, PlayerInterfaceDebugging>();
	
	/**
	 * Returns null for a handle that was never issued or was destroyed, which both actions report
	 * as an invalid object reference.
	 */
	public static PlayerInterfaceDebugging fromJSON(CordovaWebView webView, int ref)
	{
		return references.get(ref);
	}
	
	static int toJSON(PlayerInterfaceDebugging thiz)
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
		if( "display_debug_information".equals(action) )
		{
			try
			{
				final PlayerInterfaceDebugging __this = fromJSON(this.webView, args.getInt(0));
				// The exception text includes the full argument array, so the bad handle appears
				// in the error JavaScript receives.
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.displayDebugInformation();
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
		
		if( "hide_debug_information".equals(action) )
		{
			try
			{
				final PlayerInterfaceDebugging __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.hideDebugInformation();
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
		
		// This branch sits outside any try block, so a bad handle throws a JSONException from
		// execute, and no result is sent back.
		if("__js_destroy__".equals(action))
		{
			destroyJSON(args.getInt(0));
			return true;
		}
		// Cordova is told that any other action name is not handled here.
		return false;
	}
}
