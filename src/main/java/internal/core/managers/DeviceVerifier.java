package internal.core.managers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLog;
import com.cytavex.hss.HSSRequestManager;
import com.cytavex.hss.ParameterRunnable;
import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.tools.security.utils.CUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The agent's device checks: root, TV output, the security events the SDK's parts report, and
 * the device's fingerprint and credential with the back end.
 */
public class DeviceVerifier implements HSSRequestListener
{
	public static DeviceVerifier sInstance;

	public final Context context;
	public final HSSAgent agent;
	/** Whether a security setup is still running; the request queue waits for it. */
	public volatile boolean actionPending;
	public volatile boolean initialized;
	public Settings settings = new Settings();
	public TvOutputChecker tvOutputChecker = new TvOutputChecker();
	/** The device's credential from the back end ("public_key" request), null until it answers. */
	public String deviceSecret = null;
	/** The pending credential and fingerprint requests, -1 when none. */
	public int credentialRequestId = -1;
	public int fingerprintRequestId = -1;
	public volatile boolean fingerprintAccepted = false;
	public volatile boolean deviceBlocked = false;
	public final CopyOnWriteArraySet<FingerprintListener> listeners = new CopyOnWriteArraySet<FingerprintListener>();

	public DeviceVerifier(Context context, HSSAgent agent)
	{
		this.context = context;
		this.agent = agent;
		this.initialized = true;
	}

	/**
	 * @param onResult hears the answer too, when given
	 * @return whether the device is rooted
	 */
	public boolean checkRoot(ParameterRunnable onResult)
	{
		boolean rooted = RootChecker.isRooted(context);
		if (onResult != null)
			onResult.run(rooted);
		return rooted;
	}

	public boolean isRooted()
	{
		return checkRoot(null);
	}

	public boolean isRootAllowed()
	{
		if (settings.hasKey("fp_root_allowed"))
			return settings.getValueBool("fp_root_allowed", false);
		return agent.isRootAllowedNative();
	}

	/** What the device tells the back end about itself. */
	public HashMap<String, String> getDeviceInfo()
	{
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("model", Build.MODEL);
		info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		info.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
		return info;
	}

	/** A security event: 3 for lost or unreadable data, 12 for the back end refusing the app. */
	public void log(int level, String message)
	{
		HSSLog.w("DeviceVerifier", "event " + level + ": " + message);
	}

	public void addListener(FingerprintListener listener)
	{
		listeners.add(listener);
	}

	public String getDeviceSecret()
	{
		return deviceSecret;
	}

	/** Protected content waits until the back end has accepted the device's fingerprint. */
	public boolean shouldSendFingerprint()
	{
		return !fingerprintAccepted;
	}

	public boolean isFingerprintAccepted()
	{
		return fingerprintAccepted;
	}

	public boolean isDeviceBlocked()
	{
		return deviceBlocked;
	}

	/** Sends the device's information to the back end, once at a time. */
	public synchronized void sendFingerprint()
	{
		if (fingerprintRequestId >= 0)
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("m", "fingerprint");
		params.put("e", "hss");
		HSSRequestManager.sInstance.registerListener(this);
		fingerprintRequestId = HSSRequestManager.sInstance.addServiceRequest("fingerprint", "hss-lite/device",
				new JSONObject(getDeviceInfo()).toString().getBytes(), params, null, null, 0);
	}

	/** The key and iv of the files the back end encrypts for this device, from its credential. */
	public byte[] getPrimaryKey()
	{
		return deviceSecret != null ? Arrays.copyOf(CUtils.hssHashRaw(deviceSecret), 16) : null;
	}

	public byte[] getSecondaryKey()
	{
		return deviceSecret != null ? Arrays.copyOfRange(CUtils.hssHashRaw(deviceSecret), 16, 32) : null;
	}

	/**
	 * The back end's answers: the credential ("ok" then the secret), the fingerprint ("ok", or
	 * "blocked" for a device it refuses).
	 */
	@Override
	public void onHSSRequestComplete(int requestId, byte[] response, String alternateName)
	{
		String[] lines = response != null ? new String(response).split("\n") : new String[0];
		boolean ok = lines.length > 0 && lines[0].trim().equalsIgnoreCase("ok");
		if (requestId == credentialRequestId)
		{
			credentialRequestId = -1;
			if (ok && lines.length > 1)
				deviceSecret = lines[1].trim();
			for (FingerprintListener listener : listeners)
				listener.onServerPublicKeyCompleted(deviceSecret != null);
		}
		else if (requestId == fingerprintRequestId)
		{
			fingerprintRequestId = -1;
			fingerprintAccepted = ok;
			deviceBlocked = lines.length > 0 && lines[0].trim().equalsIgnoreCase("blocked");
			for (FingerprintListener listener : listeners)
				listener.onFingerprintCompleted(ok);
		}
	}

	@Override
	public void onHSSRequestError(int requestId, HSSError error)
	{
		if (requestId == credentialRequestId)
		{
			credentialRequestId = -1;
			for (FingerprintListener listener : listeners)
				listener.onServerPublicKeyCompleted(false);
		}
		else if (requestId == fingerprintRequestId)
		{
			fingerprintRequestId = -1;
			for (FingerprintListener listener : listeners)
				listener.onFingerprintCompleted(false);
		}
	}

	/** Settings of the back end, keyed "fp_*". */
	public static class Settings
	{
		public final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

		public boolean hasKey(String key)
		{
			return values.containsKey(key);
		}

		public boolean getValueBool(String key, boolean defaultValue)
		{
			Object value = values.get(key);
			if (value instanceof Boolean)
				return (Boolean) value;
			return value != null ? Boolean.parseBoolean(value.toString()) : defaultValue;
		}
	}

	public class TvOutputChecker
	{
		/** Allowed when the device shows on its own screen only, else as the licence says. */
		public boolean checkTvOutput()
		{
			DisplayManager displays = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			if (displays == null || displays.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length == 0)
				return true;
			return agent.isTvOutputAllowedNative();
		}
	}
}
