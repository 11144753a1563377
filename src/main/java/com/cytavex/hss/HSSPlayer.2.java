/*
 * Serves as the callback hub for a media player: it picks a DRM module for the playback module,
 * supplies per-handle key data, and passes position, track and video queries on to playbackModule.
 * getPreferedModule decides which protection schemes the current content or download can use. It
 * then blocks until the handler thread fills supportedDrmMask and picks an id from the authorized
 * list, honouring drmPreferences. getSpecificData reads handleKeyIds and keyStatusByKey, which
 * must be filled elsewhere, and may poll for about four seconds. While playbackModule is null, the
 * accessors return neutral defaults.
 */
package com.cytavex.hss;

import internal.core.managers.FingerprintListener;
import hss.player.core.HSSDataSource;
import internal.core.managers.HSSStateListener;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.security.CryptoManager;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HSSPlayer implements HSSDownloadListener, HSSStateListener, HSSRequestListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, 
        SPlayerModuleInitHandler, FingerprintListener, LgyPlayer.AdaptiveStreamingListener, MediaPlayer.OnBufferingUpdateListener,
        LgyPlayer.ExtraInfoListener, MediaPlayer.OnVideoSizeChangedListener {

	public Context context = null;
	/**
	 * Null until a playback module is attached; each accessor below checks it and falls back to 0,
	 * -1, null or an empty string.
	 */
	public HSSDataSource playbackModule = null;
	/**
	 * Read through the synchronized getState, so writers should hold the same monitor.
	 */
	public PlayerState state = PlayerState.INITIALIZED;

    /* the optional download */
    public HSSDownload download = null;

    /** DRMs attributes **/
    public static UUID widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    public SurfaceHolder surfaceHolder = null;
    public FrameLayout frameLayout = null;

    public boolean bandwidthLimited = false;

    public MediaPlayer.OnBufferingUpdateListener bufferingListener = null;

    /**
     * Offset list scanned by getMaximumPosition, which resumes from lastOffsetIndex;
     * lastUpdateTime holds the wall-clock millis of its last estimate.
     */
    public ArrayList<Long> byteOffsets = null;
    public long lastUpdateTime = 0;
    public int lastOffsetIndex = 0;
	
	// configuration
	public String contentUrl = null;
	/**
	 * Any non-empty value among these lets getPreferedModule count a scheme as usable, because it
	 * gives a place to get a license from.
	 */
	public byte[] challengeData = null;
	public String licenseUrl = null;
    public String challengeUrl = null;
    public String cdnHeader = null;
    public String marlinLicenseToken = null;

    public static boolean debugEnabled;
	
	/**
	 * Module ids in priority order; when null, the order of the authorized array decides instead.
	 */
	public List<Integer> drmPreferences = null;
	
	/**
	 * Must be set before getPreferedModule runs and must not belong to the calling thread, since
	 * that thread waits on drmLock until the posted task notifies it.
	 */
	public Handler handler;
	
	/**
	 * Monitor used to hand supportedDrmMask from the handler thread back to getPreferedModule.
	 */
	public Object drmLock = new Object();

	// DRM agents mask supported by this device
	public int supportedDrmMask = 0;
    public boolean drmPersonalizeFailed = false;
    public boolean closing = false;
	
    public int drmLicenseError = 0;
    /**
     * When true, getPreferedModule returns -1 at once and the key-status wait in getSpecificData
     * ends.
     */
    public boolean stopped = false;

    public enum PlayerState {
    	UNINITIALIZED, INITIALIZED, ERROR, OPENING, OPENED, COMPLETED, PLAYING, SEEKING, BUFFERING,
    };

	/**
	 * Returns an id from authorized that passes the checks below, or -1 when the player is stopped
	 * or nothing qualifies.
	 */
	@Override
	public int getPreferedModule(int[] authorized) {
        HSSLog.d("HSSPlayer", "get preferred module - start");
        if (stopped) {
            HSSLog.d("HSSPlayer", "get preferred module - stop, player was stopped, return -1");
            return -1;
        }
        // check media encryption/protection
        // protection type 4: Marlin
        boolean marlinSupported = false;
        // A scheme is considered when there is no download, when the download was installed with
        // that protection, or when its license is fetched later, so an offline download is
        // otherwise held to its own scheme.
        if (download == null || download.getInstalledProtectionType() == HSSDownload.PROTECTION_MARLIN || download.retrieveLicenseLater()) {
            // Needs the allowed flag, the native library present in the app's native library
            // directory, and at least one source a license can come from.
            if (marlin_allowed() && new File(context.getApplicationInfo().nativeLibraryDir + "/libWasabiJni.so").exists()
                    && ((marlinLicenseToken != null && !marlinLicenseToken.isEmpty())
                    || (contentUrl != null && !contentUrl.isEmpty())
                    || download != null)) {
                marlinSupported = true;
            }
        }
        // protection type 2: Playready
        boolean playreadySupported = false;
        if (download == null || download.getInstalledProtectionType() == HSSDownload.PROTECTION_PR || download.retrieveLicenseLater()) {
            if (playready_allowed() && new File(context.getApplicationInfo().nativeLibraryDir + "/liblgymsdrm.so").exists()
                && ((contentUrl != null && !contentUrl.isEmpty())
                    || (challengeUrl != null && !challengeUrl.isEmpty())
                    || (cdnHeader != null && !cdnHeader.isEmpty())
                    || (challengeData != null && challengeData.length != 0)
                    || download != null)) {
                playreadySupported = true;
            }
            
        }
        HSSLog.d("HSSPlayer", "get preferred module - get lock");
        // The caller holds drmLock while posting, so the runnable cannot enter its synchronized
        // block and notify before wait has released the lock; without this the notify could be
        // lost and the caller would block forever.
        synchronized (drmLock) {
            HSSLog.d("HSSPlayer", "get preferred module - locked");
            handler.post(new Runnable() {
                @Override
                public void run() {
                	synchronized (drmLock) {
                		HSSLog.d("HSSPlayer", "get preferred module - in handler start");
                		supportedDrmMask = HSSAgent.getInstance().getSupportedDrmAgents();
                		HSSLog.d("HSSPlayer", "get preferred module - in handler end");
	                    drmLock.notify();
                	}
                }
            });
            try {
                drmLock.wait();
                HSSLog.d("HSSPlayer", "get preferred module - done waiting");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        boolean canSupportWidevine = false;
        // Below API 18 canSupportWidevine stays false, so id 3 is never chosen.
        if ((Build.VERSION.SDK_INT >= 18)) {
            // protection type 5: Widevine
		  	if (download == null || download.getInstalledProtectionType() == HSSDownload.PROTECTION_WIDEVINE || download.retrieveLicenseLater()) {
			  	// Tests the mask that the handler task just stored against the bits given here.
			  	if (((supportedDrmMask & 0x68) != 0)
			  		&& (((contentUrl != null && !contentUrl.isEmpty())
			  				|| (licenseUrl != null && !licenseUrl.isEmpty()))
			  			|| download != null)) {
                    canSupportWidevine = true;
			  	}
		  	}
		  	HSSLog.d("HSSPlayer", "getPreferedModule: this SDK supports widevine, and this device supports it = " + canSupportWidevine);
	  	}
        // module ids: 1 Playready, 4 Marlin, 3 Widevine
        ArrayList<Integer> rightModules = new ArrayList<Integer>();
        if (authorized != null) {
            // The contains checks add each id once, in the order of authorized; for example, {4,
            // 1, 4} with both schemes usable gives [4, 1].
            for (int i : authorized) {
            	HSSLog.d("HSSPlayer", "one module is " + i);
                if (i == 1 && playreadySupported && !rightModules.contains(i)) {
                    rightModules.add(i);
                    HSSLog.d("HSSPlayer","This is Playready and we support it");
                } else if (i == 4 && marlinSupported && !rightModules.contains(i)) {
                    rightModules.add(i);
                    HSSLog.d("HSSPlayer","This is Marlin and we support it");
                } else if ((i == 3) && canSupportWidevine && !rightModules.contains(i)) {
                    rightModules.add(i);
                    HSSLog.d("HSSPlayer","This is Widevine and we support it");
                }
            }
        }
        if (drmPreferences != null) {
            // choose in priority order in drmPreferences
            for (Integer preferred : drmPreferences) {
                // With preferences [3, 1] and rightModules [4, 1], this returns 1; if preferences
                // are set but none match, the method returns -1 even when rightModules is not
                // empty.
                if (rightModules.contains(preferred)) {
                    HSSLog.d("HSSPlayer", "get preferred module - return " + preferred);
                    return preferred;
                }
            }
        } else if (rightModules.size() > 0) {
            // no preferences, use provided (side to side) preferences
            return rightModules.get(0);
        }
        // for some reason no module has been selected
        HSSLog.w("HSSPlayer", "get preferred module - no module selected");
        return -1;
	}
	
	/**
	 * Arrays use identity for hashCode and equals, so lookups by content in keyStatusByKey must
	 * scan its keys with Arrays.equals, as getSpecificData does.
	 */
	public HashMap<Long, byte[]> handleKeyIds = new HashMap<Long, byte[]>();
	public HashMap<byte[], Boolean> keyStatusByKey = new HashMap<byte[], Boolean>();

	/**
	 * Answers only mode 3; any other mode or unknown query gives null.
	 */
	@Override
	public Object getSpecificData(int mode, long handle, int query) {
		// mode 3: Widevine
		if (mode == 3) {
			// key id query
			if (query == 8192) {
				byte[] keyId = handleKeyIds.get(handle);
				if (keyId != null) {
					HSSLog.d("HSSPlayer", "KID found for widevine handle " + handle + "(" + keyId.length + "): " + HSSUtils.getHexString(keyId));
				} else {
					HSSLog.d("HSSPlayer", "KID not found for widevine handle " + handle);
				}
				return keyId;
			// wait until the key status for this key id is received
			} else if (query == 8193) {
				byte[] keyId = handleKeyIds.get(handle);
				if (keyId != null) {
                    int retries = 0;
					// Stops once the player is stopped, surfaceHolder becomes null, or after 40
					// tries of 100 ms (about 4 s); the result is null in every case, so callers
					// cannot tell a received key from a timeout by the return value.
					while (keyId != null && !stopped && surfaceHolder != null && retries < 40) {
                        retries++;
						boolean kidReceived = false;
						for (byte[] kid : keyStatusByKey.keySet()) {
	                         if (Arrays.equals(kid, keyId)) {
	                        	 kidReceived = true;
	                        	 break;
	                         }
	                    }
						if (kidReceived) {
							return null;
						} else {
							HSSLog.d("HSSPlayer", "waiting for key to be received for KID: " + HSSUtils.getHexString(keyId) + ", kid status size " + keyStatusByKey.size());
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}
				return null;
			// security level
			} else if (query == 65536) {
				HSSLog.d("HSSPlayer", "getSpecificData: get Widevine level: " + widevine_get_level(handle));
				return widevine_get_level(handle);
			// DRM agent UUID
			} else if (query == 4096) {
				return widevineUuid;
			// session id
			} else if (query == 4097) {
				// Queries 4097 and 4098 both give the session id for the handle.
				return widevine_get_session_id(handle);
			} else if (query == 4098) {
				return widevine_get_session_id(handle);
			}
		}
		return null;
	}
	
	/** access **/
    public long getPosition() {
        if (playbackModule == null)
            return 0;

        return playbackModule.getPosition();
    }

    public int getSelectedTrackIndex(LgyTrack.TrackType trackType) {
        if (playbackModule != null)
            return playbackModule.getSelectedTrackIndex(trackType);
        return -1;
    }

	public synchronized PlayerState getState() {
		return state;
	}

	public LgyTrack[] getTracks() {
        if (playbackModule != null)
            return playbackModule.getTracks();
        return null;
	}

	public double getSampleAspectRatio() {
        if (playbackModule != null)
            return playbackModule.getSampleAspectRatio();
		return 0;
	}

    public double getPictureAspectRatio() {
        if (playbackModule != null)
            return playbackModule.getPictureAspectRatio();
        return 0;
    }
    
    public String getVideoCodecName() {
        if (playbackModule != null) {
            return playbackModule.getVideoCodecName();
        }
        return "";
    }

    public int getVideoHeight() {
        if (playbackModule != null) {
            return playbackModule.getVideoHeight();
        }
        return 0;
    }

    public int getVideoWidth() {
        if (playbackModule != null) {
            return playbackModule.getVideoWidth();
        }
        return 0;
    }

    public String getRedirectedUrl() {
        if (playbackModule != null) {
            return playbackModule.getRedirectedUrl();
        }
        return "";
    }

    /**
     * For a download that is still running and needs its main part, limits the reachable position
     * to the share already downloaded; otherwise returns the full duration.
     */
    public synchronized long getMaximumPosition() {

        if (playbackModule == null) {
            return 0;
        }
        if (download == null) {
            return playbackModule.getDuration();
        }
        if (download != null
                && download.getState() != HSSDownloadState.DONE
                && download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_REQUIRED)) {

            long downloadedAmount = download.getBytesDownloaded();
            // throttle requests here
            if (lastUpdateTime + 2000 < System.currentTimeMillis()) {
                if (byteOffsets != null) {
                    // Stores the index of the first offset past the downloaded byte count; if none
                    // is past it, lastOffsetIndex stays unchanged.
                    for (int i = lastOffsetIndex; i < byteOffsets.size(); i++) {
                        if (byteOffsets.get(i) > downloadedAmount) {
                            lastOffsetIndex = i;
                            break;
                        }
                    }
                    // Multiplies in long before dividing to avoid overflow; for example, a
                    // duration of 600000 ms with 30 of 120 MB downloaded gives 150000, minus 10 is
                    // 149990, and the result is floored at 0.
                    int timeMs = (int) ((long) playbackModule.getDuration() * downloadedAmount / download.getSize());
                    lastUpdateTime = System.currentTimeMillis();
                    return Math.max(0, (timeMs - 10));
                } else {
                    int timeMs = (int) ((long) playbackModule.getDuration() * downloadedAmount / download.getSize());
                    lastUpdateTime = System.currentTimeMillis();
                    return Math.max(0, (timeMs - 10));
                }
            } else {
                int timeMs = (int) ((long) playbackModule.getDuration() * downloadedAmount / download.getSize());
                lastUpdateTime = System.currentTimeMillis();
                return Math.max(0, (timeMs - 10));
            }
        }
        // Reached when the download is DONE or lacks the main-required flag.
        return playbackModule.getDuration();
    }

    /**
     * Returns 0 unless the library is available and the template file loads and contains both
     * tags.
     */
    public int getPlayreadyLevel() {
        int level = 0;
        if (HSSLibraryManager.getInstance() != null && HSSLibraryManager.getInstance().isPlayreadyAvailable()) {
            // retrieve the dev cert template
            final String attribute = "<SECURITYLEVEL>";
            final String closeAttribute = "</SECURITYLEVEL>";
            byte[] devcert = CryptoManager.getInstance().loadFile("devcerttemplate.dat", false);
            if (devcert != null) {
                // Decodes the file as UTF-16LE text, then takes the text between the opening and
                // closing tags as the level.
                String devcertStr = new String(devcert, Charset.forName("UTF-16LE"));
                int found = devcertStr.indexOf(attribute);
                int end = devcertStr.indexOf(closeAttribute);
                // found > 0 rejects a tag at index 0 as well as a missing one; text between the
                // tags that is not a number makes Integer.valueOf throw NumberFormatException,
                // which is not caught here.
                if (found > 0 && end > 0) {
                    level = Integer.valueOf(devcertStr.substring(found + attribute.length(), end));
                }
            }
        }
        return level;
    }

}
