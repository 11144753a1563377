package com.cytavex.hss;

import hss.core.internal.ConfigProvider;
import hss.core.internal.DeviceVerifier;
import hss.core.internal.DownloadTask;
import hss.core.internal.HSSTracker;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.SAXParser;

/**
 * Manages offline downloads.
 */
public class HSSDownloadManager
{
	public HashMap<Long, HSSDownload> downloadsById = null;

	public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
	public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<Integer, HSSDownloadRequest>();

	public List<HSSDownload> downloads = new ArrayList<HSSDownload>();
	
	public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();

	public ETATool etaTool = new ETATool();

	public HSSRequestManager hssRequestManager = null;
	public RequestManager requestManager = null;

	public DeviceVerifier credentialManager = null;
	public HSSAgent agent = null;
	public Context context = null;

	public long nextDownloadId = 0L;

	public boolean started = false;
	
	public ThreadPoolExecutor executor = null;

	public ArrayList<Integer> protectionTypes = new ArrayList<Integer>(); // widevine,
																			// playready,
																			// etc

	public Handler mainHandler = new Handler(Looper.getMainLooper()) {};

	public final Object loadLock = new Object();

	public final long addDownload(String vodUrl, String licenseUrl, String customData, String sliceUrl, int constraints, boolean startPaused, String extraFileUrl)
	{

		synchronized (loadLock) {
			// Blocks until started is true and loadLock is notified; an interrupt is swallowed, so
			// the loop keeps waiting.
			while (!started) {
				try {
					loadLock.wait();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}

		HSSDownload dl = new HSSDownload();
		// Each call takes the current counter value as the id, then advances it by one.
		dl.setId(this.nextDownloadId++);
		dl.setNetworkConstraints(constraints);
		dl.setMainUrl(vodUrl);
		
		dl.setLicenseUrl(licenseUrl);
		dl.setLicenseCustomData(customData);
		
		dl.setSliceUrl(sliceUrl);
		dl.setExtraFileUrl(extraFileUrl);
		dl.setNetworkConstraints(constraints);
		
		detectFragmentationType(dl);

		dl.setProperty(1L);

		if (startPaused)
			dl.setState(HSSDownloadState.PAUSED);
		dl.setAddedDate(System.currentTimeMillis());
		// Priority is the added date in whole seconds, e.g. 12,345 ms gives 12, so later downloads
		// get a priority at least as high.
		dl.setPriority((int) (dl.getAddedDate() / 1000)); // add date in second,
															// so always bigger
															// for last added
															// download
		synchronized (downloadsById) {
			downloadsById.put(dl.getId(), dl);
		}
		this.scheduleSaveState();
		// Receivers are updated only when this is the sole unfinished download.
		if (this.getUnfinishedDownloadsCount() == 1)
			updateReceiversState();

		this.changeDownloadStatus(dl, HSSDownloadStatus.STATUS_INIT);
		// Paused downloads are stored but not scheduled.
		if (!startPaused)
			scheduleUpdate();

		HSSLog.d("HSSDownloadManager", "download url: " + dl.getMainUrl());
		HSSLog.d("HSSDownloadManager", "download license url: " + dl.getLicenseUrl());
		HSSLog.d("HSSDownloadManager", "download custom data: " + dl.getLicenseCustomData());
		
		HSSLog.d("HSSDownloadManager", "added download with id " + dl.getId() + " in state: " + dl.getState().toString());

		return dl.getId();
	}

	public final String ensureDownloadFolder(HSSDownload dl)
	{
		// The folder is set once per download, as <current folder>/<id>, and saved at once so the
		// path persists.
		if (dl.getDownloadFolder() == null)
		{
			dl.setDownloadFolder(this.getCurrentDownloadFolder() + "/" + dl.getId());
			HSSLog.d("HSSDownloadManager", "download folder for download will be: " + dl.getDownloadFolder());
			this.saveDownloads();
		}
		
		try {
			File f = new File(dl.getDownloadFolder());
			// A plain file at the folder path is deleted so the directory can be created there.
			if (f.isFile())
			{
				HSSLog.d("HSSDownloadManager", "download folder " + f.getPath() + " was a file, delete it");
				f.delete();
			}
		
			if (!f.exists())
			{
				HSSLog.d("HSSDownloadManager", "download folder " + f.getPath() + " does not exist, create it");
				if (!f.mkdirs())
					HSSLog.e("HSSDownloadManager", "could not create download folder: " + f.getPath());
			
      			// Runs after mkdirs whether or not it succeeded; the folder moves to
      			// /sdcard/Android/data/<package>/files/downloads/<id>, and that new path is the
      			// one kept and returned.
      			if (dl.getDownloadFolder().startsWith("/storage/emulated/0")) {
      				HSSLog.w("HSSDownloadManager", "try workaround for permission exception");
      				dl.setDownloadFolder("/sdcard/Android/data/" + context.getPackageName() + "/files/downloads/" + dl.getId()); 
      				File f2 = new File(dl.getDownloadFolder());
      				if (!f2.exists()) {      					
      					HSSLog.d("HSSDownloadManager", "download folder (worked around)" + f2.getPath() + " does not exist, create it");
      					if (!f2.mkdirs())
      						HSSLog.e("HSSDownloadManager", "could not create (worked around) download folder: " + f2.getPath());
      				}
      			}
			}
		} catch (Exception e) {
			// Failures are only logged; the folder path is returned anyway.
			HSSLog.e("HSSDownloadManager", "could not create dirs for download: " + e.getMessage());
		}
		
		return dl.getDownloadFolder();
	}

	public static int callIndexOf2(HSSDownloadManager manager, byte[] outerArray, byte[] smallerArray)
	{
		return manager.indexOf2(outerArray, smallerArray);
	}

	public static void callProcessPlaylist(HSSDownloadManager manager, HSSDownload dl, byte[] response, Request req)
	{
		manager.processPlaylist(dl, response, req);
	}

	public static void callOnRequestCompleted(HSSDownloadManager manager, HSSDownloadRequest request, byte[] data, String info, Map headers, Request req)
	{
		manager.onRequestCompleted(request, data, info, headers, req);
	}

	public static void callOnRequestFailed(HSSDownloadManager manager, HSSDownloadRequest request, HSSError error, byte[] data, Map headers, Request req)
	{
		manager.onRequestFailed(request, error, data, req);
	}

	public static void callOnRequestProgress(HSSDownloadManager manager, HSSDownloadRequest request, long current, long total)
	{
		manager.onRequestProgress(request, current, total);
	}

	public final void downloadDashManifest(HSSDownload dl)
	{
		HSSLog.d("HSSDownloadManager", "will download Dash manifest for download " + dl.getId());
		HSSDownloadRequest req = new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypePlaylist, dl, 0);

		String playlistPath;

		try {
			// Only the URL path is kept on the playlist; the request below uses the full URL.
			playlistPath = Uri.parse(dl.getMainUrl()).getPath();
			HSSLog.d("HSSDownloadManager", "url of manifest for serialization is " + playlistPath + " and full url is " + dl.getMainUrl());
		} catch (Exception e) {
			HSSDownloadError err = new HSSDownloadError(8, "Manifest URL is malformed or unsupported format");
			err.addString("nserror_description", e.getMessage());
			addFailForDownload(dl, 16L, err);
			return;
		}

		// Entry 0 is always the manifest; on a retry only its URL is replaced.
		if (dl.getPlaylists() == null || dl.getPlaylists().size() == 0) {
			HSSDownloadPlaylist dpl = new HSSDownloadPlaylist();
			dpl.url = playlistPath;
			dpl.bitrate = 0;
			dpl.download = true;
			dl.addPlaylist(dpl);
		}
		else {
			dl.getPlaylists().get(0).url = playlistPath;
		}
		dl.setCurPlaylist(0);

		HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource, null, true, false, true);

		if (dl.getUserAgent() != null)
			settings.setUserAgent(dl.getUserAgent());

		// The request id is mapped under the requests lock so the completed request can be looked
		// up again.
		synchronized(requests) {
			int rid = requestManager.addRequest("manifest_request", dl.getMainUrl(), 0, null, 2, settings, true, dl.getCustomHTTPHeaders());
			requests.put(rid, req);
		}
	}

