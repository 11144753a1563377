/*
 * Runs DRM challenge creation, license installation and rights checks through one PK12Wrapper that
 * is created when first needed. ensureAgentReady loads the native libraries and builds the wrapper
 * once. createChallenge and installDrmData call it first, then open the given header on the
 * wrapper, run one native operation and close it. The public methods are synchronized on the
 * handler, so these sequences on the shared native context do not interleave.
 */
package com.cytavex.hss;

import internal.core.managers.BaseDrmHandler;
import internal.core.managers.NativeLibraryLoader;

import android.content.Context;

import com.cytavex.drm.Constraints;
import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.tools.security.utils.CUtils;

import java.io.File;

/** DRM handler working through a PK12Wrapper */
public class PK12DRMHandler extends BaseDrmHandler {
	public Context context = null;

	public static PK12DRMHandler instance;
	public PK12Wrapper wrapper = null;

	static {
		// Loaded when the class is initialized, before any handler exists.
		System.loadLibrary("lgyhss");
	}

	public PK12DRMHandler(Context context) {
		this.context = context;
	}

	/**
	 * Returns true at once when a wrapper exists. Otherwise it needs an agent whose
	 * isPlayreadyAllowed returns true and liblgymsdrm.so in the app's native library directory,
	 * and it returns false without loading anything when either is missing.
	 */
	public synchronized boolean ensureAgentReady() {
		HSSLog.d("PK12DRMHandler ", "ensureAgentReady start for handler " + this);

		if (null != wrapper) {
			HSSLog.d("PK12DRMHandler ", "ensure agent ready : already loaded");
			return true;
		}

		if (HSSAgent.getInstance() == null	|| ! HSSAgent.getInstance().isPlayreadyAllowed() ||
                !new File(context.getApplicationInfo().nativeLibraryDir + "/liblgymsdrm.so").exists()) {
			HSSLog.d("PK12DRMHandler ", "ensure agent ready : Playready not supported");
			return false;
		}

		HSSLog.d("PK12DRMHandler ", "ensure agent ready : will load wrapper");
		try {
			// Creates the drm directory under the app files directory and loads these libraries
			// before PK12Wrapper is constructed; that class loads lgymsdrm in its own static block
			// on first use.
			new File(context.getFilesDir().toString() + "/drm").mkdirs();
			System.loadLibrary("openssl");
			NativeLibraryLoader.loadLibrary(context, "avutil");
			NativeLibraryLoader.loadLibrary(context, "avcodec");
			NativeLibraryLoader.loadLibrary(context, "avformat");
			NativeLibraryLoader.loadLibrary(context, "swscale");
			NativeLibraryLoader.loadLibrary(context, "swresample");
			NativeLibraryLoader.loadLibrary(context, "avfilter");
			NativeLibraryLoader.loadLibrary(context, "avdevice");
			System.loadLibrary("lgysplayer");
			// The constructor throws when no native context can be opened; that exception is not
			// caught here and reaches the caller with wrapper still null.
			wrapper = new PK12Wrapper(context);
			HSSLog.d("PK12DRMHandler ", "Calling createStandaloneSDRMContext, deviceID length " + CUtils.hssHashRaw(HSSAuthentManager.instance.getDeviceId()).length);
		} catch (DeviceIdUnavailableException e) {
			e.printStackTrace();
			return false;
		}

		HSSLog.d("PK12DRMHandler ", "ensureAgentReady end for handler " + this + ", success = " + (null != wrapper));
		return (null != wrapper);
	}

	private native int jni_get_lib_callback();

	/** Create a challenge. Returns a challenge string */
	public synchronized String createChallenge(byte[] priv, byte[] customData, StringBuffer logUrl) {
		ensureAgentReady();

		// there is no wrapper object at this point
		if (null == wrapper) {
			return null;
		}

		// get handle on specified header
		int res = wrapper.open(priv);
		if (res != 0) {
			HSSLog.w("PK12DRMHandler ", "open header failed: " + res);
			return null;
		}

		// An empty custom data array is passed to native code as null.
		if ((customData != null) && (customData.length == 0)) {
			HSSLog.w("PK12DRMHandler ", "fixing bug with empty custom data");
			customData = null;
		}

		StringBuffer challenge = new StringBuffer();
		// A null logUrl is replaced by a scratch buffer, so the native call always gets a URL
		// buffer.
		StringBuffer URLCopy = logUrl;
		if (null == URLCopy) {
			URLCopy = new StringBuffer();
		}
		StringBuffer errorString = new StringBuffer();
		res = wrapper.generateChallenge(customData, challenge, URLCopy, errorString);
		// The header is closed right after generation and before the result is checked, so a
		// failure does not leave it open.
		wrapper.close();
		if (res != 0) {
			HSSLog.w("PK12DRMHandler ", "generate challenge failed: " + res);
			return null;
		}

		return challenge.toString();
	}

	/** installs license data, returns the native result code */
	public synchronized int installDrmData(byte[] jdrmData, byte[] priv) {
		ensureAgentReady();

		// there is no wrapper object at this point
		if (null == wrapper) {
			// Returns 7 when no wrapper exists and 14 when the header cannot be opened; otherwise
			// it returns the value from native installLicense.
			return 7;
		}

		// get handle on the header associated to license
		int res = wrapper.open(priv);
		if (res != 0) {
			HSSLog.w("PK12DRMHandler ", "installDrmDataIntResult: open header failed: " + res);
			return 14;
		}

		StringBuffer acqURL = new StringBuffer();
		int ret = wrapper.installLicense(jdrmData, acqURL);
		wrapper.close();

		return ret;
	}

	/** get download rights */
	public synchronized HSSDownloadRights getDownloadRights(byte[] priv) {

		// get handle on the header associated to license
		wrapper.open(priv);

		Constraints constr = new Constraints();

		// getDownloadRights does not call ensureAgentReady, so a wrapper must already exist from
		// an earlier challenge or install call. It returns null when the native check fails;
		// otherwise it copies count, start, end, key id and the change-after-first-play flag.
		int res = wrapper.checkRights(constr);
		if (res != 0) {
			return null;
		}

		return new HSSDownloadRights(constr.getCount(), constr.getStart(), constr.getEnd(), wrapper.getKID(),
				constr.isChangeAfterFirstPlay());
	}
}
