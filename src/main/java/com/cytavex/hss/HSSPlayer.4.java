/*
 * Runs one playback session around an HSSDataSource engine. open(token) validates the agent,
 * device and token, resets the per-session fields, creates a NativeDataSource or resets the
 * existing one, registers this object as its listener and hands it the token. The engine's
 * callbacks come back here, where they update state, stats and DRM fields. Most of them are then
 * forwarded first to a single listener field and then to a copy of the matching listener list.
 * onHSSRequestComplete splits a newline-separated reply into stream URL, license URL, challenge
 * and external id before calling openStream; its failure paths stop playback, send error stats and
 * report code 256. MediaDrm handles are kept per scheme UUID, together with the session and keyset
 * ids that onError uses to remove keys.
 */
package com.cytavex.hss;

import android.media.MediaDrm;
import android.media.MediaDrm.CryptoSession;
import android.media.MediaDrm.KeyStatus;
import android.media.MediaDrm.OnKeyStatusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.player.LgyPlayer.AdaptiveStreamingListener;
import com.cytavex.player.LgyPlayer.ExtraInfoListener;
import com.cytavex.player.LgyPlayer.OnSubtitleEventListener;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.tools.security.utils.Base64;
import internal.core.managers.ConfigProvider;
import internal.core.managers.DeviceVerifier;
import internal.core.managers.FingerprintListener;
import hss.engine.internal.HSSDataSource;
import internal.core.managers.HSSStateListener;
import internal.core.managers.HSSTracker;
import hss.engine.internal.NativeDataSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * One instance acts as listener for the engine, downloads, HSS requests, library loading and
 * fingerprinting, so callbacks from all these sources meet on the same session fields.
 */
public class HSSPlayer implements HSSDownloadListener, HSSStateListener, HSSRequestListener, OnPreparedListener, OnCompletionListener, OnErrorListener, OnInfoListener, SPlayerModuleInitHandler, FingerprintListener, AdaptiveStreamingListener, OnBufferingUpdateListener, ExtraInfoListener, OnVideoSizeChangedListener {

	/**
	 * setState receives these values from the callbacks: onPrepared sets OPENED, onCompletion sets
	 * COMPLETED, and buffering updates switch between BUFFERING and PLAYING.
	 */
	public enum PlayerState{
		UNINITIALIZED,
		INITIALIZED,
		ERROR,
		OPENING,
		OPENED,
		COMPLETED,
		PLAYING,
		SEEKING,
		BUFFERING
	}
	
	/**
	 * When open creates the engine, it passes TYPE_NATIVEPLAYER to playerCreatedListener together
	 * with the engine instance.
	 */
	public enum HSSPlayerType{
		TYPE_LGYPLAYER,
		TYPE_LGYSDRMPLAYER,
		TYPE_NATIVEPLAYER,
		TYPE_EXOPLAYER,
	}
	
	/**
	 * mediaDrms is keyed by this scheme UUID, and onError looks up the MediaDrm under it to remove
	 * keys. The field is public and not final, so reassigning it changes which entry is read.
	 */
	public static UUID widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
	/**
	 * Changes no player state on its own. For each reported key it logs the key id,
	 * Base64-encoded, with its status code; any exception raised while formatting is printed and
	 * swallowed.
	 */
	public class DrmKeyStatusListener implements OnKeyStatusChangeListener{

