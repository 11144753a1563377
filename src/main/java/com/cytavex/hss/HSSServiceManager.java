/*
 * Builds request parameter maps for catalog, content token, device register/activate/deactivate,
 * heartbeat and data-path operations, and queues them on the shared HSSRequestManager. Results go
 * out to the registered HSSServiceListener objects. Catalog, register, activate, deactivate and
 * deactivate-activate each allow one pending request, tracked by an int id field where -1 means
 * idle. Token and heartbeat requests are tracked in maps keyed by request id, so many can be
 * pending at once. The inner ServiceResponseHandler receives every completion or failure and
 * matches the id against those fields and maps. It clears the entry, then either calls the
 * matching parse method, which splits the response text into lines, or forwards the error to a
 * copy of the listener set. Requests can only go out once HSSRequestManager.sInstance exists;
 * ensureRequestManager looks it up lazily and attaches the handler.
 */
package com.cytavex.hss;

import android.text.TextUtils;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;
import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.listeners.HSSRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides access to a service manager. It gives access to content
 * token retrieval, device registration and rights management
 *
 */
public class HSSServiceManager {
	/**
	 * Tells the device is a <b>Phone/Tablet</b>
	 */
	public static final String DEVICE_TYPE_PHONE_TAB = "PHONE_TAB";
	/**
	 * Tells the device is a <b>Connected TV</b>
	 */
	public static final String DEVICE_TYPE_CONNECTED_TV = "CONNECTED_TV";
	/**
	 * Tells the device is a <b>Console</b>
	 */
	public static final String DEVICE_TYPE_CONSOLE = "CONSOLE";
	
	/**
	 * Received when a positive answer was received from the server.
	 */
	public static final int CODE_SUCCESS = 0;
	/**
	 * Received when the device was not allowed to access some content because
	 * of geoblocking restrictions
	 */
	public static final int CODE_GEOBLOCKED = 9;
	/**
	 * Request rejected by server.
	 * The device needs a right to access the service.
	 */
	public static final int CODE_DEVICE_NEED_RIGHT_ACCESS_SERVICE = 110;
	/**
	 * Request rejected by server.
	 * The device needs a right to play the live stream.
	 */
	public static final int CODE_DEVICE_NEED_RIGHT_LIVE_STREAM = 111;
	
	public static HSSServiceManager instance = null;
	
	/**
	 * Stays null until HSSRequestManager.sInstance is set. The constructor or ensureRequestManager
	 * fills it, and the response handler is registered on it at the same moment.
	 */
	public HSSRequestManager requestManager = null;
	/**
	 * Maps each pending token request id to the content id it asked for, so the answer can be
	 * reported under that content id. Both the writer and the handler lock on this map itself.
	 */
	public HashMap<Integer, String> tokenContentIds = new HashMap<Integer, String>();
	/**
	 * Maps each pending heartbeat request id to the System.currentTimeMillis() value taken when it
	 * was queued. That same value is returned by doHeartBeat and handed back in
	 * onHeartBitComplete, so callers can pair a result with its request.
	 */
	public HashMap<Integer, Long> heartbeatTimes = new HashMap<Integer, Long>();
	/**
	 * Each value is a three-element array holding the path, the offset and the count, in that
	 * order. The offset and count are boxed as Integer.
	 */
	public HashMap<Integer, Object[]> dataListPaths = new HashMap<Integer, Object[]>();
	/**
	 * These maps, like dataListPaths, record the path each data request was queued with, keyed by
	 * its request id. Each map is locked on itself while the request is queued.
	 */
	public HashMap<Integer, String> dataAppendPaths = new HashMap<Integer, String>();
	public HashMap<Integer, String> dataReadPaths = new HashMap<Integer, String>();
	public HashMap<Integer, String> dataWritePaths = new HashMap<Integer, String>();
	public HashMap<Integer, String> dataUnlinkPaths = new HashMap<Integer, String>();
	
	/**
	 * Each listener is both key and value, so registering an equal listener twice leaves a single
	 * entry. Every notification loop iterates over a copy of values(), so a listener may register
	 * or unregister from inside a callback without breaking the iteration.
	 */
	public HashMap<HSSServiceListener, HSSServiceListener> serviceListeners = new HashMap<HSSServiceListener, HSSServiceListener>();
	public HashMap<HSSServiceDataListener, HSSServiceDataListener> dataListeners = new HashMap<HSSServiceDataListener, HSSServiceDataListener>();
	/**
	 * This single handler instance also serves as the lock for the single-request id fields.
	 * Request methods assign those ids inside synchronized (requestListener), and the handler's
	 * methods are synchronized on the same object. A completion arriving on another thread
	 * therefore waits until the id has been stored and can be matched.
	 */
	public ServiceResponseHandler requestListener = new ServiceResponseHandler();
	
