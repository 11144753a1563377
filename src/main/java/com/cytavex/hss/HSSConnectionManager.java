package com.cytavex.hss;

import internal.core.managers.HSSTracker;
import internal.core.managers.RequestBuilder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.hss.xml.IsAuthorizedNetworkHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reports the current bearer as a code or name. It also records, per bearer code or per Wi-Fi
 * BSSID, whether the service confirmed the network, and notifies listeners.
 */
public class HSSConnectionManager implements HSSRequestListener {

	/**
	 * Bearer name returned when device has no connection
	 */
	public final static String CONNECTION_OFF = "OFF";

	/**
	 * Bearer name returned when device is connected to wifi
	 */
	public final static String CONNECTION_WIFI = "WIFI";

	/**
	 * Bearer name returned when device is connected to wimax
	 */
	public final static String CONNECTION_WIMAX = "WIMAX";

	/**
	 * Bearer name returned when device is connected to cdma
	 */
	public final static String CONNECTION_CDMA = "CDMA";

	/**
	 * Bearer name returned when device is connected to lte
	 */
	public final static String CONNECTION_LTE = "LTE";

	/**
	 * Bearer name returned when device is connected to 3g
	 */
	public final static String CONNECTION_3G = "3G";

	/**
	 * Bearer name returned when device is connected to edge
	 */
	public final static String CONNECTION_EDGE = "EDGE";

	/**
	 * Bearer name returned when device is connected to gprs
	 */
	public final static String CONNECTION_GPRS = "GPRS";

	/**
	 * Bearer name returned when device is connected to ethernet
	 */
	public final static String CONNECTION_ETHERNET = "ETH";

	/**
	 * Bearer name returned when device is connected to bluetooth
	 */
	public final static String CONNECTION_BLUETOOTH = "BTH";
    
	/**
	 * Bearer name returned when device is connected to other network type
	 */
	public final static String CONNECTION_OTHER = "OTH";

	/**
	 * Bearer code returned when device has no connection
	 */
	public final static int CODE_CONNECTION_OFF = 0;

	/**
	 * Bearer code returned when device is connected to gprs
	 */
	public final static int CODE_CONNECTION_GPRS = 1;

	/**
	 * Bearer code returned when device is connected to edge
	 */
	public final static int CODE_CONNECTION_EDGE = 2;

	/**
	 * Bearer code returned when device is connected to 3g
	 */
	public final static int CODE_CONNECTION_3G = 3;

	/**
	 * Bearer code returned when device is connected to lte
	 */
	public final static int CODE_CONNECTION_LTE = 4;

	/**
	 * Bearer code returned when device is connected to cdma
	 */
	public final static int CODE_CONNECTION_CDMA = 5;

	/**
	 * Bearer code returned when device is connected to wifi
	 */
	public final static int CODE_CONNECTION_WIFI = 6;

	/**
	 * Bearer code returned when device is connected to wimax
	 */
	public final static int CODE_CONNECTION_WIMAX = 7;

	/**
	 * Bearer code returned when device is connected to ethernet
	 */
	public final static int CODE_CONNECTION_ETHERNET = 8;

	/**
	 * Bearer code returned when device is connected to bluetooth
	 */
	public final static int CODE_CONNECTION_BLUETOOTH = 9;
	
	/**
	 * Bearer code returned when device is connected to other network type
	 */
	public final static int CODE_CONNECTION_OTHER = 10;

	/**
	 * Confirmation results. NETWORK_UNKNOWN is also returned when nothing has been recorded.
	 */
	public final static int NETWORK_CONFIRMED = 0;
	public final static int NETWORK_UNKNOWN = 1;
	public final static int NETWORK_FORBIDDEN = 2;

	/**
	 * Returned as is by getInstance. HSSClockManager retries while it is null.
	 */
	public static HSSConnectionManager sInstance = null;

