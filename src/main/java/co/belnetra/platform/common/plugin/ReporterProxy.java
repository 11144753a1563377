/*
 * Exposes Reporter objects to a Cordova web view by mapping each instance to an integer handle in
 * the static references table and dispatching JavaScript calls by action name. JavaScript calls
 * factory to create a Reporter and get its handle. It passes that handle as the first argument of
 * every instance action and sends __js_destroy__ to drop the entry. Each action reads its
 * remaining positional arguments from the JSONArray, converts nested values through sibling proxy
 * classes and calls the Reporter. Apart from __js_destroy__, each action answers its callback
 * once, with OK or with the exception message.
 */
package co.belnetra.platform.common.plugin;

import android.util.Log;

import co.belnetra.platform.common.ReportViewOrigin;
import co.belnetra.platform.common.Reporter;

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
 * Cordova creates the plugin instance, but the handle table is static, so handles are shared by
 * every instance of this plugin in the process and outlive any single one.
 */
public class ReporterProxy extends CordovaPlugin {

	/**
	 * Handle table keyed by the integer id sent to JavaScript. An entry stays until __js_destroy__
	 * removes it, so a Reporter that JavaScript never destroys stays reachable from this map.
	 */
	public static final Map<Integer, Reporter> references = new HashMap<>();
	
	/**
	 * Plain map lookup: returns null when the id was never registered or was already destroyed.
	 * Every caller in execute turns that null into an invalid object reference error.
	 */
	public static Reporter fromJSON(CordovaWebView webView, int id) {
		return references.get(id);
	}
	
	/**
	 * The id comes from Handles.register, so registering the same Reporter again returns the same id
	 * and leaves a single entry.
	 */
	static int toJSON(Reporter object) {
		return Handles.register(references, object);
	}
	
	/**
	 * HashMap.remove ignores an id that is not present, so destroying twice is harmless. Only the
	 * mapping is dropped; the Reporter itself is not told anything.
	 */
	static void destroyJSON(int id) {
		references.remove(id);
	}
	
