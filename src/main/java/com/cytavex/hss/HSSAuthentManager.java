package com.cytavex.hss;

import support.util.text.log.LogBuilder;
import internal.core.managers.PendingDeviceIdTask;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.RootChecker;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.hss.utils.CpuInfo;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Manager class for managing authentication information.
 * It manages HSS device identification and installation identification.
 *
 */
public class HSSAuthentManager {

	/** The context. */
	public Context context = null;

	/** The status. */
	public int status = 3;

	/** The prefs. */
	public PrefFile prefs = null;

	/** The wifi manager. */
	public WifiManager wifiManager = null;

	/** The rooted. */
	public Boolean rooted = null;

	/** The handler. */
	public Handler handler = new Handler(Looper.getMainLooper());

	/** The singleton. */
	public static HSSAuthentManager instance = null;

	/** The cpu info. */
	public CpuInfo cpuInfo = new CpuInfo();

	/** The prefs loaded. */
	public boolean prefsLoaded = false;

	/** The agent. */
	public HSSAgent agent;

	/**
	 * Instantiates a new hSS authent manager.
	 *
	 * @param context
	 *            the context
	 * @param agent
	 *            the agent
	 */
	public HSSAuthentManager(Context context, HSSAgent agent) {
		this.context = context.getApplicationContext();
		this.agent = agent;
		initPrefs();
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

		// Must follow initPrefs and the wifiManager lookup, because resolveDeviceId checks
		// prefsLoaded and dereferences wifiManager.
		resolveDeviceId();

        // get screen size at startup assuming it will not change
        final Resources resources = Resources.getSystem();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics != null) {
            // Storing the longer side first keeps the ROM ID the same in either orientation. Both
            // values stay 0 when no metrics are available.
            screenMax = Math.max(metrics.widthPixels, metrics.heightPixels);
            screenMin = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

		// The thread holds this object's monitor for the whole root check, so every synchronized
		// method, including getUuid and resolveDeviceId, waits until it finishes. It is a daemon
		// so it never keeps the process alive.
		Thread tmpThread = new Thread() {
			public void run() {
				synchronized (HSSAuthentManager.this) {
					// compute the root state in background
					rooted = RootChecker.isRooted(HSSAuthentManager.this.context) || CUtils.nCR();
				}
			}
		};
		tmpThread.setDaemon(true);
		tmpThread.start();
	}