	public static void callHandleRequest(HSSDownloadManager manager, HSSDownloadRequest request, String info)
	{
		manager.handleRequest(request);
	}

	public static void callReportDownloadError(HSSDownloadManager manager, HSSDownload dl, HSSDownloadError error)
	{
		manager.reportDownloadError(dl, error);
	}

	public final byte[] extractWidevineContent(byte[] payload)
	{
		if (payload == null)
			return null;
		
		byte[] widevineEDEF = {(byte)0xed,(byte)0xef,(byte)0x8b,(byte)0xa9,(byte)0x79,(byte)0xd6,(byte)0x4a,(byte)0xce,(byte)0xa3,(byte)0xc8,(byte)0x27,(byte)0xdc,(byte)0xd5,(byte)0x1d,(byte)0x21,(byte)0xed};
		byte[] widevine2970 = {(byte)0x29,(byte)0x70,(byte)0x1f,(byte)0xe4,(byte)0x3c,(byte)0xc7,(byte)0x4a,(byte)0x34,(byte)0x8c,(byte)0x5b,(byte)0xae,(byte)0x90,(byte)0xc7,(byte)0x43,(byte)0x9a,(byte)0x47};
		
		int index = indexOf2(payload, widevineEDEF);
		byte[] wideVineContent = null;
		if (index >= 0) {
			HSSLog.d("HSSDownloadManager", "found widevine type1 header (EDEF)");
			// Skips the 16-byte marker; the next 4 bytes are a big-endian length, e.g. 00 00 01 02
			// gives 258, and the content follows them.
			index += 16;
			if (index + 4 > payload.length)
				return null;
			// The first length byte is not masked, so a set high bit gives a negative length,
			// which the range check below rejects.
			int dataLength = payload[index];
			for (int i = 1; i < 4; ++i) {
				dataLength = dataLength << 8 | (payload[index + i] & 0xFF);
			}
			// The length must fit in the bytes after the 4-byte field, or nothing is returned.
			if (dataLength < 0 || dataLength > payload.length - index - 4)
				return null;
			wideVineContent = new byte[dataLength];
			System.arraycopy(payload, index + 4, wideVineContent, 0, dataLength);
		}
		else {
			// The second marker is searched only when the first is absent; the first match wins.
			index = indexOf2(payload, widevine2970);
			if (index >= 0) {
				HSSLog.d("HSSDownloadManager", "found widevine type2 header (2970)");
				index += 16;
				if (index + 4 > payload.length)
					return null;
				int dataLength = payload[index];
				for (int i = 1; i < 4; ++i) {
					dataLength = dataLength << 8 | (payload[index + i] & 0xFF);
				}
				if (dataLength < 0 || dataLength > payload.length - index - 4)
					return null;

				wideVineContent = new byte[dataLength];
				System.arraycopy(payload, index + 4, wideVineContent, 0, dataLength);
			}
		}
		
		// Null when neither marker is found.
		return wideVineContent;
	}

