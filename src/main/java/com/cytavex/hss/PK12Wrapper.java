/*
 * Wraps one native DRM context handle and exposes its native functions as instance methods. The
 * constructor opens the context with the application context and keeps the handle, and it throws
 * if the handle is 0. Most methods pass nativeHandle to a static native function, following an
 * open, operate, close order for headers and files, while release frees the context once. The
 * private helpers load and save certificate data through CryptoManager or the app assets, and they
 * provide the hashed device id and secure time.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.res.AssetManager;

import com.cytavex.drm.Constraints;
import com.cytavex.hss.exceptions.DeviceIdUnavailableException;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles PlayReady chain for a context.
 */
public class PK12Wrapper {

	/** lib loading */
	static {
		// Loaded on first use of the class, after PK12DRMHandler has loaded its other libraries.
		System.loadLibrary("lgymsdrm");
	}

	/** native handle */
	public long nativeHandle = 0;
	public Context context;

	/** cstr */
	public PK12Wrapper(Context context) {

	// Keeping the application context means the wrapper does not hold on to an activity or
	// service.
	this.context = context.getApplicationContext();
		DrmContextOpenResult openResult = this.open_context(this.context);


		// openError stays 0 if open_context returns null, so the exception then carries 0.
		int openError = 0;
		if (openResult != null) {
			this.nativeHandle = openResult.drmContext;
			openError = openResult.drmError;
		}

		if (nativeHandle == 0) {
			throw new OpenDrmContextException("Could not create native context", openError);
		}
	}