	/**
	 * Each id field is -1 when idle and holds the request manager's id while a request is pending.
	 * While it is set, getCatalog returns quietly and the register, activate and deactivate
	 * methods throw IllegalStateException.
	 */
	public int registerRequestId = -1;
	public int catalogRequestId = -1;
	public int activateRequestId = -1;
	/**
	 * Holds the right from the latest activate call. It is read when the handler reports the
	 * result, and the next activate call overwrites it.
	 */
	public String activateRight = null;
	public int deactivateRequestId = -1;
	public String deactivateRight = null;
	public int deactivateActivateRequestId = -1;
	public String deactivateActivateRight = null;
	
	/**
	 * If the request manager does not exist yet, nothing is registered here; ensureRequestManager
	 * performs the registration on the first request.
	 */
	public HSSServiceManager()
	{
		requestManager = HSSRequestManager.sInstance;
		if (requestManager != null)
			requestManager.registerListener(requestListener);
	}
	
	/**
	 * @return service manager instance
	 */
	public static HSSServiceManager getInstance()
	{
		// The instance is created lazily on first use, and every later call returns the same
		// object.
		if (instance == null)
			instance = new HSSServiceManager();
		return instance;
	}
	
	/**
	 * Registers Service listeners. Registering several listeners
	 * is possible via calling this method several times.
	 */
	public void registerListener(HSSServiceListener aListener)
	{
		serviceListeners.put(aListener, aListener);
	}
	
	/**
	 * Unregisters Service listeners. Does nothing if the listener wasn't
	 * registered.
	 */
	public void unregisterListener(HSSServiceListener aListener)
	{
		serviceListeners.remove(aListener);
	}
	
	public void registerDataListener(HSSServiceDataListener aListener)
	{
		dataListeners.put(aListener, aListener);
	}
	
	public void unregisterDataListener(HSSServiceDataListener aListener)
	{
		dataListeners.remove(aListener);
	}
	
	/**
	 * Retrieves a synthetic catalog of content available for the user with
	 * his current rights.
	 */
	public void getCatalog()
	{
		// A call made while a catalog request is pending is ignored rather than rejected. The
		// caller then gets the single onCatalogReceived from the pending request.
		if (catalogRequestId >= 0) {
			return;
		}
		if (!ensureRequestManager())
		{
			// Without a request manager, listeners are told at once, on the calling thread, with a
			// null catalog. No request id is set.
			List<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				listener.onCatalogReceived(null, new HSSError(8,
						0, "HSSRequestManager not available"));
			return;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "play");
		parameters.put("m", "catalog");
		synchronized (requestListener) {
			// The id is stored under the handler's lock so a fast completion cannot be checked
			// before catalogRequestId holds it.
			catalogRequestId = requestManager.addServiceRequest("catalog", "play/tsr", null, parameters, null, null);
		}
	}
	
	/**
	 * Retrieves a secure token from the server for the specified content.
	 * 
	 * @param aContentId the unique ID of a content to start playback on (eg. the "c" field value from the json catalog)
	 * @param aProviderId id of the provider
	 * @param aFirstname the first name of the user
	 * @param aLastname the last name of the user
	 * @param anEmail the email address of the user
	 * @param aCompany the company of the user
	 * @param anExtraTags a map of additional tags to be sent to the server
	 */
	public void getTokenForContent(String aContentId, String aProviderId, String aFirstname, String aLastname, String anEmail, String aCompany, HashMap<String, String> anExtraTags)
	{
		// There is no pending-request check here, so each call, even for the same content, queues
		// its own request and gets its own callback.
		if (ensureRequestManager() == false)
		{
			List<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				listener.onHSSTokenReceived(aContentId, null, new HSSError(8,
						0, "HSSRequestManager not available"));
			return;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "play");
		parameters.put("m", "token");
		parameters.put("c", aContentId);
		// Optional fields are sent only when non-empty. A null or "" first name, for example,
		// leaves the "user,name,first" key out entirely.
		if (aProviderId != null && !TextUtils.isEmpty(aProviderId)) {
			parameters.put("p", aProviderId);
		}
		if (aFirstname != null && !TextUtils.isEmpty(aFirstname)) {
			parameters.put("user,name,first", aFirstname);
		}
		if (aLastname != null && !TextUtils.isEmpty(aLastname)) {
			parameters.put("user,name,last", aLastname);
		}
		if (anEmail != null && !TextUtils.isEmpty(anEmail)) {
			parameters.put("email", anEmail);
		}
		if (aCompany != null && !TextUtils.isEmpty(aCompany)) {
			parameters.put("company", aCompany);
		}
		// Extra tags are copied after the fixed fields. A tag whose key is "c", "e" or "m"
		// therefore replaces the value set above.
		if (anExtraTags != null)
		{
			Iterator<String> it = anExtraTags.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = anExtraTags.get(key);
				parameters.put(key, value);
			}
		}
		
