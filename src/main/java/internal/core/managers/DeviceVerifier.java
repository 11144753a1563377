package internal.core.managers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSLog;
import com.cytavex.hss.ParameterRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's device checks: root, TV output, and the security events the SDK's parts report.
 */
public class DeviceVerifier
{
	public static DeviceVerifier sInstance;

	public final Context context;
	public final HSSAgent agent;
	/** Whether a security setup is still running; the request queue waits for it. */
	public volatile boolean actionPending;
	public volatile boolean initialized;
	public Settings settings = new Settings();
	public TvOutputChecker tvOutputChecker = new TvOutputChecker();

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
