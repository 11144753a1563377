package com.cytavex.hss;

import internal.download.core.DownloadTask;
import internal.download.core.PendingSegment;
import internal.download.core.WidevineSupport;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.hss.utils.ETATool;
import com.cytavex.hss.utils.HSSUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Manages the downloads and handles the results of their requests.
 */
public class HSSDownloadManager {
	private static String TAG = "HSSDownloadManager";

	public Context context = null;

	public Thread workerThread = null;

	public volatile Handler handler = null;
	public ThreadPoolExecutor executor = null;

	public HashMap<Integer, HSSDownloadRequest> requests = new HashMap<Integer, HSSDownloadRequest>();
	public HashMap<Integer, HSSDownloadRequest> pendingRequests = new HashMap<Integer, HSSDownloadRequest>();

	public List<HSSDownload> downloads = new ArrayList<HSSDownload>();

	public HashMap<HSSDownloadListener, HSSDownloadListener> listeners = new HashMap<HSSDownloadListener, HSSDownloadListener>();
	public HashMap<Long, ArrayList<PendingSegment>> downloadTasksById = new HashMap<Long, ArrayList<PendingSegment>>();

	public HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener> licensesListeners = new HashMap<HSSDownloadLicenseListener, HSSDownloadLicenseListener>();

	public Handler mainHandler = new Handler(Looper.getMainLooper()) {
	};

	public ETATool eta_tool = new ETATool();

	public long _start_time = SystemClock.elapsedRealtime();

	/**
	 * Sorts the tasks so that those with a priority of at least {@code priority} come first,
	 * in ascending order of priority.
	 * @param tasks
	 * @param priority
	 */
	public final void sortByPriority(ArrayList<PendingSegment> tasks, final int priority) {
		// Nothing is sorted when the threshold is negative or not below the number of tasks.
		if (tasks == null || priority < 0 || priority >= tasks.size())
			return;
		// Segments at or above the threshold come first, in ascending priority. The rest compare
		// as equal, and since Collections.sort is stable they keep their relative order.
		Collections.sort(tasks, new Comparator() {
			@Override
			public int compare(final Object o1, final Object o2) {
				PendingSegment a = (PendingSegment) o1;
				PendingSegment b = (PendingSegment) o2;
				int val = 0;
				if (a.priority >= priority && b.priority >= priority) {
					val = a.priority - b.priority;
				} else if (a.priority >= priority && b.priority < priority) {
					val = -1;
				} else if (a.priority < priority && b.priority >= priority) {
					val = 1;
				}
				return val;
			}
		});
	}

	public ArrayList<Integer> protections_type = new ArrayList<Integer>();

	public final Object loadLock = new Object();

