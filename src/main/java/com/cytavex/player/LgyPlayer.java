/*
 * Wraps a native playback engine behind a MediaPlayer-like API: mPlayerContext holds the native
 * handle, and nearly every instance method forwards to a static native call with it. Native code
 * reports back through onEvent, which posts to a main-looper Handler, so listeners and subtitle
 * views are updated on the UI thread. Subtitles are built in steps that share mSubtitle:
 * prepareTextSubtitle or prepareImageSubtitle creates it, applySubtitleExtent and
 * applySubtitleStyle adjust it, and showSubtitle schedules its timed show and hide. The
 * constructor chooses audio output settings for the engine and watches Bluetooth A2DP connections
 * to set an audio delay. After release the handle is 0, and the methods that call
 * checkPlayerContext throw IllegalStateException.
 */
package com.cytavex.player;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.cytavex.hss.HSSLog;
import com.cytavex.splayer.SPlayerModuleInitHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so it can follow the lifetime of the surface given to
 * setDisplay and detach it from the native side when that surface is destroyed.
 */
public class LgyPlayer implements SurfaceHolder.Callback
{
	/**
	 * Only onShowSubtitle gets a subtitle object, and onEvent strips its HTML tags first.
	 * onHideSubtitle gets only the arg1 value of a native hide event.
	 */
	public interface OnSubtitleEventListener
	{
		public void onShowSubtitle(LgySubtitle subtitle);
		public void onHideSubtitle(int subtitle);
	}
	
	/**
	 * Called on the main thread with the level index and bitrate carried by the native
	 * level-changed events.
	 */
	public interface AdaptiveStreamingListener
	{
		public void onNewVideoLevelSelected(int level, int bitrate);
		public void onNewAudioLevelSelected(int level, int bitrate);
	}
	
	/**
	 * Receives EVENT_TYPE_INFO events, with arg1 as info_type and arg2 as param. The two constants
	 * are single bits, 512 and 256.
	 */
	public interface ExtraInfoListener
	{
		public int EXTRA_INFO_FRAME_DROPPED =  1<<9;
		public int EXTRA_INFO_IP_ADDRESS = 1<<8;
		public void onExtraInfo(int info_type, int param, Object extra);
	}
	