	public final byte[] decryptPayload(String url)
	{
		return CUtils.nDFTB(DeviceVerifier.instance.getPrimaryKey(), DeviceVerifier.instance.getSecondaryKey(), url);
	}

	public final List<HSSDownload> getDownloadsSnapshot()
	{
		synchronized (downloads) {
			// Returns a copy made under the lock, so callers can iterate it without holding the
			// lock.
			return new ArrayList<HSSDownload>(downloads);
		}
	}

	public final void processSSMManifest(HSSDownload dl, byte[] response, Request req)
	{
		HSSLog.d("HSSDownloadManager", "processSSMManifestForDownload " + dl.getId());

		// check if it is a ssm file
		if (this.detectStreamingFormat(dl, response, req))
		{			
			HSSLog.w("HSSDownloadManager", "processSSMManifestForDownload " + dl.getId() + ", not SSM, stop here");
			return;
		}

		try {
			HSSDownloadPlaylist dpl = dl.getPlaylists().get(0);
			String redirectedUri = dpl.redirectedUri;
			String downloadFolder = this.ensureDownloadFolder(dl);

			if (response != null) {
				// The raw manifest is saved as pl_0 before it is parsed.
				FileUtils.saveFile(joinPath(downloadFolder, "pl_0"), response);
			}
			SAXParser parser = HSSTracker.getParserFactory().newSAXParser();
			SSMManifestHandler smh = new SSMManifestHandler(dpl.url);
			ByteArrayInputStream bais = new ByteArrayInputStream(response);
			parser.parse(bais, smh);

			synchronized (dl) {
				// More than one playlist means they were built earlier; parsed playlist i matches
				// stored playlist i+1, and only the downloaded flags are copied across.
				if (dl.getPlaylists().size() > 1) {
					// we already have the playlists, must update only those that we will download
					for (int i = 0; i < smh.playlists.size(); ++i) {
						
						HSSDownloadPlaylist pl = dl.getPlaylists().get(i+1); // first playlist in download is the main playlist file
						HSSDownloadPlaylist plDL = smh.playlists.get(i);
						
						pl.redirectedUri = redirectedUri;
						pl.redirectionChecked = true;
						
						for (int j = 0; j < pl.segments.size(); ++j) {
							HSSDownloadSegment seg = pl.segments.get(j);
							HSSDownloadSegment segDL = plDL.segments.get(j);
							
							segDL.downloaded = seg.downloaded; // keep state from original processPlaylist
						}
					}
				}
				else {
					// use discovered playlists
					for (HSSDownloadPlaylist pl : smh.playlists) {
						pl.redirectedUri = redirectedUri;
						pl.redirectionChecked = true;
						dl.addPlaylist(pl);
					}
				}
				
				if (smh.drmHeader != null) {
					if (dl.getDRMHeaders() == null || dl.getDRMHeaders().size() == 0) {
						dl.addDRMHeader(smh.drmHeader);
					}
				}
		
				if (smh.systemId != null)
				{
					// check if it is playready
					String ks = smh.systemId.toUpperCase().replace("-", "");
					if (ks.indexOf("9A04F07998404286AB92E65BE0885F95") >= 0) {
						if (dl.getProtectionCount() == 0) {
							dl.addProtectionType(2);
							dl.setProperty(2048L);
						}
					}
				}

				boolean usescreenres;
				// The resolution limit applies only on rooted devices, when HD on root is not
				// allowed, or is overridable and this download disallows it.
				if ((!HSSAgent.is_hd_root_allowed() && !HSSAgent.is_hd_root_overridable()) || (HSSAgent.is_hd_root_overridable() && !dl.isHDRootAllowed()))
				{
					// HD is not allowed on rooted devices: limit only if the device is rooted
					usescreenres = DeviceVerifier.instance.isRooted((ParameterRunnable) null);
				}
				else
				{
					usescreenres = false;
				}

				// HD with a software DRM is not allowed and no usable widevine license is available
				if ((!(HSSAgent.is_hd_sw_drm_allowed() || HSSAgent.is_hd_root_overridable()) || (HSSAgent.is_hd_root_overridable() && !dl.isHDSWDRMAllowed()))
						&& (dl.getWidevineLicenseUrl() == null || (protectionTypes.size() > 0 && !protectionTypes.contains(5)) || !ConfigProvider.getInstance().isWidevineSupported()))
				{
					// The limit is forced whatever the root status when HD with a software DRM is
					// refused and no usable Widevine license path exists.
					usescreenres = true;
				}

				long screenres;
				long bitratelim;
				// Agent caps apply only when property 2048 is set; per-download values replace
				// them only when overridable and positive.
				if (usescreenres && dl.hasProperty(2048L)) {
					bitratelim = HSSAgent.get_hd_root_max_bitrate();
					screenres = HSSAgent.get_hd_root_max_pixels();
					if (HSSAgent.is_hd_root_overridable())
					{
						if (dl.getHDPixelsLimit() > 0)
							screenres = dl.getHDPixelsLimit(); 
						if (dl.getHDBitrateLimit() > 0)
							bitratelim = dl.getHDBitrateLimit(); 
					}
				}
				else {
					bitratelim = Long.MAX_VALUE;
					screenres = Long.MAX_VALUE;
				}

				// The per-download bitrate cap applies only with quality preset 0.
				if (dl.getMaxVideoBitrate() > 0) {
					if (dl.getQualityPreset() == 0) {
						bitratelim = Math.min(bitratelim, dl.getMaxVideoBitrate());
					}				
				}
				
				DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
				// The pixel limit never exceeds the screen, e.g. 1080 x 1920 gives 2,073,600.
				screenres = Math.min(metrics.widthPixels * metrics.heightPixels, screenres);
				
				ArrayList<HSSDownloadPlaylist> videoPlaylists = new ArrayList<HSSDownloadPlaylist>(); 
				ArrayList<HSSDownloadPlaylist> otherPlaylists = new ArrayList<HSSDownloadPlaylist>();
				
				for (HSSDownloadPlaylist p : dl.getPlaylists()) {

					boolean oklevel = true;
					if ("video".equalsIgnoreCase(p.type))
					{
						// levels over the bitrate limit are discarded when their resolution is over the limit too
						if (p.bitrate > 0 && screenres != Long.MAX_VALUE && usescreenres && dl.hasProperty(2048L)) {
							if (p.bitrate > bitratelim && p.width > 0 && p.height > 0) {
								if (p.width * p.height > screenres) {
									HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate and resolution " + p.bitrate);
									oklevel = false;
								}
							}
						}

						// check the bitrate limit
						if (oklevel && p.bitrate > 0 && p.bitrate > bitratelim) {
							oklevel = false;
							HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on bitrate " + p.bitrate);
						}

						// also check the screen resolution
						if (oklevel) {
							// Levels with unknown width or height pass the resolution check.
							if (screenres != Long.MAX_VALUE && p.width > 0 && p.height > 0 && (p.width * p.height > screenres)) {
								// we will not download a level higher than
								// screen resolution
								HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, filter out profile, based on resolution " + p.width + "x" + p.height);
								oklevel = false;
							}
						}
						
						if (oklevel) {
							videoPlaylists.add(p);
							HSSLog.d("HSSDownloadManager", "MPEG-DASH manifest parsed, keep profile " + p.bitrate);
						}
					}
					else
					{
						// Non-video tracks are kept without any filtering.
						otherPlaylists.add(p);
					}
				}

				// this is the part where we compute the download size and duration of the segments. Also set the download enabled for this playlist
				int downloadedTracks = 0;
				long downloadSize = 0;
				double maxSegmentDuration = 0;
				
				// we first sort the video playlists by bitrate
				Collections.sort(videoPlaylists, new Comparator() {
					@Override
					public int compare(Object o1, Object o2)
					{
						HSSDownloadPlaylist p1 = (HSSDownloadPlaylist) o1;
						HSSDownloadPlaylist p2 = (HSSDownloadPlaylist) o2;
						return (int) (p1.bitrate - p2.bitrate);
					}
				});

				if (videoPlaylists.size() > 0) {
					HSSDownloadPlaylist p = selectVideoQuality(dl, videoPlaylists);
					
					// apply settings for the selected playlist
					p.download = true;
					// Only the selected video level is downloaded; its quality index is stored as
					// the forced level.
					dl.setForcedVideoLevel(p.qualityIndex);
					downloadedTracks++;
					
					if (p.segments != null) {
						// compute download size for this playlist
						long duration = 0;
						for (HSSDownloadSegment seg : p.segments) {
							duration += seg.duration;
							// Segment durations are in milliseconds; the longest is kept in
							// seconds.
							if (seg.duration != 0 && seg.duration / 1000.0 > maxSegmentDuration)
								maxSegmentDuration = seg.duration / 1000.0;
						}
						if (p.bitrate > 0)
							downloadSize += (duration) * (p.bitrate / 8) / 1000;
					}
				}
				else {
					// log a warning, but this could cause the download to stall immediately
					HSSLog.w("HSSDownloadManager", "download " + dl.getId() + " does not have a valid video track to download");
				}
				
				// other tracks
				for (HSSDownloadPlaylist p : otherPlaylists) {
					// Every non-video track is downloaded and added to the size.
					p.download = true;
					downloadedTracks++;
					
					if (p.segments != null) {
						// compute download size for this playlist
						long duration = 0;
						for (HSSDownloadSegment seg : p.segments) {
							duration += seg.duration;
							if (seg.duration != 0 && seg.duration / 1000.0 > maxSegmentDuration)
								maxSegmentDuration  = seg.duration / 1000.0;
						}
						if (p.bitrate > 0)
							downloadSize += (duration) * (p.bitrate / 8) / 1000;
					}
				}
				
				dl.mDownloadedTracks = downloadedTracks;
				
				dl.setSize(downloadSize);
				dl.mSegmentMaxDuration = maxSegmentDuration;
			}

			dl.setSizeFromPlaylist(true);
			this.scheduleDownloadUpdate(dl);
			dl.setProperty(256L);
			dl.clearProperty(32L);
			dl.clearCurrent(16L);
			dl.setProperty(1024L);
			dpl.redirectionChecked = true;
			// Segment downloading starts straight after the manifest is processed.
			executor.execute(new DownloadTask(this, dl)); // for SSM we can start segments downloading
			
		} catch (Exception e) {
			HSSLog.e("HSSDownloadManager", "processSSMManifestForDownload failed for download " + dl.getId() + ": " + e.getMessage());
			e.printStackTrace();
			
			String respStr = null;
			// The error message includes at most the first 100 characters of the response; a null
			// response leaves respStr null.
			try {
				respStr = new String(response);
				respStr = respStr.substring(0, Math.min(100, respStr.length()));
			}
			catch (Exception er) {
				// ignore
			}
			
			HSSDownloadError err = new HSSDownloadError(0, "Could not parse the Smooth Streaming manifest: " + e.getMessage() + "(" + respStr + "...)");
			err.addPayload(response);
			err.addRequest(req);
			err.addString("nserror_description", e.getMessage());
			// Any parse or processing failure ends as a failure on this download.
			this.addFailForDownload(dl, 16L, err);
		}
	}