    /** loads certificate data from encrypted storage or assets */
    private byte[] getData(String file) {
        HSSLog.d("PK12Wrapper", "getting certs though HSS : " + file);
        // With remote certificates, the file is read from encrypted storage. When that gives null,
        // the four certificate names are retried with the .encr extension, so priv.dat becomes
        // priv.encr, while any other name is retried unchanged.
        if (!HSSAgent.local_certificates()) {
            byte[] rightsData = CryptoManager.getInstance().loadFile(file, false);
			if (rightsData == null) {
                HSSLog.d("PK12Wrapper", "trying with encr extension");
				if (file.equals("bgroupcert.dat")) {
					file = file.replace(".dat", ".encr");
				} else if (file.equals("devcerttemplate.dat")) {
					file = file.replace(".dat", ".encr");
				} else if (file.equals("priv.dat")) {
					file = file.replace(".dat", ".encr");
				} else if (file.equals("zgpriv.dat")) {
					file = file.replace(".dat", ".encr");
				}
				rightsData = CryptoManager.getInstance().loadFile(file, false);
			}
			return rightsData;
		} else {
            // With local certificates, the four certificate names always come from the assets and
            // are never read from storage. Other names come from encrypted storage, read first
            // with the false flag and then with true, or give null when no encrypted file exists.
            boolean isCert = file.equals("bgroupcert.dat") || file.equals("devcerttemplate.dat") ||
					file.equals("priv.dat") || file.equals("zgpriv.dat");
            boolean cryptoExists = !isCert && CryptoManager.getInstance().hasEncryptedFile(file);
			if (cryptoExists) {
                HSSLog.d("PK12Wrapper", "getting certs (from storage) though HSS : " + file);
                byte[] data = CryptoManager.getInstance().loadFile(file, false);
                if (data == null) {
                    data = CryptoManager.getInstance().loadFile(file, true);
                }
				return data;
			} else {
				if (isCert) {
                    HSSLog.d("PK12Wrapper", "getting certs (from assets) though HSS : " + file);
					return getFileFromAssets(file);
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Returns the raw hash of the device id, or null when the id is unavailable.
	 */
	private byte[] getDeviceID() {
        try {
            return CUtils.hssHashRaw(HSSAuthentManager.instance.getDeviceId());
        } catch (DeviceIdUnavailableException e) {
            return null;
        }
    }

    /** saves certificate data to encrypted storage */
    private void saveData(String name, byte[] def) {
        HSSLog.d("PK12Wrapper", "saving certs though HSS : " + name);
        CryptoManager.getInstance().saveFile(def, name);
	}

	public int prepareHandle(long[] handle) {
		return prepare_handle(nativeHandle, handle);
	}

	public int checkRights(Constraints constr) {
		return check_rights(nativeHandle, constr);
	}

	/** opens a file */
	public int open(String filePath) {
		return open_file(nativeHandle, filePath);
	}

	/** opens a header */
	public int open(byte[] b) {
		return open_header(nativeHandle, b);
	}

	/** closes what was opened */
	public void close() {
		close(nativeHandle);
	}

	/** the release of that wrapper's native resources */
	public void release() {
		// Zeroing the handle keeps a second call from releasing the context again; later calls on
		// this wrapper pass 0 to native code.
		if (nativeHandle != 0) {
			release_context(nativeHandle);
		}

		nativeHandle = 0;
	}

	public int releaseHandle(long handle) {
		return release_handle(nativeHandle, handle);
	}

	public int deleteLicenses(String kid) {
		return delete_licenses(nativeHandle, kid);
	}

	/**
	 * The native call fills challenge, regURL and ackURL; PK12DRMHandler passes its log URL buffer
	 * as regURL and an error buffer as ackURL.
	 */
	public int generateChallenge(byte[] custData, StringBuffer challenge, StringBuffer regURL, StringBuffer ackURL) {
		return generate_challenge(nativeHandle, custData, challenge, regURL, ackURL);
	}

	public String getClientInfo() {
		return get_client_info(nativeHandle);
	}

	/** get key id */
	public String getKID() {
		return get_kid(nativeHandle);
	}

	/**
	 * Returns time from the secure clock, not the device clock.
	 */
	public long getTime() {
		return HSSClockManager.instance.getSecureTimeMillis();
	}

	public int installLicense(byte[] license, StringBuffer errorString) {
		return install_license(nativeHandle, license, errorString);
	}

	public int install_license_ack(byte[] custData) {
		return install_license_ack(nativeHandle, custData);
	}

	/** opens the native context */
	private native DrmContextOpenResult open_context(Context context);

	public native static int open_file(long nativeHandle, String fullPath);

	public native static int open_header(long nativeHandle, byte[] header);

	public native static int prepare_handle(long nativeHandle, long[] ptr);

	public native static void release_context(long id);

	public native static int release_handle(long nativeHandle, long handle);

	public native static void close(long nativeHandle);

	public native static int generate_challenge(long nativeHandle,
												byte[] custData, StringBuffer challenge, StringBuffer regURL,
												StringBuffer ackURL);

	public native static String get_client_info(long nativeHandle);

	public native static String get_kid(long nativeHandle);

	public native static int check_rights(long nativeHandle, Constraints constr);

	public native static int delete_licenses(long nativeHandle, String kid);

	public native static int install_license(long nativeHandle, byte[] license,	StringBuffer errorString);

	public native static int install_license_ack(long nativeHandle,	byte[] custData);

	/**
	 * Filled by open_context with the native error code and the context handle; the constructor
	 * treats a handle of 0 as failure.
	 */
	public class DrmContextOpenResult
	{
		public int drmError;
		public long drmContext;
	}
    /**
     * Reads an asset into memory in 64-byte chunks; returns null when the asset cannot be opened
     * or read.
     */
    public byte[] getFileFromAssets(String name){
        AssetManager assetManager = context.getAssets();

        byte[] buff = new byte[64];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream input = assetManager.open(name)) {
            while (true) {
                int bytesread = input.read(buff, 0, buff.length);
                // A read of 0 or -1 ends the loop; because the buffer is not empty, a read returns
                // -1 only at the end of the stream.
                if (bytesread <= 0) {
                    break;
                } else
                    bos.write(buff, 0, bytesread);
            }
            return bos.toByteArray();

        } catch (IOException e) {
            return null;
        }
    }
}