	/**
	 * Resolve device id.
	 */
	public synchronized void resolveDeviceId() 
	{
        // When the encrypted preferences could not be loaded, this returns before status is set,
        // so status keeps its initial 3 and getDeviceId, getUuid and isDeviceIdAvailable all
        // report the ID as unavailable.
        synchronized (this) {
            if (!prefsLoaded)
                return;
        }

		status = OK;
		String prefDeviceId = prefs.getValueString("deviceId");
        String androidId = prefs.getValueString("ANDROID_ID");

        // compute the Android Secure Id
        String newAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to Settings.System with the same key when the secure setting returns null.
        if (newAndroidId == null)
        	newAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		LogBuilder.log("Android ID is: ", newAndroidId, "HSSAuthentManager");

		// alert if it changes
		if (androidId != null && !newAndroidId.equals(androidId)) {
			HSSLog.w("HSSAuthentManager", "Android ID changed since last run");
		}
		// else, save it as backup
		else {
			prefs.putString("ANDROID_ID", newAndroidId);
		}
		
		// Compute the real Wi-Fi ID.
		String wifiId = null;

		WifiInfo wifiInfo;
		boolean prevState;
		try {
			wifiInfo = wifiManager.getConnectionInfo();
		} catch (Exception e) { wifiInfo = null; }
		prevState = wifiManager.isWifiEnabled();

        // handle BTV case
        boolean isBTV = "bouygues.btv".equalsIgnoreCase(agent.getHssServiceId());

        // step 1
		if (wifiInfo != null && wifiInfo.getMacAddress() != null && !wifiInfo.getMacAddress().toLowerCase().equals("02:00:00:00:00:00")) {
			HSSLog.d("HSSAuthentManager", "got MAC address from connectionInfo");
			wifiId = wifiInfo.getMacAddress().toUpperCase();
		} else { // else, read it from /sys
			try {
                byte macBytes[] = FileUtils.getFile("/sys/class/net/wlan0/address");
                wifiId = new String(macBytes).trim();

                // a fake mac address may be returned instead of an exception
                if (wifiId.toLowerCase().equals("02:00:00:00:00:00"))
                    throw new IOException("fake mac address detected");

                HSSLog.d("HSSAuthentManager", "got MAC address from /sys/");
                wifiId = wifiId.toUpperCase();
            }
            // step 2
            catch (Exception e) {
                wifiId = null;

				// if wifi is not enabled
		        HSSLog.d("HSSAuthentManager", "/sys/class/net/wlan0/address unavailable, step1");

                // Wi-Fi is switched on only when it was off, the service is not BTV, and the API
                // level is 23 or lower.
                if (!prevState && !isBTV && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    HSSLog.d("HSSAuthentManager", "try to enable wifi");

                    try {
                        wifiManager.setWifiEnabled(true);

                        // Polls for up to 50 × 100 ms, about 5 s. The file is read even if the
                        // state never reached ENABLED.
                        int wifiTries = 0;
                        while (wifiTries < 50) {
                            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                                break;
                            wifiTries++;

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }

                        // get the MAC address in a synchronous way
                        byte macBytes[] = FileUtils.getFile("/sys/class/net/wlan0/address");

                        wifiId = new String(macBytes).trim();

                        // a fake mac address may be returned instead of an exception
                        if (wifiId.toLowerCase().equals("02:00:00:00:00:00"))
                            throw new IOException("fake mac address detected");

                        // Wi-Fi was off before, so it is switched off again on success and also in
                        // the catch below.
                        wifiManager.setWifiEnabled(false);

                        wifiId = wifiId.toUpperCase();
                    } catch (Exception e2) {
                        try {
                            wifiManager.setWifiEnabled(false);
                        } catch (Exception e3) {
                        }

                        HSSLog.d("HSSAuthentManager", "/sys/class/net/wlan0/address unavailable step2");
                        wifiId = null;
                    }
                }

                // step 3
                if (wifiId == null) {
                    try {
                        HSSLog.d("HSSAuthentManager", "get MAC address, BTV way");

                        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                        for (NetworkInterface intf : interfaces) {
                            if (!intf.getName().equalsIgnoreCase("wlan0"))
                                continue;

                            byte[] mac = intf.getHardwareAddress();
                            // Only wlan0 is examined. A missing or placeholder address ends the
                            // search with wifiId still null.
                            if (mac == null)
                                break;

                            StringBuilder buf = new StringBuilder();
                            // %02X on a byte prints two hex digits, negative values included:
                            // {0x00, (byte)0xAB} becomes "00:AB:", and the trailing ':' is then
                            // dropped.
                            for (byte aMac : mac)
                                buf.append(String.format("%02X:", aMac));
                            if (buf.length() > 0)
                                buf.deleteCharAt(buf.length() - 1);

                            // ignore the fake mac address
                            if (buf.toString()
                                    .equalsIgnoreCase("02:00:00:00:00:00"))
                                break;

                            wifiId = buf.toString().toUpperCase();
                            break;
                        }
                    } catch (Exception ex2) { wifiId = null; }
                }
			}
		}

		LogBuilder.log("MAC address is: ", wifiId, "HSSAuthentManager");

		// After this cascade wifiId is only logged; getDeviceId and getUuid read the stored
		// "deviceId". A first run stores the MAC, or the Android ID when no MAC was found. Later
		// runs keep the stored ID unless a new one of a different kind was found, and even then
		// nothing is written.
		if (wifiId == null && prefDeviceId == null) {
			prefs.putString("deviceId", newAndroidId);
			wifiId = newAndroidId;
		} else if (wifiId != null && prefDeviceId == null) {
			prefs.putString("deviceId", wifiId);
		} else if (wifiId == null && prefDeviceId != null) {
			status = USING_PREF_ID;
			wifiId = prefDeviceId;
		} else if (!wifiId.equals(prefDeviceId)) {
			// keep the stored ID when both IDs are of the same kind
			// (both contain a ':' past the first character, or neither does)
			if (wifiId.indexOf(':') * prefDeviceId.indexOf(':') > 0) {
				status = USING_PREF_ID;
				wifiId = prefDeviceId;
			}
		}

		LogBuilder.log("using device ID: ", wifiId, "HSSAuthentManager");

        // The pending check is retried on the main looper after 2000 ms.
        if (status == DEVICE_ID_PENDING) {
			handler.postDelayed(new PendingDeviceIdTask(this), 2000L);
		}

		savePrefs();
	}

	/** Encrypted key, as hex. */
	public native static String key_crypted();

	/** Encrypted iv, as hex. */
	public native static String iv_crypted();

	/** Encrypted signature, as hex. */
	public native static String sig_crypted();

	/** Encrypted android ID, as hex. */
	public native static String aid_crypted();

    /** The Constant OK. */
	private final static int	OK					= 0;
	
	/** The Constant USING_PREF_ID. */
	private final static int	USING_PREF_ID		= 1;
	
	/** The Constant DEVICE_ID_PENDING. */
	private final static int	DEVICE_ID_PENDING	= 5;

