package internal.core.managers;

import com.cytavex.hss.HSSLog;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parsing of the HSS back end's XML replies, and a count of the replies handled.
 */
public class HSSTracker
{
	public static int tracked;

	/** A namespace-aware factory: the SDK's handlers read element names as local names. */
	public static SAXParserFactory getParserFactory()
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}

	public static synchronized void track()
	{
		tracked++;
		HSSLog.d("HSSTracker", "HSS replies handled: " + tracked);
	}

	/** The offline Widevine licences of downloads: key set id and times, by PSSH (Base64). */
	public static final java.util.Map<String, Object[]> licenses = new java.util.concurrent.ConcurrentHashMap<String, Object[]>();

	public static void saveLicense(byte[] pssh, byte[] keySetId, long time, long expiry)
	{
		licenses.put(java.util.Base64.getEncoder().encodeToString(pssh), new Object[] { keySetId, time, expiry });
	}
}