	public boolean canStartPlayingDownload(long id, float seglimit)
	{
		if (!canStartPlayingDownload(id))
			return false;
			
		HSSDownload dl = getDownload(id);
		if (dl.getPlaylists() == null)
		{
			// Playlists are loaded on demand; if they are still missing the download cannot be
			// played.
			loadPlaylists(dl);
			if (dl.getPlaylists() == null)
				return false;
		}
		
		if (dl.getState() != HSSDownloadState.DONE) {
			long minDownloadTime = 0;
			// we check all playlists. For those active, we find the total time downloaded in order. 
			ArrayList<HSSDownloadPlaylist> playlists = new ArrayList<HSSDownloadPlaylist>(dl.getPlaylists());
			for (HSSDownloadPlaylist pl : playlists) {
				if (!pl.download || pl.segments == null)
					continue;
			
				long downloadTime = 0; 
				for (HSSDownloadSegment seg : pl.segments) {
					// Only the unbroken run of downloaded segments from the start counts.
					if (!seg.downloaded)
						break;
					
					downloadTime += seg.duration;
				}
				
				if (minDownloadTime == 0 || downloadTime < minDownloadTime)
					minDownloadTime = downloadTime;
			}
			// Playable when the shortest active track holds more than seglimit + 30 seconds, e.g.
			// 90,000 ms allows a seglimit below 60.
			double dlLimit = minDownloadTime / 1000.0 - 30.0; // download limit 
			
			return dlLimit > seglimit;
		}
		// A finished download can always be played once the base checks pass.
		return true;
	}

}