		@Override
		public void onKeyStatusChange(MediaDrm drm, byte[] sessionId,
				List<KeyStatus> list, boolean hasNewUsableKey) {
			HSSLog.d("HSSPlayer", "onKeyStatusChange, hasNewUsableKey: " + hasNewUsableKey);
			
			try{
				if(list != null){
					for(KeyStatus status : list){
						HSSLog.d("HSSPlayer", "onKeyStatusChange, one KID is " + Base64.encodeBytes(status.getKeyId()) + ", status is " + status.getStatusCode());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
	}
	
	public static boolean debugEnabled = false;
	public static boolean libraryLoaded = false;

	public int updateIntervalMs = 250;
	public HSSDataSource playbackModule = null;
	public HSSPlayer.PlayerState state = PlayerState.INITIALIZED;
	public Handler handler;
	public HSSDownload download = null;
	
	/**
	 * Id of the outstanding HSS request; replies carrying any other id are dropped.
	 * onHSSRequestError clears it to -1 on any matching reply, while onHSSRequestComplete clears
	 * it only after the stopped and openState checks pass.
	 */
	public int pendingRequestId = -1;
	public SurfaceHolder surfaceHolder = null;
	public FrameLayout frameLayout = null;
	public boolean bandwidthLimited = false;
	public ExtraInfoListener extraInfoListener = null;
	public ArrayList<ExtraInfoListener> extraInfoListeners = new ArrayList<ExtraInfoListener>();
	public OnPreparedListener preparedListener = null;
	public ArrayList<OnPreparedListener> preparedListeners = new ArrayList<OnPreparedListener>();
	public OnCompletionListener completionListener = null;
	public ArrayList<OnCompletionListener> completionListeners = new ArrayList<OnCompletionListener>();
	public OnSubtitleEventListener subtitleEventListener = null;
	public AdaptiveStreamingListener adaptiveStreamingListener = null;
	public ArrayList<AdaptiveStreamingListener> adaptiveStreamingListeners = new ArrayList<AdaptiveStreamingListener>();
	public OnVideoSizeChangedListener videoSizeListener = null;
	public ArrayList<OnVideoSizeChangedListener> videoSizeListeners = new ArrayList<OnVideoSizeChangedListener>();
	public OnPlayerCreatedListener playerCreatedListener = null;
	/**
	 * Positions feed sendPlayStats and sendPlayErrorStats. On request failures the end position is
	 * set equal to playStartPosition.
	 */
	public long playStartTime = 0;
	public long playStartPosition = 0;
	public long playEndPosition = 0;
	public boolean playerReady = false;
	public int displayX = 0;
	public int displayY = 0;
	public int displayMode = 0;
	/**
	 * onError compares this millisecond timestamp with the current time. open sets it to 0, and
	 * the KID-mismatch remap requires a positive value, so the remap stays off until a check time
	 * is recorded.
	 */
	public long licenseCheckTime = -1;
	public String token = null;
	public String streamUrl = null;
	public String contentUrl = null;
	public byte[] challengeData = null;
	public String contentKey = null;
	/**
	 * open sets 3, request replies are acted on only while it is 1, and onLibraryStatusChanged
	 * treats -1 as no longer opening.
	 */
	public int openState = -1;
	public String externalObjectId = null;
	public boolean hasLicense = false;
	public long lastBufferTime = 0;
	public long bufferingStartTime = 0;
	public int bufferPercent = 100;
	public long bufferStartMark = 0;
	/**
	 * open sets -1. onError handles the value 3 specially for the extra-20 case.
	 */
	public int drmType = -1;
	/**
	 * Three states: null after open, then true or false once an info event with what 1536 arrives,
	 * true when its extra is 1.
	 */
	public Boolean drmPending = null;
	/**
	 * Set by every error with what 8, so extra 13 is remapped only when an earlier what-8 error
	 * has already been seen.
	 */
	public boolean hasSeenFirstError = false;
	public String cdnIp = null;
	public int frameCount = 0;
	public int lastFrameCount = 0;
	public long playSessionId = 0;
	/**
	 * Maps scheme UUID to MediaDrm. onError pairs the entry under widevineUuid with drmSessionId
	 * and keysetId.
	 */
	public HashMap<UUID,MediaDrm> mediaDrms = new HashMap<UUID,MediaDrm>();
	public byte[] drmSessionId = null;
	public byte[] keysetId = null; // if a widevine mediadrm uses keyset, then take note of it
	public float volume = 1.0f;
	public boolean debugOutput = false;
	public boolean extraFileRequested = false;
	/**
	 * Volatile so that a clear made from the library or fingerprint callback is visible to other
	 * threads reading it.
	 */
	public volatile boolean running = true;
	public boolean librariesReady = false;
	public boolean drmPersonalizeFailed = false;
	public boolean closing = false;
	public int drmLicenseError = 0;
	/**
	 * While true, onError returns without dispatching and both request callbacks drop their
	 * replies.
	 */
	public boolean stopped = false;
	
	/**
	 * This and the three queries below delegate to the engine and return false when there is none.
	 */
	public boolean isComplete(){
		return playbackModule != null && playbackModule.isComplete();
	}
	
	public boolean isLive(){
		if(playbackModule != null){
			return playbackModule.isLive();
		}
		
		return false;
	}
	
	public boolean isPaused(){
		return playbackModule != null && playbackModule.isPaused();
	}
	
	public boolean isPlaying(){
		return playbackModule != null && playbackModule.isPlaying();
	}
	
	/**
	 * Decrypts one sample through a MediaDrm CryptoSession and returns null on any failure.
	 */
	public byte[] mediaDrmDecrypt(MediaDrm mediaDrm, byte[] sessionId, byte[] keyId, byte[] data, byte[] iv){
		try{
			
			// The algorithms property is a comma-separated list, and its first two entries are
			// used as the cipher and MAC algorithms. A list with fewer than two entries throws,
			// which leads to the catch and a null result.
			String algorithms = mediaDrm.getPropertyString("algorithms");
			String[] algos = algorithms.split(",");
			CryptoSession session = mediaDrm.getCryptoSession(sessionId, algos[0], algos[1]);
			
			HSSLog.d("HSSPlayer", "will decrypt packet with KID " + Base64.encodeBytes(keyId) + ", IV size is " + iv.length + ", data size is " + data.length);
			
			//an 8 byte IV is padded to 16 bytes with zeros
			if(iv.length == 8){
				byte[] ivNew = new byte[16];
				System.arraycopy(iv, 0, ivNew, 0, 8);
				for(int i=8;i<16;i++){
					ivNew[i] = 0;
				}
				iv = ivNew;
			}
			
			return session.decrypt(keyId, data, iv);
		}
		catch(Exception e){
			HSSLog.e("HSSPlayer", "could not decrypt widevine packet");
			e.printStackTrace();
			
			// The exception is matched by class name. Only a MediaDrmStateException reports what
			// 8, extra 3 and stops playback; every other failure just returns null.
			if(e.getClass().getName().contains("MediaDrmStateException")){
				HSSLog.e("HSSPlayer", "Could not init MediaCodec properly, cannot use direct buffer decryption, fail");
				onError(null, 8, 3);
				stopPlayback();
			}
			
		}

		
		return null;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		// Example: percent 40 with no interval open leaves the state unchanged, stores the current
		// time in bufferingStartTime and the engine position in bufferStartMark. A later 100 sets
		// PLAYING and calls accumulateBufferingTime, while 0 sets BUFFERING.
		if(percent <= 0){
			setState(PlayerState.BUFFERING);
		}
		else if(percent >= 100){
			setState(PlayerState.PLAYING);
		}
		
		if(percent < 100 && bufferingStartTime == 0){
			bufferingStartTime = System.currentTimeMillis();
			bufferStartMark = this.playbackModule == null ? 0 : this.playbackModule.getCurrentPosition();
		}
		else if(percent >= 100 && bufferingStartTime > 0){
			accumulateBufferingTime();
		}
		
		bufferPercent = percent;
		
		dispatchBufferingUpdate(mp, percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		HSSLog.d("HSSPlayer", "onCompletion");
		
		setState(PlayerState.COMPLETED);
		
		// Stats are sent only when a start time was recorded, and the end position is taken as the
		// full duration.
		if(playStartTime > 0){
			playEndPosition = playbackModule.getDuration();
			sendPlayStats();
		}
		
		try{
			completionListener.onCompletion(mp);
		}
		catch(Exception e){
			//do nothing
		}
		
		// The list is copied before iterating so listeners can unregister during the call. Each
		// listener runs in its own try, so one that throws does not stop the rest.
		for(OnCompletionListener completionListener : new ArrayList<OnCompletionListener>(completionListeners)){
			try{

				completionListener.onCompletion(mp);
				
			}
			catch(Exception e){
				//do nothing
			}
		}

	}
	
	@Override
	public void onDownloadStateChanged(HSSDownload download, HSSDownloadState state) {
		//release once we are marked as removing (and we are associated with this download object)
		if(this.download != null && download.getId() == this.download.getId() && state == HSSDownloadState.REMOVING){
			release();
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		HSSLog.e("HSSPlayer", "onError from player, what=" + what + " and extra=" + extra);
		
		// Once stopped, the error is reported as handled without dispatching it or sending stats.
		if(stopped){
			HSSLog.e("HSSPlayer", "Player stopped, ignore error");
			return true;
		}
		
		// what -5 or 2 becomes 23 only when the connection manager reports no connection.
		// Otherwise the code stays as it is.
		if(what == -5 || what == 2){
			//before giving network error, check if we are offline
			if(!HSSConnectionManager.getInstance().isConnected()){
				HSSLog.e("HSSPlayer", "onError, we are offline, change to ERROR_OFFLINE");
				what = 23;
			}
		}
		
		// Remaps what-8 errors by extra: 16 becomes 288, 18 becomes 320 or 321 depending on the
		// device-blocked check, and 13 becomes 272 after an earlier what-8 error. Each of these
		// also clears extra to 0, while the extra-20 case keeps what at 8.
		if(what == 8){
			switch(extra){
			case 13:
				if(hasSeenFirstError){
					what = 272;
					extra = 0;
				}
				break;
				
			case 16:
				what = 288;
				extra = 0;
				break;
				
			case 18:
				if(DeviceVerifier.instance.isDeviceBlocked()){
					what = 320;
				}
				else{
					what = 321;
				}
				extra = 0;
				break;
				
			case 20:
				//a KID mismatch shortly after a license check is treated as a key expiration
				if(drmType == 3 && licenseCheckTime > 0 && Math.abs(System.currentTimeMillis() - licenseCheckTime) < 15000){
					HSSLog.d("HSSPlayer", "onError with ERROR_DRM_LICENSE_KID_MISMATCH, but it is actually a key expiration");
					extra = 11;
				}
				else{
					if(drmSessionId != null){ //remove keys
						HSSLog.d("HSSPlayer", "onError with ERROR_DRM_LICENSE_KID_MISMATCH, remove keys");
						try{
							MediaDrm mediaDrm = mediaDrms.get(widevineUuid);
							// The stored keyset is removed before the session keys. Any exception,
							// including one from a missing MediaDrm entry, is only logged, and the
							// error is still dispatched below.
							if(keysetId != null){ //remove our keysets from the storage
								HSSLog.d("HSSPlayer", "remove widevine keyset from storage");
								HSSTracker.removeKeyset(keysetId, mediaDrm);
							}
							
							mediaDrm.removeKeys(drmSessionId);
						}
						catch(Exception e){
							HSSLog.d("HSSPlayer", "onError with ERROR_DRM_LICENSE_KID_MISMATCH, error removing keys");
						}
					}
				}
				break;
			}
			
			hasSeenFirstError = true;
		}
		
		
		dispatchError(mp, what, extra);
		
		playEndPosition = playbackModule == null ? 0 : playbackModule.getCurrentPosition();
		
		sendPlayErrorStats(what, String.valueOf(extra), null);
		
		// Returning true tells the MediaPlayer caller that the error has been handled.
		return true;
	}

	@Override
	public void onExtraInfo(int what, int extra, Object obj) {
		HSSLog.d("HSSPlayer", "got extra info of type: " + what);
		
		switch(what){
		// Type 256 stores obj in cdnIp, and the cast throws if obj is not a String. Type 512
		// stores extra in frameCount. Every type, including these two, is then forwarded.
		case 256:
			cdnIp = (String)obj;
			break;
			
		case 512:
			this.frameCount = extra;
			break;
		}
		
		if(extraInfoListener != null){
			extraInfoListener.onExtraInfo(what, extra, obj);
		}
		
		for(ExtraInfoListener extraInfoListener : new ArrayList<ExtraInfoListener>(extraInfoListeners)){
			try{
				extraInfoListener.onExtraInfo(what, extra, obj);
			}
			catch(Exception e){
				//do nothing
			}
		}
	}

	@Override
	public void onFingerprintCompleted(boolean pass) {

		// The outcome is read from DeviceVerifier, not from the argument. With an invalid
		// fingerprint, a call made while running only clears running; when running is already
		// false, the session is stopped, reported as what 8 extra 0 and released.
		if(!DeviceVerifier.instance.isFingerprintValid()){
			if(running){
				running = false;
			}
			else{
				stopPlayback();
				onError(null, 8, 0);
				release();
			}
		}
		else{
			running = false;
		}
	}

	@Override
	public void onHSSRequestComplete(int requestId, byte[] data, String url) {
		if(pendingRequestId != requestId){
			return;
		}
		
		if(stopped || openState != 1){
			HSSLog.e("HSSPlayer", "received url but not opening: " + stopped);
			return;
		}
		
		pendingRequestId = -1;
		
		
		String streamUrl = null;
		String contentUrl = null;
		byte[] challengeData = null;
		String strChallengeData = null;
		int errorCode = -1;
		
		try{
			// The body is decoded with the platform default charset and split on newlines. Part 0
			// is the status, accepted as "ok" in any letter case; parts 1, 4, 5 and 6 hold the
			// stream URL, license URL, challenge and external id, and parts 2 and 3 are not read.
			String strReq = new String(data);
			String[] parts = strReq.split("\n");
			
			if(parts.length >= 1 && "ok".equalsIgnoreCase(parts[0])){
				
				if(parts.length > 1){
					streamUrl = parts[1];
				}
				
				if(parts.length > 4){
					contentUrl = parts[4];
				}
				
				if(parts.length > 5){
					strChallengeData = parts[5];
				}
				
				if(parts.length > 6){ //external id
					externalObjectId = parts[6];
				}
				
				
			}
			else{
				// "E42" yields code 42. "E0" leaves the code at -1, while a non-numeric suffix or
				// any other status yields 0. Stats are sent before playback stops and the error is
				// dispatched.
				if(parts.length > 0 && parts[0].startsWith("E")){
					try{
						int parsedCode = Integer.parseInt(parts[0].substring(1), 10);
						if(parsedCode != 0){
							errorCode = parsedCode;
						}
					}
					catch (Exception ee){
						//not a number, give generic error
						errorCode = 0;
					}
					
				}
				else{
					errorCode = 0;
				}
				
				playEndPosition = playStartPosition;
				sendPlayErrorStats(256, String.valueOf(errorCode), "playback error");
				
				stopPlayback();
				dispatchError(null, 256, errorCode);
				
				return;
			}
		}
		catch(Exception e){
			// Parse failures, such as null data, are reported through forwardInfo with 256 and 0.
			// It is posted to handler, so it runs on the handler's thread after this callback
			// returns.
			e.printStackTrace();
			
			playEndPosition = playStartPosition;
			sendPlayErrorStats(256, "-1", "playback error : " + e.getMessage());
			
			stopPlayback();
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					HSSPlayer.forwardInfo(HSSPlayer.this, null, 256, 0);
					
				}
			});
			
			return;
		}
		
		// An "ok" reply whose part 1 is missing or empty ends here, and the forwarded detail is 1.
		if(TextUtils.isEmpty(streamUrl)){
			HSSLog.e("HSSPlayer", "error getting streaming url");
			playEndPosition = playStartPosition;
			stopPlayback();
			sendPlayErrorStats(256, "-1", "playback error : stream url is empty");
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					HSSPlayer.forwardInfo(HSSPlayer.this, null, 256, 1); //stream url rsp empty
					
				}
			});
			
			return;
		}
		