	/**
	 * Gets the uuid.
	 *
	 * @return the uuid
	 * @throws DeviceIdUnavailableException
	 *             the device id unavailable exception
	 */
	public synchronized String getUuid() throws DeviceIdUnavailableException {
		if (status == OK || status == USING_PREF_ID) {
            // The UUID is bound to both the decrypted signature and the stored device ID, so a
            // change to either gives a different UUID.
            String hash = CUtils.hssHash(getSignature() + getDeviceId());
            return HSSUtils.formatEUUID(hash);
		} else {
			throw new DeviceIdUnavailableException();
		}
	}

    /**
     * Gets the uuid based on last written deviceId.
     *
     * @return the uuid
     */
    public synchronized String getStoredUuid() {
        // Skips the status check, so it works even when the device ID is unavailable.
        String hash = CUtils.hssHash(getSignature() + prefs.getValueString("deviceId"));
        return HSSUtils.formatEUUID(hash);
    }

    /**
     * Gets the aid.
     *
     * @return the aid
     */
	public String getAid() {
		return decryptHex(aid_crypted());
	}

	/**
	 * Gets the device id.
	 *
	 * @return the device id
	 * @throws DeviceIdUnavailableException
	 *             the device id unavailable exception
	 */
	public String getDeviceId() throws DeviceIdUnavailableException {
		if (status == OK || status == USING_PREF_ID) {
			return prefs.getValueString("deviceId");
		} else {
			throw new DeviceIdUnavailableException();
		}
	}

	/**
	 * Gets the installation id.
	 *
	 * @return the installation id
	 */
	public synchronized String getInstallationId() {

        synchronized (this) {
            if (!prefsLoaded)
                return null;
        }

        return prefs.getValueString("I");
	}

    public int screenMax, screenMin;

	/**
	 * Gets the rom id.
	 *
	 * @return the rom id
	 */
	public String getRomId() {
		if (rooted == null) {
			HSSLog.e("HSSAuthentManager", "blocking root check for ROMID");
		}
		synchronized (this) {
			// The check is repeated under the lock so a result already stored by the background
			// thread is not computed a second time.
			if (rooted == null) {
				rooted = RootChecker.isRooted(context) || CUtils.nCR();
			}
		}

		String cpuInfoStr = cpuInfo.toString();

        String deviceType = "Android"; // fallback type
        try {
            if (HSSAgent.isAndroidTV(context))
                deviceType = "AndroidTV";
            else if (HSSAgent.isAndroidTVBox(context))
                deviceType = "AndroidBox";
            else if (HSSAgent.isEmulator())
                deviceType = "AndroidEmulator";
        } catch (Exception e) {
            // keep the fallback type
        }

        // Fields are joined with '/', for example
        // "maker/model/AndroidTV/9/inc/cpu/1920x1080/false", which is why each free-text field is
        // escaped.
        return escapeSlash(Build.MANUFACTURER) + "/"
                + escapeSlash(Build.MODEL) + "/"
                + deviceType + "/"
                + escapeSlash(Build.VERSION.RELEASE) + "/"
                + escapeSlash(Build.VERSION.INCREMENTAL) + "/"
                + escapeSlash(cpuInfoStr) + "/"
                + screenMax + "x" + screenMin + "/"
                + rooted;
	}

	/**
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	public String getTimestamp() {
		// Seconds since the epoch, taken from the secure clock whenever HSSClockManager has been
		// created.
		if (HSSClockManager.instance == null)
			return String.valueOf((System.currentTimeMillis() / 1000L));
		else
			return String.valueOf((HSSClockManager.instance.getSecureTimeMillis() / 1000L));
	}

	/**
	 * Gets the signature.
	 *
	 * @return the signature
	 */
	public String getSignature() {
		return decryptHex(sig_crypted());
	}

	/**
	 * Checks for nonce.
	 *
	 * @return true, if successful
	 */
	public boolean hasNonce() {
        synchronized (this) {
            if (!prefsLoaded)
                return false;
        }
		return prefs.hasKey("Nonce");
	}

	/**
	 * Checks if is device id available.
	 *
	 * @return true, if is device id available
	 */
	public synchronized boolean isDeviceIdAvailable() {
		return status == OK || status == USING_PREF_ID;
	}

