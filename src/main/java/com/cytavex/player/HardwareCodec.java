/*
 * Wraps an Android MediaCodec decoder for H.264, HEVC or AAC. The constructor builds a MediaFormat
 * from the stream's init data through prepareMediaFormat and the extract helpers. It then either
 * reuses a decoder that close() parked in the static per-type maps, or scans the codec list, then
 * configures and starts a new one. decodeFrame is the per-packet entry: enqueueInputBuffer turns
 * length-prefixed NAL units into start-code form and rebuilds subsample crypto info, and
 * dequeueBuffer pulls decoded output into mOutputs, which is handed back as a 10-slot tuple.
 * Callers return each output index through releaseBuffer, and static tuning flags set once at
 * class load steer codec choice, format keys and locking.
 */
package com.cytavex.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.googlecode.mp4parser.h264.read.CAVLCReader;
import com.cytavex.hss.HSSLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HardwareCodec {
	
	/**
	 * Per-MIME-type state parked by close() so the next instance for the same type and surface can
	 * reuse a running decoder: the codec, its dts offset, last dts, in-flight input count and
	 * handed-out output indices. The constructor removes the entries it takes, and it clears every
	 * map when the surface differs.
	 */
	public static HashMap<String, MediaCodec> sMediaCodecPerType = new HashMap<String, MediaCodec>();
	public static HashMap<String, Long> sDtsOffsetPerType = new HashMap<String, Long>();
	public static HashMap<String, Long> sLastDtsPerType = new HashMap<String, Long>();
	public static HashMap<String, Integer> sEnqueuedPerType = new HashMap<String, Integer>();
	public static HashMap<String, HashMap<Integer, Boolean>> sOuputsPerType = new HashMap<String, HashMap<Integer, Boolean>>();
	/**
	 * Weak reference to the surface the parked codecs render to. The constructor compares it by
	 * identity, so a collected or different surface makes it release every parked codec.
	 */
	public static WeakReference<Surface> sCurrentSurface = null;
	
	/**
	 * Before API 21, buffers come from the getInputBuffers/getOutputBuffers arrays, indexed by the
	 * dequeued index. From API 21 on, getInputBuffer/getOutputBuffer are called per index instead.
	 */
	public static boolean sOldAPI = (Build.VERSION.SDK_INT < 21);
	public static boolean sRenderTime = (Build.VERSION.SDK_INT >= 21);
	/**
	 * When set, the format's width and height keys always take the maximum size rather than the
	 * stream's own size.
	 */
	public static boolean useMaxWidth = false;
	public static boolean use_old_codecs = false;
	

	public final static String TAG = "HardwareCodec";
	public static final String MIME_TYPE_AAC = "audio/mp4a-latm";
	public static final String MIME_TYPE_H264 = "video/avc";
	public static final String MIME_TYPE_HEVC = "video/hevc";
	/**
	 * Device-tuning flags. The static initializer sets them from the installed decoder names and
	 * the device model before any instance exists, and every instance reads them.
	 */
	public static boolean mForceNonAdaptive = false;
	public static boolean mWhitelisted = false;
	public static boolean mAlwaysUseSecure = false;
	public static boolean mUseNonAdaptive = false;
	public static boolean mSetMaxInputSize = false;
	public static boolean mForceHighProfile = false;
	public static boolean mNoMaxResolution = false;
	public static boolean mSendSPSPPSSeparately = true;
	public static boolean mRemoveNalTypeNine = false;
	public static boolean mRetryCreate = false;
	public static boolean mIsBTV = false;
	/**
	 * When true, the configure and start in createCodec and every queueSecureInputBuffer run
	 * inside mSecureLock, so those calls do not overlap across instances, for example between an
	 * audio and a video decoder.
	 */
	public static boolean mSynchronizeForSecureQueueBuffer = (Build.VERSION.SDK_INT >= 26);
	
	/**
	 * Decoder names skipped during selection; the static initializer fills this list for one
	 * device model.
	 */
	public static ArrayList<String> mBlacklisted = new ArrayList<String>();
	/**
	 * When above zero, enqueueInputBuffer rewrites an in-band SPS so that its
	 * max_dec_frame_buffering and num_reorder_frames both equal this value.
	 */
	public static int mLimitRefFrameBuffering = 0;
	public MediaCodec mCodec = null;
	public MediaFormat mFormat = null;
	public MediaFormat mOutputFormat = null;
	public int mSampleRate = 48000;
	public int mChannels = 2;
	public int mCodecTag = 0;
	public String mType = null;
	public boolean mEncrypted = false;
	/**
	 * Byte width of each NAL length prefix in avcC/hvcC samples. It is read from the config record
	 * and defaults to 4.
	 */
	public int mNalUnitLengthSize = 4;
	public boolean mEndOfStreamSignaled = false;
	public boolean mEndOfStreamReceived = false;
	public ByteBuffer[] mInputBuffers = null;
	public ByteBuffer[] mOutputBuffers = null;
	public ByteBuffer mSPS = null;
	public ByteBuffer mPPS = null;
	public ByteBuffer mInitData = null;
	public boolean mSentPPS = false;
	/**
	 * Subtracted from each pts before queueing and added back to output timestamps; -1 means not
	 * yet known. The avcC path takes it from the first IDR's dts, while the start-code and audio
	 * path forces it to 0.
	 */
	public long mDtsOffset = -1;
	/**
	 * Non-empty input buffers queued minus outputs received. decodeFrame uses it to decide whether
	 * to wait, drain or rebuild the codec.
	 */
	public int mEnqueued = 0;
	public String mCodecName = null;
	public int mMaxInputSize = -1;
	public boolean mIsVideo = false;
	public boolean mGotOneFrame = false;
	public boolean mStarted = false;
	public boolean mIsAvc = false;
	public boolean mIsHvcc = false;
	public boolean mIsADTS = false;
	public boolean mCodecStarted = false;
	public Surface mSurface = null;
	public long mLastPts = -1;
	public long mLastDts = 0;
	/**
	 * One-slot out parameter. enqueueInputBuffer sets drop[0] to 1 when a frame had to be
	 * truncated, and decodeFrame then reports -104.
	 */
	public int[] mDrop = new int[1];
	public MediaCrypto mCrypto = null;
	public boolean mRequireSecure = false;
	public boolean mGotPic = false;
	/**
	 * Output indices handed to the caller and not yet released. releaseBuffer removes single keys,
	 * and flush releases and clears them all.
	 */
	public HashMap<Integer, Boolean> mOutputed = new HashMap<Integer, Boolean>();
	public HashMap<Long, Long> mDtsToPts = new HashMap<Long, Long>();
	public boolean mOutputFormatChanged = false;
	/**
	 * Guards the static codec maps in clearCodecs and close.
	 */
	public static Object sCodecsLock = new Object();

	public int mMaxWidth = 0;
	public int mMaxHeight = 0;
	public int mMaxFrameSize = 0;
	/**
	 * Wall-clock time of the last output, used by decodeFrame's 200 ms wait while an old codec
	 * drains before it is replaced.
	 */
	public long mLastOutput = Long.MAX_VALUE;
	public int mNumRefFrames = 100;
	public boolean mIgnoreSPSInStream = false;
	/**
	 * Decoded outputs waiting to be handed out, oldest first. Each entry is the 10-slot tuple
	 * built in dequeueBuffer.
	 */
	public List<Object[]> mOutputs = new ArrayList<Object[]>();
	public boolean forceHardwareIfPossible = false;
	public boolean mHasNal6 = false;
	public boolean mAdaptive = false;
	/**
	 * Set by the constructor when an inherited video codec lacks adaptive playback. decodeFrame
	 * then drains that codec to end of stream and calls recreateCodec.
	 */
	public boolean mRecreateCodec = false;
	
	public static long sAudioCreated = 0;
	public static long sVideoCreated = 0;
	/**
	 * Static lock shared by all instances for the configure, start and secure-queue calls gated by
	 * mSynchronizeForSecureQueueBuffer.
	 */
	public static Object mSecureLock = new Object();

	/**
	 * Runs once at class load: it sets mIsBTV from the product string, then loadSpecifics fills
	 * the tuning flags before any constructor reads them.
	 */
	static
	{
		String product = Build.PRODUCT;
		if (product != null && product.contains("Bouygtel"))
			mIsBTV = true;
		loadSpecifics();
	}
	
	/**
	 * Capabilities of the last candidate examined during codec selection, which need not be the
	 * decoder finally chosen.
	 */
	public MediaCodecInfo.CodecCapabilities mCapabilities;
	
	/**
	 * Builds the format, then reuses the decoder parked for this type if the surface is the same
	 * object, and otherwise creates one. Throws when no decoder name is found or when configure or
	 * start fails. MediaCrypto is created only when both the scheme and the session id are given.
	 */
	public HardwareCodec(String type, Surface surface, UUID scheme, byte[] sessionId, int width, int height, int sampleRate, int channels, int codec_tag, ByteBuffer init_data, boolean nonAdaptive, int max_width, int max_height) throws Exception
	{
		mType = type;
		mFormat = new MediaFormat();
		mSurface = surface;
		// mUseNonAdaptive is static, so the choice made by this call also applies to every later
		// codec selection until another constructor overwrites it.
		mUseNonAdaptive = nonAdaptive || forceHardwareIfPossible;
		mSampleRate = sampleRate;
		mChannels = channels;
		mCodecTag = codec_tag;
		
		if (scheme != null && sessionId != null)
		{
			// mRequireSecure records whether the session needs a secure decoder for this MIME
			// type; both codec searches read it.
			mCrypto = new MediaCrypto(scheme, sessionId);
			mRequireSecure = mCrypto.requiresSecureDecoderComponent(mType);
			String message = "this MediaCodec must handle DRM ("+type+") , requires secure codec: " + mRequireSecure;
		}
			
		// Must run before any codec lookup, because it sets mIsVideo, mWidth/mHeight and
		// mMaxWidth/mMaxHeight, which findCodecName and createCodec read.
		prepareMediaFormat(type, width, height, sampleRate, channels, codec_tag, init_data, max_width, max_height);
		
		// if our surface has changed, just clean all previously stored codecs
		if (sCurrentSurface == null || sCurrentSurface == null ||
				sCurrentSurface.get() == null || sCurrentSurface.get() != surface)
		{
			// Parked codecs were configured for the previous surface, so each one is released and
			// every per-type map is emptied. Release errors are ignored so the clearing is still
			// reached.
			for (MediaCodec codec : sMediaCodecPerType.values())
			{
				try
				{
					codec.release();
				} catch (Exception e) {}
			}
			sMediaCodecPerType.clear();
			sDtsOffsetPerType.clear();
			sEnqueuedPerType.clear();
			sOuputsPerType.clear();
			sLastDtsPerType.clear();
			sCurrentSurface = null;
		}
		
		if (mCrypto != null)
			mEncrypted = true;

		// Entries are removed rather than read, so a parked codec belongs to one instance only. If
		// reuse fails, the finally block below releases it.
		Long dtsOffset = sDtsOffsetPerType.remove(type);
		Integer enqueued = sEnqueuedPerType.remove(type);
		MediaCodec codec = sMediaCodecPerType.remove(type);
		Long lastDts = sLastDtsPerType.remove(type);
		HashMap<Integer, Boolean> outputed = sOuputsPerType.remove(type);
		if (outputed != null)
			mOutputed = outputed;
		
		// Adaptive support decides whether the inherited codec can follow this stream's format
		// change. The whitelist and force flags override the capability query, and below API 21
		// the codec-list scan in findCodecName supplies mAdaptive.
		boolean adaptive = false;
		// test if codec supports adaptive playback
		try
		{
			// FEATURE_AdaptivePlayback exists from API 19, so older devices skip the check and
			// keep adaptive false.
			if (Build.VERSION.SDK_INT >= 19 && codec != null)
			{
				HSSLog.d(TAG, "we have an old codec, test if it supports adaptive playback");
				if (mWhitelisted)
				{
					HSSLog.d(TAG, "we have an old codec, it's whitelisted for adaptive playback");
					adaptive = true;
				}
				else if (mForceNonAdaptive)
				{
					HSSLog.d(TAG, "we have an old codec, it's blacklisted for adaptive playback");
					adaptive = false;
				}
				else if (Build.VERSION.SDK_INT < 21)
				{
					findCodecName();
					adaptive = mAdaptive;
					HSSLog.d(TAG, "we have an old codec, adaptive supported: " + adaptive);
				}
				else
				{
					MediaCodecInfo info = codec.getCodecInfo();
					if (info != null)
					{
						HSSLog.d(TAG, "we have an old codec, and we have codecs information");
						MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(mType);
						if (cap != null)
						{
							HSSLog.d(TAG, "we have an old codec, and we have codec capabilities for type " + mType);
							adaptive = cap.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
							HSSLog.d(TAG, "we have an old codec, adaptive supported: " + adaptive);
						}
					}
				}
			}
		} catch (Exception e)
		{
			// If the capability query throws, the answer from the codec-list scan is used instead.
			findCodecName();
			adaptive = mAdaptive;
			HSSLog.w(TAG, "we have an old codec, but got an exception when checking adaptive support, so recreate a new one: " + e.getMessage());
			e.printStackTrace();
		}

		// Reuse carries the previous instance's timing and counters over, so output pts keep the
		// same offset. mSentPPS is cleared so this stream's parameter sets are sent in-band again.
		if (codec != null)
		{
			HSSLog.w(TAG, "try to reuse old codec, video="+mIsVideo+", dtsOffset="+dtsOffset);
			try
			{
				mCodec = codec;
				mCodecStarted = true;
				mSentPPS = false;
				if (dtsOffset != null)
					mDtsOffset = dtsOffset;
				if (lastDts != null)
					mLastDts = lastDts;
				if (enqueued != null)
					mEnqueued = enqueued;
				if (sOldAPI)
				{
					mInputBuffers = codec.getInputBuffers();
					mOutputBuffers = codec.getOutputBuffers();
				}
			} catch (Exception e)
			{
				HSSLog.e(TAG, "exception when trying to reuse codec: " + e.getMessage());
				e.printStackTrace();
			} finally
			{
				if (mCodec == null)
					codec.release();
			}
		}
		
		// A non-adaptive video decoder cannot switch streams, so it is fed end of stream now and
		// decodeFrame replaces it once its remaining output is out. Setting mSentPPS skips the
		// config-only path in enqueueInputBuffer meanwhile.
		if (mIsVideo && !adaptive && mCodec != null)
		{
			HSSLog.e(TAG, "Codec does not support adaptive playback, send EOF and create a new one when complete");
            mRecreateCodec = true;
			mSentPPS = true;
			try
			{
				// Enqueueing can find no free input slot and return false. mEndOfStreamSignaled
				// then stays false, and decodeFrame retries the end of stream.
				if (enqueueInputBuffer(null, null, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 0, mDrop) == true)
					mEndOfStreamSignaled = true;
			} catch (Exception e) { }
		}
		if (mCodec == null)
		{
			HSSLog.d(TAG, "creating codec for type " + mType);
			createCodec();
		}
        // Audio creation time; close() resets it to 0.
        if (!mIsVideo)
        	sAudioCreated = System.currentTimeMillis();
	}

	/**
	 * Releases every parked codec and empties the per-type maps under sCodecsLock. Flush comes
	 * before release, and each failure is swallowed so that one bad codec does not stop the rest.
	 */
	public static void clearCodecs()
	{
		synchronized (sCodecsLock)
		{	
			HSSLog.i(TAG, "clearing codecs");
			try
			{
				for (MediaCodec codec : sMediaCodecPerType.values())
				{
					if (Build.VERSION.SDK_INT >= 18)
					{
						String message = "releasing one codec: " + codec.getName();
					}
					try
					{
						codec.flush();
					} catch (Exception e) { }
					try
					{
						codec.release();
					} catch (Exception e) { }
				}
				sMediaCodecPerType.clear();
				sDtsOffsetPerType.clear();
				sEnqueuedPerType.clear();
				sOuputsPerType.clear();
				sCurrentSurface = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static native void lock_mutex();
	public static native void unlock_mutex();
	
	/**
	 * Picks a decoder name, creates the codec and configures it with mFormat, the surface (video
	 * only, and only while valid) and mCrypto. It then starts the codec unless mCodecStarted is
	 * already true. A configure or start failure releases the codec and is rethrown as a plain
	 * Exception.
	 */
	private void createCodec() throws Exception
	{
		String message = "creating a new codec of type " + mType + ", isVideo=" + (mIsVideo ? "true" : "false");
		String codecname = findCodecName();
		message = "will use codec: " + codecname;
		if (codecname != null)
		{
			mCodecName = codecname;
			mCodec = MediaCodec.createByCodecName(codecname);
			// A new codec has no inputs in flight and no outputs handed out, so both counters
			// start over.
			mEnqueued = 0;
			mOutputed = new HashMap<Integer, Boolean>();
			// Adaptive decoders are given the largest expected size, so they can allocate once and
			// follow resolution changes without being reconfigured.
			if (mIsVideo && (mAdaptive || mWhitelisted))
			{
				if (Build.VERSION.SDK_INT > 18)
				{
					if (!mNoMaxResolution)
					{
						message = "set max video size: " + mMaxWidth + "x" + mMaxHeight;
						mFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, mMaxWidth);
						mFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, mMaxHeight);
					}
				}
			}
			if (Build.VERSION.SDK_INT >= 21)
			{
				int max_width = mMaxWidth, max_height = mMaxHeight;
				if (mSetMaxInputSize && mAdaptive)
				{
					// Example: 1920x1088 gives 1920*1088*3/4 = 1566720 bytes, which is under the 2
					// MiB cap and is used as is. 3840x2160 gives 6220800 and is capped at 2097152.
					int max_frame_size = (max_width * max_height * 3) / 4;
					mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, Math.min(max_frame_size, 2 * 1024 * 1024));
					message = "set max frame size (adaptive with max size): " + max_width + "x" + max_height +", " + Math.min(max_frame_size, 2 * 1024 * 1024);
				}
				else
				{
					if (mAdaptive && mIsVideo)
					{
						// Zero is passed as the max input size in every other case.
						mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
						message = "set max input size (adaptive): " + max_width + "x" + max_height +", 0";
					}
					else
					{
						mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
						message = "set max input size (non adaptive): " + max_width + "x" + max_height +", 0";
					}
				}
			}
			else
				mFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
			if (mSynchronizeForSecureQueueBuffer)
			{
				message = "will configure (synchronously) codec of type " + mType + ((mSurface!=null&&mSurface.isValid()?" with valid surface":""));
				synchronized (mSecureLock)
				{
					try
					{
						// Audio codecs and video without a valid surface get a null surface and
						// decode into ByteBuffers.
						mCodec.configure(mFormat, mSurface != null && mIsVideo && mSurface != null && mSurface.isValid() ? mSurface : null, mCrypto, 0);
						message = "codec " + mType + " configured";
					} catch (Exception e)
					{
						mCodec.release();
						e.printStackTrace();
					    throw new Exception("could not configure codec " + e.getMessage());
					}
				}
			}
			else
			{
				message = "will configure codec of type " + mType + ((mSurface!=null&&mSurface.isValid()?" with valid surface":""));
				try
				{
					mCodec.configure(mFormat, mSurface != null && mIsVideo && mSurface != null && mSurface.isValid() ? mSurface : null, mCrypto, 0);
					message = "codec " + mType + " configured";
				} catch (Exception e)
				{
					mCodec.release();
					e.printStackTrace();
				    throw new Exception("could not configure codec " + e.getMessage());
				}
			}

			// Scale-to-fit makes the frame fill the surface when the stream size differs from the
			// surface size.
			if (mIsVideo && mSurface != null)
				mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			if (!mCodecStarted)
			{
				try
				{
					if (mSynchronizeForSecureQueueBuffer)
					{
						message = "will start codec synchronously (calling start) now " + mType;
						synchronized (mSecureLock)
						{
							mCodec.start();
						}
					}
					else
					{
						message = "will start codec (calling start) now " + mType;
						mCodec.start();
					}
					mCodecStarted = true;
					message = "codec started " + mType;
					message = "will get input/output buffers now for type " + mType;
					// The buffer arrays are fetched after start; enqueueInputBuffer and
					// dequeueBuffer read them only when sOldAPI is true.
					mInputBuffers = mCodec.getInputBuffers();
					mOutputBuffers = mCodec.getOutputBuffers();
				} catch (Exception e)
				{
					Log.e(TAG, "could not start codec " + mType + ": " + e.getMessage());
					try
					{
						mCodec.release();
					} catch (Exception e2) { }
					throw new Exception("could not start codec " + e.getMessage());
				}
			}
		}
		else
		{
			Log.e(TAG, "cannot use hardware codecs for type: " + mType);
			throw new Exception("hardware codec unavailable for type: " + mType);
		}
	}

	/**
	 * Sets csd-0 for AAC. Real init data is used unchanged when its top 5 bits (the object type)
	 * are non-zero. Otherwise a 2-byte AudioSpecificConfig (4 bytes for object type 5) is built
	 * from mSampleRate, mChannels and the codec tag, and some tags also mark the stream as ADTS.
	 */
	private void extractAACInfo(MediaFormat format, int codec_tag, ByteBuffer csd)
	{
		byte[] bytes = null;
		String message = "extractAACInfo, codec_tag=" + codec_tag +", buffer size=" + (csd == null ? "null" : csd.capacity());
		if (csd != null && csd.capacity() > 0 && ((csd.get(0) >> 3) & 0x1F) != 0)
		{
			String s = "";
			try
			{
				// The relative get() loop leaves the position at the end, so clear() rewinds it
				// before the buffer is handed to the format.
				for (int i=0 ; i < csd.capacity() ; i++)
					s += Integer.toHexString(csd.get()) + " ";
				
				csd.clear();
				message = "AAC extradata: " + s;
			} catch (Exception e)
			{
				Log.e(TAG, "error printing AAC init data info: " + e.getMessage());
				e.printStackTrace();
			}

			format.setByteBuffer("csd-0", csd);
		}
		else
		{
			// these codec tags (0 when undefined) are handled as ADTS
			if (codec_tag == 15 || codec_tag == 0 || codec_tag == 0x64617061)
			{
				// mIsADTS makes enqueueInputBuffer parse the first frame's ADTS header and rebuild
				// this config from it.
				mIsADTS = true;
				format.setInteger("is-adts", 1);
			}
			else
			{
				message = "audio codec does not use ADTS, codec_tag=" + codec_tag;
			}
			message = "missing AAC codec config, trying to make one, codec_tag is " + codec_tag;

			int freq_index;
			int obj_type = 0;
			int nchannels = mChannels;

			int sample_rate = mSampleRate;
			if (codec_tag == 0x48434141)
			{
				obj_type = 5;
				message = "This is AAC-HE (maybe V2), sample_rate is " + sample_rate + ", channels=" + nchannels;
			}
			else
			{
				obj_type = 2; // AAC LC
				message = "trying with AAC-LC, sample_rate is " + sample_rate + ", channels=" + nchannels;
			}
			// Sampling-frequency index for the config. Any rate not listed, including 44100, falls
			// to index 4.
			switch (sample_rate)
			{
					case 96000:
						freq_index = 0x00;
						break;
					case 88200:
						freq_index = 0x01;
						break;
					case 64000:
						freq_index = 0x02;
						break;
					case 48000:
						freq_index = 0x03;
						break;
					case 32000:
						freq_index = 0x05;
						break;
					case 24000:
						freq_index = 0x06;
						break;
					case 22050:
						freq_index = 0x07;
						break;
					case 16000:
						freq_index = 0x08;
						break;
					case 12000:
						freq_index = 0x09;
						break;
					case 11025:
						freq_index = 0x0A;
						break;
					case 8000:
						freq_index = 0x0B;
						break;
					default:
						freq_index = 0x04; // 44100
			}
			// Channel configuration 7 stands for 8 channels, so 8 maps to 7. A real count of 7, or
			// more than 8, has no configuration and throws InvalidParameterException, which
			// prepareMediaFormat catches and logs.
			if (nchannels == 8)
				nchannels = 0x07;
			else if (nchannels == 7)
				throw new InvalidParameterException("Do not support that many channels");
			else if (nchannels > 8)
				throw new InvalidParameterException("Do not support that many channels");

			ByteArrayOutputStream os = new ByteArrayOutputStream(2);
			// The first byte holds the 5-bit object type and the top 3 bits of the 4-bit frequency
			// index. Example for AAC LC at 48000 Hz stereo: object 2 and index 3 give 0x11, and
			// the second byte is (1<<7)|(2<<3) = 0x90, so csd-0 is 11 90.
			int val = ((obj_type & 0x1F) << 3) | ((freq_index >> 1) & 0x7);
			os.write(val);

			// HE support
			if (obj_type == 5)
			{
				int freq_index_he = 0;
				// Object type 5 also carries an extension rate, taken as twice the core rate.
				switch (sample_rate*2)
				{
					case 96000:
						freq_index_he = 0x00;
						break;
					case 88200:
						freq_index_he = 0x01;
						break;
					case 64000:
						freq_index_he = 0x02;
						break;
					case 48000:
						freq_index_he = 0x03;
						break;
					case 32000:
						freq_index_he = 0x05;
						break;
					case 24000:
						freq_index_he = 0x06;
						break;
					case 22050:
						freq_index_he = 0x07;
						break;
					case 16000:
						freq_index_he = 0x08;
						break;
					default:
						freq_index_he = 0x04; // 44100
				}
				// Example for 24000 Hz stereo: the core index is 6, and the 48000 Hz extension
				// rate gives index 3. The four bytes come out as 0x2B, 0x11, 0x88, 0x00.
				int data = ((freq_index & 0x01) << 7) | ((nchannels & 0x0F) << 3) | ((freq_index_he >> 1) & 0x7);
				os.write(data);

				// The low bit of the extension index goes in bit 7 and 0x01<<3 sets bit 3. The
				// trailing zero byte pads the config to four bytes.
				int val2 = ((freq_index_he & 0x01) << 7) | (0x01 << 3);
				os.write(val2);

				os.write(0);
			}
			else
			{
				int data = ((freq_index & 0x01) << 7) | ((nchannels & 0x0F) << 3);
				os.write(data);
			}

			bytes = os.toByteArray();
			message = "conf is " + bytes[0] +" " + bytes[1];

			format.setByteBuffer("csd-0", ByteBuffer.wrap(bytes));
		}
	}

	public boolean remove_previous_nal = false;
	/**
	 * Fills csd-0/csd-1 from H.264 init data in either avcC form (first byte 1) or Annex B form (a
	 * 00 00 00 01 start code followed by an SPS). Each parameter set is stored in mSPS/mPPS behind
	 * a 4-byte start code. Parsing the SPS also sets mNumRefFrames, and fills mWidth/mHeight when
	 * the caller passed 0.
	 */
	private void extractH264Info(MediaFormat format, ByteBuffer init_data)
	{
		ByteBuffer buffer = null;

		if (init_data.get(0) == 1)
		{
			HSSLog.d(TAG, "H264 init data is an avcC atom");
			if (init_data.capacity() < 7)
			{
				throw new InvalidParameterException("Extradata too small");
			}

			mIsAvc = true;
			// The low 2 bits of byte 4 are the length-prefix size minus one; 0xFF gives 3, so
			// samples use 4-byte lengths.
			mNalUnitLengthSize = 1 + (init_data.get(4) & 0x3);
			// Byte 5 holds the SPS count in its low 5 bits. Each SPS follows as a 16-bit length
			// plus its bytes, and only the last one stays in mSPS.
			int numSps = init_data.get(5) & 0x1F;
			init_data.position(6);
			for (int i = 0; i < numSps; i++)
			{
				int len = init_data.getShort();
				buffer = ByteBuffer.allocateDirect(len + 4);
				buffer.order(ByteOrder.BIG_ENDIAN);
				// putInt(1) in big-endian order writes 00 00 00 01, the Annex B start code, ahead
				// of the parameter set.
				buffer.putInt(1);
				init_data.get(buffer.array(), buffer.arrayOffset() + 4, len);
				mSPS = buffer;
				SPS new_sps = null;
				try
				{
					new_sps = new SPS();
					new_sps.load(buffer.array(), buffer.arrayOffset() + 4, len);
					HSSLog.e(TAG, "SPS profile: " + new_sps.profile_idc);
					HSSLog.e(TAG, "SPS level: " + new_sps.level_idc);
					HSSLog.e(TAG, "SPS num_ref_frame: " + new_sps.num_ref_frames);
					HSSLog.e(TAG, "SPS pic_width_in_mbs_minus1: " + new_sps.pic_width_in_mbs_minus1);
					HSSLog.e(TAG, "SPS pic_height_in_map_units_minus1: " + new_sps.pic_height_in_map_units_minus1);
					HSSLog.e(TAG, "SPS frame cropping: " + new_sps.frame_cropping_flag);
					if (mWidth == 0)
					{
						// Width is macroblocks times 16 minus 2 pixels per crop unit, so
						// pic_width_in_mbs_minus1 = 119 gives 1920. Height doubles when
						// frame_mbs_only_flag is 0: with pic_height_in_map_units_minus1 = 67,
						// frame_mbs_only_flag = 1 and crop bottom 4, it is 68*16 - 8 = 1080.
						mWidth = (new_sps.pic_width_in_mbs_minus1 + 1) * 16 - new_sps.frame_crop_left_offset * 2 - new_sps.frame_crop_right_offset * 2;
						mHeight = (2 - new_sps.frame_mbs_only_flag) * (new_sps.pic_height_in_map_units_minus1 + 1) * 16 - new_sps.frame_crop_top_offset * 2 - new_sps.frame_crop_bottom_offset * 2;
						HSSLog.e(TAG, "SPS, found width and height: " + mWidth + "x" + mHeight);
					}
					if (new_sps.profile_idc < 100 && mForceHighProfile)
					{
						new_sps.profile_idc = 100;
					}
					mNumRefFrames = new_sps.num_ref_frames;
					if (new_sps.vuiParams != null)
					{
						HSSLog.d(TAG, "we have VUI params in SPS");
						HSSLog.d(TAG, "VUI: colour_description_present_flag: " + new_sps.vuiParams.colour_description_present_flag);
						HSSLog.d(TAG, "VUI: color primaries: " + new_sps.vuiParams.colour_primaries);
						if (new_sps.vuiParams.timing_info_present_flag)
						{
							HSSLog.d(TAG, "VUI: num_units_in_tick: " + new_sps.vuiParams.num_units_in_tick);
							HSSLog.d(TAG, "VUI: time_scale: " + new_sps.vuiParams.time_scale);
							HSSLog.d(TAG, "VUI: fixed_frame_rate_flag: " + new_sps.vuiParams.fixed_frame_rate_flag);
						}
						if (new_sps.vuiParams.aspect_ratio_info_present_flag)
						{
							HSSLog.d(TAG, "VUI: aspect_ratio " + new_sps.vuiParams.aspect_ratio);
							HSSLog.d(TAG, "VUI: sar " + new_sps.vuiParams.sar_width + ":" + new_sps.vuiParams.sar_height);
						}
						boolean colour_descr_present = new_sps.vuiParams.colour_description_present_flag;
						if (new_sps.vuiParams.bitstreamRestriction != null)
						{
							HSSLog.d(TAG, "VUI restrict: num_reorder_frame " + new_sps.vuiParams.bitstreamRestriction.num_reorder_frames);
							HSSLog.d(TAG, "VIU restrict: motion_vectors_over_pic_boundaries_flag " + new_sps.vuiParams.bitstreamRestriction.motion_vectors_over_pic_boundaries_flag);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// After the SPS list comes one byte holding the PPS count, and each PPS is again
			// prefixed by a 16-bit length.
			byte numPps = init_data.get();
			for (int i = 0; i < numPps; i++)
			{
				int len = init_data.getShort();
				buffer = ByteBuffer.allocateDirect(len + 4);
				buffer.order(ByteOrder.BIG_ENDIAN);
				buffer.putInt(1);
				init_data.get(buffer.array(), buffer.arrayOffset() + 4, len);
				mPPS = buffer;
			}
			// clear() rewinds both buffers so the format reads each one from its start code.
			if (mSPS != null && mPPS != null)
			{
				mSPS.clear();
				mPPS.clear();
			}
			if (mSPS != null)
				format.setByteBuffer("csd-0", mSPS);
			if (mPPS != null)
			{
				format.setByteBuffer("csd-1", mPPS);
			}
			// The parameter sets travel in the format, so in-band sending counts as done.
			mSentPPS = true;
		}
		else
		{
			init_data.clear();
			init_data.order(ByteOrder.BIG_ENDIAN);
			// Annex B check: the first 4 bytes must read as the integer 1, and the next byte must
			// carry NAL type 7 (SPS).
			int first_val = init_data.getInt();
			int nal_type = init_data.get() & 0x1F;
			HSSLog.d(TAG, "H264 init data, first val " + first_val);
			if (first_val == 1 && nal_type == 7)
			{
				HSSLog.d(TAG, "H264: found SPS in init data");
				int sps_start = init_data.position() - 1;
				int sps_end = -1;
				// Slides a 4-byte window forward one byte at a time (read 4, step back 3) until
				// the next 00 00 00 01, which starts the PPS. sps_end lands just after that start
				// code.
				while (init_data.remaining() >= 4)
				{
					if (init_data.getInt() == 1)
					{
						sps_end = init_data.position();
						HSSLog.d(TAG, "H264: found PPS");
						break;
					}
					init_data.position(init_data.position() - 3);
				}
				HSSLog.d(TAG, "H264 init data is SPS/PPS in annex.B format, use it");
				init_data.clear();

				if (sps_start > 0 && sps_end > 0)
				{
					// With sps_start at 4, the SPS buffer is sps_end - sps_start bytes long: the
					// SPS itself plus 4 bytes for its own start code, because the PPS start code
					// is left out of the copy. The PPS buffer gets everything after sps_end behind
					// a fresh start code.
					int remaining = init_data.remaining();
					mSPS = ByteBuffer.allocateDirect(sps_end-sps_start);
					mSPS.order(ByteOrder.BIG_ENDIAN);
					mSPS.putInt(1);
					init_data.position(sps_start);
					init_data.get(mSPS.array(), mSPS.arrayOffset()+4, sps_end-sps_start-4);
					mPPS = ByteBuffer.allocateDirect(remaining-sps_end+4);
					mPPS.order(ByteOrder.BIG_ENDIAN);
					mPPS.putInt(1);
					init_data.position(sps_end);
					init_data.get(mPPS.array(), mPPS.arrayOffset()+4, remaining-sps_end);
					mSPS.clear();
					mPPS.clear();
					format.setByteBuffer("csd-0", mSPS);
					format.setByteBuffer("csd-1", mPPS);
					mSentPPS = true;

					try
					{
						SPS new_sps = new SPS();
						new_sps.load(mSPS.array(), mSPS.arrayOffset()+4, mSPS.capacity()-4);

						if (mWidth == 0)
						{
							mWidth = (new_sps.pic_width_in_mbs_minus1 + 1) * 16 - new_sps.frame_crop_left_offset * 2 - new_sps.frame_crop_right_offset * 2;
							mHeight = (2 - new_sps.frame_mbs_only_flag) * (new_sps.pic_height_in_map_units_minus1 + 1) * 16 - new_sps.frame_crop_top_offset * 2 - new_sps.frame_crop_bottom_offset * 2;
							HSSLog.e(TAG, "SPS, found width and height: " + mWidth + "x" + mHeight);
						}
					} catch (Exception e)
					{
					}
				}
			}
			else
			{
				HSSLog.w(TAG, "H264 init data format unknown");
			}
		}
	}

	/**
	 * For hvcC init data (first byte 1, at least 23 bytes), concatenates every parameter-set NAL,
	 * each behind a 4-byte start code, into one buffer that becomes both mSPS and csd-0. Any other
	 * layout leaves the format without csd.
	 */
	private void extractHEVCInfo(MediaFormat format, ByteBuffer init_data)
	{
		ByteBuffer buffer = null;

		if (init_data.get(0) == 1)
		{
			if (init_data.capacity() < 23)
			{
				throw new InvalidParameterException("Extradata too small");
			}

			mIsHvcc = true;
			// The low 2 bits of byte 21 are the length-prefix size minus one. Byte 22 counts the
			// NAL arrays, which start at byte 23.
			mNalUnitLengthSize = 1 + (init_data.get(21) & 0x3);
			int numArrays = init_data.get(22);
			// Swapping each 16-bit length for a 4-byte start code adds 2 bytes per NAL, which the
			// 128 spare bytes absorb.
			buffer = ByteBuffer.allocateDirect(init_data.capacity()+128);
			buffer.order(ByteOrder.BIG_ENDIAN);
			buffer.mark();
			init_data.position(23);
			for (int i = 0; i < numArrays; i++)
			{
				int nalType = init_data.get();
				int numNalus = init_data.getShort();
				for (int j = 0; j < numNalus; j++)
				{
					int len = init_data.getShort();
					buffer.putInt(1);
					init_data.get(buffer.array(), buffer.arrayOffset() + buffer.position(), len);
					buffer.position(buffer.position() + len);
				}
			}
			int limit = buffer.limit();
			mSPS = buffer;
			mSPS.clear();

			format.setByteBuffer("csd-0", mSPS);
			mSentPPS = true;
		}
	}
	
	/**
	 * From API 21 the MediaCodecList instance API is searched first. For encrypted content, or
	 * when secure decoders are always wanted, a failed search falls back to the legacy index API.
	 * The secure list is requested only for encrypted video.
	 */
	@SuppressWarnings("unused")
	private String findCodecName()
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			String codecName = findCodecNameV21(mEncrypted && mIsVideo);

			if (mAlwaysUseSecure || mEncrypted)
			{
				if (codecName == null)
				{
					codecName = findCodecNameV16(mEncrypted && mIsVideo);
				}
			}

			return codecName;
		}
		else
		{
			String codecName = findCodecNameV16(mEncrypted && mIsVideo);
			return codecName;
		}
	}

	/**
	 * Walks the legacy codec list and returns the first decoder for mType that passes the filters.
	 * As side effects it sets mCapabilities, mAdaptive and mMaxFrameSize, and may write the
	 * maximum size into mFormat.
	 */
	private String findCodecNameV16(boolean requireSecure)
	{
		String message = "findCodecNameV16: " + Build.VERSION.SDK_INT;
		String retval = null;
		int count = MediaCodecList.getCodecCount();
		boolean secureSupported = false;
		for (int i = 0; i<count; i++)
		{
			MediaCodecInfo codecinfo = MediaCodecList.getCodecInfoAt(i);
			String[] supportedTypes = codecinfo.getSupportedTypes();
			if (codecinfo.isEncoder())
				continue;

			if (mBlacklisted.contains(codecinfo.getName()))
			{
				message = "codec blacklisted: " + codecinfo.getName();
				continue;
			}

			boolean found = false;
			for (int j = 0; j<supportedTypes.length; j++)
			{
				if (supportedTypes[j].equals(mType))
				{
					found = true;
					break;
				}
			}
			if (!found)
				continue;

			if (mIsVideo)
			{
				try
				{
					message = "possible codec canditate: " + codecinfo.getName();

					if (mBlacklisted.contains(codecinfo.getName()))
					{
						message = codecinfo.getName() + " is blacklisted";
						continue;
					}
					// Capabilities are recorded per candidate, so they describe the last decoder
					// looked at.
					mCapabilities = codecinfo.getCapabilitiesForType(mType);
					if (Build.VERSION.SDK_INT >= 19 && mCapabilities != null)
					{
						mAdaptive = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback) && !mForceNonAdaptive;
					}
					try
					{
						mMaxFrameSize = maxH264DecodableFrameSize(mCapabilities);
						if (Build.VERSION.SDK_INT >= 21)
							secureSupported = codecinfo.getCapabilitiesForType(mType).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
					} catch (Exception e){}
					message = "codec supports adaptive playback: " + mAdaptive;
					if (requireSecure || mAlwaysUseSecure)
						message = "codec supports secure playback: " + secureSupported;
							
					// A video decoder is taken if it is adaptive, or if whitelisting, encryption
					// or mUseNonAdaptive make adaptivity unnecessary. Otherwise the search moves
					// on, and the format's size becomes the maximum when the stream width is
					// unknown.
					if (mAdaptive || mWhitelisted || mEncrypted || mUseNonAdaptive)
					{
						retval = codecinfo.getName();
						break;	
					}
					else
					{
						if (mWidth == 0)
						{
							mFormat.setInteger(MediaFormat.KEY_WIDTH, mMaxWidth);
							mFormat.setInteger(MediaFormat.KEY_HEIGHT, mMaxHeight);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					if (mWhitelisted || mEncrypted || mUseNonAdaptive)
					{
						// on failure, take first basic codec
						retval = codecinfo.getName();
						break;
					}
				}
			}
			else
			{
				if ((codecinfo.isEncoder()))
					continue ;
				String name = codecinfo.getName();
				// skip known bad software decoders
				if (Build.VERSION.SDK_INT < 21 && "CIPAACDecoder".equals(name) || "CIPMP3Decoder".equals(name) || "CIPVorbisDecoder".equals(name) ||
						"AACDecoder".equals(name) || "MP3Decoder".equals(name))
				{
					continue;
				}
				// The first audio decoder that passes the name filters is taken.
				try
				{
					message = "possible audio codec canditate: " + codecinfo.getName();
					retval = codecinfo.getName();
					break;
				} catch (Exception e)
				{
					e.printStackTrace();
					// on failure, take first basic codec
					retval = codecinfo.getName();
					break;
				}
			}
		}

		// When a secure decoder is required and the last capability checked did not report secure
		// playback, ".secure" is appended to the chosen name.
		if (retval != null && !secureSupported && (mRequireSecure || mAlwaysUseSecure))
			return retval + ".secure";
		return retval;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String findCodecNameV21(boolean requireSecure)
	{
		String message;
		String retval = null;
		MediaCodecList list = new MediaCodecList(requireSecure?MediaCodecList.ALL_CODECS:MediaCodecList.REGULAR_CODECS);
		MediaCodecInfo[] l = list.getCodecInfos();
		for (int i = 0; i < l.length; i++)
		{
			i = i % l.length;
			MediaCodecInfo codecinfo = l[i];
			String[] supportedTypes = codecinfo.getSupportedTypes();
			if (codecinfo.isEncoder())
				continue;

			boolean found = false;
			for (int j = 0; j<supportedTypes.length; j++)
			{
				if (supportedTypes[j].equals(mType))
				{
					found = true;
					break;
				}
			}
			if (!found)
				continue;

			if (mIsVideo)
			{
				try
				{
					message = "possible codec canditate: " + codecinfo.getName();

					if (mBlacklisted.contains(codecinfo.getName()))
					{
						message = codecinfo.getName() + " is blacklisted";
						continue;
					}
					mCapabilities = codecinfo.getCapabilitiesForType(mType);
					mAdaptive = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback) && !mForceNonAdaptive;
					boolean secure = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);

					// Example: asking for 3840x2160 on a decoder whose height tops out at 1088
					// gives a width of 3840/2160*1088 = 1934.2, truncated and made even to 1934,
					// and a height of 1088. The width check then applies the same rule the other
					// way round.
					if (!mCapabilities.getVideoCapabilities().isSizeSupported(mMaxWidth, mMaxHeight))
					{
						// reduce max resolution to what the decoder supports, keeping the aspect ratio
						int max_height = mCapabilities.getVideoCapabilities().getSupportedHeights().getUpper();
						if (max_height < mMaxHeight)
						{
							mMaxWidth = (int) (((float) mMaxWidth / mMaxHeight) * max_height) & ~1;
							HSSLog.w(TAG, "max height for video is " + mMaxHeight + ", but device only supports " + max_height + ", current is " + mWidth + "x" + mHeight);
							mMaxHeight = max_height;
							if (mWidth == 0)
							{
								mFormat.setInteger(MediaFormat.KEY_WIDTH, mMaxWidth);
								mFormat.setInteger(MediaFormat.KEY_HEIGHT, mMaxHeight);
							}
						}
						int max_width = mCapabilities.getVideoCapabilities().getSupportedWidthsFor(mMaxHeight).getUpper();
						if (max_width < mMaxWidth)
						{
							int new_max_height = (int) (((float) mMaxHeight / mMaxWidth) * max_width) & ~1;
							HSSLog.w(TAG, "max width for video is " + mMaxWidth + ", but device only supports " + max_width + ", current is " + mWidth + "x" + mHeight);
							mMaxWidth = max_width;
							mMaxHeight = new_max_height;
							if (mWidth == 0)
							{
								mFormat.setInteger(MediaFormat.KEY_WIDTH, mMaxWidth);
								mFormat.setInteger(MediaFormat.KEY_HEIGHT, mMaxHeight);
							}
						}
					}

					if (mWidth == 0)
					{
						mFormat.setInteger(MediaFormat.KEY_WIDTH, mMaxWidth);
						mFormat.setInteger(MediaFormat.KEY_HEIGHT, mMaxHeight);
					}
					message = "video codec supports adaptive playback: " + mAdaptive + ", max resolution: " + mMaxWidth + "x" + mMaxHeight;
					message = "video codec supports secure playback: " + secure;

					// Non-adaptive decoders are skipped unless one of the override flags permits
					// them.
					if (!(mAdaptive || mWhitelisted || mEncrypted || mUseNonAdaptive || mAlwaysUseSecure))
					{
						continue;
					}

					// Without a secure requirement, the first acceptable decoder wins. With one,
					// only a decoder reporting secure playback is taken, and the loop keeps
					// looking otherwise.
					if (!mAlwaysUseSecure && (!requireSecure || !mRequireSecure))
					{
						retval = codecinfo.getName();
						break ;
					}
					if (secure)
					{
						retval = codecinfo.getName();
						break ;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					message = "exception findCodecNameV21: " + e.getMessage();
					// On an exception the candidate is remembered without leaving the loop, so a
					// later decoder that breaks out of the loop replaces it.
					if (mWhitelisted || mEncrypted || mUseNonAdaptive)
					{
						// on failure, take basic codec
						retval = codecinfo.getName();
					}
				}
			}
			else
			{
				if ((codecinfo.isEncoder()))
					continue ;
				String name = codecinfo.getName();
				// skip known bad software decoders
				if (Build.VERSION.SDK_INT < 21 && "CIPAACDecoder".equals(name) || "CIPMP3Decoder".equals(name) || "CIPVorbisDecoder".equals(name) ||
						"AACDecoder".equals(name) || "MP3Decoder".equals(name))
				{
					continue;
				}
				message = "possible audio codec canditate: " + codecinfo.getName();

				if (mBlacklisted.contains(codecinfo.getName()))
				{
					message = codecinfo.getName() + " is blacklisted";
					continue;
				}
				try
				{
					mCapabilities = codecinfo.getCapabilitiesForType(mType);
					boolean secure = mCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
					message = "audio codec supports secure playback: " + secure;
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (retval == null)
					retval = codecinfo.getName();// keep the first usable codec
			}
		}
		return retval;
	}
	
	public int mWidth = 0;
	public int mHeight = 0;

	/**
	 * Scans every installed codec that handles H.264 and sets the static flags from the first name
	 * prefix in the chain that matches. Flags set for one codec stay set while later codecs are
	 * checked. Device-model and manufacturer fixes follow, including blacklisting two decoder
	 * names. Exceptions from the codec list are swallowed, leaving the defaults.
	 */
	public static void loadSpecifics()
	{
		try
		{
			int count = MediaCodecList.getCodecCount();
			for (int i = 0; i<count; i++)
			{
				MediaCodecInfo codecinfo = MediaCodecList.getCodecInfoAt(i);
				String[] supportedTypes = codecinfo.getSupportedTypes();
				for (int j = 0; j<supportedTypes.length; j++)
				{
					// Types are lower-cased so the comparison with video/avc ignores case.
					String type = supportedTypes[j].toLowerCase();
					if (type.equals(MIME_TYPE_H264))
					{
						// special cases
						if (codecinfo.getName().toUpperCase().contains("OMX.MARVEL"))
						{
							mRemoveNalTypeNine = true;
							mForceHighProfile = true;
							if ("TVBox".equals(Build.MODEL))
							{
								mSetMaxInputSize = false;
								mNoMaxResolution = true;
								mSynchronizeForSecureQueueBuffer = true;
							}
						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.SPRD"))
						{
							mRemoveNalTypeNine = true;
							mSetMaxInputSize = false;
							mLimitRefFrameBuffering = 2;
						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.VPU"))
						{
							mForceNonAdaptive = true;
						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.MTK"))
						{
							mRemoveNalTypeNine = true;
							mSetMaxInputSize = false;
							mNoMaxResolution = false;
						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.QCOM"))
						{
							// no specific settings for these decoders
						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.INTEL"))
						{
							mNoMaxResolution = false;
							mSynchronizeForSecureQueueBuffer = true;
							mSendSPSPPSSeparately = true;
						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.AMLOGIC"))
						{
							mWhitelisted = true;
							useMaxWidth = true;

						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.EXYNOS"))
						{
							mSetMaxInputSize = false;
							mSynchronizeForSecureQueueBuffer = true;
						}
						else if (codecinfo.getName().toUpperCase().contains("OMX.RK"))
						{
							mForceNonAdaptive = true;
							mSetMaxInputSize = false;
							mNoMaxResolution = true;
							mAlwaysUseSecure = false;
							mRetryCreate = true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		// device specific workaround
		if ("ONE E1003".equals(Build.MODEL))
		{
			mSetMaxInputSize = false;
			mForceNonAdaptive = true;
		}
		if (Build.MANUFACTURER.equalsIgnoreCase("SONY")) {
			mSynchronizeForSecureQueueBuffer = true;
		}
		// do not use the Intel H264 decoders on this tablet
		if ("YOGA Tablet 2-1050F".equals(Build.MODEL))
		{
			mBlacklisted.add("OMX.Intel.hw_vd.h264");
			mBlacklisted.add("OMX.Intel.hw_vd.h264.secure");
		}
	}

	/**
	 * Fills mFormat and the size fields for the three supported MIME types; any other type gets
	 * only the MIME key. Errors while parsing init data are logged and swallowed, leaving a format
	 * without csd.
	 */
	private void prepareMediaFormat(String type, int width, int height, int sampleRate, int channels, int codec_tag, ByteBuffer init_data, int max_width, int max_height)
	{
		mFormat.setString(MediaFormat.KEY_MIME, type);

		if (MIME_TYPE_HEVC.equalsIgnoreCase(type)){
			mIsVideo = true;
			String message = "Extracting infos for type " + type + " with size " + width + "x" + height;

			// With useMaxWidth set, or a stream size of 0, the format advertises the maximum size
			// instead.
			if (width > 0 && !useMaxWidth)
				mFormat.setInteger(MediaFormat.KEY_WIDTH, width);
			else
				mFormat.setInteger(MediaFormat.KEY_WIDTH, max_width);
			if (height > 0 && !useMaxWidth)
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
			else
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, max_height);
			mWidth = width;
			mHeight = height;
			mMaxWidth = Math.max(max_width, width);
			mMaxHeight = Math.max(max_height, height);

			if (init_data != null)
			{
				try
				{
					extractHEVCInfo(mFormat, init_data);
				} catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, "error extracting HEVC info!");
				}
			}
		}
		else if (MIME_TYPE_H264.equalsIgnoreCase(type)){
			mIsVideo = true;
			this.mWidth = width;
			this.mHeight = height;
			this.mMaxWidth = max_width;
			this.mMaxHeight = max_height;

			if (init_data != null)
			{
				try
				{
					HSSLog.i(TAG, "Extracting infos for type " + type + ", we have init data");
					extractH264Info(mFormat, init_data);
				} catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, "error extracting H264 info!");
				}
			}
			else
			{
				HSSLog.i(TAG, "Extracting infos for type " + type + ", no init data");
			}

			// Missing maxima are derived from a height of 1088 and the stream's aspect ratio, or
			// 16:9 when the height is unknown: 16/9*1088 = 1934.2, giving 1934x1088. Both maxima
			// are then raised to at least the stream size.
			float aspect = mHeight != 0 ? (float)mWidth/(float)mHeight : (16.f/9.f);
			if (mMaxWidth == 0)
				mMaxWidth = (int) (aspect * 1088) & ~1;
			if (mMaxHeight == 0)
				mMaxHeight = 1088;
			if (mMaxWidth < mWidth)
				mMaxWidth = mWidth;
			if (mMaxHeight < mHeight)
				mMaxHeight = mHeight;
			HSSLog.i(TAG, "Extracting infos for type " + type + " with size " + mWidth + "x" + mHeight + ", max res: " + mMaxWidth + "x" + mMaxHeight);

			if (width > 0 && !useMaxWidth)
				mFormat.setInteger(MediaFormat.KEY_WIDTH, width);
			else
				mFormat.setInteger(MediaFormat.KEY_WIDTH, mMaxWidth);
			if (height > 0 && !useMaxWidth)
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
			else
				mFormat.setInteger(MediaFormat.KEY_HEIGHT, mMaxHeight);
		}
		else if (MIME_TYPE_AAC.equalsIgnoreCase(type))
		{
			String message = "Extracting infos for type " + type + " with sample rate " + sampleRate + " and channels: " + channels;
			mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
			mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
			// ADTS stays off unless extractAACInfo switches it on from the codec tag.
			mFormat.setInteger(MediaFormat.KEY_IS_ADTS, 0);
			try
			{
				extractAACInfo(mFormat, codec_tag, init_data);
			} catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "error extracting AAC info!");
			}
		}
	}
	
	/**
	 * Tears down the current decoder with flush, stop and release, where each failure is only
	 * logged. It then resets the per-stream state and builds a new decoder from mFormat. Returns 0
	 * on success and -1 if createCodec throws.
	 */
	private int recreateCodec()
	{
		try
		{
			flush();
		} catch (Exception e)
		{
			Log.e(TAG, "recreate: flush failed");
		}
		
		try
		{
			mCodec.stop();
		} catch (Exception e)
		{
			Log.e(TAG, "recreate: could not stop codec");
		}
		
		try
		{
			mCodec.release();
		} catch (Exception e)
		{
			Log.e(TAG, "recreate: could not release codec");
		}

		// Output indices from the old codec mean nothing to the new one, so the map is cleared and
		// mDtsOffset goes back to unknown.
		mOutputed.clear();
		mCodec = null;
		mCodecStarted = false;
		mDtsOffset = -1;
		mLastPts = -1;
		mSentPPS = false;
		mGotOneFrame = false;
        
        try
        {
        	createCodec();
        } catch (Exception e)
        {
        	Log.e(TAG, "could not recreate codec");
        	e.printStackTrace();
        	return -1;
        }
		return 0;
	}
	
	/**
	 * Scratch state reused by enqueueInputBuffer on every call: the subsample clear/encrypted
	 * lists, cursor values for the NAL loop, and a 16-byte window with a CAVLCReader over it for
	 * peeking at NAL and ADTS headers. These are instance fields, so calls on one instance must
	 * not overlap.
	 */
	public ArrayList<Integer> encrypted = new ArrayList<Integer>();
	public ArrayList<Integer> clear = new ArrayList<Integer>();
	public ByteBuffer buffer;
	public int num_subsamples;
	public int position;
	public int size;
	public boolean dropped;
	public int type;
	public boolean ignore_nal;
	public SPS new_sps;
	public int round;
	public int slice_type;
	public byte tmp[] = new byte[16];
	public CAVLCReader reader = new CAVLCReader(new ByteArrayInputStream(tmp));
	public int delim_size;
	public byte[] bsize;
	public int i;
	public int val;
	public int iflags;
	public int buf;
	public int bufsize;
	public int sps_start;
	public int sps_end;
	public int payload_remain;
	public int payload_size;
	public int payload_type;

	/**
	 * Copies one compressed frame into a free decoder input buffer and queues it, or queues end of
	 * stream when input is null. Returns true when the frame was consumed: queued, queued empty,
	 * or dropped because the codec would not start. Returns false when it was not taken, as when
	 * no slot is free, config goes first, audio is reconfigured or queueing fails; decodeFrame
	 * reports false as -103. CryptoException from secure queueing propagates.
	 */
	private boolean enqueueInputBuffer(ByteBuffer input, MediaCodec.CryptoInfo info, long dts, long pts, long timeUs, int flags, int base_priority, int[] drop) throws MediaCodec.CryptoException, Exception
	{
		String message;
		buffer = null;
		dropped = false;
		// Only a bare key-frame flag passes through; any other flags value, or a combination of
		// flags, gives 0.
		iflags = (flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
		num_subsamples = 0;
		position = 0;
		encrypted.clear();
		clear.clear();
		
		// A codec left unstarted, as after the ADTS reconfigure below, is started here. If start
		// fails, the packet is dropped and reported as consumed.
		if (!mCodecStarted)
		{
			try
			{
				message = "will start codec (calling start) now " + mType;
				mCodec.start();
				mCodecStarted = true;
				if (sOldAPI)
				{
					mInputBuffers = mCodec.getInputBuffers();
					mOutputBuffers = mCodec.getOutputBuffers();
				}
				message = "codec started " + mType;
			} catch (Exception e)
			{
				Log.e(TAG, "could not start codec !!, dumping packet");
				return true;
			}
		}
		
		buf = -1;
		try
		{
			// A zero timeout returns -1 at once when no input slot is free, and the method then
			// returns false.
			buf = mCodec.dequeueInputBuffer(0);
		} catch (IllegalStateException e)
		{
			Log.e(TAG, "Illegal state Exception when calling dequeue buffer ("+mType+"): " + e.getMessage());
			// An illegal state means the codec is unusable, so it is rebuilt and this frame is
			// reported as not consumed.
			if (recreateCodec() == 0)
				Log.e(TAG, "recreated codec: " + mType);
			else
				Log.e(TAG, "recreated codec failed: " + mType);
			return false;
		}
		
		if (buf >= 0)
		{
			// On the old API the array slot keeps its previous position and limit, so it is
			// cleared before writing.
			buffer = sOldAPI ? mInputBuffers[buf] : mCodec.getInputBuffer(buf);
			if (sOldAPI)
				buffer.clear();

			// A null input queues a zero-length buffer flagged end of stream.
			if (input == null)
			{
				message = "end of stream, queue empty buffer! type=" + mType;
				mCodec.queueInputBuffer(buf, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				return true;
			}
			else
			{
				// A codec that has delivered end of stream must be flushed before it accepts new
				// data.
				if (mEndOfStreamReceived)
				{
					mEndOfStreamReceived = false;
					mCodec.flush();
				}

				if (mIsAvc || mIsHvcc)
				{
					// For length-prefixed streams whose parameter sets have not gone out yet, they
					// are written at the start of the buffer, each as a fully clear subsample.
					if (!mSentPPS && mSPS != null)
					{
						if (mIsHvcc)
						{
							mSPS.reset();
							buffer.put(mSPS);
							num_subsamples++;
							clear.add(position);
							encrypted.add(0);
							position = buffer.position();
						}
						else
						{
							// just send PPS/SPS for the first IFrame
							mSPS.clear();
							mPPS.clear();
							position = buffer.position();
							buffer.put(mSPS);
							num_subsamples++;
							clear.add(buffer.position() - position);
							encrypted.add(0);
							position = buffer.position();
							buffer.put(mPPS);
							clear.add(buffer.position() - position);
							encrypted.add(0);
							num_subsamples++;
							position = buffer.position();

							iflags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
						}

						// When config is sent on its own, it goes in a separate CODEC_CONFIG
						// buffer with pts 0. The method then returns false so the frame itself is
						// submitted again into a fresh buffer.
						if (mSendSPSPPSSeparately)
						{
							int limit = buffer.position();
							buffer.position(0);
							buffer.mark();
							buffer.limit(limit);
							iflags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
							mCodec.queueInputBuffer(buf, 0, limit, 0, iflags);
							mSentPPS = true;
							// on old api, drain output right away
							if (sOldAPI)
							{
                                dequeueBuffer(1000);
							}
							return false;
						}
					}
					// Handle frame containing SPS and PPS.
					round = 0;
					// round indexes the caller's subsample entries in info, which describe the
					// original length-prefixed layout; a dropped frame ends the loop.
					while (input.remaining() > 0 && !dropped)
					{
						size = 0;
						// The length prefix is read big-endian at 4, 2 or any other byte width; a
						// 3-byte prefix of 01 02 03 gives 66051.
						if (mNalUnitLengthSize == 4)
						{
							size = input.getInt();
						}
						else if (mNalUnitLengthSize == 2)
						{
							size = input.getShort() & 0xFFFF;
						}
						else
						{
							if (bsize == null)
								bsize = new byte[mNalUnitLengthSize];
							input.get(bsize);
							for (i = 0; i < mNalUnitLengthSize; i++)
								size += (bsize[i] & 0xFF) << ((mNalUnitLengthSize - i -1) * 8);
						}
						// A negative or overlong length ends the loop, and the NAL units parsed so
						// far remain in the buffer.
						if (size < 0 || size > input.remaining())
						{
							message = "invalid size for NAL unit: " + size + "/" + mNalUnitLengthSize;
							break;
						}
						// Until the first IDR of an avcC stream, each NAL header is peeked (up to
						// 16 bytes) to find the stream start and to handle parameter sets. The
						// finally block resets input to its mark afterwards.
						if (!mStarted && !mIsHvcc)
						{
							try
							{
								input.mark();
								input.get(tmp, 0, Math.min(size, 16));
								reader.reset();
								type = reader.readByte() & 0x1F;
								message = "NALU type " + type + " of size " + size;
								// For a non-IDR slice only the slice type is read. The frame is
								// not queued with data, because mStarted is still false when the
								// loop ends.
								if (type == 1)
								{
									reader.readUE(); // skip first_mb_in_slice
									slice_type = reader.readUE();
								}
								else if (type == 5)
								{
									// send SPS/PPS now if not already sent
									if (!mSentPPS && mSPS != null)
									{
										message = "sps/pps not sent yet, send now before NALU 5" + " at position " + buffer.position();
										mSPS.clear();
										mPPS.clear();
										position = buffer.position();
										buffer.put(mSPS);
										num_subsamples++;
										clear.add(position);
										encrypted.add(0);
										position = buffer.position();
										buffer.put(mPPS);
										clear.add(buffer.position() - position);
										encrypted.add(0);
										position = buffer.position();
										num_subsamples++;
										iflags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_KEY_FRAME;
										mSentPPS = true;
									}

									// found IFrame
									if (mDtsOffset == -1)
										mDtsOffset = dts;
									// The first IDR starts decoding. The offset set just above
									// comes from its dts only when none was known yet.
									mStarted = true;
								}
								else if (type == 9)
								{
									ignore_nal = false;
									
									if (ignore_nal)
									{
										message = "ignoring slice type " + type + ", round is " + round;
										input.reset();
										input.put((byte) 12);
									}
								}
								else if (type == 6) // sei
								{
									ignore_nal = false;

									if (ignore_nal)
									{
										input.reset();
										input.put((byte) 12);
									}
								}
								else if (type == 7) // SPS
								{
									// An in-band SPS arriving before any config was sent makes
									// this buffer a codec-config buffer.
									if (!mSentPPS && !mIgnoreSPSInStream)
									{
										iflags = iflags | MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
										mSentPPS = true;
									}
									else
									{
										if (mIgnoreSPSInStream)
										{
											// skip this NAL unit
											input.reset();
											// The skip moves the position past the NAL and marks
											// it there, so the finally block's reset keeps the
											// skip. The current subsample's clear count shrinks by
											// the NAL plus its prefix, or the next subsample is
											// used when the NAL covered the whole clear run.
											int saved = input.position();
											input.position(saved+size);
											input.mark();
											
											if (info != null && info.numSubSamples > 0) {
                                                message = "slice type 7, num bytes of cleardata: " + info.numBytesOfClearData[round] + ", size of nalu " + size;
												if (info.numBytesOfClearData[round] > size + mNalUnitLengthSize)
												{
													info.numBytesOfClearData[round] -= size+mNalUnitLengthSize;
													message = "slice type 7, truncating round to " + info.numBytesOfClearData[round];
												}
												else
													round++;
											}
											continue;
										}
									}
								}
								else if (type == 8)
								{
									if (mIgnoreSPSInStream) {
										// skip this NAL unit
										input.reset();
										int saved = input.position();
										input.position(saved + size);
										input.mark();

										if (info != null && info.numSubSamples > 0) {
                                            message = "slice type 8, num bytes of cleardata: " + info.numBytesOfClearData[round] + ", size of nalu " + size;
											if (info.numBytesOfClearData[round] > size + mNalUnitLengthSize)
											{
												info.numBytesOfClearData[round] -= size+mNalUnitLengthSize;
                                                message = "slice type 8, truncating round to " + info.numBytesOfClearData[round];
											}
											else
												round++;
										}
										continue;
									}
								}
							} catch (IOException e)
							{
								e.printStackTrace();
							} finally
							{
								input.reset();
							}
						}
						else
						{
							if (mIsHvcc)
								mStarted = true;
						}

						// Each length prefix becomes the 3-byte start code 00 00 01. Four free
						// bytes are required so that the delimiter and at least one payload byte
						// fit.
						if (buffer.capacity() - buffer.position() >= 4)
						{
							buffer.put((byte) 0x00); // separate NAL units with 0x000001
							buffer.put((byte) 0x00);
							buffer.put((byte) 0x01);
							delim_size = 3;

							if (input.position() + size <= input.capacity())
							{
								try
								{
									bufsize = buffer.capacity() - buffer.position();
									// If the NAL does not fit, the frame is marked dropped and the
									// limit collapses to the position, so the put below copies
									// nothing and the loop ends.
									if (size > bufsize)
									{
										Log.e(TAG, "error when copying to buffer, avail is " + bufsize + " but need " + size);
										size = bufsize;
										dropped = true;
										input.limit(input.position());
									}
									else
									{
										input.limit(input.position() + size);
									}
								} catch (Exception e)
								{
									e.printStackTrace();
									Log.e(TAG, "error setting limit on input, position is " + input.position() + ", size to add is " + size + " and capacity is " + input.capacity());
								}
							}
							else
							{
								Log.e(TAG, "error of input size for this packet");
								dropped = true;
								input.limit(input.position());
							}
						}
						else
						{
							Log.e(TAG, "error when copying to buffer, need 4 bytes for NALU delimiter");
							dropped = true;
							input.limit(input.position());
						}

						buffer.put(input);

						num_subsamples++;
						if (info != null)
						{
							//put a clear byte length for NAL delimiter, and put a round for it
							info.numBytesOfClearData[round] += delim_size - mNalUnitLengthSize;
							// Example: 100 clear bytes become 99. A 20-byte NAL plus its 3-byte
							// code is 23 bytes and fits, so a 23-byte all-clear subsample is
							// emitted and 76 clear bytes remain. Otherwise the remaining clear
							// bytes and this entry's encrypted bytes are emitted together, and
							// round moves on.
							if (delim_size + size < info.numBytesOfClearData[round]) // NAL can be in the rest of the clear bytes
							{
								clear.add(delim_size+size);
								encrypted.add(0);
								info.numBytesOfClearData[round] -= size+delim_size;
								HSSLog.d(TAG, "add a round, remaining clear bytes: " + info.numBytesOfClearData[round]);
							}
							else
							{
								// A mismatch in the totals is only logged; the counts are used as
								// they are.
								if (info.numBytesOfClearData[round] + info.numBytesOfEncryptedData[round] != delim_size+size)
								{
									Log.e(TAG, "inconsistent clear/encrypted data value, should have " + info.numBytesOfClearData[round] + "+" + info.numBytesOfEncryptedData[round] + "but got a total of " + (size + delim_size));
								}
								clear.add(info.numBytesOfClearData[round]);
								encrypted.add(info.numBytesOfEncryptedData[round]);
								round++;
							}
						}
						// Restores the full limit so the next length prefix can be read.
						input.limit(input.capacity());
					}
				}
				else
				{
					// Start-code input (Annex B video, or audio) is copied mostly as is, apart
					// from the SPS rewrite and the ADTS handling below.
					sps_start = -1;
					sps_end = -1;
					if (mIsVideo)
					{
						input.order(ByteOrder.BIG_ENDIAN);
						input.mark();
						// Looks for an in-band SPS when parameter sets have not gone out or High
						// profile is forced. Each non-SPS NAL before the SPS sets
						// remove_previous_nal, and at the next start code the mark moves there, so
						// the reset below starts the copy after the skipped unit.
						if (mForceHighProfile || !mSentPPS)
						{
							HSSLog.d(TAG, "H264: looking for SPS/PPS in frame");
							remove_previous_nal = false;
							while (input.remaining() > 0)
							{
								// A start code is recognised only after three zero bytes, and the
								// inner loop then reads up to the 0x01 byte.
								if (input.get() == 0x00 && input.get() == 0x00 && input.get() == 0x00)
								{
									while (input.get() != 0x01)
									{
									}
									int nal_type = input.get() & 0x1F;
									if (remove_previous_nal)
									{
										// discard this NAL
										int p = input.position();
										// p - 5 is the start of the 00 00 00 01 plus the header
										// byte just read.
										input.position(p - 5);
										input.mark();
										input.position(p);
										remove_previous_nal = false;
									}
									if (nal_type == 7)
									{
										HSSLog.d(TAG, "found SPS in stream");
										sps_start = input.position() - 1;
										continue;
									}
									if (!mSentPPS && sps_start < 0)
										remove_previous_nal = true;
									if (sps_start >= 0)
									{
										HSSLog.d(TAG, "found SPS end");
										// sps_end is the first byte of the start code that follows
										// the SPS.
										sps_end = input.position() - 5;
										break;
									}
								}
							}
						}
						// Rewinds to the mark: the start of the frame, or of the first NAL that is
						// kept.
						input.limit(input.capacity());
						input.reset();

						// The in-band SPS is reparsed and raised to High profile (100). Its colour
						// and chroma-location VUI fields are stripped, and its reorder and
						// buffering limits are raised, or fixed when mLimitRefFrameBuffering is
						// set. A parse error sets new_sps to null, and the SPS is then copied
						// unchanged.
						if (mForceHighProfile || mLimitRefFrameBuffering > 0)
						{
							if (sps_end > 0)
							{
								try
								{
									HSSLog.d(TAG, "H264: loading SPS for potential modification");
									new_sps = new SPS();
									byte[] sps_b = new byte[sps_end - sps_start];
									input.position(sps_start);
									input.get(sps_b);
									input.reset();
									new_sps.load(sps_b, 0, sps_b.length);
									if (new_sps.profile_idc < 100)
									{
										new_sps.profile_idc = 100;
									}
									// remove colour and chroma location information
									if (new_sps.vuiParams != null)
									{
										new_sps.vuiParams.video_signal_type_present_flag = false;
										new_sps.vuiParams.colour_description_present_flag = false;
										new_sps.vuiParams.chroma_loc_info_present_flag = false;

										SPS.VUIParameters.BitstreamRestriction brestrict = new_sps.vuiParams.bitstreamRestriction;
										// now correct max_dec_frame_buffering
										if (new_sps.vuiParams.bitstreamRestriction != null)
										{
											// Example: num_ref_frames 4 with
											// max_dec_frame_buffering 2 raises buffering to 4.
											// With mLimitRefFrameBuffering 2, both fields end up
											// at 2.
											if (new_sps.vuiParams.bitstreamRestriction.max_dec_frame_buffering < new_sps.num_ref_frames)
												new_sps.vuiParams.bitstreamRestriction.max_dec_frame_buffering = new_sps.num_ref_frames;
											if (mLimitRefFrameBuffering > 0)
												new_sps.vuiParams.bitstreamRestriction.max_dec_frame_buffering = mLimitRefFrameBuffering;

											if (new_sps.vuiParams.bitstreamRestriction.num_reorder_frames < new_sps.num_ref_frames)
												new_sps.vuiParams.bitstreamRestriction.num_reorder_frames = new_sps.num_ref_frames;
											if (mLimitRefFrameBuffering > 0)
												new_sps.vuiParams.bitstreamRestriction.num_reorder_frames = mLimitRefFrameBuffering;
										}
									}
								} catch (Exception e)
								{
									new_sps = null;
								}
							}
						}
					}
					else if (mIsADTS)
					{
						// read the ADTS header of the first frame to build the codec config
						size = input.remaining();
						input.mark();
						try
						{
							input.get(tmp, 0, Math.min(size, 9));
							reader.reset();
							// An ADTS frame must open with the 0xFFF sync word and zero layer
							// bits. Anything else is queued as an empty buffer and reported as
							// consumed.
							if (reader.readByte() != 0xFF)
							{
								Log.e(TAG, "wrong ADTS frame!");
								mCodec.queueInputBuffer(buf, 0, 0, dropped ? pts - mDtsOffset : 0, 0);
								return true;
							}
							int header = reader.readByte();
							if ((header >> 4) != 0x0F || (header & 0x06) != 0)
							{
								Log.e(TAG, "wrong ADTS frame!");
								mCodec.queueInputBuffer(buf, 0, 0, dropped ? pts - mDtsOffset : 0, 0);
								return true;
							}
							// Only the first frame's header is parsed. It rebuilds csd-0, the
							// sample rate and the channel count, the codec is reconfigured, and
							// false is returned so the same frame is fed again to the reconfigured
							// codec.
							if (!mStarted)
							{
								int profile_byte = reader.readByte();
								// ADTS stores the object type minus 1 in the top 2 bits, then a
								// 4-bit frequency index; the channel count takes the byte's low
								// bit and the next byte's top 2 bits. Example: a profile byte of
								// 0x50 gives object 2 and index 4, which is 44100 via the default
								// branch.
								int obj_type = (profile_byte >> 6) + 1;
								int freq_index = (profile_byte >> 2) & 0x0F;
								int nchannels = ((profile_byte & 0x01) << 2) | (reader.readByte() >> 6);
								message = "AAC object type is " + obj_type + ", freq_index is " + freq_index + ", channels " + nchannels;
								int sample_rate;
								switch (freq_index)
								{
									case 0x00:
										sample_rate = 96000;
										break;
									case 0x01:
										sample_rate = 88200;
										break;
									case 0x02:
										sample_rate = 64000;
										break;
									case 0x03:
										sample_rate = 48000;
										break;
									case 0x05:
										sample_rate = 32000;
										break;
									case 0x06:
										sample_rate = 24000;
										break;
									case 0x07:
										sample_rate = 22050;
										break;
									case 0x08:
										sample_rate = 16000;
										break;
									case 0x09:
										sample_rate = 12000;
										break;
									default:
										sample_rate = 44100;
								}
								ByteArrayOutputStream os = new ByteArrayOutputStream(2);
								os.write(((obj_type & 0x1F) << 3) | ((freq_index >> 1) & 0x7));
								if (obj_type == 5)
								{
									// The extension index sits 3 below the core index, which
									// doubles the rate: index 6 (24000) gives 3 (48000).
									int freq_index_he = freq_index - 3;
									os.write(((freq_index & 0x01) << 7) | ((nchannels & 0x0F) << 3) | ((freq_index_he >> 1) & 0x7));
									os.write(((freq_index_he & 0x01) << 7) | (0x01 << 3));
									os.write(0);
								}
								else
								{
									os.write(((freq_index & 0x01) << 7) | ((nchannels & 0x0F) << 3));
								}
								byte[] bytes = os.toByteArray();
								message = "conf is " + bytes[0] + " " + bytes[1];
								mFormat.setByteBuffer("csd-0", ByteBuffer.wrap(bytes));
								message = "frequency is " + sample_rate + " with " + nchannels + " channels";
								mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sample_rate);
								mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, nchannels);
								// configure the codec again with the new format
								if (sOldAPI)
								{
									// Before API 21 the codec is released and created again by
									// name; later APIs reset it instead. Either way it is
									// configured here and left unstarted, so the next enqueue
									// starts it.
									String codecName = mCodecName;
									mCodec.release();
									try
									{
										if (codecName != null)
											mCodec = MediaCodec.createByCodecName(codecName);
										else
											mCodec = MediaCodec.createDecoderByType(mType);
									} catch (Exception e)
									{
										Log.e(TAG, "error re-creating audio codec");
										return false;
									}
								}
								else
								{
									mCodec.reset();
								}
								mCodec.configure(mFormat, null, mCrypto, 0);
								mCodecStarted = false;
								mOutputFormat = null;
								mStarted = true;
								return false;
							}
							input.reset();
							input.reset();
						} catch (Exception e)
						{
							input.reset();
						}
					}

					// Start-code and audio input keep their own timestamps, so the offset is 0.
					mDtsOffset = 0;
					if (!mStarted)
					{
						mStarted = true;
					}
					// Copies the frame with the rewritten SPS spliced in: the bytes before
					// sps_start, then the new SPS, then everything from sps_end on.
					if (sps_end > 0 && new_sps != null)
					{
						input.limit(sps_start);
						buffer.put(input);
						buffer.put(new_sps.write());
						input.limit(input.capacity());
						input.position(sps_end);
						buffer.put(input);
					}
					else
						buffer.put(input);
				}
			}
			
			// Frames that arrive before decoding has started (no IDR yet) and truncated frames are
			// not queued with data. An empty buffer is queued instead so the input slot goes back
			// to the codec.
			if (mStarted && !dropped)
			{
				if (!mSentPPS)
				{
					mSentPPS = true;
				}
				try
                {
					if (mEncrypted && info != null)
					{
						// we need to queue encrypted part
						if (num_subsamples == 0){
							// With no subsamples collected, as on the start-code or audio path,
							// the frame is described as one fully encrypted subsample whose length
							// is input.position().
							num_subsamples = 1;
							clear.add(0);
							encrypted.add(input.position());
						}

						// The caller's CryptoInfo is overwritten with the subsample layout of the
						// rewritten buffer.
						info.numSubSamples = clear.size();
						info.numBytesOfClearData = new int[clear.size()];
						for (i = 0 ; i < clear.size() ; i++)
							info.numBytesOfClearData[i] = clear.get(i);
						info.numBytesOfEncryptedData = new int[clear.size()];
						for (i = 0 ; i < clear.size() ; i++)
							info.numBytesOfEncryptedData[i] = encrypted.get(i);

						if (mIsBTV || mSynchronizeForSecureQueueBuffer)
						{
							synchronized (mSecureLock)
							{
								try
								{
									mCodec.queueSecureInputBuffer(buf, 0, info, pts - mDtsOffset, iflags);
								} catch (Exception e)
								{
									message = "will queue secure input buffer for type " + mType + " - failed: " + e.getMessage();
									throw e;
								}
							}
						}
						else
						{
							try
							{
								mCodec.queueSecureInputBuffer(buf, 0, info, pts - mDtsOffset, iflags);
							} catch (Exception e)
							{
								message = "will queue secure input buffer for type " + mType + " - failed: " + e.getMessage();
								throw e;
							}
						}
					}
					else
					{
						// The codec receives pts - mDtsOffset, and dequeueBuffer adds the offset
						// back.
						mCodec.queueInputBuffer(buf, 0, buffer.position(), pts - mDtsOffset, iflags);
					}
					// Only non-empty buffers count toward mEnqueued, matching the single decrement
					// per output in dequeueBuffer.
					if (buffer.position() > 0)
						mEnqueued++;
				} catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, "could not enqueue buffer (" + mType + "): " + e.getMessage());
					try
					{
						// The slot is handed back empty so it is not lost. A CryptoException is
						// rethrown so that decodeFrame returns -105.
						mCodec.queueInputBuffer(buf, 0, 0, pts - mDtsOffset, 0);
					} catch (Exception e2)
					{
					}

					// crypto failed
					if (e instanceof MediaCodec.CryptoException)
						throw e;
					return false;
				}
			}
			else
			{
				HSSLog.w(TAG, "ignoring frame, queuing empty buffer, dropped: " + dropped);
				try
				{
					mCodec.queueInputBuffer(buf, 0, 0, dropped?pts - mDtsOffset:0, 0);
				} catch (Exception e)
				{
					e.printStackTrace();
					HSSLog.e(TAG, "Exception when queuing empty buffer");
				}
				// drop[0] makes decodeFrame report -104.
				if (dropped)
				{
					drop[0] = 1;
				}
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Feeds one compressed frame, or end of stream when input is null, and writes at most one
	 * pending decoded output into outputs, which needs at least 10 slots. Returns 0 normally, -103
	 * when the frame was not taken or the codec is being replaced, -104 on an enqueue exception or
	 * a truncated frame, and -105 on a crypto error.
	 */
	public int decodeFrame(ByteBuffer input, MediaCodec.CryptoInfo info, long dts, long pts, long timeUs, int flags, int base_priority, Object[] outputs)
	{
		long start = System.nanoTime();
		String message;
		int res = 0;

		if (input != null)
		{
			// clear() resets the position to 0 and the limit to capacity, so the whole buffer is
			// read whatever position and limit the caller left.
			input.clear();
			// Still waiting, unless end of stream came back with no outputs outstanding or 200 ms
			// have passed since the last output.
			boolean waiting_for_output = !(mEndOfStreamReceived && mOutputed.size() <= 0 || System.currentTimeMillis() - mLastOutput >= 200);
			if (mRecreateCodec && waiting_for_output && !mEndOfStreamReceived)
				dequeueBuffer((int) timeUs);
			try
			{
				// End of stream is requested again on each call until an input slot accepts it.
				if (mRecreateCodec && !mEndOfStreamSignaled && enqueueInputBuffer(null, null, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, 0, mDrop) == true)
					mEndOfStreamSignaled = true;
			} catch (Exception e)
			{
			}

			// While a codec is being replaced, pending outputs are handed out first, one per call.
			if (mRecreateCodec && mOutputs.size() >= 1)
			{
				Object[] tuple = mOutputs.remove(0);
				for (int i = 0; i < tuple.length; i++)
					outputs[i] = tuple[i];
				mOutputed.put((Integer) tuple[8], true);
				if (mIsVideo)
				{
					message = "time to return video(no enqueue): " + ((double) (System.nanoTime() - start) / 1000000) + "ms (res=" + 0 + "), output=" + (outputs[0] != null) + ", enqueued=" + mEnqueued;
				}
				mLastOutput = System.currentTimeMillis();
				return -103;
			}

			// Returns -103 until the old codec has drained, sleeping 5 ms so the caller's retry
			// loop does not spin. After that the codec is rebuilt, and the current frame is still
			// returned unconsumed.
			if (mRecreateCodec && waiting_for_output)
			{
				try
				{
					Thread.sleep(5);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				return -103;
			}
			else if (mRecreateCodec)
			{
				message = "closing codec now, output size: " + mOutputed.size() + ", enqueued: " + mEnqueued;
				mRecreateCodec = false;
				recreateCodec();
				return -103;
			}

			// An out-of-order dts is only logged.
			if (mLastDts > 0 && dts < mLastDts)
			{
				Log.e(TAG, "invalid dts order for " + mType + ": " + dts + " < " + mLastDts);
			}
			mDrop[0] = 0;
			try
			{
				if (!enqueueInputBuffer(input, info, dts, pts, timeUs, flags, 0, mDrop))
				{
					// A refused frame returns -103 either way. With frames in flight, video output
					// is still drained below; with none, the call sleeps 5 ms first.
					if (mEnqueued > 0)
					{
						res = -103;
					}
					else
					{
						try
						{
							Thread.sleep(5);
						} catch (Exception e)
						{
						}
						return -103;
					}
				}
			} catch (MediaCodec.CryptoException e)
			{
				Log.e(TAG, "CryptoException: " + e.getMessage());
				return -105;
			}
			catch (Exception e)
			{
				Log.e(TAG, "exception in enqueueInputBuffer: should not happend, please check, type " + mType);
				e.printStackTrace();
				return -104;
			}

			// Audio is drained right after each frame with twice the timeout. If four or more
			// buffers went in while no output-format or buffer change has ever been seen, the
			// codec is rebuilt.
			if (res == 0 && !mIsVideo)
			{
				dequeueBuffer((int) timeUs * 2);
				if (mOutputs.size() == 0)
				{
					message = "no audio frame decoded, mEnqueued=" + mEnqueued;
				}

				if (!mOutputFormatChanged && mEnqueued > 3)
				{
					recreateCodec();
					return -103;
				}
			}
			else if (mIsVideo && res == -103)
			{
				dequeueBuffer((int) timeUs * 2);
			}
			mLastDts = dts;
		}
		else // null buffer queued, end of stream for this type
		{
			// End of stream is queued once. A false result leaves the flag clear, so the next null
			// call retries.
			if (!mEndOfStreamSignaled)
			{
				message = "signaling EOF for " + mType + ", enqueued is " + mEnqueued;
				try
				{
					if (enqueueInputBuffer(input, info, dts, pts, timeUs, flags, 0, mDrop) == true)
					{
						mEndOfStreamSignaled = true;
					}
				} catch (MediaCodec.CryptoException e)
				{
					return -105;
				}
				catch (Exception e)
				{
					return -103;
				}
			}
			// flush all current encoded frames, but don't stall it
			int flush_count = 0;
			// Makes up to 100 waits of 1 ms each while frames are in flight and no output is
			// pending.
			while (mOutputs.size() == 0 && mEnqueued > 0 && flush_count++ < 100)
			{
				dequeueBuffer(1000);
			}
		}

		if (res == 0 && mDrop[0] > 0)
			res = -104;

		// Index tuple[8] is recorded as handed out until releaseBuffer returns it.
		if (mOutputs.size() >= 1)
		{
			Object[] tuple = mOutputs.remove(0);
			for (int i = 0; i < tuple.length; i++)
				outputs[i] = tuple[i];
			mOutputed.put((Integer) tuple[8], true);
		}

		return res;
	}

	/**
	 * Resets stream state and returns every handed-out or pending output buffer to the codec
	 * before MediaCodec.flush, since indices held across a flush would no longer be valid. Does
	 * nothing if the codec never started.
	 */
	public void flush()
	{
		String message = "will flush for " + mType + " - start";
		if (!mCodecStarted)
		{
			message = "will flush for " + mType + " - codec not started - stop";
			return;
		}

		try
		{
			mEndOfStreamSignaled = false;
			mEndOfStreamReceived = false;
			mStarted = false;
			mLastDts = 0;
			mMaxInputSize = -1;
			mEnqueued = 0;
			mDtsOffset = -1;
			mLastPts = -1;
			mSentPPS = false;

			// Keys are copied first because releaseBuffer removes them from mOutputed during the
			// loop.
			List<Integer> list = new ArrayList<Integer>(mOutputed.keySet());
			for (Integer index : list) {
				try
				{
					releaseBuffer(index, false, 0);
				} catch (Exception e)
				{
				}
			}
			while (mOutputs.size()>0)
			{
				Object[] tuple = mOutputs.remove(0);
				if (tuple[8] != null)
				{
					try
					{
						releaseBuffer((Integer) tuple[8], false, 0);
					} catch (Exception e)
					{
					}
				}
			}
			mOutputed.clear();
			mOutputs.clear();
			mCodec.flush();
			message = "will flush for " + mType + " - codec flushed - end";
		} catch (Exception e)
		{
			Log.e(TAG, "exception when flushing codec " + mType);
			e.printStackTrace();
		}
	}

	/**
	 * Under sCodecsLock, releases audio codecs and video codecs that never started or never
	 * produced an output format. Any other video codec is parked in the static maps with its
	 * timing and counters, plus a weak reference to its surface, for the next instance of the same
	 * type.
	 */
	public void close()
	{
		HSSLog.d(TAG, "close called");
		synchronized (sCodecsLock)
		{
			try
			{
				if (!mIsVideo)
					sAudioCreated = 0;

				try
				{
					if (!mIsVideo)
					{
						HSSLog.d(TAG, "close audio codec");
						try
						{
							mCodec.flush();
						} catch (Exception e)
						{
						}
						mCodec.release();
						mCodec = null;
					}
					else if (!mCodecStarted)
					{
						HSSLog.d(TAG, "close video codec, not started yet");
						try
						{
							mCodec.flush();
						} catch (Exception e)
						{
						}
						mCodec.release();
						mCodec = null;
					}
					else if (mOutputFormat == null)
					{
						try
						{
							mCodec.flush();
						} catch (Exception e)
						{
						}
						mCodec.release();
						mCodec = null;
						HSSLog.d(TAG, "close: release video codec without output format");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					HSSLog.e(TAG, "exception when calling close for type " + mType);
					mCodec = null;
				}

				// Anything already parked for this type belongs to an earlier instance, so it is
				// released before this codec takes its place.
				MediaCodec codec = sMediaCodecPerType.remove(mType);
				sDtsOffsetPerType.remove(mType);
				sEnqueuedPerType.remove(mType);
				sOuputsPerType.remove(mType);
				sLastDtsPerType.remove(mType);
				if (codec != null)
				{
					HSSLog.d(TAG, "close: release old codec for type " + mType);
					codec.release();
				}
				if (mCodec != null)
				{
					HSSLog.d(TAG, "close: keep codec for type " + mType);
					sMediaCodecPerType.put(mType, mCodec);
					sDtsOffsetPerType.put(mType, mDtsOffset);
					sEnqueuedPerType.put(mType, mEnqueued);
					sLastDtsPerType.put(mType, mLastDts);
					sOuputsPerType.put(mType, mOutputed);

					if (mSurface != null)
					{
						// keep a weak reference to compare with the next surface
						HSSLog.d(TAG, "close: keep weak reference to surface");
						// Only a weak reference is kept, so parking a codec does not keep the
						// surface alive; the constructor compares it by identity.
						sCurrentSurface = new WeakReference<Surface>(mSurface);
					}
				}
			} catch (Exception e)
			{
				HSSLog.e(TAG, "close: exception occurred: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the maximum frame size in pixels for an AVC level, or -1 if the level is unknown.
	 */
	public static int avcLevelToMaxFrameSize(int avcLevel) {
		// Macroblock count per level times 256 pixels per macroblock; levels 4 and 4.1 allow 8192
		// macroblocks, which is 2097152 pixels.
		switch (avcLevel)
		{
				default: return -1;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
				return 99 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
				return 396 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
				return 792 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
				return 1620 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
				return 3600 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
				return 5120 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
			case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
				return 8192 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
				return 8704 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
				return 22080 * 16 * 16;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
				return 36864 * 16 * 16;
		}
	}

	/**
	 * Returns a quarter of the largest frame size, in pixels, allowed by the AVC levels
	 * the codec advertises.
	 */
	public static int maxH264DecodableFrameSize(MediaCodecInfo.CodecCapabilities codecCapabilities) {
		// Example: a codec listing levels 3.1 and 4 gives max(3600*256, 8192*256)/4 = 524288. An
		// empty list gives 0.
		int maxH264FrameSize = 0;

		for (int i = 0; i < codecCapabilities.profileLevels.length; i++) {
			MediaCodecInfo.CodecProfileLevel pl = codecCapabilities.profileLevels[i];
			int maxProfileFrameSize = avcLevelToMaxFrameSize(pl.level);
			maxH264FrameSize = Math.max(
					maxProfileFrameSize/4,
					maxH264FrameSize);
		}

		String message = "max pixels is " + maxH264FrameSize * 4;
		return maxH264FrameSize;
	}

	/**
	 * Returns output index result to the codec, rendering it to the surface when render is true.
	 * It then drops the index from mOutputed and wakes one thread waiting on this instance's
	 * monitor. A release failure is printed, and the bookkeeping still runs.
	 */
	public void releaseBuffer(int result, boolean render, long pts)
	{
        try
        {
			if (mCodec != null)
				mCodec.releaseOutputBuffer(result, render);
        } catch (Exception e)
        {
            String message = "could not release buffer with index "+result;
			e.printStackTrace();
        }
		try
		{
			if (mOutputed != null)
				mOutputed.remove((Integer)result);
		} catch (Exception ex) {}


		try
		{
			synchronized (this)
			{
				this.notify();
			}
		} catch (Exception e) { }
	}

	/**
	 * Crop rectangle from the decoder's output format; a non-zero right or bottom value sets the
	 * output size reported in dequeueBuffer.
	 */
	public int mCropLeft = 0;
	public int mCropRight = 0;
	public int mCropTop = 0;
	public int mCropBottom = 0;

	/**
	 * Waits up to timeout microseconds for one output. Format-change and buffer-change notices are
	 * absorbed and the wait repeats. A real buffer is wrapped into a tuple and appended to
	 * mOutputs, while try-again and other codes simply return. An IllegalStateException rebuilds
	 * the codec.
	 */
	private void dequeueBuffer(int timeout)
	{
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		if (!mCodecStarted)
			return;
		boolean loop = true;
		while (loop)
		{
            int res = -1;
            try
            {
                res = mCodec.dequeueOutputBuffer(info, timeout);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                Log.e(TAG, "Illegal state exception when calling dequeue output (will restart codec=" + mType + "/" + mCodecName + "), enqueued="+mEnqueued);
                recreateCodec();
                return;
            }

			if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
			{
				String message = "output format changed, " + mType;
				mOutputFormatChanged = true;
				mOutputFormat = mCodec.getOutputFormat();
				if (mOutputFormat.containsKey("crop-left"))
				{
					mCropLeft = mOutputFormat.getInteger("crop-left");
				}
				if (mOutputFormat.containsKey("crop-top"))
				{
					mCropTop = mOutputFormat.getInteger("crop-top");
				}
				if (mOutputFormat.containsKey("crop-right"))
				{
					mCropRight = mOutputFormat.getInteger("crop-right");
				}
				if (mOutputFormat.containsKey("crop-bottom"))
				{
					mCropBottom = mOutputFormat.getInteger("crop-bottom");
				}
				continue;
			}
			else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
			{
				String message = "output buffers changed, " + mType;
				mOutputFormatChanged = true;
				// On the old API, queued tuples point into the replaced buffer array, so they are
				// discarded and the array is fetched again.
				if (sOldAPI)
				{
					if (mOutputs.size() > 0)
					{
						mOutputs.clear();
					}
					mOutputBuffers = mCodec.getOutputBuffers();
				}
				continue;
			}
			else if (res >= 0)
			{
				if (sOldAPI && mOutputBuffers == null)
					mOutputBuffers = mCodec.getOutputBuffers();

				mGotOneFrame = true;

				// A buffer can arrive before any format-change notice, so the format is read here.
				// If that fails, the buffer is returned unrendered.
				if (mOutputFormat == null){
					try
					{
						String message = "output format unknown for codec " + mType + ", buffer " + res;
						mOutputFormat = mCodec.getOutputFormat();
						if (mOutputFormat.containsKey("crop-left"))
						{
							mCropLeft = mOutputFormat.getInteger("crop-left");
						}
						if (mOutputFormat.containsKey("crop-top"))
						{
							mCropTop = mOutputFormat.getInteger("crop-top");
						}
						if (mOutputFormat.containsKey("crop-right"))
						{
							mCropRight = mOutputFormat.getInteger("crop-right");
						}
						if (mOutputFormat.containsKey("crop-bottom"))
						{
							mCropBottom = mOutputFormat.getInteger("crop-bottom");
						}
					} catch (Exception e)
					{
						Log.e(TAG, "could not get output format for type " + mType);
						mEnqueued--;
						mLastOutput = System.currentTimeMillis();
						mCodec.releaseOutputBuffer(res, false);
						return;
					}
				}

				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM)
				{
					Log.e(TAG, "end of stream received");
					mEndOfStreamReceived = true;
					// While a codec is being replaced, its end-of-stream buffer is released rather
					// than handed out, which lets decodeFrame see that the drain has finished.
					if (mRecreateCodec)
					{
						mEnqueued--;
						mLastOutput = System.currentTimeMillis();
						releaseBuffer(res, false, 0);
						return;
					}
				}

				ByteBuffer buffer = sOldAPI ? mOutputBuffers[res] : mCodec.getOutputBuffer(res);
				Object[] tuple = new Object[10];

				// Adds back the offset subtracted on input; an unknown offset (-1) adds nothing.
				Long pts = info.presentationTimeUs + (mDtsOffset == -1 ? 0 : mDtsOffset);
				if (pts != null)
				{
					mLastPts = pts;
					mGotPic = true;
				}

				// Tuple layout read by callers: 0 data buffer, 1 offset, 2 size, 3 pts, 4 flags, 5
				// width and 6 height (video only, otherwise null), 7 this codec, 8 output index
				// for releaseBuffer, 9 output format.
				tuple[0] = buffer;
				tuple[1] = info.offset;
				tuple[2] = info.size;
				tuple[3] = pts;
				tuple[4] = info.flags;
				// crop-right is an inclusive pixel index, so 1919 gives a width of 1920; without
				// it the format's width is used.
				tuple[5] = mIsVideo ? (mCropRight != 0 ? (mCropRight + 1) : mOutputFormat.getInteger("width")) : null;
				tuple[6] = mIsVideo ? (mCropBottom != 0 ? (mCropBottom + 1) : mOutputFormat.getInteger("height")) : null;
				tuple[7] = this;
				tuple[8] = res;
				tuple[9] = mOutputFormat;
				mOutputs.add(tuple);
				mEnqueued--;
				mLastOutput = System.currentTimeMillis();
            }
			else if (res != MediaCodec.INFO_TRY_AGAIN_LATER)
			{
				String message = "got an error result: " + res;
			}
            // Leaves after one result, so each call yields at most one output.
            loop = false;
		}
	}
}