	/**
	 * Actions are matched by a chain of equals checks. The first match handles the call and
	 * returns true even when it reported an error, so Cordova sees false only for names not listed
	 * here. Failures inside a branch are logged and sent to the error callback, including
	 * JSONException from a missing or mistyped argument.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		
		// Arguments are [handle, sessionId, sessionName, properties]; the two strings are
		// required, and getString throws if either index is absent.
		if ("open_session".equals(action)) {
			try {
				// Index 0 is the handle in every instance action. getInt throws JSONException when
				// it is missing or not numeric, and the catch below reports that like any other
				// failure.
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					// args.toString() puts the whole argument array in the message; for example,
					// an unknown handle 7 gives invalid object reference [7,"s1","Main",null].
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String sessionId = args.getString(1);
					String sessionName = args.getString(2);
					// optJSONObject yields null when index 3 is absent or is not a JSON object,
					// and that null is handed to StringMapProxy.fromJSON as is.
					HashMap<String, String> properties = StringMapProxy.fromJSON(args.optJSONObject(3));
					self.openSession(sessionId, sessionName, properties);
					// A PluginResult built with only a status carries no payload, so the
					// JavaScript success callback receives no value.
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				// The tag and message are the same in every branch, so only the logged stack trace
				// shows which action failed.
				Log.e("PluginManager", "Error in plugin", e);
				// Only the message is forwarded to JavaScript; the exception type and stack trace
				// stay in the log.
				callbackContext.error(e.getMessage());
			}
			// true is returned after an error too, because the action name was recognised and the
			// callback has already been answered.
			return true;
			
		} else if ("get_current_session".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String __pluginResult = self.getCurrentSession();
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("close_session".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					self.closeSession();
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_view".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String viewId = args.getString(1);
					// isNull is checked first so a JSON null or a missing entry arrives as Java
					// null instead of going through getString.
					String viewTitle = args.isNull(2) ? null : args.getString(2);
					String uri = args.getString(3);
					// The origin travels as a string and is mapped to the ReportViewOrigin type by
					// its proxy; any exception from that mapping is reported through the catch.
					ReportViewOrigin origin = ReportViewOriginProxy.fromJSON(args.getString(4));
					HashMap<String, String> properties = StringMapProxy.fromJSON(args.optJSONObject(5));
					self.reportView(viewId, viewTitle, uri, origin, properties);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_program_view".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String videoId = args.getString(1);
					String videoTitle = args.isNull(2) ? null : args.getString(2);
					String uri = args.getString(3);
					ReportViewOrigin origin = ReportViewOriginProxy.fromJSON(args.getString(4));
					String channelId = args.getString(5);
					// A new SimpleDateFormat is built for each value. The pattern needs date, a
					// literal T, time to the second and then a numeric offset such as +0200 for
					// the Z letter. A string that does not match throws ParseException, which the
					// catch reports.
					Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(args.getString(6));
					// Parsed with the same pattern as startDate; the code does not compare the two
					// dates.
					Date endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(args.getString(7));
					self.reportProgramView(videoId, videoTitle, uri, origin, channelId, startDate, endDate);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_stream_start".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportStreamStart(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_stream_stop".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					String reason = args.getString(2);
					self.reportStreamStop(streamId, reason);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_play".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportPlay(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_playing".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					double positionMs = args.getDouble(2);
					String level = args.getString(3);
					self.reportPlaying(streamId, positionMs, level);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_pause".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					double positionMs = args.getDouble(2);
					self.reportPause(streamId, positionMs);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_stop".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportStop(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_seek_start".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportSeekStart(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_seek_stop".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportSeekStop(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_stall_start".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportStallStart(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_stall_stop".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportStallStop(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_end_reached".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportEndReached(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_bookmark".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportBookmark(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_bandwidth".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportBandwidth(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_adaptation".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					int trackId = args.getInt(2);
					// The JSON number is read as a double and narrowed to float, keeping about
					// seven significant digits.
					float changeReason = (float)args.getDouble(3);
					// Read as long, but a JavaScript number above 2^53 has already lost precision
					// before it arrives here.
					long downloadBitrate = args.getLong(4);
					long usageBitrate = args.getLong(5);
					long bufferDuration = args.getLong(6);
					long playingDuration = args.getLong(7);
					int segmentQuality = args.getInt(8);
					self.reportAdaptation(streamId, trackId, changeReason, downloadBitrate, usageBitrate, bufferDuration, playingDuration, segmentQuality);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_frame_dropped".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportFrameDropped(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_start_buffering".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportStartBuffering(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_stop_buffering".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int streamId = args.getInt(1);
					self.reportStopBuffering(streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_player_error".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String errorDescription = args.getString(1);
					int playerId = args.getInt(2);
					self.reportPlayerError(errorDescription, playerId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_select_audio_track".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String trackName = args.getString(1);
					int streamId = args.getInt(2);
					self.reportSelectAudioTrack(trackName, streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_select_subtitles".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String trackName = args.getString(1);
					int streamId = args.getInt(2);
					self.reportSelectSubtitles(trackName, streamId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_subscribe_vod_list".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String channelId = args.getString(1);
					self.reportSubscribeVodList(channelId);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_schedule_recording".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String programId = args.getString(1);
					long minutesBeforeStart = args.getLong(2);
					int minutesAfterEnd = args.getInt(3);
					self.reportScheduleRecording(programId, minutesBeforeStart, minutesAfterEnd);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_capture".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String captureType = args.getString(1);
					String captureContext = args.getString(2);
					String captureKey = args.getString(3);
					self.reportCapture(captureType, captureContext, captureKey);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("report_progress".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int bytes = args.getInt(1);
					self.reportProgress(bytes);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("check_for_application_update".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String file = args.getString(1);
					self.checkForApplicationUpdate(file, VersionCheckerDelegateProxy.fromJSON(webView, args.getInt(2)));
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					// The callback is closed after this OK; the delegate gets the outcome.
					pluginResult.setKeepCallback(false);
					callbackContext.sendPluginResult(pluginResult);
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("pending_requests".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					boolean __pluginResult = self.pendingRequests();
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("get_system_information_provider".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					int __pluginResult = SystemInformationProviderProxy.toJSON(self.getSystemInformationProvider());
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("factory".equals(action)) {
			try {
				int __pluginResult = toJSON(Reporter.factory());
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("get_version_id".equals(action)) {
			try {
				String __pluginResult = Reporter.getVersionId();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("get_build_id".equals(action)) {
			try {
				String __pluginResult = Reporter.getBuildId();
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("active".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					boolean __pluginResult = self.active();
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("get_version".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String __pluginResult = self.getVersion();
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("get_device".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					JSONObject __pluginResult = ReportDeviceProxy.toJSON(self.getDevice());
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("set_event_delegate".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					// The delegate id at index 1 is resolved in ReporterEventDelegateProxy's
					// table. The callback is closed as in check_for_application_update.
					self.setEventDelegate(ReporterEventDelegateProxy.fromJSON(webView, args.getInt(1)));
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					pluginResult.setKeepCallback(false);
					callbackContext.sendPluginResult(pluginResult);
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("add_uevent_delegate".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					self.addUeventDelegate(ReporterUeventDelegateProxy.fromJSON(webView, args.getInt(1)));
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					pluginResult.setKeepCallback(false);
					callbackContext.sendPluginResult(pluginResult);
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("set_property".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String propertyName = args.getString(1);
					String propertyValue = args.isNull(2) ? null : args.getString(2);
					String __pluginResult = self.setProperty(propertyName, propertyValue);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("get_property".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					String propertyName = args.getString(1);
					String __pluginResult = self.getProperty(propertyName);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("get_properties".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					JSONObject __pluginResult = new JSONObject(self.getProperties());
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, __pluginResult));
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("attach_player".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					self.attachPlayer(ReporterPlayerEventSourceProxy.fromJSON(webView, args.getInt(1)));
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					pluginResult.setKeepCallback(false);
					callbackContext.sendPluginResult(pluginResult);
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("detach_player".equals(action)) {
			try {
				Reporter self = fromJSON(webView, args.getInt(0));
				if (self == null) {
					throw new RuntimeException("invalid object reference " + args.toString());
				} else {
					self.detachPlayer(ReporterPlayerEventSourceProxy.fromJSON(webView, args.getInt(1)));
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					pluginResult.setKeepCallback(false);
					callbackContext.sendPluginResult(pluginResult);
				}
			} catch (Exception e) {
				Log.e("PluginManager", "Error in plugin", e);
				callbackContext.error(e.getMessage());
			}
			return true;

		} else if ("__js_destroy__".equals(action)) {
			destroyJSON(args.getInt(0));
			return true;
		}
		
		// Reached only for an action name not matched above; Cordova treats false as an unknown
		// action.
		return false;
	}

}
