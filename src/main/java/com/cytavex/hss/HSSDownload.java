package com.cytavex.hss;

import support.util.text.log.LogBuilder;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HSSDownload implements Serializable
{
	/**
	 * Saved downloads are read back with this value. Changing it makes previously saved instances
	 * fail to deserialize.
	 */
	public static final long serialVersionUID = 9116411756489592082L;

	private static final String TAG = "HSSDownload";

	// PROPERTY FLAGS
	/**
	 * Main sub-download is complete
	 */
	public final static long HSSDOWNLOAD_FLAG_MAIN_DONE = 0x0040;

	/**
	 * Slice sub-download is complete
	 */
	public final static long HSSDOWNLOAD_FLAG_SLICE_DONE = 0x0004;

	/**
	 * Init sub-download is complete
	 */
	public final static long HSSDOWNLOAD_FLAG_INIT_DONE = 0x0001;

	/**
	 * Protection acquisition has been checked
	 */
	public final static long HSSDOWNLOAD_FLAG_PROTECTION_CHECKED = 0x0400;

	/**
	 * Protection acquisition has been completed (licence acquired)
	 */
	public final static long HSSDOWNLOAD_FLAG_PROTECTION_DONE = 0x2000;

	/**
	 * Download is protected
	 */
	public final static long HSSDOWNLOAD_FLAG_PROTECTED = 0x0800;

	/**
	 * License url has been consummed
	 */
	public final static long HSSDOWNLOAD_FLAG_LICENSE_URL_CONSUMMED = 0x1000;

	/**
	 * Download has an extra file, and it has been fully downloaded
	 */
	public final static long HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE = 0x4000;

	/**
	 * Download is fragmented
	 */
	public final static long HSSDOWNLOAD_FLAG_FRAGMENTED = 0x0080;

	/**
	 * Manifests for fragments have been retrieved
	 */
	public final static long HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED = 0x0100;

	/**
	 * Fragments has been downloaded
	 */
	public final static long HSSDOWNLOAD_FLAG_FRAGMENTS_DOWNLOADED = 0x0200;

	/**
	 * Main url has been consummed
	 */
	public final static long HSSDOWNLOAD_FLAG_MAIN_URL_CONSUMMED = 0x0020;

	/**
	 * Slice url has been consummed
	 */
	public final static long HSSDOWNLOAD_FLAG_SLICE_URL_CONSUMMED = 0x0008;

	/**
	 * Download has been sliced
	 */
	public final static long HSSDOWNLOAD_FLAG_SLICED = 0x0002;

	/**
	 * A main resource is required
	 */
	public final static long HSSDOWNLOAD_FLAG_MAIN_REQUIRED = 0x0010;

	/**
	 * Folder in which to download the content
	 * */
	public String mDownloadFolder = null;

	/**
	 * Main content file path
	 */
	@Deprecated
	public String mMainPath = null;

	@Deprecated
	public String mExternalId = "";
	
	@Deprecated
	public String mExternalObjectId = "";

	/**
	 * Integer reference for a download
	 * */
	public long mId = -1;

	/**
	 * Instance status
	 */
	public HSSDownloadStatus mStatus = HSSDownloadStatus.STATUS_PREPARING;

	/**
	 * Error side info for an error; null is no error
	 */
	public HSSDownloadError mDownloadError = null;

	/**
	 * Instance state
	 */
	public HSSDownloadState mState = HSSDownloadState.WAITING;

	/**
	 * Main content url
	 */
	public String mMainUrl = null;

	/**
	 * Slice url
	 */
	public String mSliceUrl = null;

	/**
	 * General license url for the content
	 */
	public String mLicenseUrl = null;

	/**
	 * License custom data
	 */
	public String mLicenseCustomData = null;
	public String mWidevineCustomData = null;

	/**
	 * Token and its mode
	 */
	public String mToken = null;
	public String mTokenMode = null;

	/** The Content Id set by the app (optional)*/
	public String mCID = null;
	/** The Focus Id set by the app (optional)*/
	public String mFID = null;

	/**
	 * Status flags for the instance
	 */
	public long mPropertyFlags = 0x00000000;

	/**
	 * Currently running sub-operations
	 */
	public transient long currentFlags = 0x0000000000000000;

	/**
	 * Fail counters, 4 bits each, at the FAILED_* offsets
	 */
	public transient long failFlags = 0x0000000000000000;

	/**
	 * Index of the currently active key
	 */
	public transient int mCurrentKey = 0;

	/**
	 * Remaining download time, negative when unknown
	 */
	public transient long mRemainingTime = -1000;

	/**
	 * Size for the main sub-download
	 */
	public long mSize = 0;

	/**
	 * Bytes downloaded
	 */
	public long mDownloaded = 0;

	/**
	 * Downloaded content protection type, one of PROTECTION_*
	 */
	public int mProtectionType = HSSDownload.PROTECTION_NONE;

	/**
	 * DRM rights information
	 */
	public HSSDownloadRights mRights = null;

	/**
	 * Extra string set by the application
	 */
	public String mExtra1 = null;

	/**
	 * Extra string set by the application
	 */
	public String mExtra2 = null;

	/**
	 * Extra string set by the application
	 */
	public String mExtra3 = null;

	/**
	 * Extra serializable object set by the application
	 */
	public Serializable mSerializableExtra = null;

	/**
	 * Instance's network constraints
	 */
	public int mNetworkConstraints = 0;

	/**
	 * Date when instance has been created
	 */
	public long mAddedDate = System.currentTimeMillis();

	/**
	 * Time of the last ETA (Estimated Time Arrival) update
	 */
	public transient long mLastETAUpdate = System.currentTimeMillis();

	/**
	 * Any value other than this one marks the download as fragmented in setFragmentationType.
	 */
	public static final int FRAGMENTATION_TYPE_NONE = 0;
	/** HLS (HTTP Live Streaming) by Apple */
	public static final int FRAGMENTATION_TYPE_HLS = 1;
	/** SSM (Smooth Streaming) by Microsoft */
	public static final int FRAGMENTATION_TYPE_SSM = 2;
	/** A fragmented format, handled by the application */
	public static final int FRAGMENTATION_TYPE_MANUAL = 3;
	/** DASH fragmented format */
	public static final int FRAGMENTATION_TYPE_DASH = 4;

	/**
	 * Type of fragmentation (none, HLS, SSM...)
	 * */
	public int mFragmentationType = FRAGMENTATION_TYPE_NONE;

	/**
	 * Download's precise percent complete.
	 * */
	public double mPercentComplete = 0;

	/**
	 * DRM headers of the download
	 */
	public transient List<byte[]> drmHeaders = null;

	/**
	 * For fragmented content (HLS, ...): link and metadata to sub files
	 */
	public transient List<HSSDownloadPlaylist> playlists = null;

	/**
	 * For fragmented content (HLS, ...): max video bitrate allowed
	 */
	public long mMaxVideoBitrate = Long.MAX_VALUE;
	
	/** For fragmented content (HLS, ...): forced video level */
	public int mForcedVideoLevel = 0;

	/**
	 * For fragmented content (HLS, ...): current segment to download
	 */
	public transient int curSegment = -1;

	/**
	 * For fragmented content (HLS, ...): current playlist from which we download.
	 */
	public transient int curPlaylist = -1;

	/**
	 * For fragmented content (HLS, ...): max count of downloaded files segments for one playlist
	 */
	public transient int maxSegmentsPerPlaylist = 1;

	/**
	 * Index of the current protection being handled
	 */
	public transient int curProtectionIndex = 0;

	/**
	 * Total number of segments for the download
	 */
	public int mTotalSegments = 0;

	/**
	 * Number of segments already downloaded for this download
	 */
	public int mDownloadedSegments = 0;

	/**
	 * True if download is currently launching next step
	 */
	public transient boolean launchingStep = false;

	/**
	 * True if download is currently launching a pending segment
	 */
	public transient boolean launchingPendingSegment = false;

	/**
	 * True if launch segment has been scheduled
	 */
	public transient boolean launchSegmentScheduled = false;

	/**
	 * Time of the last progress update
	 */
	public transient long lastProgressUpdate = 0;

	/**
	 * Key data of the download
	 */
	public byte[] keyData = null;

	/**
	 * True if the license is to be retrieved later
	 */
	public boolean mRetrieveLicenseLater = false;

	/**
	 * Playready license url
	 */
	public String mPlayreadyLicenseUrl = null;

	/**
	 * Playready custom data
	 */
	public String mPlayreadyCustomData = null;

	/**
	 * Widevine license url
	 */
	public String mWidevineLicenseUrl = null;

	/**
	 * Marlin license token
	 */
	public String mMarlinToken = null;

	/**
	 * Instance priority. Default is 0
	 */
	public int mPriority = 0;

	/**
	 * Instance specific user agent
	 */
	public String mUserAgent = null;

	/**
	 * Instance specific custom HTTP headers
	 * */
	public HashMap<String, String> mCustomHeaders = null;

	/**
	 * The used quality preset among HSSDOWNLOAD_QUALITY_* constants
	 */
	public int mQualityPreset = 0;

	/**
	 * The max video bitrate allowed for HD
	 */
	public long mHDBitrateLimit = HSSAgent.get_hd_root_max_bitrate();

	/**
	 * The max amount of pixels allowed for HD
	 */
	public long mHDPixelsLimit = HSSAgent.get_hd_root_max_pixels();

	/**
	 * True if HD is allowed on a rooted device
	 */
	public boolean mHDRootAllowed = HSSAgent.is_hd_root_allowed();

	/**
	 * True if HD is allowed with software DRM
	 */
	public boolean mHDSWDRMAllowed = HSSAgent.is_hd_sw_drm_allowed();

	/** Number of requests currently running **/
	public transient int running_requests = 0;

	/** The index from where start to launch the segments in **/
	public transient int launch_segment_start_index = 0;

	/** The last error got during a drm acquisition step **/
	public transient HSSDownloadError previousDrmError = null;

	/**
	 * True if {@link #mSize} has been computed from playlist information.
	 */
	public boolean mSizeFromPlaylist = false;

	/** List of protection types of the content */
	public ArrayList<Integer> mProtectionTypes = new ArrayList<Integer>();

	/** Indicate if the extra file is required, or optional */
	public boolean mOptionalExtraFile = false;

	/** Indicate the extra file url*/
	public String mExtraFileUrl = "";

	/** Number of downloaded tracks */
	public int mDownloadedTracks = 0;

	/** Maximum duration of a segment **/
	public double mSegmentMaxDuration = 0.0f;

	/** Handler called when license retrieval completes */
	public transient BooleanRunnable licenseCompletionHandler = null;

	/**
	 * @return Returns the mMainUrl.
	 */
	public String getMainUrl() {
		return mMainUrl;
	}

	/**
	 * @param mainUrl
	 *            The mMainUrl to set.
	 */
	public void setMainUrl(String mainUrl) {

		// Unlike setStreamUrl, this writes the same field without scheduling a state save. The new
		// URL is persisted only by some later save.
		HSSLog.d(TAG, LogBuilder.start("download ").append(mId).append(" has a new stream url: ").append(mainUrl).toString());

		mMainUrl = mainUrl;
	}

	/**
	 * @return Returns the mMainUrl.
	 */
	public String getStreamUrl() {
		return mMainUrl;
	}

	/**
	 * @param streamUrl
	 *            The mMainUrl to set.
	 */
	public void setStreamUrl(String streamUrl) {
		this.mMainUrl = streamUrl;

		HSSLog.d(TAG, LogBuilder.start("download ").append(mId).append(" has a new stream url: ").append(mMainUrl).toString());

		// The save runs after the field is set, so the scheduled state includes the new URL.
		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**
	 * @return Returns the mSliceUrl.
	 */
	public String getSliceUrl() {
		return mSliceUrl;
	}

	/**
	 * @param sliceUrl
	 *            The mSliceUrl to set.
	 */
	public void setSliceUrl(String sliceUrl) {
		mSliceUrl = sliceUrl;
	}

	/**
	 * @return The licensing URL
	 */
	public String getLicenseUrl() {
		return mLicenseUrl;
	}

	/**
	 * @param licenseUrl
	 *            The licensing URL to set
	 */
	public void setLicenseUrl(String licenseUrl) {
		this.mLicenseUrl = licenseUrl;

		HSSLog.d(TAG, LogBuilder.start("download ").append(mId).append(" has a new license url: ").append(mLicenseUrl).toString());

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**
	 * @return The main path
	 */
	@Deprecated
	public String getMainPath() {
		return mMainPath;
	}

	/**
	 * @param mainPath
	 *            The main path to set
	 */
	@Deprecated
	public synchronized void setMainPath(String mainPath) {
		mMainPath = mainPath;
	}

	/**
	 * @return The id.
	 */
	public long getId() {
		return mId;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(long id) {
		this.mId = id;
	}

	/**
	 * @return The current status.
	 */
	public HSSDownloadStatus getStatus() {
		return mStatus;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public void setStatus(HSSDownloadStatus status) {
		this.mStatus = status;
	}

	/**
	 * @return Download error if any
	 */
	public HSSDownloadError getError() {
		return mDownloadError;
	}

	/**
	 * @param error Download error if any
	 */
	public void setError(HSSDownloadError error) {
		this.mDownloadError = error;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getTokenMode() {
		return mTokenMode;
	}

	public void setTokenMode(String tokenMode) {
		mTokenMode = tokenMode;
	}

	/* ==============================
	 * SUB-DOWNLOADS CURRENT FLAGS
	 * ==============================
	 */

	/**
	 * Default value for download quality
	 */
	public static final int HSSDOWNLOAD_QUALITY_DEFAULT = 0;

	/**
	 * Low quality for download
	 */
	public static final int HSSDOWNLOAD_QUALITY_LOW = 1;

	/**
	 * Medium quality for download
	 */
	public static final int HSSDOWNLOAD_QUALITY_MEDIUM = 2;

	/**
	 * High quality for download
	 */
	public static final int HSSDOWNLOAD_QUALITY_HIGH = 3;

	/**
	 * Init is in progress
	 */
	public final static long HSSDOWNLOAD_CURRENT_INIT = 0x0001;

	/**
	 * Slice is in progress
	 */
	public final static long HSSDOWNLOAD_CURRENT_SLICE = 0x0002;

	/**
	 * Main content is in progress
	 */
	public final static long HSSDOWNLOAD_CURRENT_MAIN = 0x0004;

	/**
	 * List of available fragments is currently being retrieved
	 */
	public final static long HSSDOWNLOAD_CURRENT_FRAGMENT_LIST = 0x0010;

	/**
	 * Fragments are being retrieved
	 */
	public final static long HSSDOWNLOAD_CURRENT_FRAGMENTS = 0x0020;

	/**
	 * Protection is currently being retrieved or acquired
	 */
	public final static long HSSDOWNLOAD_CURRENT_PROTECTION = 0x0040;

	/**
	 * Protection detection is currently being computed
	 */
	public final static long HSSDOWNLOAD_CURRENT_PROTECTION_CHECK = 0x0008;

	/**
	 * Extra file is currently being retrieved
	 */
	public final static long HSSDOWNLOAD_CURRENT_EXTRA_FILE = 0x0080;

	/* ==============================
	 * SUB-DOWNLOADS FAIL FLAGS
	 * ==============================
	 */

	/**
	 * Main content fail
	 */
	public final static long HSSDOWNLOAD_FAILED_MAIN = 0x0002;

	/**
	 * Slice sub-download fail
	 */
	public final static long HSSDOWNLOAD_FAILED_SLICE = 0x0001;

	/**
	 * Slice download fail counter offset
	 */
	public static final long FAILED_SLICE = 0x0;
	/**
	 * Main content download fail counter offset
	 */
	public static final long FAILED_MAIN = 0x4;
	/**
	 * Licence acquisition fail counter offset
	 */
	public static final long FAILED_LICENSE = 0x8;
	/**
	 * Main content store/play fail counter offset
	 */
	public static final long FAILED_PLAY = 0xC;
	/**
	 * Fragmented content fail at list retrieval
	 */
	public static final long FAILED_FRAG_LIST = 0x10;
	/**
	 * Fragmented content fail at segment downlaod
	 */
	public static final long FAILED_SEGMENT = 0x14;
	/**
	 * Optionnal extra file dl fail
	 */
	public static final long FAILED_EXTRA_FILE = 0x18;

	/* ==============================
	 * PLAY CODES
	 * ==============================
	 */

	public static final int PLAY_CODE_SUCCESS = 0;
	public static final int PLAY_CODE_ERROR_UNKNOWN_DEVICE = 8;
	public static final int PLAY_CODE_ERROR_LIVE_DEVICE_NOT_ALLOWED = 101;
	public static final int PLAY_CODE_ERROR_LIVE_COUNTRY_NOT_ALLOWED = 102;
	public static final int PLAY_CODE_ERROR_LIVE_PARENTAL_NOT_ALLOWED = 103;
	public static final int PLAY_CODE_ERROR_REDLINE_DEVICE_NEED_RIGHT_ACCESS_SERVICE = 110;
	public static final int PLAY_CODE_ERROR_REDLINE_DEVICE_NEED_RIGHT_LIVE_STREAM = 111;

	/* ==============================
	 * PROTECTION TYPES
	 * ==============================
	 */

	public static final int PROTECTION_NONE = 1;
	public static final int PROTECTION_PR = 2;
	public static final int PROTECTION_AES = 3;
	public static final int PROTECTION_MARLIN = 4;
	public static final int PROTECTION_WIDEVINE = 5;

	/**
	 * @param flag Flag to test
	 *
	 * @return True if given flag has been set, false otherwise
	 */
	public boolean hasProperty(long flag) {
		// With several bits in the mask, this is true when any one of them is set, not all.
		return (mPropertyFlags & flag) != 0;
	}

	/**
	 * @param flag Flag to set
	 */
	public void setProperty(final long flag) {
		mPropertyFlags |= flag;

		// Property flags are serialized, so every change schedules a save. The transient
		// currentFlags and failFlags are never saved.
		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**
	 * @param flag Flag to remove
	 */
	public void clearProperty(final long flag) {
		mPropertyFlags &= ~flag;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/** Remaining download time */
	public long getRemainingTime() {
		// mRemainingTime is transient. Field initializers do not run when an instance is read
		// back, so after deserialization it reads 0 rather than -1000. "Negative when unknown"
		// then holds only for instances built by the constructor.
		return mRemainingTime;
	}

	public void setRemainingTime(long rt) {
		mRemainingTime = rt;
	}

	/**
	 * @return The current download speed; always 0
	 */
	public float getSpeed() {
		return 0;
	}

	/**
	 * @return Amount of bytes downloaded by the instance
	 */
	public long getBytesDownloaded() {
		return mDownloaded;
	}

	/**
	 * @param bytesDownloaded Amount of bytes downloaded by the instance
	 */
	public void setDownloaded(long bytesDownloaded) {
		mDownloaded = bytesDownloaded;
	}

	/**
	 * @return Total size of the download
	 */
	public long getSize() {
		return mSize;
	}

	/**
	 * @param size Total size of the download
	 */
	public void setSize(long size) {
		mSize = size;
	}

	/**
	 * @return What kind of download do we have: NONE, PR, AES128...
	 */
	public int getInstalledProtectionType() {
		return mProtectionType;
	}

	/**
	 * @param protectionType What kind of download do we have: NONE, PR, AES128...
	 */
	public void setInstalledProtectionType(int protectionType) {
		mProtectionType = protectionType;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**
	 * @return The current download's state
	 */
	public HSSDownloadState getState() {
		return mState;
	}

	/**
	 * @param state The current download's state
	 */
	public void setState(HSSDownloadState state) {
		mState = state;
	}

	/**
	 * @return The current download's rights.
	 */
	public HSSDownloadRights getRights() {
		return mRights;
	}

	/**
	 * @param rights The current download's rights.
	 */
	public void setRights(HSSDownloadRights rights) {
		mRights = rights;
	}

	/**
	 * Add the DrmHeader if not already in the list
	 * @param header
	 */
	public void addDRMHeader(byte[] header)
	{
		// The list is created on first add. Until then getDRMHeaders returns null.
		if(drmHeaders == null)
			drmHeaders = new ArrayList<byte[]>();
		// For byte arrays contains compares references, not contents. A header with the same bytes
		// in a different array is added again.
		if(!drmHeaders.contains(header))
			drmHeaders.add(header);
	}
	public List<byte[]> getDRMHeaders()
	{
		return drmHeaders;
	}
	public void setDRMHeaders(List<byte[]> drm_headers)
	{
		drmHeaders = drm_headers;
	}

	public List<HSSDownloadPlaylist> getPlaylists()
	{
		return playlists;
	}

	public void setPlaylists(List<HSSDownloadPlaylist> playlists)
	{
		this.playlists = playlists;
	}

	public void addPlaylist(HSSDownloadPlaylist pl)
	{
		// Created on first add. Until then getPlaylists returns null.
		if(playlists == null)
			playlists = new ArrayList<HSSDownloadPlaylist>();
		if(!playlists.contains(pl))
			playlists.add(pl);
	}

	public long getMaxVideoBitrate() {
		return mMaxVideoBitrate;
	}

	public void setMaxVideoBitrate(long maxVideoBitrate) {
		this.mMaxVideoBitrate = maxVideoBitrate;
	}
	
	/** Gets the forced video level */
	public int getForcedVideoLevel() {
		return mForcedVideoLevel;
	}
	
	/** Sets the forced video level */
	public void setForcedVideoLevel(int forcedVideoLevel) {
		this.mForcedVideoLevel = forcedVideoLevel;
	}

	/**
	 * @return The downloaded segments count
	 */
	public int getDownloadedSegments() {
		return mDownloadedSegments;
	}

	/**
	 * @param count the downloaded fragmented segments. Helpful to compute progress percentage
	 */
	public void setDownloadedSegments(int count) {
		this.mDownloadedSegments = count;
	}

	/**
	 * @return The total segments count
	 */
	public int getTotalSegments() {
		return mTotalSegments;
	}

	public void setTotalSegments(int count) {
		mTotalSegments = count;
	}

	public boolean retrieveLicenseLater() {
		return mRetrieveLicenseLater;
	}

	public void setRetrieveLicenseLater(boolean retrieveLicenseLater) {
		this.mRetrieveLicenseLater = retrieveLicenseLater;
	}

	public double getPercentComplete() {
		return mPercentComplete;
	}

	public void setPercentComplete(double percentComplete) {
		this.mPercentComplete = percentComplete;
	}

	public byte[] getKeyData() {
		return keyData;
	}
	public void setKeyData(byte[] data) {
		keyData = data;
	}

	public String getPlayreadyLicenseUrl() {
		return mPlayreadyLicenseUrl;
	}

	public void setPlayreadyLicenseUrl(String url) {
		this.mPlayreadyLicenseUrl = url;

		HSSLog.d(TAG, LogBuilder.start("download ").append(mId).append(" has a new playready license url: ").append(mPlayreadyLicenseUrl).toString());
		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public String getPlayreadyCustomData()
	{
		return mPlayreadyCustomData;
	}
	public void setPlayreadyCustomData(String data)
	{
		mPlayreadyCustomData = data;
	}

	public String getWidevineLicenseUrl() {
		return mWidevineLicenseUrl;
	}

	public void setWidevineLicenseUrl(String url) {
		this.mWidevineLicenseUrl = url;

		HSSLog.d(TAG, LogBuilder.start("download ").append(mId).append(" has a new widevine license url: ").append(mWidevineLicenseUrl).toString());
		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public String getMarlinLicenseToken() {
		return mMarlinToken;
	}

	public void setMarlinLicenseToken(String token) {
		this.mMarlinToken = token;
		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public int getPriority()
	{
		return mPriority;
	}

	public void setPriority(int pr)
	{
		mPriority = pr;
	}

	public void setUserAgent(String ua)
	{
		mUserAgent = ua;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public String getUserAgent()
	{
		return mUserAgent;
	}

	/**
	 * The map is stored as given, not copied, so later changes by the caller show up in this
	 * download.
	 */
	public void setCustomHTTPHeaders(HashMap<String, String> headers)
	{
		mCustomHeaders = headers;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**
	 * @return The current custom headers
	 */
	public HashMap<String, String> getCustomHTTPHeaders()
	{
		return mCustomHeaders;
	}

	public String getLicenseCustomData()
	{
		return mLicenseCustomData;
	}
	public void setLicenseCustomData(String customData)
	{
		mLicenseCustomData = customData;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public String getWidevineCustomData()
	{
		return mWidevineCustomData;
	}
	public void setWidevineCustomData(String customData)
	{
		mWidevineCustomData = customData;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public int getQualityPreset()
	{
		return mQualityPreset;
	}

	public void setQualityPreset(int preset)
	{
		mQualityPreset = preset;
	}

	public long getHDBitrateLimit()
	{
		return mHDBitrateLimit;
	}
	public void setHDBitrateLimit(long limit)
	{
		mHDBitrateLimit = limit;
	}

	public long getHDPixelsLimit()
	{
		return mHDPixelsLimit;
	}
	public void setHDPixelsLimit(long limit)
	{
		mHDPixelsLimit = limit;
	}

	public boolean isHDRootAllowed()
	{
		return mHDRootAllowed;
	}
	public void setHDRootAllowed(boolean allow)
	{
		mHDRootAllowed = allow;
	}

	public boolean isHDSWDRMAllowed()
	{
		return mHDSWDRMAllowed;
	}
	public void setHDSWDRMAllowed(boolean allow)
	{
		mHDSWDRMAllowed = allow;
	}

	/**
	 * @return Download type, either FRAGMENTATION_TYPE_* for a fragmented content, or FRAGMENTATION_TYPE_NONE otherwise.
	 */
	public int getFragmentationType() {
		return mFragmentationType;
	}

	/**
	 * @param fragmentationType Download type, either FRAGMENTATION_TYPE_* for a fragmented content, or FRAGMENTATION_TYPE_NONE otherwise.
	 */
	public void setFragmentationType(int fragmentationType) {
		this.mFragmentationType = fragmentationType;

		// Only ever sets FLAG_FRAGMENTED. Setting FRAGMENTATION_TYPE_NONE afterwards leaves an
		// existing flag in place. The state save comes from setProperty, so a call with NONE
		// schedules none.
		if(fragmentationType != FRAGMENTATION_TYPE_NONE)
			setProperty(HSSDOWNLOAD_FLAG_FRAGMENTED);
	}

	/**
	 * @return The network constraints
	 */
	public int getNetworkConstraints() {
		return mNetworkConstraints;
	}

	/**
	 * @param networkConstraints The network constraint to set
	 */
	public void setNetworkConstraints(int networkConstraints) {
		this.mNetworkConstraints = networkConstraints;

		// Instead of scheduling a save, this hands the download to the manager so the new
		// constraints take effect.
		HSSDownloadManager.getInstance().applyConstraints(this);
	}

	/**
	 * Change download's external id
	 *
	 * @param externalId the id of the download;
	 */
	public void setExternalId(String externalId) {
		this.mExternalId = externalId;
	}

	public void setExternalObjectId(String objId) {
		this.mExternalObjectId = objId;
	}

	/**
	 * Get download's external id
	 *
	 * @return The download's external id
	 */
	public String getExternalId() {
		return mExternalId;
	}

	public String getExternalObjectId() {
		return mExternalObjectId;
	}

	/**Gets the user content id
	 * @return The Content Id*/
	public String getCID()
	{
		return mCID;
	}

	/**Sets the user content id
	 * @param id The content id*/
	public void setCID(String id)
	{
		mCID = id;
	}

	/**Gets the user focus id
	 * @return The focus id*/
	public String getFID()
	{
		return mFID;
	}

	/**Sets the user focus id
	 * @param fid The focus id*/
	public void setFID(String fid)
	{
		mFID = fid;
	}

	/**Builds a file name from the external id and the external object id
	 *
	 * @return The file name, with ':' replaced by '_'
	 */
	public String getBigFileName() {
		// Example: external id "ab:1" and object id "x:2" give "ab_1_x_2". A null field is
		// concatenated as the text "null".
		return (this.mExternalId + "_" + this.mExternalObjectId).replace(':', '_');
	}

	/**Sets the first extra string
	 * @param status A custom extra string*/
	public void setExtra1(String status) {
		this.mExtra1 = status;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**Gets the first extra string
	 * @return A custom extra string*/
	public String getExtra1() {
		return this.mExtra1;
	}

	/**Sets the second extra string
	 * @param fm A custom extra string*/
	public void setExtra2(String fm) {
		this.mExtra2 = fm;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**Gets the second extra string
	 * @return A custom extra string*/
	public String getExtra2() {
		return this.mExtra2;
	}

	/**Sets the third extra string*/
	public void setExtra3(String xtraString) {
		this.mExtra3 = xtraString;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	/**Extra 3*/
	public String getExtra3() {
		return this.mExtra3;
	}

	public void setSerializableExtra(Serializable xtraObject)
	{
		this.mSerializableExtra = xtraObject;

		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public Serializable getSerializableExtra()
	{
		return this.mSerializableExtra;
	}

	/**
	 * Get the date when download was added
	 * @return Date, in milliseconds since 1970
	 */
	public long getAddedDate()
	{
		return mAddedDate;
	}
	/**
	 * Set the date this download was added.
	 */
	public void setAddedDate(long date)
	{
		mAddedDate = date;
	}

	/***************************************************************************
	 * CURRENT STATE MANAGMENT
	 **************************************************************************/

	/**
	 * @return True if given flag is set, false otherwise
	 */
	public boolean hasCurrent(long flag) {
		// True when any bit of the mask is set. Each HSSDOWNLOAD_CURRENT_* value uses its own
		// bit, so HSSDOWNLOAD_CURRENT_PROTECTION and HSSDOWNLOAD_CURRENT_EXTRA_FILE are distinct.
		return (currentFlags & flag) != 0;
	}

	/**
	 * @param flag Flag to set
	 */
	public void setCurrent(long flag) {
		// No save is scheduled because currentFlags is transient.
		currentFlags |= flag;
	}

	/**
	 * @param flag Flag to clear
	 */
	public void clearCurrent(long flag) {
		currentFlags &= ~flag;
	}

	/**
	 * Clear all "current states" flags and the launching states.
	 */
	public void clearCurrents()
	{
		// launchSegmentScheduled, running_requests and the fail counters are not reset here.
		currentFlags = 0x0000000000000000;
		launchingStep = false;
		launchingPendingSegment = false;
	}

	/***************************************************************************
	 * FAILED STATE MANAGMENT
	 **************************************************************************/

	/**
	 * @param fail Failure flag to look at
	 * @return The number of times download failed because of given flag
	 */
	public int failedCount(long fail)
	{
		// Each FAILED_* constant is a bit offset into failFlags, and each counter is 4 bits wide,
		// so it reads 0 to 15. Example: with failFlags 0x0320, FAILED_MAIN (4) shifts to 0x32 and
		// masks to 2, FAILED_LICENSE (8) reads 3, and FAILED_SLICE (0) reads 0.
		return (int)((failFlags >> (int) fail) & 0x0F);
	}

	/**
	 * Add a fail for given failing reason
	 * @param fail Failure flag to look at
	 */
	public void addFail(long fail)
	{
		int count = failedCount(fail);
		clearFail(fail);
		count += 1;
		// The clear before the OR is needed because OR-ing onto the old bits would merge them.
		// Example: a count going from 3 (0b0011) to 4 (0b0100) would read back as 7 without the
		// clear. The shift is done on an int and widened afterwards, which holds for offsets up to
		// 0x18, whose four bits end at bit 27.
		failFlags |= count << (int) fail;
	}

	/**
	 * Clear the number of fails for given fail reason.
	 *
	 * @param fail Failure flag to look at
	 */
	public void clearFail(long fail)
	{
		// The mask is complemented as an int before it is widened to long. Sign extension then
		// fills the upper 32 bits with ones, so only the chosen counter is cleared. Example:
		// offset 0x18 gives mask 0x0F000000, complement 0xF0FFFFFF, widened to 0xFFFFFFFFF0FFFFFF.
		// Offsets must stay at 0x18 or below. At 28 the shifted mask turns negative, its
		// complement turns positive, and the widened mask would also clear every bit above 31.
		failFlags &= ~(0x000F << (int) fail);
	}

	/**
	 * Clear all the fails info to start fresh.
	 */
	public void clearFails()
	{
		// Sets all counters at every FAILED_* offset back to 0 at once.
		failFlags = 0x0000000000000000;
	}

	/**
	 * @return boolean if protected (drm content)
	 */
	public boolean isProtected()
	{
		// Either source counts: a single type other than NONE, or any entry in the list.
		return (mProtectionType != HSSDownload.PROTECTION_NONE || (mProtectionTypes != null && mProtectionTypes.size() > 0));
	}

	/**
	 * @return True if download has a valid available license url to fetch
	 */
	public boolean hasValidLicenseUrl()
	{
		// Any one non-null value counts, including custom data and a Marlin token that are not
		// URLs. Non-null empty strings also count.
		return (mLicenseUrl != null || mPlayreadyLicenseUrl != null || mLicenseCustomData != null || mWidevineLicenseUrl != null || mMarlinToken != null);
	}

	@Override
	public boolean equals(Object o)
	{
		// Identity is the numeric id alone. Two instances still at the default id -1 compare
		// equal, which also affects contains and remove on lists of downloads.
		return o instanceof HSSDownload && ((HSSDownload) o).getId() == mId;
	}

	public String extraFileUrl()
	{
		return mExtraFileUrl;
	}

	public void setExtraFileUrl(String extra_url)
	{
		mExtraFileUrl = extra_url;

		HSSLog.d(TAG, LogBuilder.start("download ").append(mId).append(" has a new extra file url: ").append(mExtraFileUrl).toString());
		HSSDownloadManager.getInstance().scheduleSaveState();
	}

	public boolean isOptionalExtraFile()
	{
		return mOptionalExtraFile;
	}

	public void setOptionalExtraFile(boolean optional)
	{
		mOptionalExtraFile = optional;
	}

	public boolean isSizeFromPlaylist()
	{
		return mSizeFromPlaylist;
	}

	public void setSizeFromPlaylist(boolean sizeFromPlaylist)
	{
		mSizeFromPlaylist = sizeFromPlaylist;
	}

	public int getCurSegment() {
		// curSegment is transient and reads 0, not -1, on an instance read back by
		// deserialization. The same applies to curPlaylist and maxSegmentsPerPlaylist.
		return curSegment;
	}

	public void setCurSegment(int curSegment) {
		this.curSegment = curSegment;
	}

	public int getCurPlaylist() {
		return curPlaylist;
	}

	public void setCurPlaylist(int curPlaylist) {
		this.curPlaylist = curPlaylist;
	}

	public int getMaxSegmentsPerPlaylist() {
		return maxSegmentsPerPlaylist;
	}

	public void setMaxSegmentsPerPlaylist(int maxSegmentsPerPlaylist) {
		this.maxSegmentsPerPlaylist = maxSegmentsPerPlaylist;
	}

	/**
	 * @param type The PROTECTION_* type to test
	 * @return True if given type is part of what download can handle
	 */
	public boolean supportsProtection(int type)
	{
		// Goes through getProtectionType, so with an empty list the single mProtectionType is
		// tested as index 0.
		for(int i = 0; i < getProtectionCount(); i++)
		{
			if(getProtectionType(i) == type)
				return true;
		}
		return false;
	}

	/**
	 * @param type The PROTECTION_* type to get index of
	 * @return The index of given protection type, or -1 if not found
	 */
	public int protectionIndex(int type)
	{
		// The returned index is valid for getProtectionType and follows the current order, which
		// sortProtectionTypes can change.
		for(int i = 0; i < getProtectionCount(); i++)
		{
			if(getProtectionType(i) == type)
				return i;
		}
		return -1;
	}

	/**
	 * @return Number of different potential protections for this download
	 */
	public int getProtectionCount()
	{
		// The list wins whenever it is longer. The single mProtectionType counts as one entry only
		// when it is not PROTECTION_NONE. Example: empty list and PROTECTION_PR gives 1. A list of
		// PR and WIDEVINE gives 2, whatever mProtectionType holds. An empty list with
		// PROTECTION_NONE gives 0, so callers' loops never reach getProtectionType.
		return Math.max(mProtectionTypes.size(), (mProtectionType == PROTECTION_NONE ? 0 : 1));
	}

	/**
	 * @param index The index of the protection type to return
	 * @return The protection at given index
	 */
	public int getProtectionType(int index)
	{
		HSSLog.d(TAG, "getProtectionType, index " + index + "/" + mProtectionTypes.size());

		// With an empty list, index 0 falls back to the single mProtectionType. Any other index
		// goes to the list.
		if(index == 0 && mProtectionTypes.size() == 0)
			return mProtectionType; //we don't have full info, we trust mProtectionType
		else
		{
			// Once the list has entries, mProtectionType is ignored here. An index at or beyond
			// the list size throws IndexOutOfBoundsException.
			Integer value = mProtectionTypes.get(index);
			if(value == null)
			{
				HSSLog.e(TAG, "getProtectionType at index " + index + ", value is null");
				// -1 matches no PROTECTION_* value (they run from 1 to 5), so supportsProtection
				// and protectionIndex pass over a null entry.
				return -1;
			}
			return value.intValue();
		}
	}

	/**
	 *  Sorts the protection types by their rank in the given list; types not in it go last.
	 *
	 *  @param types The PROTECTION_* types in order of priority
	 */
	public void sortProtectionTypes(final ArrayList<Integer> types)
	{
		// A null ranking leaves the order unchanged.
		if(types == null) return;

		if(mProtectionTypes != null)
		{
			// Collections.sort is stable, so types absent from the ranking list keep their
			// relative order at the end. Example: ranking WIDEVINE, PR applied to AES, PR,
			// WIDEVINE gives WIDEVINE, PR, AES. Ranks are non-negative list indexes, so the
			// subtraction cannot overflow.
			Collections.sort(mProtectionTypes, new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					//get ranks
					int lhsRank = types.indexOf(lhs);
					int rhsRank = types.indexOf(rhs);

					//put inferior values at the end
					if(lhsRank == -1 && rhsRank >=0)
						return 1;
					else if(lhsRank >= 0 && rhsRank == -1)
						return -1;

					//else, return diff between ranks
					if(lhsRank == rhsRank)
						return 0;
					else
						return lhsRank - rhsRank;
				}
			});
		}
	}

	/**
	 * @param type One of the PROTECTION_* values, added if not already present
	 * @return True if the type has been added
	 */
	public boolean addProtectionType(int type)
	{
		//add only if not present
		if(!mProtectionTypes.contains(type))
		{
			// Integer.equals compares values, so a boxed duplicate is detected. Order of insertion
			// is the initial priority order. No state save is scheduled.
			mProtectionTypes.add(type);
			return true;
		}
		return false;
	}

	/**
	 * @return The download folder, or <code>null</code> if not set
	 */
	public String getDownloadFolder() {
		return mDownloadFolder;
	}

	/**
	 * @param downloadFolder The downloading folder to set
	 */
	public void setDownloadFolder(String downloadFolder) {
		mDownloadFolder = downloadFolder;
	}
}