	/**
	 * Inits the prefs.
	 */
	public void initPrefs() {
		// On every failure path prefs becomes an empty in-memory file and prefsLoaded stays false,
		// so savePrefs never overwrites the stored encrypted file with empty data.
		CryptoManager cryptoMgr = CryptoManager.getInstance();
		
		// error, no crypto manager available, create empty prefs
		if (cryptoMgr == null) {
			prefs = new PrefFile();
			return;
		}

		// we have a crypto manager, try to load preferences
		try {
			if (cryptoMgr.hasEncryptedFile("HSSAuthenticationPreferences")) {
				try {
					prefs = new PrefFile(cryptoMgr.loadFile("HSSAuthenticationPreferences", false));
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// Second attempt with the flag set to true; if it also fails, the
						// corruption is reported and the method returns before prefsLoaded is set.
						prefs = new PrefFile(cryptoMgr.loadFile("HSSAuthenticationPreferences", true));
					} catch (Exception ex) {
						ex.printStackTrace();
						if (DeviceVerifier.sInstance != null)
							DeviceVerifier.sInstance.log(3, "Preferences of HSSAuthentManager have been corrupted");

						prefs = new PrefFile();
						return;
					}
				}
			} else {
				// No file yet: start empty but mark as loaded, so the first savePrefs creates the
				// file.
				prefs = new PrefFile();
			}

	        synchronized (this) {
	            prefsLoaded = true;
	        }
		} catch (Exception e) {
            prefs = new PrefFile();

			DeviceVerifier verifier = DeviceVerifier.sInstance;
			if (verifier != null)
				verifier.log(3, "Preferences of HSSAuthentManager have been corrupted");
		}
	}

	/**
	 * Clear installation id.
	 */
	public void clearInstallationId() {
        synchronized (this) {
            if (!prefsLoaded)
                return;
        }
		prefs.removeValue("I");
		savePrefs();
	}

	/**
	 * Clear nonce.
	 */
	public void clearNonce() {
        synchronized (this) {
            if (!prefsLoaded)
                return;
        }
		prefs.removeValue("Nonce");
		savePrefs();
	}

    /**
     * Saves prefs if loaded only.
     */
    public void savePrefs() {
        synchronized (this) {
            if (!prefsLoaded)
                return;
        }
        if (CryptoManager.getInstance() != null && !CryptoManager.getInstance().saveFile(prefs.getData(),	"HSSAuthenticationPreferences"))
            HSSLog.e("HSSAuthentManager", "Could not save preferences");
    }

	/**
	 * Hash with nonce.
	 *
	 * @param data
	 *            the data
	 * @return the string
	 */
	public synchronized String hashWithNonce(String data)
	{
		try
		{
			// Hashes, in this order, the decrypted IV text, the stored nonce, data and the device
			// ID. Returns null when the device ID is unavailable.
			return CUtils.hssHash(String.format("%s%s%s%s", decryptHex(iv_crypted()), prefs.getValueString("Nonce"), data, getDeviceId()));
		} 
		catch (DeviceIdUnavailableException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Escape slash.
	 *
	 * @param str
	 *            the str
	 * @return the string
	 */
	public final String escapeSlash(String str) {
		if (str == null)
			return "";
		// "A/B" becomes "A%2FB". Null becomes an empty field, so the field count stays the same.
		return str.replace("/", "%2F");
	}

    /**
     * Hash bytes.
     *
     * @param data
     *            the data
     * @param bb
     *            the bb
     * @return the string
     */
	public String hashBytes(String data, byte[] bb) {
		String sig = getSignature() + data;
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream(
				bb.length + sig.length());
		try {
			// getBytes and the new String in decryptHex both use the platform default charset.
			dataStream.write(sig.getBytes());
			dataStream.write(bb);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return CUtils.hssHash(dataStream.toByteArray());
	}

	/**
	 * Decrypt hex.
	 *
	 * @param hex
	 *            the hex
	 * @return the string
	 */
	public final String decryptHex(String hex) {
		// derive the key
		byte[] keyKey = CUtils
				.hssHashRaw("A75F32BBCD08275928305024EA1272478249283848285091092849831502073019753");
		// generate iv
		byte[] tmpIv = CUtils
				.hssHashRaw("BCDE183712304ADE26019185A6A6A7B7E6DCEF3204274");

		// keep the first 16 bytes of each
		byte[] keka = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(keyKey, 0, keka, 0, 16);
		System.arraycopy(tmpIv, 0, iv, 0, 16);

		byte[] data = HSSUtils.parseHexString(hex);
		data = CUtils.nDBCTR(iv, keka, data);

		return new String(data);
	}

	/**
	 * Encrypt bytes.
	 *
	 * @param b
	 *            the b
	 * @param nonce
	 *            the nonce
	 * @return the byte[]
	 */
	public byte[] encryptBytes(byte[] b, String nonce) {
		byte[] key = HSSUtils.parseHexString(decryptHex(key_crypted()));
		// Each nonce gives a different IV: the hash of the decrypted IV text plus the nonce, cut
		// to 16 bytes.
		byte[] iv = CUtils.hssHashRaw(decryptHex(iv_crypted()) + nonce);

		byte[] tmpIv = new byte[16];
		System.arraycopy(iv, 0, tmpIv, 0, 16);

		return CUtils.nDBCTR(key, tmpIv, b);
	}
}