		HSSLog.i("HSSPlayer", "custom url for license: " + contentUrl);
		HSSLog.i("HSSPlayer", "opening : " + streamUrl);
		
		//setup playing
		this.streamUrl = streamUrl;
		// These fields are written only after every check has passed, and openStream then reads
		// them.
		this.contentUrl = contentUrl;
		this.challengeData = challengeData;
		// The challenge string is converted with the default charset. When the reply has no part
		// 5, challengeData ends up null.
		if(strChallengeData != null){
			this.challengeData = strChallengeData.getBytes();
		}
		
		openStream();
	}

	@Override
	public void onHSSRequestError(int requestId, HSSError error) {
		if(pendingRequestId != requestId){
			return;
		}
		
		// The id is cleared before the state check, so a matching error is consumed even when the
		// open has been abandoned.
		pendingRequestId = -1;
		
		if(openState != 1 || stopped){
			HSSLog.d("HSSPlayer", "openToken: no longer playing");
			return;
		}
		
		playEndPosition = playStartPosition;
		stopPlayback();
		
		HSSLog.e("HSSPlayer", "error when asking url for streaming");
		sendPlayErrorStats(256, String.valueOf(error.what), "hss request error");
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Detail 3 marks this path, where 0 and 1 mark the parse and empty-URL failures.
				HSSPlayer.forwardInfo(HSSPlayer.this, null, 256, 3); //hss request rsp error
				
			}
		});
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		
		HSSLog.d("HSSPlayer", "onInfo: what=" + what + ", extra=" + extra);
		
		switch(what){
		// 1536 records drmPending. 513 sends license stats with false and extra, and 515 with true
		// and 0. 514 refreshes a protected download's rights and then checks license validity.
		case 1536:
			drmPending = (extra == 1);
			break;
			
		case 513:
			sendLicenseStats(false, extra);
			break;
			
		case 514:
			HSSLog.d("HSSPlayer", "found a valid license with end date: " + getLicenseEndDate());
			
			//refresh the rights of a protected download
			if(this.download != null && this.download.isProtected() && this.download.getRights() != null){
				HSSDownloadManager.getInstance().forceCheckRights(this.download);
			}
			
			getLicenseEndDate();
			checkLicenseValidity();
			break;
			
		case 515:
			sendLicenseStats(true, 0);
			
			break;
		}
		
		notifyInfoListeners(mp, what, extra);

		// Returning false tells the caller the info was not consumed.
		return false;
	}

	@Override
	public void onLibraryStatusChanged(int status, Object data) {
		
		// Status 3 with all libraries present marks librariesReady. Status 4, or 3 without every
		// library, only clears running. Both branches unregister first so they are not called
		// again, and they stop early when openState is -1.
		if(status == 3 && HSSLibraryManager.getInstance().hasAllLibs()){
			HSSLog.i("HSSPlayer", "fingerprint/libs complete");
			HSSLibraryManager.getInstance().removeListener(this);
			
			if(openState == -1){
				HSSLog.e("HSSPlayer", "fingerprint/libs complete but no longer opening");
				return;
			}
			
			librariesReady = true;
			running = false;
		}
		else if(status == 4 || status == 3){ //all complete and has no libs
			HSSLog.e("HSSPlayer", "could not retrieve libs or do fingerprint");
			HSSLibraryManager.getInstance().removeListener(this);
			
			if(openState == -1){
				return;
			}
			
			running = false;
		}

	}

	@Override
	public void onNewAudioLevelSelected(int duration, int bitsPerSecond) {
		
		try{
			if(adaptiveStreamingListener != null){
				adaptiveStreamingListener.onNewAudioLevelSelected(duration, bitsPerSecond);
			}
			
		}catch(Exception e){
			//do nothing...
		}
		
		for(AdaptiveStreamingListener adaptiveStreamingListener : new ArrayList<AdaptiveStreamingListener>(adaptiveStreamingListeners)){
			try{
				adaptiveStreamingListener.onNewAudioLevelSelected(duration, bitsPerSecond);
			}
			catch(Exception e){
				//do nothing
			}
		}
		
	}

	@Override
	public void onNewVideoLevelSelected(int duration, int bitsPerSecond) {
		
		// The bitrate is recorded before any listener is notified.
		setCurrentBitrate(bitsPerSecond);
		
		try{
			if(adaptiveStreamingListener != null){
				adaptiveStreamingListener.onNewVideoLevelSelected(duration, bitsPerSecond);
			}
			
		}catch(Exception e){
			//do nothing...
		}
		
		for(AdaptiveStreamingListener adaptiveStreamingListener : new ArrayList<AdaptiveStreamingListener>(adaptiveStreamingListeners)){
			adaptiveStreamingListener.onNewVideoLevelSelected(duration, bitsPerSecond);
		}
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// The first prepare of a session only loads an extra file: the download's extra file path
		// when it has an extra file URL, otherwise contentKey. extraFileRequested, reset by open,
		// blocks a repeat, so the next onPrepared goes on to the prepared handling.
		if(download != null && download.extraFileUrl() != null && download.extraFileUrl().length() > 0 && !extraFileRequested){
			extraFileRequested = true;
			playbackModule.loadExtraFile(HSSDownloadManager.getInstance().getExtraFilePathForDownload(download));
			return;
		}
		else if(contentKey != null && contentKey.length() > 0 && !extraFileRequested){
			extraFileRequested = true;
			playbackModule.loadExtraFile(contentKey);
			return;
		}
		
		HSSLog.d("HSSPlayer", "HSS player is prepared");
		
		setState(PlayerState.OPENED);
		
		if(playbackModule != null){
			playbackModule.setVolume(volume);
		}
		
		// Buffering time is accumulated before the prepared listeners run, and those listeners
		// receive null rather than mp.
		accumulateBufferingTime();
		
		if(preparedListener != null){
			try{
				preparedListener.onPrepared(null);
			}
			catch(Exception e){
				//do nothing
			}
			
		}
		for(OnPreparedListener preparedListener : new ArrayList<OnPreparedListener>(preparedListeners)){
			try{
				preparedListener.onPrepared(null);
			}
			catch(Exception e){
				//do nothing
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
		try{
			if(videoSizeListener != null){
				videoSizeListener.onVideoSizeChanged(mp, width, height);
			}
		}
		catch(Exception e){
			//do nothing;
		}
		
		for(OnVideoSizeChangedListener videoSizeListener : new ArrayList<OnVideoSizeChangedListener>(videoSizeListeners)){
			videoSizeListener.onVideoSizeChanged(mp, width, height);
		}
		
	}
	
	public void open(String token) {
		
		// The checks run in order: agent initialized (322 with its failure reason), device not
		// blocked (320), token not empty (9). A failure reports through dispatchError and returns
		// before any session field changes.
		if(!HSSAgent.isInitialized()){
			dispatchError(null, 322, HSSAgent.getInitializeFailedReason());
			return;
		}
		if (ConfigProvider.instance.deviceBlocked) {
            dispatchError(null, 320, 0);
            return;
        }
		
		if(token == null || token.isEmpty()){
			dispatchError(null, 9, 0);
			return;
		}
		
		this.token = null;
		
		this.download = null;
		this.externalObjectId = null;
		
		this.hasLicense = false;
		drmLicenseError = 0;
		closing = false;
		
		this.drmPersonalizeFailed = false;
		this.openState = 3;
		this.extraFileRequested = false;
		this.licenseCheckTime = 0;
		this.contentKey = null;
		
		// Stats for the previous session are sent while its engine still reports a position,
		// before any release or reset.
		if(this.playbackModule != null && playStartTime > 0){
			playEndPosition = playbackModule.getCurrentPosition();
			sendPlayStats();
		}
		
		// release is called only for an engine that is not a NativeDataSource; a NativeDataSource
		// stays and is reset below.
		if(this.playbackModule != null && !(this.playbackModule instanceof NativeDataSource)){
			this.release();
		}
		
		//reset internal variables
		drmType = -1;
		drmPending = null;
		
		startHandlerThread();
		lastBufferTime = 0;
		cdnIp= null;
		// The current time in milliseconds serves as the id of the new session.
		playSessionId = System.currentTimeMillis();
		frameCount = 0;
		lastFrameCount = 0;
		
		playStartPosition = 0;
		
		//create the native player if none exists
		if(playbackModule == null){
			// All listeners are registered before any data source is set. An exception anywhere in
			// creation or wiring leaves playerReady false and reports 273.
			try{
				playbackModule = new NativeDataSource();
				
				// The display is applied only when a surface holder was set before open.
				if(surfaceHolder != null){
					playbackModule.setDisplay(surfaceHolder, displayX, displayY, displayMode);
				}
				
				playbackModule.setOnBufferingUpdateListener((OnBufferingUpdateListener)this);
				playbackModule.setOnPreparedListener((OnPreparedListener)this);
				playbackModule.setOnCompletionListener((OnCompletionListener)this);
				playbackModule.setOnInfoListener((OnInfoListener)this);
				playbackModule.setOnErrorListener((OnErrorListener)this);
				
				playbackModule.enableDebugOutput(debugOutput);
			
				playbackModule.setOnSubtitleEventListener(subtitleEventListener);
				playbackModule.setOnVideoSizeChangedListener((OnVideoSizeChangedListener)this);
				
				if(playerCreatedListener != null){
					playerCreatedListener.OnPlayerCreated(playbackModule.getPlayerInstance(), HSSPlayerType.TYPE_NATIVEPLAYER);
				}
			}
			catch(Exception e){
				
				playerReady = false;
				
				dispatchError(null, 273, 0);
				return;
			}
		}
		else{
			playbackModule.reset();
		}
		
		// The token goes to the engine after creation or reset, and the outcome arrives later
		// through onPrepared or onError.
		playbackModule.setDataSource(token, false);
	}

	

	
}
