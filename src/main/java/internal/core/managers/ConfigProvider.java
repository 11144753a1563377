/*
 * A lazily created singleton holding whether Widevine is supported and one shared MediaDrm.
 * createMediaDrm opens the MediaDrm on first use, releaseWidevine closes it, and the next call
 * opens a new one. isWidevineL1 reads the securityLevel property through PropertyReader, which
 * opens the MediaDrm if needed.
 */
package internal.core.managers;

import android.media.MediaDrm;

import java.util.UUID;

/**
 * The device's Widevine support: whether the system has it and its properties.
 */
public class ConfigProvider
{
	public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

	public static ConfigProvider instance;

	public boolean widevineSupported;
	public PropertyReader propertyReader = new PropertyReader();
	public MediaDrm mediaDrm;

	public static synchronized ConfigProvider getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigProvider();
			// Support is checked once, when the instance is created.
			instance.widevineSupported = MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID);
		}
		return instance;
	}

	public synchronized MediaDrm createMediaDrm() throws Exception
	{
		if (mediaDrm == null)
			mediaDrm = new MediaDrm(WIDEVINE_UUID);
		return mediaDrm;
	}

	public synchronized void releaseWidevine()
	{
		if (mediaDrm != null)
			mediaDrm.close();
		mediaDrm = null;
	}

	public class PropertyReader
	{
		public String getPropertyString(String name) throws Exception
		{
			return createMediaDrm().getPropertyString(name);
		}
	}

	/** Whether the device's Widevine runs in its secure hardware (security level L1). */
	public boolean isWidevineL1()
	{
		try
		{
			// An unsupported scheme answers false without opening MediaDrm; any failure while
			// opening it or reading the property also gives false.
			return widevineSupported && "L1".equals(propertyReader.getPropertyString("securityLevel"));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