	/**
	 * Registered in initBluetoothListener for A2DP connection-state broadcasts. Each broadcast
	 * asks for a fresh A2DP proxy, so mProfileListener checks the connected devices again and
	 * resets the audio delay. Any exception from the adapter is swallowed here.
	 */
	public class BluetoothListener extends BroadcastReceiver 
	{
		/**
		 * Private, so only the enclosing player creates it. As an inner class it uses that
		 * player's adapter, context and profile listener.
		 */
		private BluetoothListener()
		{
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	try
	    	{
		        if (mBluetoothAdapter.isEnabled())
		        {
		            mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.A2DP);
		        }
	        } catch(Exception e) { }
	    }
	}
	
	public interface OnSEIMetadataListener
	{
		public void onSEIUserDataReceived(byte[] uuid, byte[] data);
	}


	
	public static final String TAG = "LgyPlayer";
	
	public static final String VERSION = "2.2.23";
	public static final String BUILD = "1493bc36";
	public static final String CLIENT = "Example_Client";
	
	
	/**
	 * eventType values passed by native code to onEvent. EVENT_TYPE_DISPLAY_SUBTITLE is handled
	 * directly in onEvent; the others go through the Handler to handleEvent.
	 */
	public static final int EVENT_TYPE_ERROR					= 1;
	public static final int EVENT_TYPE_OPEN_COMPLETE			= 2;
	public static final int EVENT_TYPE_END_OF_STREAM			= 3;
	public static final int EVENT_TYPE_BUFFERING_START			= 4;
	public static final int EVENT_TYPE_BUFFERING_END			= 5;
	public static final int EVENT_TYPE_BUFFERING_UPDATE			= 6;
	public static final int EVENT_TYPE_VIDEO_SIZE_CHANGED		= 7;
	public static final int EVENT_TYPE_DISPLAY_SUBTITLE			= 8;
	public static final int EVENT_TYPE_HIDE_SUBTITLE			= 9;
	public static final int EVENT_TYPE_AUDIO_LEVEL_CHANGED		= 10;
	public static final int EVENT_TYPE_VIDEO_LEVEL_CHANGED		= 11;
	public static final int EVENT_TYPE_TRACK_CHANGE_COMPLETED	= 12;
	public static final int EVENT_TYPE_INFO						= 15;
	
	/**
	 * Negative codes are used only as Handler message codes for subtitle view changes, which keeps
	 * them apart from the positive native event types that share the same Handler.
	 */
	public static final int EVENT_TYPE_HIDE_COMPLEX_SUBTITLE	= -301;
	public static final int EVENT_TYPE_HIDE_COMPLEX_SUBTITLES	= -302;
	public static final int EVENT_TYPE_SHOW_COMPLEX_SUBTITLE	= -300;
	
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_FILE_IO = 2;
	public static final int ERROR_FORMAT_UNKNOWN = 3;
	public static final int ERROR_CODEC_UNKNOWN = 4;
	public static final int ERROR_NOT_INITIALIZED = 5;
	public static final int ERROR_NOT_PREPARED = 6;
	public static final int ERROR_NOT_PLAYING = 7;
	public static final int ERROR_DRM = 8;
	
	/**
	 * These DRM sub-codes overlap in value with the ERROR_ codes above, so a number alone does not
	 * tell which set it belongs to.
	 */
	public static final int ERROR_DRM_NO_HANDLER = 1;
	public static final int ERROR_DRM_OPEN_SESSION = 2;
	public static final int ERROR_DRM_DECRYPT = 3;
	public static final int ERROR_DRM_TOO_MANY_SCHEMES = 4;
	public static final int ERROR_DRM_UNSUPPORTED_SCHEME = 5;
	public static final int ERROR_DRM_FFMPEG_MODIFIED = 6;
	public static final int ERROR_DRM_AGENT_INITIALIZATION_FAILED = 7;
	
	public static final int ERROR_DRM_LICENSE_REQUEST_CONNECTION_FAILED = 8;
	public static final int ERROR_DRM_LICENSE_REQUEST_RESPONSE_ERROR = 9;
	public static final int ERROR_DRM_LICENSE_FORMAT_INVALID = 10;
	public static final int ERROR_DRM_LICENSE_EXPIRED = 11;
	public static final int ERROR_DRM_LICENSE_KEY_MISMATCH = 12;
	public static final int ERROR_DRM_LICENSE_CONSTRAINTS = 13;
	
	public static final int ERROR_DRM_INVALID_INIT_DATA = 14;
	public static final int ERROR_DRM_MISSING_CERTIFICATES = 15;
	public static final int ERROR_DRM_DEVICE_ROOTED = 16;
	public static final int ERROR_DRM_MISSING_SHARED_OBJECT = 17;
	public static final int ERROR_DRM_BLOCKED_BY_FINGERPRINT = 18;
	
	public static final int ERROR_DRM_AGENT_CORRUPTED = 19;
	
	public static final int RESULT_OK = 0;
	
	/**
	 * handleEvent passes the codec-created, first-image and DRM-protected codes to mInfoListener
	 * when native sends them as the event type. INFO_TRACK_CHANGE_COMPLETED is sent in response to
	 * EVENT_TYPE_TRACK_CHANGE_COMPLETED.
	 */
	public static final int INFO_RETRIEVING_LICENSE_STARTED	= 512;
	public static final int INFO_RETRIEVING_LICENSE_FAILED	= 513;
	public static final int INFO_FOUND_VALID_LICENSE		= 514;
	public static final int INFO_LICENSE_INSTALLED          = 515;
	public static final int INFO_NO_VALID_LICENSE			= 516;
	public static final int INFO_FIRST_IMAGE_DISPLAYED		= 1026;
	public static final int INFO_AUDIO_CODEC_CREATED		= 1024;
	public static final int INFO_VIDEO_CODEC_CREATED		= 1025;
	public static final int INFO_TRACK_CHANGE_COMPLETED		= 768;
	public static final int INFO_CONTENT_IS_DRM_PROTECTED   = 1536;
	
	
	/**
	 * Names accepted by setParam. The constructor itself sets data_path to the app files folder
	 * and pixels_limit to the screen's pixel count.
	 */
	public static final String PARAM_DATA_FOLDER			= "data_path";
	public static final String PARAM_CACHE_FOLDER			= "cache_folder";
	public static final String PARAM_LGYSLICE_KEY			= "slice_key";
	public static final String PARAM_LGYSLICE_IV			= "slice_IV";
	public static final String PARAM_START_LOW_QUALITY		= "start_low_profile";
	public static final String PARAM_START_QUALITY			= "max_initial_bitrate";
	public static final String PARAM_PIXELS_LIMIT			= "pixels_limit";
	public static final String PARAM_FORCE_VIDEO_LEVEL		= "force_video_level";
	public static final String PARAM_FORCE_AUDIO_LEVEL		= "force_audio_level";
	public static final String PARAM_USER_AGENT				= "user_agent";
	public static final String PARAM_STREAMING_BANDWIDTH_FRACTION = "bandwidth_fraction";
	public static final String PARAM_STREAMING_MAX_WIDTH	= "max_width";
	public static final String PARAM_STREAMING_MAX_HEIGHT	= "max_height";
	public static final String PARAM_STREAMING_MAX_VIDEO_BITRATE= "max_video_bitrate";
	
	public static final String PARAM_HD_ROOT_ALLOWED		= "HD_ROOT_ALLOWED";
	public static final String PARAM_HD_ROOT_MAX_PIXELS		= "HD_ROOT_MAX_PIXELS";
	public static final String PARAM_HD_ROOT_MAX_BITRATE	= "HD_ROOT_MAX_BITRATE";
	
	
	public static final String EXCEPTION_NOT_INITIALIZED = "Player is not initialized";
	
	/**
	 * Module ids that native code passes through the private module-session methods to
	 * mModuleHandler.
	 */
	public static final int MODULE_PLAYREADY = 1;
	public static final int MODULE_VERIMATRIX = 2;
	public static final int MODULE_WIDEVINE = 3;
	public static final int MODULE_MARLIN = 4;
	
	public static final int MODULE_WIDEVINE_FROM_PLAYREADY = 769;
	
	
	
	
	/**
	 * Each listener is called from the main-thread Handler with null in place of the MediaPlayer
	 * argument, so implementations must not use that argument.
	 */
	public MediaPlayer.OnPreparedListener mPreparedListener = null;
	public MediaPlayer.OnErrorListener mErrorListener = null;
	public MediaPlayer.OnCompletionListener mCompleteListener = null;
	public MediaPlayer.OnBufferingUpdateListener mBufferingListener = null;
	public MediaPlayer.OnVideoSizeChangedListener mVideoSizeChanged = null;
	public MediaPlayer.OnInfoListener mInfoListener = null;
	public LgyPlayer.ExtraInfoListener mExtraInfoListener = null;
	public OnSubtitleEventListener mSubtitleListener = null;
	public OnSEIMetadataListener mSEIListener = null;
	public LgyPlayer.AdaptiveStreamingListener mAdaptiveListener = null;
	
	
	public SurfaceHolder mHolder = null;
	public Surface mSurface = null;
	public int mBackgroundColor = 0;
	public boolean mScreenOnWhilePlaying = true;
	public FrameLayout mSubtitleContainer;
	public LgySubtitle mSubtitle;
	
	/**
	 * Defaults only. initSampleRate overwrites them before the constructor passes them to
	 * initializePlayer.
	 */
	public int mSampleRate = 44100;
	public int mSampleCount = 512;
	public int mOutputLatency = 50;
	
	
	/**
	 * Bound to the main looper, so every callback and subtitle view change runs on the UI thread.
	 * Inside handleMessage, synchronized(this) locks this Handler, which is the same monitor that
	 * showSubtitle and clearSubtitles take with synchronized(mHandler).
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// A non-null obj shows that one subtitle. The null-obj message posted by showSubtitle
			// instead shows everything staged in mSubtitlesToShow.
			case EVENT_TYPE_SHOW_COMPLEX_SUBTITLE:
				if(msg.obj != null)
				{
					LgySubtitle sub = (LgySubtitle)msg.obj;
					String logMessage = "show subtitle with text " + sub.getText();
					sub.show(mSubtitleContainer);
					mSubtitles.add(sub);
				}
				else
				{
					synchronized (this)
					{
						for(LgySubtitle sub : mSubtitlesToShow)
						{
							// A subtitle that is already visible, such as one whose extent was
							// shortened during a merge, is hidden and shown again so the new
							// layout takes effect.
							if(mSubtitles.contains(sub))
							{
								sub.hide();
								sub.show(mSubtitleContainer);
							}
							else
							{
								// A new subtitle first replaces a visible one at the same top
								// margin, so two lines do not stack at one row. Only the first
								// match is removed, and the break also stops the loop right after
								// the list is changed.
								for(LgySubtitle s : mSubtitles)
								{
									if(s.getTopMargin() == sub.getTopMargin())
									{
										s.hide();
										mSubtitles.remove(s);
										break;
									}
								}
								
								sub.show(mSubtitleContainer);
								mSubtitles.add(sub);
							}
						}
						// Empties the staging list so the next show message does not show these
						// subtitles again.
						mSubtitlesToShow.clear();
					}
				}
				break;
			case EVENT_TYPE_HIDE_COMPLEX_SUBTITLE:
				synchronized (this)
				{
					// The contains check skips subtitles that a replacement or a hide-all has
					// already removed, so a late timed hide does nothing.
					if(msg.obj != null && mSubtitles.contains(msg.obj))
					{
						LgySubtitle sub = (LgySubtitle)msg.obj;
						sub.hide();
						String logMessage = "hide subtitle with text " + sub.getText();
						mSubtitles.remove(sub);
					}
				}
				break;
			case EVENT_TYPE_HIDE_COMPLEX_SUBTITLES:
				synchronized (this)
				{
					for(LgySubtitle s : mSubtitles)
						s.hide();
					mSubtitles.clear();
				}
				break;
			// Every code that is not a subtitle code goes to handleEvent.
			default:
				handleEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
				break;
			}
		}
	};
	
	
	/**
	 * Native handle returned by initializePlayer. 0 means not initialized or already released.
	 */
	public long mPlayerContext = 0;
	public Context mContext = null;
	
	
	/**
	 * Delays are in milliseconds. mBluetoothDelay becomes the audio delay when an A2DP device is
	 * connected and mAutoAdjustDelay is true.
	 */
	public int mAudioDelay = 0;
	public int mBluetoothDelay = 250;
	public boolean mAutoAdjustDelay = true;
	
	
	public SPlayerModuleInitHandler mModuleHandler = null;
	
	
	public static native long initializePlayer(LgyPlayer player, Context c, int sampleRate, int sampleCount, int outputLatency);
	
	public static native int uninitializePlayer(long player);
	
	public static native String getVersionName();
	
	public static native boolean selectTrack(long player, int type, int subtype);
	
	public static native LgyTrack[] getTracks(long player);
	
	public static native int getSelectedTrack(long player, int type);
	
	public static native int setAudioDelay(long player, int delay);
	
	public static native String get_client_name();
	
	/**
	 * Libraries are loaded one after another, the shared C++ runtime first and the player library
	 * last, so each library's dependencies are loaded before it.
	 */
	static 
	{
		System.loadLibrary("c++_shared");
		System.loadLibrary("openssl");
		System.loadLibrary("avutil");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avfilter");
		System.loadLibrary("avdevice");
		System.loadLibrary("lgykeytool");
		System.loadLibrary("lgysplayer");
	}
	
	public static native double getCurrentBandwidth(long player);
	
	public static native long getBufferLength(long player);
	
	
	public static native LgySubtitle getCurrentSubtitle(long player, int type);
	
	
	public static native int open(long player, String uri, boolean local);
	
	public static native int addSource(long player, String uri, boolean fromMemory);
	
	public static native int start(long player);
	
	public static native int pause(long player);
	
	public static native int stop(long player);
	
	public static native boolean isPlaying(long player);
	
	public static native boolean isPaused(long player);
	
	public static native void set_volume(long player, float volume);
	
	public static native int setPosition(long player, long position);
	
	public static native boolean isLive(long player);
	
	public static native int setLivePosition(long player, long position);
	
	public static native long getDuration(long player);
	
	public static native long getPosition(long player);
	
	public static native long getLiveDuration(long player);
	
	public static native long getLivePosition(long player);
	
	public static native String getRedirectedUrl(long player);
	
	public static native long getLiveDVRWindow(long player);
	
	public static native int getVideoWidth(long player);
	
	public static native int getVideoHeight(long player);
	
    public static native double getPictureAspectRatio(long player);
    
    public static native double getSampleAspectRatio(long player);
	
	
	public static native int setParam(long player, String name, String value);
	
	public static native void setLogsEnabled(boolean enable);
	
	public static native void setIOCallback(long player, long self);
	
	public static native boolean isComplete(long player);
	
	
	
	/**
	 * Instance natives used by setSurface and setDisplay. The holder variant also passes the
	 * surface size and background color.
	 */
	private native void setSurface(long player, Surface surface);
	
	private native void setSurface(long player, SurfaceHolder surface, int width, int height, int backgroundColor);
	
	public static native String getVideoCodecName(long player);
	public static native String getAudioCodecName(long player);
	
	
	//used by native player
	public int onEvent(int eventType, int arg1, int arg2, Object data)
	{
		// The message is built before the branch, but only non-subtitle events send it.
		Message msg = mHandler.obtainMessage(eventType, arg1, arg2, data);
		// Subtitle display events skip the Handler queue. The subtitle is fetched from native on
		// the calling thread, and only the listener call is posted.
		if(eventType == EVENT_TYPE_DISPLAY_SUBTITLE)
		{
			if(mSubtitleListener != null)
			{
				LgySubtitle sub = getCurrentSubtitle(mPlayerContext, arg1);
				if(sub != null)
				{
					if(sub.getText() != null)
					{// remove html tags, keep only text
						// Tags are stripped and lines trimmed. For example, "<b>Hi</b><br/> there
						// " becomes "Hi\n there " and then "Hi\nthere". The font pattern matches
						// only a six-character color such as #ffffff.
						String t = sub.getText().replace("<br/>", "\n")
								.replace("<b>", "")
								.replace("</b>", "")
								.replace("<i>", "")
								.replace("</i>", "")
								.replaceAll("<font color=\"#......\">", "")
								.replace("</font>", "");
						String[] ts = t.split("\n");
						for(int i = 0; i < ts.length; i++)
							ts[i] = ts[i].trim();
						t = TextUtils.join("\n", ts);
						
						sub.setText(t);
					}
					
					postSubtitle(sub);
				}
			}
		}
		else
		{
			mHandler.sendMessage(msg);
		}
		
		// Returns RESULT_OK to native whether or not a listener was set.
		return RESULT_OK;
	}
	
	public static String cleanPath(String uri)
	{
		try
		{
			if(uri != null && uri.startsWith("file:") && uri.length() > 7)
			{
				uri = uri.substring(uri.startsWith("file://") ? 7 : 5);
	    	}
		} catch(Exception e) { e.printStackTrace(); }
		return uri;
	}
	
	/**
	 * Maps native events onto MediaPlayer-style callbacks, skipping any listener that is null.
	 * Buffering start reports 0 percent, buffering end reports 100, and an update reports arg1.
	 * Codes not listed are ignored.
	 */
	private void handleEvent(int what, int arg1, int arg2, Object obj)
	{
		switch(what)
		{
		case EVENT_TYPE_TRACK_CHANGE_COMPLETED:
			if(mInfoListener != null)
				mInfoListener.onInfo(null, INFO_TRACK_CHANGE_COMPLETED, arg1);
			break;
		case EVENT_TYPE_INFO:
			if(mExtraInfoListener != null)
				mExtraInfoListener.onExtraInfo(arg1, arg2, obj);
			break;
		case EVENT_TYPE_ERROR:
			if(mErrorListener != null)
				mErrorListener.onError(null, arg1, arg2);
			break;
		case EVENT_TYPE_OPEN_COMPLETE:
			if(mPreparedListener != null)
				mPreparedListener.onPrepared(null);
			break;
		case EVENT_TYPE_END_OF_STREAM:
			if(mCompleteListener != null)
				mCompleteListener.onCompletion(null);
			break;
		case EVENT_TYPE_BUFFERING_START:
			if(mBufferingListener != null)
				mBufferingListener.onBufferingUpdate(null, 0);
			break;
		case EVENT_TYPE_BUFFERING_END:
			if(mBufferingListener != null)
				mBufferingListener.onBufferingUpdate(null, 100);
			break;
		case EVENT_TYPE_BUFFERING_UPDATE:
			if(mBufferingListener != null)
				mBufferingListener.onBufferingUpdate(null, arg1);
			break;
		case EVENT_TYPE_VIDEO_SIZE_CHANGED:
			if(mVideoSizeChanged != null)
				mVideoSizeChanged.onVideoSizeChanged(null, arg1, arg2);
			break;
		case EVENT_TYPE_HIDE_SUBTITLE:
			if(mSubtitleListener != null)
				mSubtitleListener.onHideSubtitle(arg1);
			break;
		case EVENT_TYPE_VIDEO_LEVEL_CHANGED:
			if(mAdaptiveListener != null)
				mAdaptiveListener.onNewVideoLevelSelected(arg1, arg2);
			break;
		case EVENT_TYPE_AUDIO_LEVEL_CHANGED:
			if(mAdaptiveListener != null)
				mAdaptiveListener.onNewAudioLevelSelected(arg1, arg2);
			break;
		case INFO_AUDIO_CODEC_CREATED:
			if(mInfoListener != null)
				mInfoListener.onInfo(null, what, 0);
			break;
		case INFO_VIDEO_CODEC_CREATED:
			if(mInfoListener != null)
				mInfoListener.onInfo(null, what, 0);
			break;
		case INFO_FIRST_IMAGE_DISPLAYED:
			if(mInfoListener != null)
				mInfoListener.onInfo(null, what, 0);
			break;
		case INFO_CONTENT_IS_DRM_PROTECTED:
			if(mInfoListener != null)
				mInfoListener.onInfo(null, what, arg1);
			break;
		}
	}
	
	/**
	 * Together with the next three methods, this forwards native module requests to mModuleHandler
	 * and returns null or -1 when no handler has been set.
	 */
	private Object getSpecificData(int moduleId, long context, int dataId)
	{
		if(mModuleHandler != null)
		{
			return mModuleHandler.getSpecificData(moduleId, context, dataId);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * ctxId is handed to the handler as is. Any value written into it is visible to the caller.
	 */
	private int initModuleSession(int moduleId, byte[] initData, long[] ctxId)
	{
		if(mModuleHandler != null)
		{
			return mModuleHandler.initModule(moduleId, initData, ctxId);
		}
		else
			return -1;
	}
	
	private int closeModuleSession(int moduleId, long ctxId)
	{
		if(mModuleHandler != null)
		{
			return mModuleHandler.closeModule(moduleId, ctxId);
		}
		else
			return -1;
	}
	
	private int selectModule(int[] modules)
	{
		if(mModuleHandler != null)
			return mModuleHandler.getPreferedModule(modules);
		else
			return -1;
	}
	
	/**
	 * initSampleRate must run first, because initializePlayer gets the sample rate, sample count
	 * and latency it chooses. Parameter failures are swallowed, which leaves those parameters
	 * unset.
	 */
	public LgyPlayer(Context c)
	{
		initSampleRate(c);
		mContext = c.getApplicationContext();
		mPlayerContext = initializePlayer(this, c, mSampleRate, mSampleCount, mOutputLatency);
		
		try 
		{
			File f = c.getFilesDir();
			if(!f.exists())
				f.mkdirs();
			setParam(mPlayerContext, PARAM_DATA_FOLDER, f.getAbsolutePath() + "/");
			
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			HSSLog.d(TAG, "setPixel limit based on screen resolution: " + dm.widthPixels + "x" + dm.heightPixels + ": " + ((long)dm.widthPixels * (long)dm.heightPixels));
			// The pixel count is multiplied as a long. A 1920x1080 screen gives "2073600".
			setParam(mPlayerContext, PARAM_PIXELS_LIMIT, String.valueOf(((long)dm.widthPixels * (long)dm.heightPixels)));
		} catch(Exception e) {}
		
		initBluetoothListener();
	}
	
	
	/**
	 * Chooses the engine's audio settings. The sample count starts as AudioTrack's minimum buffer
	 * size divided by 4, the byte size of one 16-bit stereo frame, so 3528 bytes gives 882 frames.
	 * On API 17 and above, the output properties can replace the sample rate and can only lower
	 * the sample count.
	 */
	public void initSampleRate(Context c)
	{
		{
			mSampleRate = 44100;
			mSampleCount = AudioTrack.getMinBufferSize(mSampleRate,
				        AudioFormat.CHANNEL_OUT_STEREO,
				        AudioFormat.ENCODING_PCM_16BIT) / 4;
			Log.e(TAG, "default sample count: " + mSampleCount);
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			AudioManager manager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
			
			String outputSR = manager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		    String outputBPS = manager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		    
		    if(outputSR != null && outputBPS != null) 
		    { 
			    mSampleRate = Integer.parseInt(outputSR);
			    int bps = Integer.parseInt(outputBPS);
			    String sampleCountMessage = "AudioManager sample count " + bps;
			    if(bps < mSampleCount)
			    	mSampleCount = bps;
		    }
		    
		    try
		    {
			    // getOutputLatency is looked up by reflection, and any failure keeps the current
			    // latency. A value of 0 or below, or above 200, becomes 50. Devices with the
			    // low-latency audio feature are capped at 50, so 180 becomes 50 there and stays
			    // 180 elsewhere.
			    Method method = manager.getClass().getMethod("getOutputLatency", int.class);
			    // use reflection
			    Object latency = method.invoke(manager, AudioManager.STREAM_MUSIC);
			    if (latency != null) 
			    {
			    	mOutputLatency = (int)latency;
			    	
			    	if(mOutputLatency <= 0 || mOutputLatency > 200)
			    		mOutputLatency = 50;
			    	
			    	if(c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)
			    			&& mOutputLatency > 50)
			    	{
			    		mOutputLatency = 50;
			    	}
			    	String latencyMessage = "device output latency is " + latency + ", using " + mOutputLatency;
			    }
		    }
		    catch (Exception e) {}
		}

		String deviceMessage = "model=" + Build.MODEL + ", manufacturer=" + Build.MANUFACTURER + ", device=" + Build.DEVICE;
		// On this one device model before Lollipop, a sample count below 1024 is multiplied by 4.
		// For example, 512 becomes 2048.
		if (Build.MODEL != null && 
				Build.MODEL.equalsIgnoreCase("BouygtelTV") && 
				Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mSampleCount < 1024)
		{
			String sampleCountMessage = "modifying sample count value for Miami Box, from " + mSampleCount + " to " + mSampleCount * 5;
			mSampleCount *= 4;
		}
	}
	
	/**
	 * Frees the native handle if release was never called. Because release sets mPlayerContext to
	 * 0, the handle is not uninitialized twice.
	 */
	@Override
	public void finalize() throws Throwable 
	{
			if(mPlayerContext != 0)
				uninitializePlayer(mPlayerContext);
			super.finalize();
	}
	
/// public API 
	
	public long getDuration()
	{
		return getDuration(mPlayerContext);
	}
	
	public long getPosition()
	{
		return getPosition(mPlayerContext);
	}
	
	public LgyTrack[] getTracks()
	{
		return getTracks(mPlayerContext);
	}
	
	public String getAudioCodecName()
	{
		return getAudioCodecName(mPlayerContext);
	}
	
	public String getVideoCodecName()
	{
		return getVideoCodecName(mPlayerContext);
	}

	/**
	 * Sends the enum's ordinal as the native type, so reordering LgyTrack.TrackType changes which
	 * track type native receives.
	 */
	public boolean selectTrack(LgyTrack.TrackType type, int index)
	{
		return selectTrack(mPlayerContext, type.ordinal(), index);
	}
	
	public int getSelectedTrackIndex(LgyTrack.TrackType type)
	{
		return getSelectedTrack(mPlayerContext, type.ordinal());
	}
	
	public void setIOCallback(long selfContext)
	{
		checkPlayerContext();
		setIOCallback(mPlayerContext, selfContext);
	}
	
	public void setAdaptiveStreamingListener(AdaptiveStreamingListener listener)
	{
		mAdaptiveListener = listener;
	}
	
	public void setModuleHandler(SPlayerModuleInitHandler handler)
	{
		mModuleHandler = handler;
	}
	
	public String getRedirectedUrl()
	{
		return getRedirectedUrl(mPlayerContext);
	}
	
	public long getLiveDVRWindow()
	{
		return getLiveDVRWindow(mPlayerContext);
	}
	
	public long getLiveDuration()
	{
		return getLiveDuration(mPlayerContext);
	}
	
	public long getLivePosition()
	{
		return getLivePosition(mPlayerContext);
	}
	
	public boolean isLive()
	{
		return isLive(mPlayerContext);
	}
	
	
	/**
	 * Native returns 0 on success, which becomes true here. Any other code becomes false.
	 */
	public boolean setLivePosition(long position)
	{
		return setLivePosition(mPlayerContext, position) == 0;
	}
	
	public boolean setPosition(long position)
	{
		return setPosition(mPlayerContext, position) == 0;
	}
	
	
	/**
	 * Moves the callback from the previous holder to the new one and applies the keep-screen-on
	 * setting before handing the holder and its size to native. A null holder detaches the
	 * display, and on API 16 and above it also clears the hardware codecs. This locks the same
	 * monitor as surfaceDestroyed.
	 */
	public void setDisplay(SurfaceHolder holder, int surfaceWidth, int surfaceHeight, int backgroundColor)
	{
		checkPlayerContext();
		
		synchronized (this) {
			if(mHolder != null)
			{
				mHolder.removeCallback(this);
			}
			mHolder = holder;
			if(mHolder != null)
			{
				mHolder.addCallback(this);
				mHolder.setKeepScreenOn(mScreenOnWhilePlaying);
			}
			
			mBackgroundColor = backgroundColor;
			
			if(mPlayerContext != 0)
				setSurface(mPlayerContext, holder, surfaceWidth, surfaceHeight, backgroundColor);
			
			if(holder == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		{
    			HardwareCodec.clearCodecs();
    		}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Only records the holder. Native gets the surface through setDisplay, not here.
		mHolder = holder;
		mHolder.setKeepScreenOn(mScreenOnWhilePlaying);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
	}

	/**
	 * Detaches the surface from native with a size of 0x0 so rendering stops before the surface
	 * goes away, then clears the hardware codecs on API 16 and above.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		synchronized (this) {
		if(mHolder != null)
			mHolder.removeCallback(this);
		mHolder = null;
		
		if(mPlayerContext != 0)
			setSurface(mPlayerContext, null, 0, 0, mBackgroundColor);
		
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			HardwareCodec.clearCodecs();
		}
		}
	}
	
	/**
	 * Direct Surface path. It drops this player's callback from any holder but keeps the mHolder
	 * reference, and a null surface also clears the hardware codecs.
	 */
	public void setSurface(Surface surface)
	{
		checkPlayerContext();
		if(mHolder != null)
			mHolder.removeCallback(this);
		mSurface = surface;
		if(mPlayerContext != 0)
			setSurface(mPlayerContext, surface);
		
		if(surface == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			HardwareCodec.clearCodecs();
		}
	}
	
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		mPreparedListener = listener;
	}
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
	{
		mErrorListener = listener;
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		mCompleteListener = listener;
	}
	
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener)
	{
		mBufferingListener = listener;
	}
	
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener)
	{
		mVideoSizeChanged = listener;
	}
	
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
	{
		mInfoListener = listener;
	}
	
	public void setExtraInfoListener(ExtraInfoListener listener)
	{
		mExtraInfoListener = listener;
	}
	
	public void setOnSubtitleEventListener(OnSubtitleEventListener listener)
	{
		mSubtitleListener = listener;
	}
	
	public int setParam(String name, String value)
	{
		return setParam(mPlayerContext, name, value);
	}
	
	public double getSampleAspectRatio()
	{
		return getSampleAspectRatio(mPlayerContext);
	}
	
	public double getPictureAspectRatio()
	{
		return getPictureAspectRatio(mPlayerContext);
	}
	
	public int getVideoWidth()
	{
		return getVideoWidth(mPlayerContext);
	}
	
	public int getVideoHeight()
	{
		return getVideoHeight(mPlayerContext);
	}
	
	public boolean isComplete()
	{
		return isComplete(mPlayerContext);
	}
	
	public int addSource(String uri)
	{
		return addSource(mPlayerContext, uri, false);
	}
	
	/**
	 * Clears the hardware codecs from any earlier stream before opening, and converts file URIs to
	 * plain paths with cleanPath.
	 */
	public int open(String uri, boolean local)
	{
		checkPlayerContext();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			HardwareCodec.clearCodecs();
		}
		
		return open(mPlayerContext, cleanPath(uri), local);
	}
	
	public int start()
	{
		checkPlayerContext();
		return start(mPlayerContext);
	}
	
	public int pause()
	{
		checkPlayerContext();
		return pause(mPlayerContext);
	}
	
	public boolean isPlaying()
	{
		return isPlaying(mPlayerContext);
	}
	
	public boolean isPaused()
	{
		return isPaused(mPlayerContext);
	}
	
	/**
	 * Clears visible and staged subtitles along with playback, so none stay on screen after stop.
	 */
	public int stop()
	{
		checkPlayerContext();
		int ret = stop(mPlayerContext);
		clearSubtitles();	
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			HardwareCodec.clearCodecs();
		}
		return ret;
	}
	
	private void checkPlayerContext() throws IllegalStateException
	{
		if(mPlayerContext == 0)
			throw new IllegalStateException(EXCEPTION_NOT_INITIALIZED);
	}
	
	/**
	 * Stores the value before forwarding it, so getAudioDelay reports it even when no native
	 * handle exists.
	 */
	public void setAudioDelay(int delayMS)
	{
		mAudioDelay = delayMS;
		setAudioDelay(mPlayerContext, mAudioDelay);
	}
	
	public int getAudioDelay()
	{
		return mAudioDelay;
	}
	
	/**
	 * With auto on, this asks for an A2DP proxy now, and the profile listener then applies
	 * defaultDelay if a device is connected. With auto off, the delay is reset to 0 straight away.
	 */
	public void setAutoAdjustBluetoothDelay(boolean auto, int defaultDelay)
	{
		mAutoAdjustDelay = auto;
		mBluetoothDelay = defaultDelay;
		if(mAutoAdjustDelay)
		{
			try
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					if (mBluetoothAdapter.isEnabled())
				            mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.A2DP);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				String logMessage = "you will need the BLUETOOTH permission to account for bluetooth delay: " + e.getMessage();
			}
		}
		else
		{
			mAudioDelay = 0;
			setAudioDelay(0);
		}
	}
	
	public BluetoothAdapter mBluetoothAdapter = null;
	public BluetoothProfile.ServiceListener mProfileListener = null;
	public BluetoothListener mBluetoothListener = null;
	
	/**
	 * Needs API 11 or above. On a device with no Bluetooth adapter, the first isEnabled call
	 * throws, the catch returns early, and no receiver is registered.
	 */
	private void initBluetoothListener()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mProfileListener = new BluetoothProfile.ServiceListener() 
		{
		        @Override
		        public void onServiceConnected(int profile, BluetoothProfile proxy) 
		        {
		            if (profile == BluetoothProfile.A2DP) 
		            {
		                // hasDevice becomes true exactly when at least one A2DP device is
		                // connected. The delay then becomes mBluetoothDelay, and otherwise it
		                // becomes 0, in both cases only while auto-adjust is on.
		                List<BluetoothDevice> devices = ((BluetoothA2dp) proxy).getConnectedDevices();
		                boolean hasDevice = false;
		                if(devices.size() != 0)
		                {
		                	for (BluetoothDevice device : devices) 
		                	{
		                		hasDevice = true;
		                	}
		                }
		                if(!hasDevice)
		                {
		                	if(mAutoAdjustDelay)
		                	{
		                		mAudioDelay = 0;
		                		setAudioDelay(0);
		                	}
		                }
		                else
		                {
		                	if(mAutoAdjustDelay)
		                	{
		                		mAudioDelay = mBluetoothDelay;
		                		setAudioDelay(mBluetoothDelay);
		                	}
		                }
		            }
		            // The proxy is closed after each check, and every later broadcast or
		            // auto-adjust call asks for a new one.
		            mBluetoothAdapter.closeProfileProxy(profile, proxy);
		        }
		        @Override
		        public void onServiceDisconnected(int profile) 
		        {
		        	if(profile == BluetoothProfile.A2DP)
		            {
		        		if(mAutoAdjustDelay)
	                	{
		        			mAudioDelay = 0;
	                		setAudioDelay(0);
	                	}
		            }
		       }
		};
		 
		
		try
		{
		
	        if (mBluetoothAdapter.isEnabled()) {
	            mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.A2DP);
	        }
	     } catch (Exception e) {
			String logMessage = "you will need the BLUETOOTH permission to account for bluetooth delay: " + e.getMessage();
			return;
		}
		try
		{
			mBluetoothListener = new BluetoothListener();

	        // The receiver is registered on the application context, and removeBluetoothListener
	        // unregisters it through the same context.
	        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
	        mContext.getApplicationContext().registerReceiver(mBluetoothListener, filter);
	     } catch (Exception e) {}
	}
	
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
	 * swallowed here, so this can be called more than once.
	 */
	public void removeBluetoothListener()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		
		if(mBluetoothListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            try{
			mContext.getApplicationContext().unregisterReceiver(mBluetoothListener);
            }
            catch (Exception e) {}
	}
	
	/**
	 * Removes the Bluetooth receiver even when the player is already released. The handle is set
	 * to 0 before native teardown, so later calls that check it throw and finalize does not free
	 * it again.
	 */
	public void release()
	{
		removeBluetoothListener();
		
		if(mPlayerContext == 0)
			return;
		
		long player = mPlayerContext;
		mPlayerContext = 0;
		
		if(mHolder != null)
			mHolder.removeCallback(this);
		
		stop(player);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			HardwareCodec.clearCodecs();
		}
		uninitializePlayer(player);
	}
	
	/**
	 * Clamps the volume to the range 0 to 1. For example, 1.5 becomes 1.0 and -0.2 becomes 0.
	 */
	public void setVolume(float v)
	{
		if(v > 1.0f)
			v = 1.0f;
		else if(v < 0)
			v = 0.0f;
		
		set_volume(mPlayerContext, v);

	}
	
	public long getBufferLength()
	{
		return getBufferLength(mPlayerContext);
	}
	
	/**
	 * Clears subtitles before seeking so lines from the old position are not left on screen.
	 */
	public boolean seekTo(long milliseconds)
	{
		clearSubtitles();
		return setPosition(milliseconds);
	}
	
	
	/**
	 * mSubtitles lists what is visible and is changed on the main thread. mSubtitlesToShow is the
	 * staging list that showSubtitle fills and the Handler drains, both under the mHandler lock.
	 * mLastSubtitle is the last one staged, used to spot subtitles with the same start time.
	 */
	public ArrayList<LgySubtitle> mSubtitles = new ArrayList<LgySubtitle>();
	public ArrayList<LgySubtitle> mSubtitlesToShow = new ArrayList<LgySubtitle>();
	public LgySubtitle mLastSubtitle = null;
	/**
	 * Posts to the main thread so onShowSubtitle is not called on the native thread that reported
	 * the event.
	 */
	private void postSubtitle(final LgySubtitle subtitle)
	{
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if(mSubtitleListener != null)
				{
					mSubtitleListener.onShowSubtitle(subtitle);
				}
			}
		});
	}
	
	public void setSubtitlesContainer(FrameLayout frameLayout)
	{
		mSubtitleContainer = frameLayout;
	}
	
	
	/**
	 * A width and height of 0 means the buffer holds an encoded image for BitmapFactory. Otherwise
	 * it holds raw ARGB_8888 pixels, width*height*4 bytes read little-endian. A short buffer makes
	 * copyPixelsFromBuffer throw, and the catch then sets mSubtitle to null.
	 */
	public void prepareImageSubtitle(int startTime, ByteBuffer buffer, int imgWidth, int imgHeight, double endTime)
	{
		if(mSubtitleContainer == null)
			return;
		
		mSubtitle = new LgySubtitle(startTime, endTime);
		try
		{
			if(imgWidth == imgHeight && imgWidth == 0)
			{
				byte[] data = new byte[buffer.remaining()];
				buffer.get(data); 
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if(bmp == null)
					mSubtitle = null;
				mSubtitle.setBitmap(bmp);
			}
			else
			{
				Bitmap bmp = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				bmp.copyPixelsFromBuffer(buffer);
				mSubtitle.setBitmap(bmp);
			}
		} catch(Exception e) { e.printStackTrace();	Log.e(TAG, "could not create bitmap: " + e.getMessage()); mSubtitle = null;}
	}
	
	/**
	 * Keeps only the TOP bit of the current alignment and adds horizontal gravity: 0 for left, 1
	 * for center, 2 for right, and none for other values. After applySubtitleExtent, TOP|START
	 * with alignment 2 becomes TOP|RIGHT.
	 */
	public void applySubtitleStyle(int backgroundColor, int color, double size, int alignment) 
	{
		if(mSubtitle == null)
			return;
		
		String logMessage = "subtitles, set color " + color + ", size " + size + ", align " + alignment;
		
		mSubtitle.setBackgroundColor(backgroundColor);
		mSubtitle.setColor(color);
		mSubtitle.setTextSize((float)size);
		
		int align = 0;
		if((mSubtitle.getTextAlignment() & Gravity.TOP) != 0)
			align = Gravity.TOP;
		switch(alignment)
		{
		case 0:
			align |= Gravity.LEFT;
			break;
		case 1:
			align |= Gravity.CENTER_HORIZONTAL;
			break;
		case 2:
			align |= Gravity.RIGHT;
			break;
		}
		mSubtitle.setTextAlignment(align);
	}
	
	public void prepareTextSubtitle(int startTime, String text, double duration)
	{
		if(mSubtitleContainer == null)
			return;
		
		mSubtitle = new LgySubtitle(startTime, text, duration);
	}
	
	/**
	 * Values are fractions of the container: negative offsets become 0, and each extent is cut to
	 * fit. Top 0.85 with height 0.2 gives height 0.15. This sets TOP|START, so calling
	 * applySubtitleStyle afterwards keeps TOP and replaces the horizontal part.
	 */
	public void applySubtitleExtent(double left, double top, double width, double height)
	{
		if(mSubtitle == null)
			return;
		
		if(left < 0.0)
			left = 0.0;
		if(top < 0.0)
			top = 0.0;
		
		mSubtitle.setLeftMargin(left);
		mSubtitle.setTopMargin(top);
		
		double maxHeight = 1.0 - top;
		if(height > maxHeight)
		{
			String logMessage = "subtitles: hextent (" + height + ") too big, top margin is " + top + ", fix it";
			height = maxHeight;
		}
		
		double maxWidth = 1.0 - left;
		if(width > maxWidth)
		{
			String logMessage = "subtitles: wextent (" + width + ") too big, left margin is " + left + ", fix it";
			width = maxWidth;
		}
		
		mSubtitle.setHorizontalExtent(width);
		mSubtitle.setVerticalExtent(height);
		mSubtitle.setTextAlignment(Gravity.TOP | Gravity.START);
	}
	
	/**
	 * Durations are capped at 30000 ms. The show is delayed 20 ms so that a subtitle arriving
	 * right after with the same start time can be merged before anything is drawn.
	 */
	public void showSubtitle(long duration)
	{
		if(mSubtitleContainer == null)
			return;
		
		if(mSubtitle != null)
		{
			if(duration > 30000)
			{
				HSSLog.e(TAG, "got subtitle duration > 30000, truncating");
				duration = 30000;
			}

			synchronized (mHandler) {
				if(mLastSubtitle != null && mLastSubtitle.getStartTime() == mSubtitle.getStartTime())
				{
					String logMessage = "subtitle: merge 2 subtitles together, start time " + mLastSubtitle.getStartTime();
					mHandler.removeMessages(EVENT_TYPE_SHOW_COMPLEX_SUBTITLE);
					// Merge example: the last subtitle has top 0.6 and extent 0.3, so its bottom
					// is 0.9. A new top of 0.8 overlaps by 0.1, so the last subtitle's extent
					// becomes 0.2 and it is staged again to be redrawn.
					double count = mLastSubtitle.getTopMargin() + mLastSubtitle.getVerticalExtent();
					if(mSubtitle.getTopMargin() < count)
					{
						if(!mSubtitlesToShow.contains(mLastSubtitle))	
							mSubtitlesToShow.add(mLastSubtitle);
						count -= mSubtitle.getTopMargin();
						mLastSubtitle.setVerticalExtent(mLastSubtitle.getVerticalExtent() - count);
					}
				}
				
				mLastSubtitle = mSubtitle;
				mSubtitlesToShow.add(mSubtitle);
				Message msg = mHandler.obtainMessage(EVENT_TYPE_SHOW_COMPLEX_SUBTITLE);
				mHandler.sendMessageDelayed(msg, 20);

				if(mSubtitlesToShow.size() == 0)
				{
					clearSubtitles();
				}
				else
				{
					msg = mHandler.obtainMessage(EVENT_TYPE_HIDE_COMPLEX_SUBTITLE, mSubtitle);
					// A negative duration counts as 0, so the subtitle is hidden 80 ms after being
					// scheduled. The extra 80 ms allows for the 20 ms show delay.
					if(duration < 0)
						duration = 0;
					mHandler.sendMessageDelayed(msg, duration + 80);
				}
				// Clearing mSubtitle makes style and extent calls do nothing until the next
				// prepare call.
				mSubtitle = null;
			}
		}
	}

	/**
	 * Cancels pending timed hides, then sends one hide-all message. The staging list is emptied
	 * under the Handler lock, so a show message still queued finds nothing to show.
	 */
	public void clearSubtitles()
	{
		mHandler.removeMessages(LgyPlayer.EVENT_TYPE_HIDE_COMPLEX_SUBTITLE);
		Message msg = mHandler.obtainMessage(LgyPlayer.EVENT_TYPE_HIDE_COMPLEX_SUBTITLES);
		synchronized (mHandler) {
			mSubtitlesToShow.clear();
			mHandler.sendMessage(msg);
		}	
	}
	
	
	/**
	 * Takes effect on the current holder at once, and setDisplay and surfaceCreated apply it to
	 * later holders.
	 */
	public void setScreenOnWhilePlaying(boolean keepScreenOn)
	{
		mScreenOnWhilePlaying = keepScreenOn;
		if(mHolder != null)
			mHolder.setKeepScreenOn(keepScreenOn);
	}
	
	public double getCurrentBandwidth()
	{
		return getCurrentBandwidth(mPlayerContext);
	}
}