	public Context appContext = null;
	public ConnectivityManager connectivityManager = null;
	public WifiManager wifiManager = null;
	public TelephonyManager telephonyManager = null;
	public PowerManager powerManager = null;
	public WifiManager.WifiLock wifiLock = null;
	public PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Non-Wi-Fi results are keyed by bearer code. Wi-Fi results are keyed by BSSID, so each access
	 * point is confirmed separately.
	 */
	public HashMap<Integer, Integer> networkConfirmations = new HashMap<Integer, Integer>();
	public HashMap<String, Integer> wifiApConfirmations = new HashMap<String, Integer>();
	public RequestBuilder requestBuilder = null;
	public Set<HSSConnectionManager.ConnectionManagerListener> listeners = new HashSet<HSSConnectionManager.ConnectionManagerListener>();
	/**
	 * -1 means no confirmation request is in flight.
	 */
	public int confirmationRequestId = -1;
	public int confirmedBearerCode = -1;
	public String confirmedBssid = null;

	public synchronized static HSSConnectionManager getInstance() {

		return sInstance;
	}

	public HSSConnectionManager(Context context) {

		this.appContext = context.getApplicationContext();

		this.connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		this.powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
		this.wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE); // need wifi state permission
		
		this.requestBuilder = new RequestBuilder();
	}

	public String getBearerName(NetworkInfo network) {
		
		switch (this.computeBearerCode(network)) {

			case CODE_CONNECTION_OFF: return CONNECTION_OFF;
			case CODE_CONNECTION_GPRS: return CONNECTION_GPRS;
			case CODE_CONNECTION_EDGE: return CONNECTION_EDGE;
			case CODE_CONNECTION_3G: return CONNECTION_3G;
			case CODE_CONNECTION_LTE: return CONNECTION_LTE;
			case CODE_CONNECTION_CDMA: return CONNECTION_CDMA;
			case CODE_CONNECTION_WIFI: return CONNECTION_WIFI;
			case CODE_CONNECTION_WIMAX: return CONNECTION_WIMAX;
			case CODE_CONNECTION_ETHERNET: return CONNECTION_ETHERNET;
			case CODE_CONNECTION_BLUETOOTH: return CONNECTION_BLUETOOTH;
			default: return CONNECTION_OTHER;
		}
	}

	/**
	 * Compute bearer type code given a network
	 * @param network Network to get bearer type code
	 * @return Bearer type code
	 */
	public int computeBearerCode(NetworkInfo network) {
		
		// On API 23+ doze, OFF is reported even with a live network unless the app ignores battery
		// optimizations. isConnected() does not apply this rule.
		if(Build.VERSION.SDK_INT >= 23) {
			
			PowerManager pm = (PowerManager) this.appContext.getSystemService(Context.POWER_SERVICE);
	
			if(pm.isDeviceIdleMode()) {
	
				if(!pm.isIgnoringBatteryOptimizations(this.appContext.getPackageName())) {
	
					HSSLog.d("HSSConnectionManager", "Fake connection OFF as device is in doze mode and we are not whitelisted");
	
					// in doze mode, report no network
					return CODE_CONNECTION_OFF;
				}
			}
		}

		// A null argument means the currently active network.
		if(network == null) {

			network = this.connectivityManager.getActiveNetworkInfo();
		}
		
		if(network == null || !network.isConnected()) {

			return CODE_CONNECTION_OFF;
		}
		else if(network.getType() == ConnectivityManager.TYPE_WIFI) {

			return CODE_CONNECTION_WIFI;
		}
		else if(network.getType() == ConnectivityManager.TYPE_WIMAX) {

			return CODE_CONNECTION_WIMAX;
		}
		else if(network.getType() == ConnectivityManager.TYPE_ETHERNET) {

			return CODE_CONNECTION_ETHERNET;
		}
		else if(network.getType() == ConnectivityManager.TYPE_BLUETOOTH) {

			return CODE_CONNECTION_BLUETOOTH;
		}
		else if(network.getType() == ConnectivityManager.TYPE_MOBILE) {

			// The mobile subtype comes from the telephony radio type, not from the passed
			// NetworkInfo.
			int networkType = telephonyManager.getNetworkType();

			switch (networkType) {

			case TelephonyManager.NETWORK_TYPE_CDMA: return CODE_CONNECTION_CDMA;
			case TelephonyManager.NETWORK_TYPE_GPRS: return CODE_CONNECTION_GPRS;
			case TelephonyManager.NETWORK_TYPE_LTE: return CODE_CONNECTION_LTE;
			case TelephonyManager.NETWORK_TYPE_EDGE: return CODE_CONNECTION_EDGE;

			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return CODE_CONNECTION_3G;

			// isConnectedInMobile, unlike this method, counts IDEN as mobile.
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default: return CODE_CONNECTION_OTHER;
			}
		}
		else {

			return CODE_CONNECTION_OTHER;
		}
	}

	public void releaseWakeLocks() {
		
		if(this.wifiLock != null) {
			
			// Wake and Wi-Fi locks are reference-counted by default, so release repeats until
			// nothing is held.
			while(this.wifiLock.isHeld()) {
				this.wifiLock.release();
			}
			
			this.wifiLock = null;
		}

		if(this.wakeLock != null) {

			while(this.wakeLock.isHeld()) {
				this.wakeLock.release();
			}

			this.wakeLock = null;
		}
	}

	public void acquireWakeLocks() {
		
		// create the locks if not done yet
		if(this.wifiLock == null) {
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				// high performance mode is available from API 12
				this.wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, this.appContext.getPackageName());
			}
			else {
			
				this.wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, this.appContext.getPackageName());
			}
			
			// Created together with wifiLock, so both are non-null whenever wifiLock is.
			this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.appContext.getPackageName());
		}
		
		// take them if not taken yet
		if(!this.wifiLock.isHeld()) {
			this.wifiLock.acquire();
		}
		
		if(!this.wakeLock.isHeld()) {
			this.wakeLock.acquire();
		}
	}

	public synchronized void confirmCurrentNetwork() {
		
		// A request is already in flight, so no second one is sent.
		if(this.confirmationRequestId > -1) {
			
			// already launched
			return;
		}
		
		this.confirmedBearerCode = this.getBearerCode();
		
		if(this.confirmedBearerCode == CODE_CONNECTION_WIFI) {
			
			this.confirmedBssid = this.getCurrentWifiBssid();
			
			// Without a BSSID a Wi-Fi result could not be stored. Listeners get NETWORK_UNKNOWN,
			// and no request is pending, so a later call can retry.
			if(this.confirmedBssid == null) {
				// type wifi, but no bssid, try later...
				
				this.notifyConfirmationUpdate(NETWORK_UNKNOWN); // call listeners
				return;
			}
		}
		else {
			
			this.confirmedBssid = null;
		}
		
		HSSRequestManager requestManager = HSSRequestManager.sInstance;

		requestManager.registerListener(this);

		// The id is cleared to -1 on completion, error or parse failure.
		this.confirmationRequestId = requestManager.addServiceRequest("IsNetworkConfirmed",
				null,
				this.requestBuilder.build("isAuthorizedNetwork", null, null),
				null);
	}
	
	/**
	 * Get the current device bearer name
	 * @return One of the HSSConnectionManager.CONNECTION_XXX value
	 */
	public String getBearer() {

		return this.getBearerName(null);
	}

	/**
	 * Get the current device bearer code
	 * @return One of the HSSConnectionManager.CODE_CONNECTION_XXX value
	 * @see computeBearerCode
	 */
	public int getBearerCode() {

		return this.computeBearerCode(null);
	}

	/**
	 * Retrieve if the device is connected to any kind of network
	 * @return True if the device has an internet access, else false
	 */
	public boolean isConnected() {

		NetworkInfo currentNetwork = this.connectivityManager.getActiveNetworkInfo();
		return (currentNetwork != null && currentNetwork.isConnected());
	}

	/**
	 * Check if the device is connected thanks to a mobile network
	 * @return True if the device is connected with a mobile data plan
	 */
	public boolean isConnectedInMobile() {

		NetworkInfo currentNetwork = this.connectivityManager.getActiveNetworkInfo();

        if (currentNetwork == null || !currentNetwork.isConnected()) {
            return false;
        }

		// Only Wi-Fi is excluded. Any other active type is classified by the telephony radio type.
		if(currentNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

			return false;
		}

		int networkType = telephonyManager.getNetworkType();

		switch (networkType) {

		case TelephonyManager.NETWORK_TYPE_CDMA: return true;
		case TelephonyManager.NETWORK_TYPE_GPRS: return true;
		case TelephonyManager.NETWORK_TYPE_LTE: return true;
		case TelephonyManager.NETWORK_TYPE_EDGE: return true;
			
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return true;

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return false;
		}
	}

	public boolean isConnectedInWifi() {
		
		// Compares bearer names, so doze mode reports false here.
		return this.getBearer().equals(CONNECTION_WIFI);
	}

	public int isCurrentNetworkConfirmed() {
		
		return this.isNetworkConfirmed(this.getBearerCode());
	}
	
	public int isCurrentWifiAPConfirmed() {
		
		String ap = this.getCurrentWifiBssid();
		
		if(ap == null) {
			
			return NETWORK_UNKNOWN;
		}
		else {
			
			Integer confirmationCode = this.wifiApConfirmations.get(ap);
			
			if(confirmationCode == null) {
				
				return NETWORK_UNKNOWN;
			}
			else {
				
				return confirmationCode.intValue();
			}
		}
	}
	
	public int isNetworkConfirmed(int bearerCode) {
		
		if(bearerCode == CODE_CONNECTION_WIFI) {
			
			return this.isCurrentWifiAPConfirmed();
		}
		else {
			
			Integer result = this.networkConfirmations.get(bearerCode);
			
			if(result == null) {
				
				return NETWORK_UNKNOWN;
			}
			else {
				
				return result.intValue();
			}
		}
	}

	@Override
	public void onHSSRequestComplete(int requestId, byte[] response, String apiName) {
		
		// The result is dropped when the bearer or BSSID changed since the request. confirmedBssid
		// is non-null for Wi-Fi because confirmCurrentNetwork returns before sending when it is
		// null.
		if(this.confirmationRequestId != requestId) {
			return;
		}
		if(this.confirmedBearerCode != this.getBearerCode()
				|| (this.confirmedBearerCode == CODE_CONNECTION_WIFI && !this.confirmedBssid.equals(this.getCurrentWifiBssid()))) {
			this.confirmationRequestId = -1;
			HSSRequestManager.sInstance.unregisterListener(this);
			
			// didn't launch confirmation check for requested network
			return;
		}
		
		SAXParserFactory parserFactory = HSSTracker.getParserFactory();
        SAXParser parser;

        try {

            parser = parserFactory.newSAXParser();

            IsAuthorizedNetworkHandler handler = new IsAuthorizedNetworkHandler();
            parser.parse(new ByteArrayInputStream(response), handler);

            // Null means the response gave no verdict. Nothing is stored and listeners get
            // NETWORK_UNKNOWN.
            Boolean res = handler.isConfirmed();

            if(res != null) {
            	
            	if(this.confirmedBearerCode == CODE_CONNECTION_WIFI) {

					// true maps to NETWORK_CONFIRMED and false to NETWORK_FORBIDDEN.
					this.wifiApConfirmations.put(this.confirmedBssid, res.booleanValue()?NETWORK_CONFIRMED:NETWORK_FORBIDDEN);
				}
				else {

					this.networkConfirmations.put(this.confirmedBearerCode, res.booleanValue()?NETWORK_CONFIRMED:NETWORK_FORBIDDEN);
				}
            	
            	HSSRequestManager requestManager = HSSRequestManager.sInstance;
				requestManager.unregisterListener(this);
				
				// Cleared before notifying, so a listener can start a new confirmation from its
				// callback.
				this.confirmationRequestId = -1;

				this.notifyConfirmationUpdate(res.booleanValue()?NETWORK_CONFIRMED:NETWORK_FORBIDDEN); // call listeners
            }
            else {
            	
            	HSSRequestManager requestManager = HSSRequestManager.sInstance;
				requestManager.unregisterListener(this);
				
				this.confirmationRequestId = -1;

				this.notifyConfirmationUpdate(NETWORK_UNKNOWN); // call listeners
            }
        }
        catch (Exception e) {

            e.printStackTrace();
            
			this.confirmationRequestId = -1;

			HSSRequestManager requestManager = HSSRequestManager.sInstance;
			requestManager.unregisterListener(this);
			
			this.notifyConfirmationUpdate(NETWORK_UNKNOWN); // call listeners
        }
		
	}

	@Override
	public void onHSSRequestError(int requestId, HSSError error) {

		if(this.confirmationRequestId == requestId) {

			this.confirmationRequestId = -1;

			HSSRequestManager.sInstance.unregisterListener(this);

			this.notifyConfirmationUpdate(NETWORK_UNKNOWN); // call listeners
		}
	}
	
	/**
	 * Get BSSID of the connected wifi access point
	 * @return The BSSID of the wifi network or null if it is not available.
	 */
	public String getCurrentWifiBssid() {
		
		// A null connection info or BSSID both yield null, which callers read as NETWORK_UNKNOWN.
		if(this.wifiManager.getConnectionInfo() != null
				&& this.wifiManager.getConnectionInfo().getBSSID() != null) {

			return String.valueOf(this.wifiManager.getConnectionInfo().getBSSID());
		}
		
		// wifi AP not available
		return null;
	}
	
	/** Tells the download manager each new bearer while downloads run. */
	public final ConnectionChangeReceiver.ConnectionChangeListener downloadsListener = new ConnectionChangeReceiver.ConnectionChangeListener() {
		@Override
		public void onNewBearerCode(int code) {
			HSSDownloadManager manager = HSSDownloadManager.getInstance();
			if (manager != null)
				manager.onConnectionChanged(code);
		}
	};

	/** While downloads run: keeps the device and its Wi-Fi awake and follows the connection. */
	public void startNetworkListener() {
		acquireWakeLocks();
		ConnectionChangeReceiver.getInstance().registerListener(downloadsListener);
	}

	public void stopNetworkListener() {
		ConnectionChangeReceiver.getInstance().unregisterListener(downloadsListener);
		releaseWakeLocks();
	}

	public static interface ConnectionManagerListener {
		
		public void onNetworkConfirmationUpdate(int bearerCode, String bssid, int confirmationCode);
	}
	
	public void registerListener(HSSConnectionManager.ConnectionManagerListener listener) {
		
		synchronized(this.listeners) {
			
			this.listeners.add(listener);
		}
	}
	
	public void unregisterListener(HSSConnectionManager.ConnectionManagerListener listener) {
		
		synchronized(this.listeners) {
			
			this.listeners.remove(listener);
		}
	}
	
	public final void notifyConfirmationUpdate(int confirmationCode) {
		
		ArrayList<HSSConnectionManager.ConnectionManagerListener> listeners = null;
		
		synchronized (this.listeners) {
			
			// Listeners are called on a copy outside the lock. This lets them register or
			// unregister during the callback without a ConcurrentModificationException.
			listeners = new ArrayList<HSSConnectionManager.ConnectionManagerListener>(this.listeners);
		}
		
		for(HSSConnectionManager.ConnectionManagerListener l : listeners) {
			
			// Passes the bearer and BSSID that were confirmed, which may differ from the current
			// ones.
			l.onNetworkConfirmationUpdate(this.confirmedBearerCode, this.confirmedBssid, confirmationCode);
		}
	}
}
