/*
 * Sets up a content-protection SDK as a single instance for the whole process and gives access to
 * it. initialize installs the application key and builds the one HSSAgent. Its constructor rejects
 * a null context, a secondary process, missing parameters or a failed native license check, and
 * records the cause in initializeFailedReason; initializeManagers then creates the crypto store,
 * the request framework, the manager singletons, two broadcast registrations and a background
 * handler thread. Most static accessors lock instanceLock and throw IllegalStateException until
 * that instance exists. Device policies come from session settings and fall back to native
 * methods; DRM support is probed once and kept as a bit mask.
 */
package com.cytavex.hss;

import internal.core.managers.DeviceVerifier;
import internal.core.managers.DrmHandler;
import internal.core.managers.HSSSessionListener;
import internal.core.managers.ConfigProvider;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.key.LgyKeyTool;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.CryptoManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class HSSAgent
{
	/**
	 * Failure causes stored in initializeFailedReason. The constructor sets 4 and 7 itself,
	 * initializeManagers sets 5 or 6, and check_context may store its own non-zero code directly.
	 */
	public static final int HSS_FAILED_NO_LICENSE_KEY = 1;
	public static final int HSS_FAILED_NO_LICENSE = 2;
	public static final int HSS_FAILED_EXPIRED = 3;
	public static final int HSS_FAILED_WRONG_PARAMETERS = 4;
	public static final int HSS_FAILED_CORRUPTED = 5;
	public static final int HSS_FAILED_WRONG_APK_SIGNATURE = 6;
	public static final int HSS_FAILED_WRONG_PROCESS = 7;
	
	/**
	 * Bit flags combined into supportedDrmAgents. They are powers of two, so a device with Marlin
	 * and Widevine L1 reports 2 | 64 = 66. checkSupportedDrmAgents sets at most one Widevine bit,
	 * and never sets DRM_PLAYREADY_3_0.
	 */
	public static final int DRM_PLAYREADY_1_2 = 1;
	public static final int DRM_MARLIN = 2;
	public static final int DRM_VERIMATRIX = 4;
	public static final int DRM_WIDEVINE_LEVEL_3 = 8;
	public static final int DRM_WIDEVINE_LEVEL_2 = 32;
	public static final int DRM_WIDEVINE_LEVEL_1 = 64;
	public static final int DRM_PLAYREADY_3_0 = 16;

	/**
	 * Stays 0 until a failure. It then holds a HSS_FAILED_* value, the raw code returned by
	 * check_context, or -1 for any other exception caught in initialize. It is not reset by a
	 * later successful initialize.
	 */
	public static int initializeFailedReason;

	public DrmHandler mDrmHandler;
	public Context context;
	public static HSSAgent instance;
	public static boolean checkFlag;
	/**
	 * Guards instance and the static accessors. initialize takes managerLock first and then this
	 * lock, so other code that takes both should use the same order.
	 */
	public static Object instanceLock;
	public static ReentrantLock managerLock;
	/**
	 * initialize wakes every thread waiting on this object when it is non-null, whether or not
	 * initialization succeeds.
	 */
	public static Object pendingLock;
	public boolean checkComplete;
	/**
	 * -1 means the DRM probe has not run yet. getSupportedDrmAgents replaces it with the probed
	 * mask, or with 0 on timeout or error.
	 */
	public int supportedDrmAgents = -1;
	public HSSParams mParams;
	public HandlerThread handlerThread = null;
	public Handler handler = null;
	/**
	 * lastTimestamp and currentTimestamp are used only for the timing logs. Each step logs
	 * (current - last) / 1,000,000 as whole milliseconds, so 2,500,000 ns prints as 2ms, and then
	 * moves last forward.
	 */
	public long lastTimestamp = System.nanoTime();
	public long currentTimestamp;
    public HSSSecurityHandler mSecurityHandler;
    /**
     * Id given to the next license request. It starts at 1 and is increased under requestLock.
     */
    public static int requestId;

	// for license acquisition
	public static HSSLicenseAcquisitionDeledate licenseAcquisitionDelegate;
	public static Object requestLock;
	/**
	 * Callbacks waiting for a license response, keyed by request id and guarded by requestLock.
	 * sendLicenseRequest adds entries and processLicenseResponse removes them.
	 */
	public static HashMap<Integer, ParameterRunnable> pendingRequests;
	
	/**
	 * Values and checks served by the native libraries loaded in the static block. If loading
	 * failed, calling any of them throws UnsatisfiedLinkError; only isAndroidTVBox and isEmulator
	 * catch that error.
	 */
	public native static boolean are_stats_after_premium_content();
	public native static boolean are_stats_drm_only();
	public native static boolean local_certificates();
	public native static boolean is_verimatrix_allowed();
	public native static boolean is_root_allowed();
	public native static boolean is_android_emulator_allowed();
	public native static boolean is_android_tv_allowed();
	public native static boolean is_android_tv_box_allowed();
	public native static boolean is_tv_output_allowed_for_widevineL1();
	public native static int time_update_frequency();
	public native static int stats_level();
	public native static boolean is_marlin_allowed();
	public native static boolean is_playready_allowed();
	public native static boolean is_hd_sw_drm_allowed();
	public native static long get_hd_root_max_bitrate();
	public native static long get_hd_root_max_pixels();
	public native static boolean is_hd_root_overridable();
	public native static boolean is_hd_root_allowed();
	public native static String client();
	public native static String client_version();
	public native static boolean is_tv_output_allowed();
	public native static boolean is_android_tv_box();
	public native static boolean is_emulator();
	public native static String time_server_url();
	public native static String hss_url();
	public native static String checkin_url();
	public native static int checkin_frequency();
	public native static String hss_service_id();
	public native static int check_context(String package_name, String model, String filesDir);
	public native static int fingerprint_frequency();
	public native static int fingerprint_tolerance();
	public native static boolean fingerprint_mandatory();
	
	/**
	 * The android.os.SystemProperties class, or null when it cannot be found. getSystemProperty
	 * then returns null for every name.
	 */
	public static final Class<?> systemPropertiesClass;
	
	public static String getBuildVersion()
	{
		return "HSS 5.0.32";
	}
	
	static 
	{		
		// Libraries load in this order, presumably so each one's dependencies are present first. A
		// failure is swallowed, so the class still loads and only the later native calls fail.
		try
		{
			System.loadLibrary("c++_shared");
			System.loadLibrary("lgykeytool");
			System.loadLibrary("lgys");
			System.loadLibrary("lgyhss");
		}               
		catch (Exception | UnsatisfiedLinkError e) 
		{
			
		}
		
		instanceLock = new Object();
		managerLock = new ReentrantLock();
		HSSAgent.licenseAcquisitionDelegate = null;
		HSSAgent.requestId = 1;
		HSSAgent.requestLock = new Object();
		HSSAgent.pendingRequests = new HashMap<Integer, ParameterRunnable>();
		
		Class<?> c = null;
		try 
		{
			c = Class.forName("android.os.SystemProperties");
		}
		catch (ClassNotFoundException e) 
		{
			
		}
		systemPropertiesClass = c;
	}
	
	/**
	 * Checks run in this order: context, process, params, security handler, native license. Each
	 * failure records a reason before throwing, which lets initialize tell a specific cause apart
	 * from its generic -1.
	 */
	public HSSAgent(Context context, HSSParams params, HSSSecurityHandler securityHandler)
	{
		this.mParams = params;
		this.mSecurityHandler = securityHandler; 
		if (context == null)
		{
			HSSAgent.initializeFailedReason = HSSAgent.HSS_FAILED_WRONG_PARAMETERS;
			throw new IllegalArgumentException("Context must not be null");
		}
		
		HSSLog.d("HSSAgent", "checking process.... package name is " + context.getPackageName());
		
		ActivityManager activityManager = (ActivityManager) context
			    	.getSystemService(Context.ACTIVITY_SERVICE);
		boolean processOk = false;
		// An empty or null list is taken to mean the main process. A non-empty list with no entry
		// for our pid leaves processOk false, and construction is rejected.
		List<ActivityManager.RunningAppProcessInfo> processesInfo = activityManager.getRunningAppProcesses();
		if (processesInfo != null && processesInfo.size() > 0)
		{
			HSSLog.d("HSSAgent", "checking process... " + processesInfo.size() + " running processes");
			// the current process is the one with our pid; it is the main process only if its name is the package name
			for (ActivityManager.RunningAppProcessInfo p : processesInfo)
				if (p.pid == android.os.Process.myPid())
				{
					if (p.processName.equals(context.getPackageName()))
					{
						HSSLog.d("HSSAgent", "checking process... we are in main process");
						processOk = true;
						break;
					}
					else
					{
						HSSLog.d("HSSAgent", "checking process... current process is not main: " + p.processName);
						processOk = false;
						break;
					}
				}
		}
		else
		{			
			HSSLog.d("HSSAgent", "checking process... could not get processes, assume main");
			processOk = true;
		}
		
		if (!processOk)
		{
			HSSAgent.initializeFailedReason = HSSAgent.HSS_FAILED_WRONG_PROCESS;
			throw new IllegalStateException("HSS cannot be initialized from a secondary process");
		}
		
		if (mParams == null)
		{
			HSSAgent.initializeFailedReason = HSSAgent.HSS_FAILED_WRONG_PARAMETERS;
			throw new IllegalArgumentException("A HSSParams instance must be provided");			
		}
		// Set only once params are known to be present. A rejected construction leaves the flag
		// unchanged.
		checkFlag = false;

		if (mSecurityHandler == null)
		{
			HSSAgent.initializeFailedReason = HSSAgent.HSS_FAILED_WRONG_PARAMETERS;
			throw new IllegalArgumentException("A HSSSecurityHandler instance must be provided");
		}
		
		// The application context is kept so the long-lived agent and its managers do not hold on
		// to an activity.
		this.context = context.getApplicationContext();
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time before initializeManagers: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
		HSSLog.d("HSSAgent", "files dir: " + this.context.getFilesDir().toString());
		// The native check gets the package name, device model and files directory. Any non-zero
		// result fails construction and is stored as the reason as it is.
		int rc = HSSAgent.check_context(this.context.getPackageName(), Build.MODEL, this.context.getFilesDir().toString());
		
		if (rc != 0)
		{
			HSSAgent.initializeFailedReason = rc;
			throw new IllegalStateException("No valid license found");
		}
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to check context: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;

		// Runs only after the license check has passed, so no manager exists for a context that
		// was rejected.
		initializeManagers();
	}

	/**
	 * Starts what the agent runs on once its licence is checked: the encrypted store, the request
	 * framework and the managers.
	 */
	public void initializeManagers()
	{
		// Encrypted store location, for example <filesDir>/hss.
		String directory = this.context.getFilesDir().getAbsolutePath() + File.separator + "hss";
		try 
		{
			CryptoManager.initialize(this.context, directory);
		} 
		catch (Exception e1) 
		{		
			// A CryptoManager IllegalStateException whose message contains "DataLib" is reported
			// as a wrong APK signature, and anything else as corruption. The error is only
			// recorded, so construction continues with the other managers.
			if (e1 instanceof IllegalStateException && e1.getMessage() != null && e1.getMessage().contains("DataLib"))
				HSSAgent.initializeFailedReason = HSSAgent.HSS_FAILED_WRONG_APK_SIGNATURE;
			else
				HSSAgent.initializeFailedReason = HSSAgent.HSS_FAILED_CORRUPTED;
			e1.printStackTrace();
			Log.e("HSSAgent", "Could not initialize CryptoManager");
		}

		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize crypto manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;

		// RequestManager is set up with the certificate store resource from params, and its
		// downloads use params.downloadThreads.
		RequestManager.initialize(this.context, this.mParams.certStoreResource);
		RequestManager requestManager = RequestManager.getInstance(); 
		requestManager.setCategoryHandler(new HSSRequestCategoryHandler(mParams.downloadThreads));
					
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize request manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;

		// Each manager below is created only when its static instance is still null. A second
		// HSSAgent therefore reuses existing managers, including ones built with a reference to
		// the first agent.
		if (HSSClockManager.instance == null)
			HSSClockManager.instance = new HSSClockManager();

		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize clock manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;

		if (HSSConnectionManager.sInstance == null)
			HSSConnectionManager.sInstance = new HSSConnectionManager(this.context);
		
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize connection manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
		if (HSSStatsManager.sInstance == null)
			HSSStatsManager.sInstance = new HSSStatsManager(this.context, this);
		
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize stats manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
		if (HSSAuthentManager.instance == null)
			HSSAuthentManager.instance = new HSSAuthentManager(this.context, this);
		
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize authent manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;

		if (DeviceVerifier.sInstance == null)
			DeviceVerifier.sInstance = new DeviceVerifier(this.context, this);

		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize security manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
		if (HSSRequestManager.sInstance == null)
			HSSRequestManager.sInstance = new HSSRequestManager(this);
		
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize hss request manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
		if (HSSLibraryManager.s_instance == null)
			HSSLibraryManager.s_instance = new HSSLibraryManager(this, this.mParams);
		
		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize library manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
		if (PK12DRMHandler.instance == null)
			PK12DRMHandler.instance = new PK12DRMHandler(this.context);
		// The agent's DRM handler is the shared PK12DRMHandler instance, whether newly made or
		// already present.
		this.mDrmHandler = PK12DRMHandler.instance;

		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize PK12 handler: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
		if (HSSDownloadManager.instance == null)
			HSSDownloadManager.instance = new HSSDownloadManager(this.context, this);

		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize download manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
				
		if (HSSSessionListener.sInstance == null)
			HSSSessionListener.sInstance = new HSSSessionListener(this.context, this);

		this.currentTimestamp = System.nanoTime();
		HSSLog.d("HSSAgent", "time to initialize checkin manager: " + ((this.currentTimestamp - this.lastTimestamp) / 1000000L) + "ms");
		this.lastTimestamp = this.currentTimestamp;
		
        try
        {
			// The same receiver gets connectivity changes and, from API 23, device idle mode
			// changes. A registration failure is logged and does not stop initialization.
			this.context.registerReceiver(ConnectionChangeReceiver.getInstance(), 
		            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        catch (Exception e)
        {
			HSSLog.e("HSSAgent", "could not register ConnectionChangeReceiver: " + e.getMessage());
			e.printStackTrace();        	
        }
        
        if (Build.VERSION.SDK_INT >= 23)
        {
	        try
	        {
				this.context.registerReceiver(ConnectionChangeReceiver.getInstance(), 
			            new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
	        }
	        catch (Exception e)
	        {
				HSSLog.e("HSSAgent", "could not register ConnectionChangeReceiver for idle mode change: " + e.getMessage());
				e.printStackTrace();        	
	        }
        }
        
		// Daemon thread whose looper runs the DRM probe posted by getSupportedDrmAgents, so it
		// does not keep the process alive.
		handlerThread = new HandlerThread("HSSAgentHandler");
		handlerThread.setDaemon(true);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());        
	}
	
	/**
	 * Compares with equality, not as a mask, so only the exact value 64 returns true. A combined
	 * mask such as 66 returns false.
	 */
	public boolean isSecureVideoPathAvailable(int drmSystem) 
	{
		// check if widevine, and Level 1
		if(drmSystem == DRM_WIDEVINE_LEVEL_1)
		{	
			return true;
		}	
		
		return false;
	}

	/**
	 * Returns the value it stored, so a caller can set and test the flag in one expression.
	 */
	public static boolean setCheckComplete(HSSAgent manager, boolean checkComplete) 
	{
		manager.checkComplete = checkComplete;
		return checkComplete;
	}
	
	public static void addLineOfStats(int type, Map<String, String> data)
	{
		synchronized(instanceLock)
		{
		    // The line is added only when both the agent and the stats manager exist; otherwise
		    // IllegalStateException is thrown.
		    if (instance != null && HSSStatsManager.sInstance != null)
		    {
		    	HSSStatsManager.sInstance.addLineToStats(type, data);
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static void forceTimeResync()
	{
		synchronized(instanceLock)
		{
		    // Checks the connection manager but starts the request on the clock manager.
		    if (instance != null && HSSConnectionManager.getInstance() != null)
		    {
		    	HSSClockManager.instance.launchTimeRequest();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static String getA()
	{
		synchronized(instanceLock)
		{
		    if (instance != null && HSSAuthentManager.instance != null)
		    {
		    	return HSSAuthentManager.instance.getStoredUuid();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static HSSAccountManager getAccountManager()
	{
		synchronized(instanceLock)
		{
		    if (instance != null)
		    {
		    	if (HSSAccountManager.instance == null)
		    		HSSAccountManager.instance = new HSSAccountManager();
		    	
		    	return HSSAccountManager.instance;
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}	
	}
	
	public static String getClient()
	{
		synchronized(instanceLock)
		{
		    if (instance != null)
		    {
		    	return HSSAgent.client();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static int getClockState()
	{	
		// Without a clock manager, 1 is returned. Otherwise the result is the ordinal of the clock
		// manager's current state.
		int ret = 1;
		HSSClockManager manager = HSSClockManager.instance;
	    if (manager != null)
	    {
	    	ret = manager.clockState.ordinal();
	    }
		return ret;    	
	}
	
	public static HSSConnectionManager getConnectionManager()
	{
		synchronized(instanceLock)
		{
		    if (instance != null && HSSConnectionManager.getInstance() != null)
		    {
		        return HSSConnectionManager.getInstance();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static Date getDate()
	{		
		synchronized(instanceLock)
		{
		    if (instance != null && HSSConnectionManager.getInstance() != null)
		    {
		        return HSSClockManager.instance.getSecureDate();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static String getDeviceId()
	{
		synchronized(instanceLock)
		{
		    if (instance != null && HSSAuthentManager.instance != null)
		    {
		    	// A device id that cannot be obtained gives null instead of an exception, while a
		    	// missing agent or authent manager still throws.
		    	try
		    	{
		    		return HSSAuthentManager.instance.getDeviceId();
		    	}
		    	catch (DeviceIdUnavailableException e)
		    	{
		    		return null;
		    	}
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static HSSDownloadManager getDownloadManager() throws IllegalStateException
	{
		synchronized(instanceLock)
		{
		    if (instance != null && HSSConnectionManager.getInstance() != null)
		    {
		        return HSSDownloadManager.getInstance();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}        		
	}
	
	public static int getInitializeFailedReason()
	{
		return initializeFailedReason;
	}
	public static HSSAgent getInstance()
	{
		synchronized(instanceLock)
		{
	        return instance;
		}
	}
	
	public static HSSRequestManager getRequestManager() throws IllegalStateException
	{	
		// Reads instance and the managers without taking instanceLock.
		if (instance != null && HSSConnectionManager.getInstance() != null)
	    {
	        return HSSRequestManager.sInstance;
	    }
	    else
	    {
	        throw new IllegalStateException();
	    }
	}
	
	public static String getRomId()
	{
		synchronized(instanceLock)
		{
		    if (instance != null && HSSAuthentManager.instance != null)
		    {
		    	return HSSAuthentManager.instance.getRomId();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static long getTime()
	{
		synchronized(instanceLock)
		{
		    if (instance != null && HSSConnectionManager.getInstance() != null)
		    {
		    	return HSSClockManager.instance.getSecureTimeMillis();
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static String getVerimatrixUniqueId()
	{
		// The device id is upper-cased and its colons removed, so "ab:cd:ef" becomes "ABCDEF". Any
		// exception while doing so returns null. Without an agent or authent manager, the method
		// falls through to the throw.
		if (instance != null)
	    {
			HSSAuthentManager authentManager = HSSAuthentManager.instance;
			if (authentManager != null)
			{
				try
				{
					return authentManager.getDeviceId().toUpperCase().replace(":", "");
				}
				catch (Exception e)
				{
					return null;
				}
			}
	    }
        throw new IllegalStateException();
	}
	
	public static String getVersion()
	{
		// A non-empty native client version takes the place of the built-in number in the version
		// string.
		if (!TextUtils.isEmpty(HSSAgent.client_version()))
		{
			return "HSS " + HSSAgent.client_version() + " for " + HSSAgent.client();
		}
		else
		{	
			return "HSS " + "5.0.32" + " for " + HSSAgent.client();
		}
	}
	
	public static boolean initialize(Context context, HSSParams params, HSSSecurityHandler securityHandler, byte keyContent[])
	{
		try
		{
			// The finally block releases managerLock on every path, including the early returns
			// inside the synchronized block.
			HSSAgent.managerLock.lock();
			synchronized(instanceLock)
			{
				// Waiters on pendingLock are woken before the outcome is known, so they should
				// check isInitialized or the failure reason after waking.
				if (HSSAgent.pendingLock != null)
				{
					synchronized(HSSAgent.pendingLock)
					{
						HSSAgent.pendingLock.notifyAll();
					}
				}
				
				// A second call returns true and ignores its arguments, so params and key from
				// later calls have no effect.
				if (instance != null)
				{
					return true;
				}
				else
				{
					try
					{
						// A null or empty key is only logged here. A null key then makes the
						// ByteArrayInputStream constructor throw, which the catch below turns into
						// a false return.
						if (keyContent == null)
						{
							HSSLog.e("HSSAgent", "no application.key was found/provided to HSSAgent");
						}
						else if (keyContent.length == 0)
						{
							HSSLog.e("HSSAgent", "empty application.key was found/provided to HSSAgent");
						}
						
						LgyKeyTool.installFromStream(context, new ByteArrayInputStream(keyContent));
						
						HSSAgent.instance = new HSSAgent(context, params, securityHandler);											
					}
					catch (Exception e) 
					{
						// Keeps any specific reason already set by the constructor; -1 is used
						// only when no cause was recorded.
						if (HSSAgent.getInitializeFailedReason() == 0)
							HSSAgent.initializeFailedReason = -1;
						e.printStackTrace();
						return false;
					}		
				}				
			}
		}
		finally 
		{
			try {HSSAgent.managerLock.unlock();} catch (Exception e) {}
		}
		return true;    	
	}
	
	public static HSSAgent instance()
	{
		synchronized(instanceLock)
		{
			return HSSAgent.instance;
		}
	}
	
	public static boolean isAndroidTV(Context context)
	{
		try
		{
			// The setting can only turn the answer to true, as a Boolean true or the string "true"
			// in any case. Any other value, or an exception such as a missing session listener,
			// falls back to the UI mode check.
			Object setting = HSSSessionListener.sInstance.getSetting("is_android_tv");
			if (setting != null)
			{
				HSSLog.d("HSSAgent", "isAndroidTV - setting : " + setting + ", of class " + String.valueOf(setting.getClass()));
				if (setting instanceof Boolean && (Boolean) setting == true)
				{
					return true;
				}
				else if (setting instanceof String && ((String) setting).equalsIgnoreCase("true"))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			HSSLog.w("HSSAgent", "exception when checking if isAndroid TV settings");
		}

		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		HSSLog.d("HSSAgent", "isAndroidTV - current UI Mode: " + uiModeManager.getCurrentModeType());
		// Television UI mode is reported as a TV.
		return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
	}
	
	public static boolean isAndroidTVBox(Context context)
	{
		try
		{
			// The setting can only force true. Any other value falls through to the LCD-based
			// choice below.
			Object setting = HSSSessionListener.sInstance.getSetting("is_android_tv_box");
			if (setting instanceof Boolean && (Boolean) setting == true)
			{
				return true;
			}
			else if (setting instanceof String && ((String) setting).equalsIgnoreCase("true"))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			
		}
		
		boolean fromLCD = false;
		
		try
		{
			Object setting = HSSSessionListener.sInstance.getSetting("android_tv_from_lcd");
			if (setting instanceof Boolean && (Boolean) setting == true)
			{
				fromLCD = true;
			}
			else if (setting instanceof String && ((String) setting).equalsIgnoreCase("true"))
			{
				fromLCD = true;
			}
		}
		catch (Exception e)
		{
			
		}
				
		// When android_tv_from_lcd is true, the native check decides, and the answer is true if
		// that native method cannot be linked. Otherwise the result is the same as isAndroidTV.
		if (fromLCD)
		{
			try
			{
				return is_android_tv_box();
			}
			catch (UnsatisfiedLinkError e)
			{
				return true;
			}
		}
		else
		{
			return isAndroidTV(context);
		}
	}
	
	public static boolean isEmulator()
	{
		try
		{
			// A true setting makes the device an emulator. Otherwise the native check decides.
			Object setting = HSSSessionListener.sInstance.getSetting("is_emulator");
			if (setting instanceof Boolean && (Boolean) setting == true)
			{
				return true;
			}
			else if (setting instanceof String && ((String) setting).equalsIgnoreCase("true"))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			
		}
		// Starts as true, so a device whose native method cannot be linked is reported as an
		// emulator.
		boolean methodDetection = true;
		try
		{
			methodDetection = is_emulator();	
		}
		catch (UnsatisfiedLinkError e)
		{
			
		}
		
		return methodDetection;
	}
	
	public static boolean isInitialized()
	{
		synchronized(instanceLock)
		{
	        return instance != null;
		}
	}
	
	public static boolean isRooted()
	{
		synchronized(instanceLock)
		{
		    if (instance != null)
		    {
		    	// The null argument is passed as the check's callback.
		    	return DeviceVerifier.sInstance.checkRoot((ParameterRunnable) null);
		    }
		    else
		    {
		        throw new IllegalStateException();
		    }
		}
	}
	
	public static int getStatsLevel()
	{
		try
		{
			// A present setting wins: an Integer is returned as it is, another Number is truncated
			// (2.7 gives 2), and any other type gives 0. With no setting, or on an exception, the
			// native level is used.
			Object setting = HSSSessionListener.sInstance.getSetting("stats_level");
			if (setting != null)
			{
				HSSLog.d("HSSAgent", "stats_level - setting : " + setting + ", of class " + String.valueOf(setting.getClass()));
				if (setting instanceof Integer)
				{
					return (Integer) setting;
				}
				else if (setting instanceof Number)
				{
					return ((Number) setting).intValue();
				}
				
				return 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			HSSLog.w("HSSAgent", "exception when checking stats_level settings");
		}
		return HSSAgent.stats_level();
	}
	
    public int getFingerprintFrequency()
    {
    	return HSSAgent.fingerprint_frequency();
    }
    
    public int getFingerprintTolerance()
    {
    	return HSSAgent.fingerprint_tolerance();
    }
    
	public HSSSecurityHandler getSecurityHandler()
    {
    	return this.mSecurityHandler;
    }
    
	/** The folder of the SDK's files in the shared storage. */
	public String getStorageFolderName()
	{
		return context.getPackageName();
	}

	public String getHssServiceId()
	{
		return HSSAgent.hss_service_id();
	}
	
	public String getHssUrl()
    {
		return HSSAgent.hss_url();
    }
	
    public boolean isFingerprintMandatory()
    {
    	return HSSAgent.fingerprint_mandatory();
    }
    
    public long getHDMaxBitrate()
    {
    	synchronized(instanceLock)
    	{
    		return HSSAgent.get_hd_root_max_bitrate();
    	}
    }
    
	public long getHDMaxPixels()
	{
		synchronized(instanceLock)
		{
			return HSSAgent.get_hd_root_max_pixels();
		}
	}
    
    public HSSParams getParams()
    {
    	return this.mParams;
    }
    
    /**
     * Probes once and caches the result. Later calls skip the probe and return the cached value at
     * once.
     */
    public int getSupportedDrmAgents()
    {  
    	// managerLock is held as a ReentrantLock for the whole call and also used as a monitor for
    	// the wait and notify below; these are separate mechanisms.
    	HSSAgent.managerLock.lock();
    	if (this.supportedDrmAgents == -1)
    	{
    		HSSLog.d("HSSAgent", "getSupportedDrmAgents: check");
    		// The probe runs on the agent's handler thread. That thread writes supportedDrmAgents
    		// itself and then sets checkComplete and notifies the waiter.
    		this.handler.post(new Runnable()
    		{
	    		@Override
	            public void run()
	            {            	            	
	            	HSSAgent.checkSupportedDrmAgents(HSSAgent.this);
	            	synchronized(HSSAgent.managerLock)
	            	{
	            		HSSAgent.setCheckComplete(HSSAgent.this, true);
	            		HSSAgent.managerLock.notifyAll();
	            	}
	            }
    		});
    		try
    		{	    		
    			synchronized(HSSAgent.managerLock)
    			{
    				// Waits at most 3000 ms, and only when the probe has not finished yet. The
    				// flag check stops a notify that came before the wait from being missed.
    				if (!this.checkComplete) 
    					HSSAgent.managerLock.wait(3000);
    			}
    			HSSLog.d("HSSAgent", "getSupportedDrmAgents: check done");
            	// If the probe is still running after the timeout, 0 is cached; a result the
            	// handler thread writes later replaces it.
            	if (supportedDrmAgents == -1)
            		supportedDrmAgents = 0;
    		}
    		catch (Exception e)
    		{
    			supportedDrmAgents = 0;
    		}
	    }
    	HSSAgent.managerLock.unlock();
	    return this.supportedDrmAgents;
    }
    
    public boolean isRootAllowedNative()
    {    	
    	return HSSAgent.is_root_allowed();
    }
    
    public boolean isTvOutputAllowedNative()
    {
    	return HSSAgent.is_tv_output_allowed();
    }
	
    public boolean isHDOverridable()
    {
		synchronized(instanceLock)
		{
	    	return HSSAgent.is_hd_root_overridable();
		}
    }
    
	public boolean isHDRootAllowed()
	{
		synchronized(instanceLock)
		{
			return HSSAgent.is_hd_root_allowed();
		}
	}
	
	public boolean isHDSWDRMAllowed()
	{
		synchronized(instanceLock)
		{
			return HSSAgent.is_hd_sw_drm_allowed();
		}
	}
	
	public boolean isMarlinAllowed()
	{
		synchronized(instanceLock)
		{
	    	return HSSAgent.is_marlin_allowed();
		}
	}
	
	public boolean isPlayreadyAllowed()
	{
		synchronized(instanceLock)
		{
	    	return HSSAgent.is_playready_allowed();
		}
	}
	
	/**
	 * The DeviceVerifier's decision is used when it exists; otherwise the native policy decides.
	 */
	public boolean isRootAllowed()
	{
		synchronized(instanceLock)
		{
			DeviceVerifier deviceVerifier = DeviceVerifier.sInstance;
			if (deviceVerifier != null)
			{
				return deviceVerifier.isRootAllowed();
			}
			else
			{
				return this.isRootAllowedNative();
			}
		}
	}
	
	public boolean isTVOutputAllowed()
	{
		synchronized(instanceLock)
		{
			DeviceVerifier deviceVerifier = DeviceVerifier.sInstance;
			if (deviceVerifier != null)
			{
				// An fp_tv_allowed setting, when present, decides alone and defaults to false if
				// it cannot be read as a boolean. Without it, the TV output checker decides.
				if (deviceVerifier.settings.hasKey("fp_tv_allowed"))
				{
					return (deviceVerifier.settings.getValueBool("fp_tv_allowed", false));
				}
				
				return (deviceVerifier.tvOutputChecker.checkTvOutput());
			}
			else
			{
				return this.isTvOutputAllowedNative();
			}
		}
	}
	
	public boolean isVerimatrixAllowed()
	{
		synchronized(instanceLock)
		{
	    	return HSSAgent.is_verimatrix_allowed();
		}
	}
	
    public boolean isStatsAfterPremiumContent()
    {
		try
		{
			// A present setting wins: a Boolean is returned as it is, a String is true only when
			// it equals "true" in any case, and any other type is false. With no setting, or on an
			// exception, the native value is used.
			Object setting = HSSSessionListener.sInstance.getSetting("stats_after_premium_content");
			if (setting != null)
			{
				HSSLog.d("HSSAgent", "stats_after_premium_content : " + setting + ", of class " + String.valueOf(setting.getClass()));
				if (setting instanceof Boolean)
				{
					return (Boolean) setting;
				}
				return setting instanceof String && ((String) setting).equalsIgnoreCase("true");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			HSSLog.w("HSSAgent", "exception when checking stats_after_premium_content settings");
		}
	
    	return HSSAgent.are_stats_after_premium_content();
    }
    
    public boolean isStatsDrmOnly()
    {
		try
		{
			// Same rules as isStatsAfterPremiumContent, applied to the player_stats_drm_only
			// setting.
			Object setting = HSSSessionListener.sInstance.getSetting("player_stats_drm_only");
			if (setting != null)
			{
				HSSLog.d("HSSAgent", "player_stats_drm_only : " + setting + ", of class " + String.valueOf(setting.getClass()));
				if (setting instanceof Boolean)
				{
					return (Boolean) setting;
				}
				return setting instanceof String && ((String) setting).equalsIgnoreCase("true");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			HSSLog.w("HSSAgent", "exception when checking player_stats_drm_only settings");
		}
	
    	return HSSAgent.are_stats_drm_only();
    }
    
	/**
	 * Passes a license request to the license acquisition delegate and keeps the callback
	 * that {@link #processLicenseResponse(int, byte[])} runs for the response.
	 * 
	 * @param responseRunnable the callback run with the license response
	 * @return true when no delegate is set, else the negation of the delegate's answer
	 */
	public static boolean sendLicenseRequest(final int api, final byte[] drmScheme, final byte[] payload, String location, String drmType, Map<String, String> sessionInfo, ParameterRunnable responseRunnable)
	{
		// The whole exchange holds requestLock, so ids are unique and match their stored
		// callbacks.
		synchronized (HSSAgent.requestLock)
    	{
	    	if (HSSAgent.licenseAcquisitionDelegate != null)
			{
				// The callback is stored before the delegate is asked. A delegate that answers at
				// once through processLicenseResponse therefore finds it, even on the same thread,
				// because the monitor is reentrant. The id is passed and then incremented, so the
				// first request gets 1 and the next 2.
				HSSAgent.pendingRequests.put(HSSAgent.requestId, responseRunnable);
				return (!HSSAgent.licenseAcquisitionDelegate.onHSSShouldSendLicenseRequest(HSSAgent.requestId++, api, drmScheme, payload, location, drmType, sessionInfo));
			}
	    	else
			{
				// delegate is not set, so we shouldn't be waiting for anything
				return true;
			}
    	}
	}

	/**
	 * Sets the delegate that license requests are passed to
	 * @param delegate the delegate implementing the respective methods
	 */
	public static void setLicenseAcquisitionDelegate(HSSLicenseAcquisitionDeledate delegate)
	{
		HSSAgent.licenseAcquisitionDelegate = delegate;
	}
	
	/**
	 * Runs the callback kept for the given request id with the license response
	 * @param responseId the request id that was given to the license acquisition delegate
	 * @param licenseResponse the license response
	 */	
	public static void processLicenseResponse(final int responseId, final byte[] licenseResponse)
	{
		ParameterRunnable responseRunnable = null;
		synchronized (requestLock)
		{
			// Removing the entry under the lock means each callback runs at most once, even if the
			// same id is answered twice.
			responseRunnable = HSSAgent.pendingRequests.remove(responseId);
		}
		
		if (responseRunnable != null)
		{			
			// we were waiting for the given request, we can continue our treatment
			try
			{
				// Runs outside requestLock, so the callback can send a new license request without
				// blocking. Its exceptions are logged and not propagated.
				responseRunnable.run(licenseResponse);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				HSSLog.e("HSSAgent", "processLicenseResponse: exception when trying to process response with id " + responseId);
			}
		}
		else
		{
			// no waiting runnable with given id: error
			HSSLog.e("HSSAgent", "processLicenseResponse: could not find request id " + responseId);	
		}
	}
	
	public Context getContext()
    {
		return this.context;
    }
	
	public static String getSystemProperty(String propName)
	{
		String propValue = null;
		try
		{
		    // Calls SystemProperties.get(String) through reflection. Any failure, including a
		    // missing class, returns null.
		    Method getter = systemPropertiesClass.getMethod("get", new Class[] {String.class});
		    propValue = (String)getter.invoke(null, new Object[] {propName});
		}
		catch (Exception e)
		{
			
		}

		return propValue;
	}
	
	public static void checkSupportedDrmAgents(HSSAgent manager)
	{
		boolean marlinSupported = false;
		boolean playreadySupported = false;
		int level = 0;
		
		// Marlin, PlayReady and Verimatrix each need two things: their native policy must allow
		// them, and their library file must be present in the app's native library directory.
		if (manager.isMarlinAllowed() && new File(manager.context.getApplicationInfo().nativeLibraryDir + "/" + "libWasabiJni.so").exists())
			marlinSupported = true;
		
		if (manager.isPlayreadyAllowed() && new File(manager.context.getApplicationInfo().nativeLibraryDir + "/" + "liblgymsdrm.so").exists())
			playreadySupported = true;			
		
		// Widevine is probed only from API 19. Below that, no Widevine bit is set.
		if (Build.VERSION.SDK_INT >= 19)
		{
 			try
 			{
 				HSSLog.d("HSSAgent", "getSupportedDrmAgents: this SDK supports Widevine, check device now");
 				boolean widevineSupported = ConfigProvider.getInstance().widevineSupported;
 				if (widevineSupported)
 					HSSLog.d("HSSAgent", "getSupportedDrmAgents: this device supports Widevine");

 				if (widevineSupported)
 				{
 					// The device's securityLevel property is upper-cased before it is compared, so
 					// "l1" counts as L1.
 					String maxLevel = ConfigProvider.getInstance().propertyReader.getPropertyString("securityLevel").toUpperCase();
 					if (widevineSupported)
 						HSSLog.d("HSSAgent", "getSupportedDrmAgents: maximum widevine level: " + maxLevel);

 					// L3 is forced by the params flag or by the device model being listed in
 					// params.
 					boolean forceL3 = manager.mParams.forceWidevineL3 || manager.mParams.modelsForcedWidevineL3.contains(Build.MODEL);
						
 					HSSLog.d("HSSAgent", "getSupportedDrmAgents: androidboot_locked=" + getSystemProperty("androidboot.flash.locked"));
				    					
 					try
 					{
 						Class<?> managerClass = Class.forName("PersistentDataBlockManager");
 						if (managerClass != null)
 						{	
 							HSSLog.d("HSSAgent", "getSupportedDrmAgents: PersistentDataBlockManager found");					
 							if (Build.VERSION.SDK_INT >= 23)
 							{
 								manager.context.getSystemService(managerClass);
 								HSSLog.d("HSSAgent", "getSupportedDrmAgents: we have the PersistentDataBlockManager instance");
 							}
 						}
 					}
 					catch (Exception e)
 					{
 						
 					}
 			
 					// A null ro.bootloader also forces L3. getSystemProperty returns null when the
 					// property cannot be read as well.
 					String sbl = getSystemProperty("ro.bootloader");
 					if (sbl == null)
 					{						// non-release build detected: force L3
 						HSSLog.d("HSSAgent", "getSupportedDrmAgents: this is not a release build (bootloader null), forcing widevine L3");
 						forceL3 = true;
 					}

 					// L1 gives 64 and L2 gives 32, unless L3 is forced. Any other reported level,
 					// or a forced L3, gives 8.
 					if (maxLevel != null && maxLevel.equals("L1") && !forceL3)
 						level = DRM_WIDEVINE_LEVEL_1;
 					else if (maxLevel != null && maxLevel.equals("L2") && !forceL3)
 						level = DRM_WIDEVINE_LEVEL_2;
 					else
 						level = DRM_WIDEVINE_LEVEL_3;
			
 					if (forceL3)
 					{
 						try
 						{
 							// Called only when L3 is forced. An exception here is logged and the
 							// level stays 8.
 							ConfigProvider.getInstance().releaseWidevine();
 						}
 						catch (Exception e)
 						{
 							// the forced L3 level is kept
 							HSSLog.e("HSSAgent", "getSupportedDrmAgents: exception when checking widevine support: " + e.getMessage());
 						}
 					}
 				}
 			}
 			catch (Exception e)
 			{
 				// An exception anywhere in the Widevine probe drops the Widevine bit completely.
 				level = 0;
 				HSSLog.e("HSSAgent", "getSupportedDrmAgents: exception when checking widevine support: " + e.getMessage());
 			}
		}
		
		boolean verimatrixSupported = false;
		if (manager.isVerimatrixAllowed() && new File(manager.context.getApplicationInfo().nativeLibraryDir + "/" + "libViewRightWebClient.so").exists())
			verimatrixSupported = true;
		
		// OR-ing the flags works because each one is a distinct bit. For example, Marlin, Widevine
		// L1 and PlayReady 1.2 give 2 | 64 | 1 = 67.
		manager.supportedDrmAgents = (marlinSupported ? DRM_MARLIN : 0) | level |
				(playreadySupported ? DRM_PLAYREADY_1_2 : 0) | (verimatrixSupported ? DRM_VERIMATRIX : 0);
	}
}
