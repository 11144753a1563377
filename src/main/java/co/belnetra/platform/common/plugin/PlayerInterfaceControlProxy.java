/*
 * Exposes PlayerInterfaceControl objects to JavaScript through Cordova. Java code registers an
 * object with toJSON to get an integer handle, and JavaScript sends that handle as the first
 * argument of every action. execute resolves the handle through the shared references table before
 * forwarding the call to the object. Each call gets one PluginResult: either OK, with an optional
 * boolean, float or int, or an error carrying the exception message. The __js_destroy__ action
 * removes a handle, after which any further action using it fails with an invalid object reference
 * error.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.PlayerInterfaceControl;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlayerInterfaceControlProxy extends CordovaPlugin
{
	/**
	 * This table is static, so every instance of this plugin shares it. Keys come from
	 * Handles.register, so a second object with an equal hashCode gets its own entry.
	 */
	public static final Map<Integer, PlayerInterfaceControl> references = new HashMap<Integer, PlayerInterfaceControl>();
	
	/**
	 * Looks the handle up in the static table; an unknown or already destroyed handle returns
	 * null, which every action in execute turns into an error.
	 */
	public static PlayerInterfaceControl fromJSON(CordovaWebView webView, int ref)
	{
		return references.get(ref);
	}
	
	/**
	 * Returns the integer handle that the JavaScript side must pass back as args[0]; the static
	 * table keeps the object referenced until destroyJSON removes it.
	 */
	static int toJSON(PlayerInterfaceControl thiz)
	{
		return Handles.register(references, thiz);
	}
	
	/**
	 * Removing a handle that is not in the table leaves it unchanged, so a repeated destroy has no
	 * effect.
	 */
	static void destroyJSON(int ref)
	{
		references.remove(ref);
	}
	
	/**
	 * Each branch follows the same steps: resolve args[0], fail if it is null, call the object,
	 * then answer the callback. Any exception in those steps, including a JSONException from a
	 * missing or non-numeric argument, is logged and reported through callbackContext.error. The
	 * branch still returns true because the action was recognised. Action names are matched
	 * exactly and case-sensitively, so "seekTo" must be sent in that spelling while the rest use
	 * underscores.
	 */
	@Override
	public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		if( "is_playing".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				// The whole argument array goes into the message, so the failing handle shows up
				// both in the log and in the error text JavaScript receives.
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				final boolean ___res_0 = __this.isPlaying();
				// The boolean from isPlaying is the OK payload, so JavaScript receives true or
				// false directly.
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK, ___res_0);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "pause".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.pause();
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
		
		if( "play".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.play();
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
		
		if( "resume".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.resume();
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
		
		if( "stop".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				__this.stop();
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
		
		if( "set_playback_speed".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// The JSON number is narrowed to float, so 1.5 passes through unchanged while 0.1
				// becomes the nearest float. args[2] is a string that PlaybackSpeedMethodProxy
				// converts, and any exception from that conversion is reported like the others.
				__this.setPlaybackSpeed((float) args.getDouble(1), PlaybackSpeedMethodProxy.fromJSON(args.getString(2)));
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
		
		if( "get_playback_speed_rate".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// The float rate becomes the OK payload returned to JavaScript.
				final float ___res_0 = __this.getPlaybackSpeedRate();
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK, ___res_0);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "select_video_stream_by_index".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// org.json isNull is true for JSON null or a missing index, so args[1] and args[3]
				// may be omitted or null and are passed on as null. args[2] must be present, and
				// getBoolean also accepts the strings "true" and "false". The int result of the
				// call is sent back as the payload.
				final int ___res_0 = __this.selectVideoStreamByIndex(args.isNull(1) ? null : args.getInt(1), args.getBoolean(2), args.isNull(3) ? null : StreamAdaptationFilterProxy.fromJSON(args.getJSONObject(3)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK, ___res_0);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "select_video_stream_by_id".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// Works like the by-index action, except the stream id in args[1] is required;
				// getString coerces a non-string value, so 42 arrives as "42".
				final int ___res_0 = __this.selectVideoStreamById(args.getString(1), args.getBoolean(2), args.isNull(3) ? null : StreamAdaptationFilterProxy.fromJSON(args.getJSONObject(3)));
				final PluginResult ___result = new PluginResult(PluginResult.Status.OK, ___res_0);
				callbackContext.sendPluginResult(___result);
			}
			catch(Exception e)
			{
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		
		if( "apply_tracks".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// Only the handle is read; JavaScript gets an empty OK result once applyTracks
				// returns.
				__this.applyTracks();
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
		
		if( "toggle_track".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// args[1] must be a JSON object that TrackProxy converts into a track; a missing
				// or non-object value fails in getJSONObject before toggleTrack runs.
				__this.toggleTrack(TrackProxy.fromJSON(args.getJSONObject(1)), args.getBoolean(2));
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
		
		if( "seekTo".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// getLong truncates a fractional number, so 1500.7 arrives as 1500.
				__this.seekTo(args.getLong(1));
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
		
		if( "trick".equals(action) )
		{
			try
			{
				final PlayerInterfaceControl __this = fromJSON(this.webView, args.getInt(0));
				if(__this == null) throw new RuntimeException("invalid object reference " + args.toString());
				// The single number in args[1] is narrowed to float, as in set_playback_speed.
				__this.trick((float) args.getDouble(1));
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
		
		// This branch has no try block, so a missing or non-numeric handle makes getInt throw a
		// JSONException out of execute. On success it sends no result to the callback.
		if("__js_destroy__".equals(action))
		{
			destroyJSON(args.getInt(0));
			return true;
		}
		// Returning false tells Cordova that this plugin does not handle the action name.
		return false;
	}
}
