/*
 * Lets JavaScript register and remove listeners on a PlayerInterfaceListenerManagement object
 * through Cordova. Every action carries two handles. args[0] names the target object in this
 * class's static table. The last argument names a listener, which the matching listener proxy
 * (stream, state, metadata, error or emsg) resolves before it is passed to the add or remove
 * method. Each action answers once, with an empty OK result or an error message. __js_destroy__
 * drops only the target's handle and leaves the listener proxies' tables as they are.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterfaceListenerManagement;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerInterfaceListenerManagementProxy extends CordovaPlugin
{
	/**
	 * This table is static and shared by all instances. Keys come from Handles.register, so a
	 * later object with an equal hash code gets its own entry.
	 */
	public static final Map<Integer, PlayerInterfaceListenerManagement> references = new HashMap<Integer, PlayerInterfaceListenerManagement>();
	
	/**
	 * A null return, for a handle never issued or already destroyed, becomes an error in every
	 * action below.
	 */
	public static PlayerInterfaceListenerManagement fromJSON(CordovaWebView webView, int ref)
	{
		return references.get(ref);
	}
	
	/**
	 * Issues the integer handle that JavaScript sends as args[0] of each action.
	 */
	static int toJSON(PlayerInterfaceListenerManagement thiz)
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
		if( "add_player_stream_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// The listener proxy's fromJSON receives the plugin's webView and the handle in
				// args[1]; whatever it returns goes straight to addPlayerStreamListener.
				__this.addPlayerStreamListener(PlayerStreamListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				// The JS callback is closed by this single OK result; the listener's calls reach
				// JS through its own proxy, not this callback.
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "remove_player_stream_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// Removal resolves the listener from args[1] the same way as add, so JavaScript
				// passes the handle it used when adding.
				__this.removePlayerStreamListener(PlayerStreamListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "add_player_state_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// State listeners follow the same pattern: args[1] is the listener's handle,
				// resolved through PlayerStateListenerProxy.
				__this.addPlayerStateListener(PlayerStateListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "remove_player_state_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// Resolves args[1] through PlayerStateListenerProxy exactly as the add action
				// does, then hands the result to removePlayerStateListener.
				__this.removePlayerStateListener(PlayerStateListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "add_metadata_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// Metadata listeners are resolved from args[1] through MetadataListenerProxy
				// before registration.
				__this.addMetadataListener(MetadataListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "remove_metadata_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.removeMetadataListener(MetadataListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "add_player_error_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// Error listeners are resolved from args[1] through PlayerErrorListenerProxy
				// before registration.
				__this.addPlayerErrorListener(PlayerErrorListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "remove_player_error_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.removePlayerErrorListener(PlayerErrorListenerProxy.fromJSON(webView, args.getInt(1)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK);
				___result.setKeepCallback(false);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "add_emsg_metadata_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// The emsg variants take three arguments: args[1] is a string passed through
				// unchanged, and the listener handle moves to args[2]. A call with only two
				// arguments fails in getInt(2) and is reported as an error.
				__this.addEmsgMetadataListener(args.getString(1), PlayerEmsgListenerProxy.fromJSON(webView, args.getInt(2)));
				// As with the other add and remove actions, this callback is closed once this OK
				// result is sent.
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
		
		if( "remove_emsg_metadata_listener".equals(action) )
		{
			try
			{
				final PlayerInterfaceListenerManagement __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// Removal uses the same layout as the add, reading the string from args[1] and the
				// listener handle from args[2].
				__this.removeEmsgMetadataListener(args.getString(1), PlayerEmsgListenerProxy.fromJSON(webView, args.getInt(2)));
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
		
		// This runs outside a try block: a missing or non-numeric handle escapes execute as a
		// JSONException, and nothing is sent to the callback.
		if("__js_destroy__".equals(action))
		{
			destroyJSON(args.getInt(0));
			return true;
		}
		// Unrecognised action names fall through to false, so Cordova reports them as not handled.
		return false;
	}
}