		// The map lock is held across queueing and storing. A completion on another thread then
		// finds the content id once the handler takes the same lock.
		synchronized (tokenContentIds)
		{
			int requestId = requestManager.addServiceRequest("token", "play/tsr", null, parameters, null, null);
			tokenContentIds.put(Integer.valueOf(requestId), aContentId);
		}
	}
	
	/**
	 * Registers a device for the specified user.
	 * @see #activateDeviceForUserAndRight(String, String)
	 */
	public void registerDeviceForUser(String aUserId, String aUserName, String aDeviceType) throws IllegalStateException, DeviceIdUnavailableException
	{
		// Passing null for the device id and the ROM id makes the full overload fall back to the
		// HSSAuthentManager values.
		this.registerDeviceForUser(aUserId, aUserName, aDeviceType, null, null);
	}
	
	/**
	 * Registers a device for the specified user.
	 * @param aUserId your user's login
	 * @param aDeviceName a name of the device, to be displayed in your server
	 * @param aDeviceType A string among: <code>"PHONE_TAB", "CONNECTED_TV", "CONSOLE"</code> etc
	 * @param aDeviceId id of the device (to override the {@link HSSAuthentManager#getUuid()})
	 * @param aRomId rom id of the device (to override the {@link HSSAuthentManager#getRomId()})
	 */
	public void registerDeviceForUser(String aUserId,
			String aDeviceName,
			String aDeviceType,
			String aDeviceId,
			String aRomId) throws IllegalStateException, DeviceIdUnavailableException
	{
		// The checks run in a fixed order. A null user throws before the pending check, and a
		// missing request manager is reported to listeners with -1 instead of being thrown.
		if (aUserId == null)
			throw new IllegalArgumentException("User ID cannot be null");
		if (registerRequestId >= 0)
			throw new IllegalStateException("A register device request is already running");
		if (ensureRequestManager() == false)
		{
			List<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				listener.onRegisterDeviceResult(-1, new HSSError(8,
						0, "HSSRequestManager not available"));
			return;
		}
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "redline");
		parameters.put("m", "set");
		parameters.put("user-i", aUserId);
		// getUuid can throw DeviceIdUnavailableException, as the catch in doHeartBeat shows. Here
		// it propagates to the caller before anything is queued, so registerRequestId stays -1.
		parameters.put("device-a", aDeviceId != null ? aDeviceId : HSSAuthentManager.instance.getUuid());
		parameters.put("device-rom-id", aRomId != null ? aRomId : HSSAuthentManager.instance.getRomId());
		// Unlike device-a and device-rom-id, device-id cannot be overridden by the caller and
		// always comes from HSSAuthentManager.
		parameters.put("device-id", HSSAuthentManager.instance.getDeviceId());
		// Name and type are sent only when non-empty. The type is not checked against the
		// DEVICE_TYPE_ constants.
		if (aDeviceName != null && aDeviceName.length() > 0) {
			parameters.put("device-user-name", aDeviceName);
		}
		if (aDeviceType != null && aDeviceType.length() > 0) {
			parameters.put("device-type", aDeviceType);
		}
		synchronized (requestListener) {
			registerRequestId = requestManager.addServiceRequest("register-device", "redline/tsr", null, parameters, null, null);
		}
	}
	
	/**
	 * Tries to activate the device for the specified user with the specified
	 * right.
	 * @see #registerDeviceForUser(String, String, String)
	 * @see #deactivateDeviceForUserAndRight(String, String, String)
	 * @throws IllegalStateException If another activate device for user and right request is already running
	 */
	public void activateDeviceForUserAndRight(String aUserId, String aRight) throws DeviceIdUnavailableException, IllegalStateException
	{
		this.activateDeviceForUserAndRight(aUserId, aRight, null);
	}
	
	/**
	 * Tries to activate a device for the specified user with the specified
	 * right.
	 * @see #registerDeviceForUser(String, String, String)
	 * @see #deactivateDeviceForUserAndRight(String, String, String)
	 * @throws IllegalStateException If another activate device for user and right request is already running
	 */
	public void activateDeviceForUserAndRight(String aUserId, String aRight, String aDeviceId) throws DeviceIdUnavailableException, IllegalStateException
	{
		if (aUserId == null)
			throw new IllegalArgumentException("User ID cannot be null");
		if (aRight == null)
			throw new IllegalArgumentException("right cannot be null");
		if (activateRequestId >= 0)
			throw new IllegalStateException("An activate device request is already running");
		if (ensureRequestManager() == false)
		{
			List<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				listener.onActivateDeviceResult(-1, new HSSError(8,
						0, "HSSRequestManager not available"),
						null, null);
			return;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "redline");
		parameters.put("m", "acquire-right");
		parameters.put("user-i", aUserId);
		// With no explicit device id, this device's uuid from HSSAuthentManager is the one that
		// acquires the right.
		parameters.put("device-a", aDeviceId == null ? HSSAuthentManager.instance.getUuid() : aDeviceId);
		parameters.put("right", aRight);
		// The right is stored before queueing so that both the success and the error callbacks can
		// report it.
		this.activateRight = aRight;
		synchronized (requestListener) {
			activateRequestId = requestManager.addServiceRequest("activate-device", "redline/tsr", null, parameters, null, null);
		}
	}
	
	/**
	 * Tries to deactivate the device with the specified right
	 * @param aUserId a unique id of the user (like his login)
	 * @param aRight a right to deactivate
	 * @param aDeviceToDeactivate an ID of a device to be deactivated
	 * @see #registerDeviceForUser(String, String, String)
	 * @see #activateDeviceForUserAndRight(String, String)
	 * @see #deactivateDeviceAndActivateForUserAndRight(String, String, String)
	 * @throws IllegalStateException If another deactivate device request is already running
	 */
	public void deactivateDeviceForUserAndRight(String aUserId, String aRight, String aDeviceToDeactivate) throws DeviceIdUnavailableException, IllegalStateException
	{
		if (aUserId == null)
			throw new IllegalArgumentException("User ID cannot be null");
		if (aRight == null)
			throw new IllegalArgumentException("right cannot be null");
		// All three arguments are required. Unlike activation, there is no fallback to this
		// device's uuid, because the device to release is named explicitly.
		if (aDeviceToDeactivate == null)
			throw new IllegalArgumentException("aToDeactivate cannot be null");
		if (deactivateRequestId >= 0)
			throw new IllegalStateException("A deactivate device request is already running");
		if (ensureRequestManager() == false)
		{
			List<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				listener.onDeactivateDeviceResult(-1, new HSSError(8,
						0, "HSSRequestManager not available"),
						null);
			return;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "redline");
		parameters.put("m", "release-right");
		parameters.put("user-i", aUserId);
		parameters.put("device-a", aDeviceToDeactivate);
		parameters.put("right", aRight);
		// Kept for the result callbacks. A later deactivate call overwrites it.
		this.deactivateRight = aRight;
		synchronized (requestListener) {
			deactivateRequestId = requestManager.addServiceRequest("deactivate-device", "redline/tsr", null, parameters, null, null);
		}
	}
	
	/**
	 * Tries to deactivate a device to replace it with another one, which will try
	 * to get the right.
	 * @param aUserId a unique id of the user (like his login)
	 * @param aRight a right to deactivate/reactivate
	 * @param aDeviceToDeactivate an ID of a device to be deactivated
	 * @see #registerDeviceForUser(String, String, String)
	 * @see #activateDeviceForUserAndRight(String, String)
	 * @see #deactivateDeviceForUserAndRight(String, String, String)
	 * @throws IllegalStateException  If another deactivate/activate device request is already running
	 */
	public void deactivateDeviceAndActivateForUserAndRight(String aUserId, String aRight, String aDeviceToDeactivate) throws DeviceIdUnavailableException, IllegalStateException
	{
		if (aUserId == null)
			throw new IllegalArgumentException("User ID cannot be null");
		if (aRight == null)
			throw new IllegalArgumentException("right cannot be null");
		if (aDeviceToDeactivate == null)
			throw new IllegalArgumentException("aToDeactivate cannot be null");
		if (deactivateActivateRequestId >= 0)
			throw new IllegalStateException("A deactivate device request is already running");
		if (ensureRequestManager() == false)
		{
			List<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				listener.onDeactivateAndActivateDeviceResult(-1, new HSSError(8,
						0, "HSSRequestManager not available"),
						null, null);
			return;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "redline");
		parameters.put("m", "release-acquire-right");
		parameters.put("user-i", aUserId);
		// device-a names the device that gives up the right. device-a-to-acquire is always this
		// device's uuid, which receives the right in the same request.
		parameters.put("device-a", aDeviceToDeactivate);
		parameters.put("device-a-to-acquire", HSSAuthentManager.instance.getUuid());
		parameters.put("right", aRight);
		this.deactivateActivateRight = aRight;
		synchronized (requestListener) {
			deactivateActivateRequestId = requestManager.addServiceRequest("deactivate-activate-device", "redline/tsr", null, parameters, null, null);
		}
	}
	
	public long doHeartBeat(String aUserId, String aRight)
	{
		// Delegates with a null device id, so this device's uuid is used.
		return doHeartBeat(aUserId, aRight, null);
	}
	
	/**
	 * Checks the rights stored on the HSS server.
	 * @param aUserId user's id (optional)
	 * @param aRight a right that will be verified (optional)
	 * @param aDeviceId device id (if null, uses {@link HSSAuthentManager#getUuid()})
	 * @return the time of the request in milliseconds, or -1 if the request manager is not available
	 */
	public long
	doHeartBeat(String aUserId, String aRight, String aDeviceId)
	{
		// On this path the method returns -1 and listeners receive timestamp 0, so no real send
		// time is ever reported for it.
		if (ensureRequestManager() == false)
		{
			List<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				listener.onHeartBitComplete(0, -1, new HSSError(8,
						0, "HSSRequestManager not available"),
						null);
			return -1;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "redline");
		parameters.put("m", "heartbeat-right");
		// If the uuid cannot be obtained, the exception is only printed and the request is still
		// queued without a device-a field.
		try {
			parameters.put("device-a", aDeviceId == null ? HSSAuthentManager.instance.getUuid() : aDeviceId);
		} catch (DeviceIdUnavailableException e) {
			e.printStackTrace();
		}
		// TextUtils.isEmpty treats null and "" alike, so both the user and the right are optional
		// here.
		if (!TextUtils.isEmpty(aUserId))
			parameters.put("user-i", aUserId);
		if (!TextUtils.isEmpty(aRight))
			parameters.put("right", aRight);
		// The time is taken before queueing. The same value is returned, stored in heartbeatTimes
		// and later passed to onHeartBitComplete.
		long currentTime = System.currentTimeMillis();
		synchronized (heartbeatTimes) {
			// This request uses the "redline/clear" path and the seven-argument addServiceRequest
			// overload, unlike the other requests in this class.
			int requestId = requestManager.addServiceRequest("heartbit-right", "redline/clear", null, parameters, null, null, 2);
			heartbeatTimes.put(requestId, currentTime);
		}
		
		return currentTime;
	}
	
	public void dataListForPath(String aPath)
	{
		// Defaults to offset 0 and count -1. These are sent as the strings "0" and "-1" in the
		// offset and limit fields.
		this.dataListForPath(aPath, 0, -1);
	}
	
	public void dataListForPath(String aPath, int offset, int count)
	{
		// Only a null path is rejected. An empty path is sent as is.
		if (aPath == null)
			throw new IllegalArgumentException();
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "data");
		parameters.put("m", "data");
		parameters.put("x", "list");
		parameters.put("offset", String.valueOf(offset));
		parameters.put("limit", String.valueOf(count));
		parameters.put("path", aPath);
		ensureRequestManager();
		synchronized (dataListPaths) {
			int requestId = requestManager.addServiceRequest("data_list", "play/tsr", null, parameters, null, null);
			// The list arguments are kept with the request id, in the order path, offset, count.
			dataListPaths.put(requestId, new Object[]{aPath, offset, count});
		}
		
	}
	
	public void dataRead(String aPath)
	{
		if (aPath == null)
			throw new IllegalArgumentException();
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "data");
		parameters.put("m", "data");
		parameters.put("x", "get");
		parameters.put("format", "text");
		parameters.put("path", aPath);
		ensureRequestManager();
		synchronized (dataReadPaths) {
			int requestId = requestManager.addServiceRequest("data_read", "play/tsr", null, parameters, null, null);
			// The read path is recorded against the request id under the map's lock.
			dataReadPaths.put(requestId, aPath);
		}
	}
	
	public void dataWrite(String aPath, String aContent)
	{
		if (aPath == null || aContent == null)
			throw new IllegalArgumentException();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "data");
		parameters.put("m", "data");
		parameters.put("x", "put");
		parameters.put("format", "text");
		parameters.put("path", aPath);
		ensureRequestManager();
		synchronized (dataWritePaths) {
			// The content travels as the request body, encoded by String.getBytes() with the
			// platform default charset. The path and mode travel as parameters.
			int requestId = requestManager.addServiceRequest("data_write", "play/tsr", aContent.getBytes(), parameters, null, null);
			dataWritePaths.put(requestId, aPath);
		}
	}
	
	public void dataAppend(String aPath, String aContent)
	{
		if (aPath == null || aContent == null)
			throw new IllegalArgumentException();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "data");
		parameters.put("m", "data");
		parameters.put("x", "append");
		parameters.put("format", "text");
		parameters.put("path", aPath);
		ensureRequestManager();
		synchronized (dataAppendPaths) {
			// Same as dataWrite except the mode is "append". The body bytes come from the same
			// default-charset encoding.
			int requestId = requestManager.addServiceRequest("data_append", "play/tsr", aContent.getBytes(), parameters, null, null);
			dataAppendPaths.put(requestId, aPath);
		}
	}
	
	public void dataUnlink(String aPath)
	{
		if (aPath == null)
			throw new IllegalArgumentException();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("e", "data");
		parameters.put("m", "data");
		parameters.put("x", "unlink");
		parameters.put("format", "text");
		parameters.put("path", aPath);
		ensureRequestManager();
		synchronized (dataUnlinkPaths) {
			// Unlink sends no body; only the path and mode identify the operation.
			int requestId = requestManager.addServiceRequest("data_unlink", "play/tsr", null, parameters, null, null);
			dataUnlinkPaths.put(requestId, aPath);
		}
	}
	
	public final void parseCatalogResponse(byte[] aResponse)
	{
		try {
			// new String(byte[]) decodes with the platform default charset. A null response throws
			// here and is reported by the outer catch as a parsing error.
			String data = new String(aResponse);
			String[] dataLines = data.split("\n");
			
			ArrayList<Movie> movies = new ArrayList<Movie>();
			// The status line must equal "ok" ignoring case, with no trimming. A response holding
			// only the status and header lines yields an empty movie list, not an error.
			if (dataLines.length >= 2 && dataLines[0].equalsIgnoreCase("ok")) {
				String[] jsonFields = dataLines[1].split(";");
				for (int i = 2; i < dataLines.length; i++) {
					HashMap<String, String> movieFields = new HashMap<String, String>();
					String[] values = dataLines[i].split("(?<!\\\\);");
					// A row with fewer values than header fields throws
					// ArrayIndexOutOfBoundsException, and the outer catch turns it into a parsing
					// error for the whole catalog. Extra values beyond the header count are
					// ignored.
					for (int j = 0; j < jsonFields.length; j++) {
						movieFields.put(jsonFields[j], values[j].replaceAll("\\\\;", ";"));
					}
					movies.add(new Movie(movieFields));
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				// An exception from one listener is swallowed so that the remaining listeners are
				// still notified.
				for (HSSServiceListener listener : list)
					try {
						listener.onCatalogReceived(movies, null);
					} catch (Exception e) {
						
					}
			} else {
				// For a first line such as "E110", errorNumber becomes 110. A non-numeric tail
				// leaves it at 0. errorString is always the whole first line.
				int errorNumber = 0;
				String errorString = "";
				if (dataLines.length > 0) {
					if (dataLines[0].startsWith("E")) {
						try {
							errorNumber = Integer.parseInt(dataLines[0].substring(1), 10);
						} catch (Exception ee) {
							
						}
					}
					errorString = dataLines[0];
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onCatalogReceived(null, new HSSError(9, errorNumber, "error from server: " + errorString));
					} catch (Exception e) {
						
					}
			}
		} catch (Exception e) {
			ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				try {
					listener.onCatalogReceived(null, new HSSError(8, 0, "Parsing error"));
				} catch (Exception e2) {
					
				}
		}
	}
	
	/**
	 * aContentId comes from tokenContentIds through the handler, so each listener can tell which
	 * content the token belongs to.
	 */
	public final void parseTokenResponse(byte[] aResponse, String aContentId)
	{
		try {
			String data = new String(aResponse);
			String[] dataLines = data.split("\n");
			// Success requires at least two lines and a trimmed first line equal to "ok". The
			// second line, untrimmed, is passed on as the token.
			if (dataLines.length >= 2 && "ok".equalsIgnoreCase(dataLines[0].trim())) {
				// handled as a success 
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onHSSTokenReceived(aContentId, dataLines[1], null);
					} catch (Exception e) {
						
					}
			} else {
				int errorNumber = 0;
				try {
					// The number is read from everything after the first character, whatever that
					// character is. For example, "E9" gives 9, which equals CODE_GEOBLOCKED. A
					// lone "ok" line reaches this branch, "k" fails to parse, and the error
					// carries 0 and the text "Wrong response status : ok".
					errorNumber = Integer.parseInt(dataLines[0].substring(1));
				} catch (Exception ee) {
					
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onHSSTokenReceived(aContentId, null, new HSSError(9, errorNumber, "Wrong response status : " + dataLines[0]));
					} catch (Exception e) {
						
					}
			}
		} catch (Exception e) {
			ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				try {
					listener.onHSSTokenReceived(aContentId, null, new HSSError(8, 0, "Parsing error"));
				} catch (Exception e1) {
					
				}
		}
	}
	
	/**
	 * The result is carried by the number alone, and the error argument is null even for an
	 * E-code. A first line not starting with E gives 0, the same value as CODE_SUCCESS.
	 */
	public final void parseRegisterResponse(byte[] aResponse)
	{
		try {
			String data = new String(aResponse);
			String[] dataLines = data.split("\n");
			// String.split drops trailing empty strings, so this is false only for a response made
			// entirely of newlines, such as "\n". An empty string still splits into one empty
			// line.
			if (dataLines.length >= 1) {
				int errorNumber = 0;
				if (dataLines.length > 0) {
					if (dataLines[0].startsWith("E")) {
						try {
							errorNumber = Integer.parseInt(dataLines[0].substring(1), 10);
							// "E0" becomes -1 so it cannot read as 0, the success value. "E"
							// followed by non-digits leaves 0.
							if (errorNumber == 0)
								errorNumber = -1;
						} catch (Exception ee) {
							
						}
					}
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onRegisterDeviceResult(errorNumber, null);
					} catch (Exception e) {
						
					}
			} else {
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onRegisterDeviceResult(-1, new HSSError(9, 0, "No response status"));
					} catch (Exception e) {
						
					}
			}
		} catch (Exception e) {
			ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				try {
					listener.onRegisterDeviceResult(-1, new HSSError(8, 0, "Parsing error"));
				} catch (Exception e1) {
					
				}
		}
	}
	
	/**
	 * Status parsing matches parseRegisterResponse. Any lines after the status are also passed on
	 * as an array, and activateRight is read at callback time.
	 */
	public final void parseActivateResponse(byte[] aResponse)
	{
		try {
			String data = new String(aResponse);
			String[] dataLines = data.split("\n");
			if (dataLines.length >= 1) {
				int errorNumber = 0;
				if (dataLines.length > 0) {
					if (dataLines[0].startsWith("E")) {
						try {
							errorNumber = Integer.parseInt(dataLines[0].substring(1), 10);
							if (errorNumber == 0) {
								errorNumber = -1;
							}
						} catch (Exception ee) {
							
						}
					}
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						// With only a status line, the extra-lines argument is null rather than an
						// empty array.
						listener.onActivateDeviceResult(errorNumber, null, dataLines.length > 1 ? subArray(dataLines, 1) : null, activateRight);
					} catch (Exception e) {
						
					}
			} else {
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onActivateDeviceResult(-1, new HSSError(9, 0, "No response status"), null, activateRight);
					} catch (Exception e2) {
						
					}
			}
		} catch (Exception e) {
			ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				try {
					listener.onActivateDeviceResult(-1, new HSSError(8, 0, "Parsing error"), null, activateRight);
				} catch (Exception e1) {
					
				}
		}
	}
	
	/**
	 * Status parsing matches parseRegisterResponse. Only the number and deactivateRight reach
	 * listeners; any further lines are ignored.
	 */
	public final void parseDeactivateResponse(byte[] aResponse)
	{
		try {
			String data = new String(aResponse);
			String[] dataLines = data.split("\n");
			if (dataLines.length >= 1) {
				int errorNumber = 0;
				if (dataLines.length > 0) {
					if (dataLines[0].startsWith("E")) {
						try {
							errorNumber = Integer.parseInt(dataLines[0].substring(1), 10);
							if (errorNumber == 0)
								errorNumber = -1;
						} catch (Exception ee) {
							
						}
					}
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onDeactivateDeviceResult(errorNumber, null, deactivateRight);
					} catch (Exception e) {
						
					}
			} else {
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onDeactivateDeviceResult(-1, new HSSError(9, 0, "No response status"), deactivateRight);
					} catch (Exception e) {
						
					}
			}
		} catch (Exception e) {
			ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				try {
					listener.onDeactivateDeviceResult(-1, new HSSError(8, 0, "Parsing error"), deactivateRight);
				} catch (Exception e1) {
					
				}
		}
	}
	
	/**
	 * Parsed like parseActivateResponse. The lines after the status go out as an array, or null
	 * when absent, together with deactivateActivateRight.
	 */
	public final void parseDeactivateActivateResponse(byte[] aResponse)
	{
		try {
			String data = new String(aResponse);
			String[] dataLines = data.split("\n");
			if (dataLines.length >= 1) {
				int errorNumber = 0;
				if (dataLines.length > 0) {
					if (dataLines[0].startsWith("E")) {
						try {
							errorNumber = Integer.parseInt(dataLines[0].substring(1), 10);
							if (errorNumber == 0)
								errorNumber = -1;
						} catch (Exception ee) {
							
						}
					}
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onDeactivateAndActivateDeviceResult(errorNumber, null, dataLines.length > 1 ? subArray(dataLines, 1) : null, deactivateActivateRight);
					} catch (Exception e) {
						
					}
			} else {
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onDeactivateAndActivateDeviceResult(-1, new HSSError(9, 0, "No response status"), null, deactivateActivateRight);
					} catch (Exception e) {
						
					}
			}
		} catch (Exception e) {
			ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				try {
					listener.onDeactivateAndActivateDeviceResult(-1, new HSSError(8, 0, "Parsing error"), null, deactivateActivateRight);
				} catch (Exception e1) {
					
				}
		}
	}
	
	/**
	 * Copies the elements from aStartIndex to the end. For example, ["E110","a","b"] with index 1
	 * gives ["a","b"]. An index equal to the length gives an empty array, and a larger one throws
	 * NegativeArraySizeException.
	 */
	public final String[] subArray(String[] anArray, int aStartIndex) {
		String[] result = new String[anArray.length - aStartIndex];
		for (int i = aStartIndex; i < anArray.length; i++) {
			result[i - aStartIndex] = anArray[i];
		}
		return result;
	}
	
	/**
	 * aTimestamp is the send time stored in heartbeatTimes. The second line, if present, is passed
	 * to listeners as raw text, and any further lines are ignored.
	 */
	public final void parseHeartBeatResponse(byte[] aResponse, long aTimestamp)
	{
		try {
			String data = new String(aResponse);
			String[] dataLines = data.split("\n");
			if (dataLines.length >= 1) {
				int errorNumber = 0;
				if (dataLines.length > 0) {
					if (dataLines[0].startsWith("E")) {
						try {
							// Same mapping as the other status parsers: "E<n>" gives n, "E0" gives
							// -1, and any other first line gives 0.
							errorNumber = Integer.parseInt(dataLines[0].substring(1), 10);
							if (errorNumber == 0)
								errorNumber = -1;
						} catch (Exception ee) {
							
						}
					}
				}
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onHeartBitComplete(aTimestamp, errorNumber, null, dataLines.length > 1 ? dataLines[1] : null);
					} catch (Exception e) {
						
					}
			} else {
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					try {
						listener.onHeartBitComplete(aTimestamp, -1, new HSSError(9, 0, "No response status"), null);
					} catch (Exception e) {
						
					}
			}
		} catch (Exception e) {
			ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
			for (HSSServiceListener listener : list)
				try {
					listener.onHeartBitComplete(aTimestamp, -1, new HSSError(8, 0, "Parsing error"), null);
				} catch (Exception e1) {
					
				}
		}
	}
		
	/**
	 * Registers the handler only when moving from a null manager to a found one, so repeated calls
	 * never add it twice. It keeps returning false while HSSRequestManager.sInstance is null.
	 */
	public final boolean ensureRequestManager()
	{
		if (requestManager == null) {
			requestManager = HSSRequestManager.sInstance;
			if (requestManager == null)
				return false;
			requestManager.registerListener(requestListener);
		}
		return true;
	}
	
	/**
	 * Receives every request result from the request manager. Each single-request id field is
	 * cleared before its parser runs, so a listener may start a new request of the same kind from
	 * inside its callback without hitting IllegalStateException.
	 */
	public class ServiceResponseHandler implements HSSRequestListener {

		@Override
		public synchronized void onHSSRequestComplete(int aRequestId, byte[] aResponse, String aCookie) {
			// The single-request ids are checked first, in a fixed order, and the first match
			// handles the response and returns.
			if (catalogRequestId == aRequestId) {
				catalogRequestId = -1;
				parseCatalogResponse(aResponse);
				return;
			}
			
			if (registerRequestId == aRequestId) {
				registerRequestId = -1;
				parseRegisterResponse(aResponse);
				return;
			}
			
			if (activateRequestId == aRequestId) {
				activateRequestId = -1;
				parseActivateResponse(aResponse);
				return;
			}
			
			if (deactivateActivateRequestId == aRequestId) {
				deactivateActivateRequestId = -1;
				parseDeactivateActivateResponse(aResponse);
				return;
			}
			
			if (deactivateRequestId == aRequestId) {
				deactivateRequestId = -1;
				parseDeactivateResponse(aResponse);
				return;
			}
			
			
			// Ids not held by any field are looked up in the token map and then the heartbeat map,
			// each under its own lock. An id found in neither produces no callback.
			String contentId = null;
			Long heartBeat = null;
			synchronized (tokenContentIds) {
				if (tokenContentIds.containsKey(aRequestId))
					contentId = tokenContentIds.remove(aRequestId);
			}
			synchronized (heartbeatTimes) {
				if (heartbeatTimes.containsKey(aRequestId))
					heartBeat = heartbeatTimes.remove(aRequestId);
			}
			// When the same id appears in both maps, the token interpretation wins.
			if (contentId != null)
				parseTokenResponse(aResponse, contentId);
			else if (heartBeat != null)
				parseHeartBeatResponse(aResponse, heartBeat.longValue());
		}

		@Override
		public synchronized void onHSSRequestError(int aRequestId, HSSError aHSSError) {
			// On failure the maps are checked before the single-request fields, the reverse of the
			// completion order. The request manager's HSSError is passed to listeners unchanged.
			String contentId = null;
			Long heartBeat = null;
			synchronized (tokenContentIds) {
				if (tokenContentIds.containsKey(aRequestId))
					contentId = tokenContentIds.remove(aRequestId);
			}
			synchronized (heartbeatTimes) {
				if (heartbeatTimes.containsKey(aRequestId))
					heartBeat = heartbeatTimes.remove(aRequestId);
			}
			if (contentId != null) {
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					listener.onHSSTokenReceived(contentId, null, aHSSError);
			}  else if (heartBeat != null) {
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					listener.onHeartBitComplete(heartBeat, -1, aHSSError, null);
			} else if (aRequestId == catalogRequestId) {
				// Clearing the id lets a later getCatalog call send a new request instead of being
				// ignored.
				catalogRequestId = -1;
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					listener.onCatalogReceived(null, aHSSError);
			} else if (aRequestId == registerRequestId) {
				// Each cleared field here makes its method usable again; otherwise it would keep
				// throwing IllegalStateException.
				registerRequestId = -1;
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					listener.onRegisterDeviceResult(-1, aHSSError);
			} else if (aRequestId == activateRequestId) {
				activateRequestId = -1;
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					listener.onActivateDeviceResult(-1, aHSSError, null, activateRight);
			} else if (aRequestId == deactivateRequestId) {
				deactivateRequestId = -1;
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					listener.onDeactivateDeviceResult(-1, aHSSError, deactivateRight);
			} else if (aRequestId == deactivateActivateRequestId) {
				deactivateActivateRequestId = -1;
				ArrayList<HSSServiceListener> list = new ArrayList<HSSServiceListener>(serviceListeners.values());
				for (HSSServiceListener listener : list)
					listener.onDeactivateAndActivateDeviceResult(-1, aHSSError, null, deactivateActivateRight);
			}
		}
		
	}
}