	public final void checkMarlinLicense(HSSDownload download) {
		try {
			HSSLog.d(TAG, "check Marlin license for download: " + download.getId());
			// The DRM header at the current protection index is read as the content id, decoded
			// with the platform default charset.
			byte[] headers = download.getDRMHeaders().get(download.curProtectionIndex);
			String cid = new String(headers);

			// The library is reached by reflection. If it is absent, the exception is caught below
			// and only logged, so the download keeps its current rights.
			Class<?> runtime = Class.forName("com.intertrust.wasabi.Runtime");
			// The runtime must be initialized with the files directory before isPersonalized or
			// personalize are called.
			Method getExpiration = runtime.getMethod("initialize", String.class);
			getExpiration.invoke(null, context.getFilesDir().getAbsolutePath());
			getExpiration = runtime.getMethod("isPersonalized");
			boolean personalized = (boolean) getExpiration.invoke(null, null);
			if (!personalized) {
				HSSLog.d(TAG, "will personalize Marlin");
				getExpiration = runtime.getMethod("personalize");
				getExpiration.invoke(null);
			}
			Class<?> store = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
			Class<?> license = Class.forName("com.intertrust.wasabi.licensestore.License");
			getExpiration = store.getMethod("findLicensesByContentIds", String[].class);
			Object licenseStore = store.newInstance();
			String[] content_ids = new String[]{cid};
			Object[] licenses = (Object[]) getExpiration.invoke(licenseStore, new Object[]{content_ids});
			if (licenses != null && licenses.length != 0) {
				getExpiration = license.getMethod("getExpirationData");
				int expiration_date = 0;
				for (Object lic : licenses) {
					Integer expiration = (Integer) getExpiration.invoke(lic);
					if (expiration == -1) {
						expiration_date = -1;
						break;
					}
					if (expiration > expiration_date)
						expiration_date = expiration;
				}
				// Expirations are multiplied by 60000, so a value of 1440 becomes 86,400,000. Any
				// -1 wins over every other license and is kept as -1 without scaling. Otherwise
				// the largest value is used, and it stays 0 if no license reports more.
				HSSDownloadRights right = new HSSDownloadRights(-1, -1L, expiration_date == -1 ? expiration_date : expiration_date * 60000L, cid, false);
				download.setRights(right);
				HSSLog.d(TAG, "rights for download: " + right.toString());
			}
		} catch (Exception ex) {
			HSSLog.e(TAG, "could not check rights for download (Marlin): " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void applyConstraints(HSSDownload download) {
		int constraints = resolveNetworkConstraints(download);
		if (!HSSConstraintsChecker.isSatisfied(constraints)) {
			// Only a RUNNING download is moved to WAITING. In either case no update is scheduled
			// while the constraints are unmet.
			if (download.getState() == HSSDownloadState.RUNNING) {
				changeState(download, HSSDownloadState.WAITING);
			}
			return;
		}
		scheduleUpdate();
	}

	public final void handleRedirect(HSSDownloadRequest request, String url) {
		HSSDownload download = request.download;
		switch (request.type) {
			case RequestTypeMainFile:
				switch (download.getFragmentationType()) {
					case 1:
						// For HLS and DASH, request.data holds the playlist index. Fragmentation
						// type 2 always uses playlist 0.
						download.getPlaylists().get((Integer)request.data).redirectedUri = url;
						HSSLog.d(TAG, "HLS playlist redirected to " + url);
						break;
					case 2:
						download.getPlaylists().get(0).redirectedUri = url;
						HSSLog.d(TAG, "playlist is redirected to " + url);
						break;
					case 4:
						download.getPlaylists().get((Integer)request.data).redirectedUri = url;
						HSSLog.d(TAG, "Dash manifest redirected to " + url);
				}

				break;
		}
	}

	public final void handleRequestComplete(HSSDownloadRequest request, byte[] data, String file, Map<String, String> headers, Request source) {
		HSSDownloadError error;

		HSSLog.d(TAG, "handle request complete for download " + request.download.getId() + ", request type: " + request.type);

		HSSDownload download = request.download;
		// request types by ordinal
		switch (request.type.ordinal()) {
			case 0:
				HSSLog.d(TAG, "process play or replay");
				try {
					String[] lines = new String(data).split("\n");
					if (lines.length >= 1 && "ok".equalsIgnoreCase(lines[0])) {
						if (lines.length > 1) {
							download.setMainUrl(lines[1]);
							if (!TextUtils.isEmpty(download.getMainUrl()))
								download.clearProperty(32L);
						}
						if (lines.length > 2) {
							download.setSliceUrl(lines[2]);
							if (!TextUtils.isEmpty(download.getSliceUrl())) {
								download.clearProperty(8L);
								download.setProperty(2L);
							}
						}
						detectFragmentationType(download);

						if (lines.length > 4) {
							download.setLicenseUrl(lines[4]);
							if (!TextUtils.isEmpty(download.getLicenseUrl()))
								download.clearProperty(4096L);
						}

						if (lines.length > 5)
							download.setLicenseCustomData(lines[5]);
						if (lines.length > 6)
							download.setCID(lines[6]);
						if (lines.length > 7)
							download.setFID(lines[7]);
						if (lines.length > 9) {
							String[] keyvals = lines[9].split(";");
							if (keyvals != null && keyvals.length > 0) {
								try	{
									// If the size field does not parse, the size stays as it was.
									download.setSize(Long.parseLong(keyvals[0]));
								}
								catch(Exception ex) {}
							}
						}

						download.setProperty(1L);
						download.clearCurrent(1L);
						executor.execute(new DownloadTask(this, download));
					} else if (lines.length > 0) {
						if (lines.length > 0) {
							int code = 0;
							if (lines[0].startsWith("E")) {
								try	{
									// A code that does not parse stays 0 and is reported as a play
									// error. Only E6 (token expired) schedules a download check
									// instead of recording a failure.
									code = Integer.parseInt(lines[0].substring(1), 10);
								}
								catch(Exception ex) {}
							}
							if (code == 6) {
								HSSLog.w(TAG, "removing download " + download.getId() + " because its token expired");
								scheduleDownloadCheck(download.getId());
							}
							else {
								error = new HSSDownloadError(6, Integer.valueOf(code));
								error.addPayload(data);
								error.addRequest(source);
								addFailForDownload(download, 12L, error);
							}
						} else {
							error = new HSSDownloadError(7, "No response from server");
							error.addPayload(data);
							error.addRequest(source);
							addFailForDownload(download, 12L, error);
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					error = new HSSDownloadError(7, ("wrong format of play from server: " + ex.getMessage()));
					error.addRequest(source);
					error.addPayload(data);
					error.addString("nserror_description", ex.getMessage());
					addFailForDownload(download, 12L, error);
				}
				break;
			case 1:
				onDownloadStepComplete(download);
				break;
			case 2:
				processSlice(download, file, source);
				break;
			case 3:
				switch(download.getProtectionType(download.curProtectionIndex)) {
					case 2:
						installPlayreadyLicense(download, data, source);
						break;
					case 5:
						((ParameterRunnable) request.data).run(new Object[]{data, source});
						break;
					default:
						HSSLog.e(TAG, "unhandled protection type handler in request complete");
				}
				break;
			case 4: {
				int failedCount = download.failedCount(16L);
				fragmentation:
				switch (download.getFragmentationType()) {
					case 1:
						processPlaylist(download, data, (Integer) request.data, source);
						break;

					case 2:
						processSSMManifest(download, data, source);
						break;

					case 3:
						// we got the headers
						if (headers == null) {
							error = new HSSDownloadError(8, "no headers received from CDN");
							error.addRequest(source);
							addFailForDownload(download, 16L, error);
							break;
						}
						long size = -1;
						for (Map.Entry<String, String> entry: headers.entrySet()) {
							// Only an exact "Content-Length" key is read. If it is missing, size
							// stays -1 and the check below fails the download.
							if (entry.getKey().equals("Content-Length")) {
								try {
									size = Long.parseLong(entry.getValue());
								}
								catch(Exception ex)	{
									error = new HSSDownloadError(8, "invalid content-length: " + entry.getValue());
									error.addRequest(source);
									error.addString("nserror_description", ex.getMessage());
									addFailForDownload(download, 16L, error);
									// This leaves the fragmentation switch, so the size check
									// below adds no second failure. The failedCount check after
									// the switch still runs.
									break fragmentation;
								}
							}
						}
						if(size <= 0) {
							error = new HSSDownloadError(8, "invalid size for download: " + size);
							error.addRequest(source);
							addFailForDownload(download, 16L, error);
						}
						else {
							HSSLog.d(TAG, "download " + download.getId() + " has a size of " + size);

							// create fake playlist so that all files are processed through the same way
							download.setSize(size);

							// Blocks are one five-hundredth of the file but never under 2 MiB
							// (2097152 bytes). A 100,000,000-byte file gives 200,000, raised to 2
							// MiB, so 48 segments. A 2,000,000,000-byte file gives 4,000,000-byte
							// blocks, so 500 segments.
							long block_size = size / 500;
							if (block_size < 2097152L)
								block_size = 2097152L;

							HSSDownloadPlaylist playlist = new HSSDownloadPlaylist();
							playlist.url = download.getMainUrl();
							playlist.download = true;
							// Earlier playlists are dropped, so this single synthetic playlist is
							// the only one the download task sees.
							download.setPlaylists(null);
							download.addPlaylist(playlist);
							// create a file with start and end addresses for the requests

							FileOutputStream dst = null;
							int index = 0;
							long start = 0;
							long remaining = size;
							try {
								Uri uri = Uri.parse(download.getMainUrl());
								// Each segment keeps the path and query of the main URL, and its
								// byte range selects its part.
								String file2 = uri.getPath();
								if (uri.getQuery() != null)
									file2 += "?" + uri.getQuery();
								dst = new FileOutputStream(joinPath(getDownloadDirectory(download), "r"));
								// The map file holds one pair of longs per segment: the start and
								// the inclusive end. Ranges are contiguous and the last one is
								// shortened. With 5,000,000 bytes and 2 MiB blocks the ranges are
								// [0,2097151], [2097152,4194303] and [4194304,4999999].
								while (remaining > 0) {
									writeLong(dst, start);
									long len = Math.min(remaining, block_size);
									HSSDownloadSegment segment = new HSSDownloadSegment(file2, index);
									segment.rangeStart = start;
									start += len;
									segment.rangeEnd = start - 1;
									writeLong(dst, segment.rangeEnd);
									remaining -= len;
									playlist.addSegment(segment);
									++index;
								}
								// The map file and every segment are complete before the flags
								// change and the task starts.
								scheduleDownloadUpdate(download);
								download.setProperty(256L);
								download.clearCurrent(16L);

								executor.execute(new DownloadTask(this, download));
							}
							catch (Exception ex) {
								error = new HSSDownloadError(3, "could not write map file");
								error.addRequest(source);
								error.addString("nserror_description", ex.getMessage());
								addFailForDownload(download, 16L, error);
							} finally {
								if (dst != null) {
									try {
										dst.close();
									} catch (IOException e) {
									}
								}
							}
						}
						break;

					case 4:
						parseDashManifest(download, data, source);
						break;
				}
				// The flag is cleared only if none of the branches above added a failure of kind
				// 16 while handling this response.
				if (failedCount == download.failedCount(16L)) {
					download.clearProperty(32L);
				}
				break;
			}
			case 5:
				processDownloadedSegment(download, data, file, (PendingSegment)request.data, source);
				break;
			case 6:
				((Integer) request.data).intValue();
				notSupported();
				break;
			case 7:
				onDownloadCheckComplete(download);
				break;
			default:
				throw new AssertionError("not all cases were handled");
		}
	}

	public final void handleRequestError(HSSDownloadRequest request, HSSError error, byte[] payload, Request source) {
		int error_type;

		HSSLog.d(TAG, "handle request error for download " + request.download.getId());

		HSSDownload download = request.download;
		error_type = 1;
		if (error != null && error.what == 0) {
			try {
				// error.extra is used as an index into RequestErrors. An index out of range
				// throws, is ignored, and leaves error_type at 1.
				switch (RequestErrors.values()[error.extra].ordinal()) {
					case 8:
						error_type = 3;
						break;
					case 9:
						error_type = 2;
						break;
				}
			}
			catch (Exception ex) {
			}
		}
		HSSDownloadError download_error = new HSSDownloadError(error_type);
		if (error_type == 3) {
			download_error.addString("file_path", source.getFilePath());
		}
		download_error.addPayload(payload);
		download_error.addRequest(source);
		switch (request.type.ordinal()) {
			case 0:
				addFailForDownload(download, 12L, download_error);
				break;
			case 1:
				// A request that ran longer than 15 s clears the failures of this kind before the
				// new one is added.
				if (System.currentTimeMillis() - request.startTime > 15000L)
					download.clearFail(4L);
				addFailForDownload(download, 4L, download_error);
				break;
			case 2:
				addFailForDownload(download, 0L, download_error);
				break;
			case 3:
			case 6:
				// For protection type 5 the runnable handles the error itself with the payload and
				// source, as it does on success. No failure is recorded.
				if (download.getProtectionType(download.curProtectionIndex) == 5) {
					((ParameterRunnable)request.data).run(new Object[]{payload, source});
					return;
				}
				// license callback
				if(download.licenseCompletionHandler != null) {
					download.licenseCompletionHandler.run(false);
					download.licenseCompletionHandler = null;
				}
				addFailForDownload(download, 8L, download_error);
				break;
			case 4:
				addFailForDownload(download, 16L, download_error);
				break;
			case 5:
				PendingSegment task;
				synchronized(downloadTasksById) {
					task = (PendingSegment)request.data;
				}
				if(task != null) {
					// The task lock is taken before the download lock. The slot is freed before
					// the failure is recorded.
					synchronized (task) {
						task.running = false;
						synchronized (download) {
							--download.running_requests;
						}
					}
				}
				if(System.currentTimeMillis() - request.startTime > 15000L)
					download.clearFail(20L);
				addFailForDownload(download, 20L, download_error);
				break;
			case 7:
				addFailForDownload(download, 24L, download_error);
				break;
			default:
				throw new AssertionError("Did not handle all error cases");
		}
	}

	public final void handleRequestProgress(HSSDownloadRequest request, long progress, long size) {
		HSSDownload download = request.download;
		if (request.type != HSSDownloadRequest.RequestType.RequestTypeMainFile)
			return;
		download.setDownloaded(progress);
		// The size from the request is used only while the download size is still unknown (0).
		if (download.getSize() == 0)
			download.setSize(size);
		eta_tool.addEntryForId((int) download.getId(), progress, size);
		download.setRemainingTime(eta_tool.getETAForId((int) download.getId()));
		// For example, 5,242,880 of 20,971,520 bytes gives 25.0.
		double percent = 100.0*(double)progress/(double)size;
		download.setPercentComplete(percent);
		HSSLog.d(TAG, "handleRequestProgressForRequest for download " + download.getId() + ", downloaded=" + progress + ", prot_checked=" + download.hasProperty(1024L));
		boolean check_protection = false;
		synchronized (download) {
			// The check-and-set under the lock lets only one progress callback scan for a DRM
			// header. It waits until more than 512000 bytes exist, because the scan reads exactly
			// that many.
			if (!download.hasProperty(2L) && !download.hasProperty(1024L) && progress > 512000L && !download.hasCurrent(8L)) {
				download.setCurrent(8L);
				check_protection = true;
			}
		}

		if(check_protection) {
			String file_path = getMainFilePath(download);
			byte[] header = HSSUtils.getDataAtPath(file_path, 512000);
			byte[] data = extractDrmHeader(header);
			if(data != null) {
				download.addProtectionType(2);
				download.setProperty(2048L);
			}
			// The scan is marked done even when no header was found, so it never repeats.
			download.setProperty(1024L);
			download.clearCurrent(8L);
		}


		// Each listener is guarded, so one that throws does not stop the others.
		for (final HSSDownloadListener downloadListener : getDownloadListeners()) {
			try {
				downloadListener.onDownloadProgressChanged(download, progress, size, percent);
			} catch (Exception ex) {
				HSSLog.e(TAG, "onDownloadProgressChanged threw an exception: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Called when a request starts.
	 * @param request
	 */
	public final void onRequestStarted2(HSSDownloadRequest request) {
		// ETA is tracked only for the main file, matching handleRequestProgress.
		if (request.type == HSSDownloadRequest.RequestType.RequestTypeMainFile) {
			eta_tool.initializeForId((int)request.download.getId());
		}
	}

	public final void reportStats(HSSDownload download, boolean ok, int code, String message) {
		String cid = null;
		String token = null;
		String stream_url = null;
		if(download != null) {
			cid = download.getCID();
			token = download.getToken();
			stream_url = download.getStreamUrl();
		}
		HashMap<String, String> stats = new HashMap<String, String>();
		stats.put("e", "player");
		stats.put("m", "license");

		stats.put("status", ok ? "ok" : "ko");
		stats.put("code", String.valueOf(code));

		stats.put("v", "5.0.32(a38f94e)");
		// Empty values are still put, so every line carries the "t", "c" and "detail" keys.
		if (!TextUtils.isEmpty(token)) {
			stats.put("t", token);
		} else {
			stats.put("t", "");
		}
		if (!TextUtils.isEmpty(cid)) {
			stats.put("c", cid);
		} else {
			stats.put("c", "");
		}
		if (stream_url != null) {
			stats.put("url", stream_url);
		}

		stats.put("type", "download");

		try {
			// A null download throws here. The exception is swallowed, and the line is still sent
			// without a "drm" key.
			switch(download.getProtectionType(download.curProtectionIndex)) {
				case 4:
					stats.put("drm", "MARLIN");
					break;
				case 5:
					if (WidevineSupport.getInstance().isSecurityLevel1()) {
						stats.put("drm", "WL1");
					} else {
						stats.put("drm", "WL3");
					}
					break;
				case 2:
					stats.put("drm", "PR");
					break;
				default:
					// With DRM-only stats, downloads with no recognised protection send no line at
					// all.
					if (HSSAgent.getInstance().isStatsDrmOnly()) {
						return;
					} else {
						stats.put("drm", "NONE");
					}
					break;
			}
		}
		catch (Exception ex) {
		}

		if (!TextUtils.isEmpty(message)) {
			stats.put("detail", message);
		} else {
			stats.put("detail", "");
		}

		HSSStatsManager.sInstance.addLineToStats(2, stats);
	}

	public String joinPath(String path1, String path2) {
		// A null part yields an empty path. No separator is added when path1 already ends with
		// '/'.
		if(path1 == null || path2 == null)
			return "";
		int index1 = path1.length()-1;
		char last = path1.charAt(index1);
		if(last == '/')
			return path1 + path2;
		return path1 + "/" + path2;
	}
}
