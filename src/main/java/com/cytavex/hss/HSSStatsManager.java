/*
 * Collects statistics lines as URL-encoded query strings, saves them to the hss_logs file and
 * uploads them by HTTP POST from a dedicated looper thread. addLineToStats filters each line by
 * level and by the premium-content rule, appends it to one of two buffers, saves, and schedules a
 * flush; the handler then runs sendStats when connected. pendingStats holds lines waiting to be
 * sent, and while a request is in flight (requestId >= 0) new lines go to inFlightStats instead.
 * The request callbacks either keep only the lines added meanwhile (success) or merge them back
 * after the unsent ones (failure), so lines survive failed uploads and restarts.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.CryptoManager;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class HSSStatsManager implements IRequestStateChangeListener, ConnectionChangeReceiver.ConnectionChangeListener {

	/**
	 * Delay before retrying a flush when a request is already running or no URL can be built.
	 */
	private static final int FLUSH_DELAY_MS = 2000;

    public static HSSStatsManager sInstance;

    private static final String TAG = HSSStatsManager.class.getSimpleName();
	/**
	 * Newline-separated query lines not yet sent, and also the request body used by sendStats;
	 * loadLogs creates it in the constructor, so it is non-null afterwards.
	 */
	public StringBuffer pendingStats = null;
	/**
	 * Lines added while a request is in flight; non-null only between sendStats and the request
	 * callback, which resets it to null.
	 */
	public StringBuffer inFlightStats = null;
	public HSSConnectionManager connectionManager = null;
	public Thread workerThread = null;
	public Handler handler = null;
	/**
	 * Id of the running stats request, or -1 when none; addLineToStats uses it to choose which
	 * buffer receives new lines.
	 */
	public int requestId = -1;
	public String appVersionName = null;
	public int appVersionCode = 0;
	/**
	 * Merged with the agent's stats level through Math.max in addLineToStats; at -1 it changes
	 * nothing unless the agent level is below -1.
	 */
	public int minLevel = -1;
	public String cachedStatsUrl = null;
	public Context context = null;
	public RequestManager requestManager = null;
	public HSSAgent agent = null;
	/**
	 * Set once a premium line has been seen; it is stored as an encrypted marker file so it
	 * survives restarts, and loadLogs reads it back.
	 */
	public boolean drmEventReceived = false;

	public HSSStatsManager(final Context context, final HSSAgent agent) {
		super();
		connectionManager = HSSConnectionManager.getInstance();
		requestManager = RequestManager.getInstance();
		requestId = -1;
		this.context = context;
		this.agent = agent;

		// The worker thread creates its Looper and handler, then notifies the constructor waiting
		// below; because run() must take the workerThread monitor to notify, the notify cannot
		// happen before the constructor has released that monitor in wait().
		workerThread =
				new Thread("HSSStatsThread"){
					public void run() {
						Looper.prepare();
						initHandler();
						synchronized (workerThread) {
							workerThread.notify();
						}
						Looper.loop();
					};
				};;
		workerThread.setDaemon(true);
		synchronized (workerThread) {
			workerThread.setDaemon(true);
			workerThread.start();
			try {
				// Blocks until the handler exists, so the scheduleFlush inside loadLogs below can
				// post to it instead of skipping the flush.
				workerThread.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		loadLogs();

		try {
			// Version name and code are later added to each query line as app-version and
			// app-build; if the lookup fails they stay null and 0, and both keys are left out.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionName = pinfo.versionName;
			appVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Connection changes call onNewBearerCode, which retries a flush.
		ConnectionChangeReceiver.getInstance().registerListener(this);
	}

	public final void initHandler() {
		// The handler is bound to the worker thread's looper, so saving and sending run there in
		// the order the messages were posted.
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 432:
					// save logs
					saveLogs();
					break;
				// Sends only when connected; otherwise nothing is posted, and lines wait for the
				// next addLineToStats or connection change.
				case 434:
					// check whether we want to send logs
					if (connectionManager.isConnected()) {
						sendStats();
						break;
					}
				default:
				}
			}
		};
	}

    public void addLineToStats(final int level, final Map<String, String> line) {
        try {
            // This is null when the map is null or empty or no authentication manager exists;
            // appendLine then adds nothing.
            String statLine = buildQueryString(line, level);

            // A line counts as premium when m is license, or when m is play and code is 8.
            boolean isPremium = line != null &&
                    ("license".equals(line.get("m")) ||
                    ("play".equals(line.get("m")) &&
                            "8".equals(line.get("code"))));

            // The flag is set before the level filter, so a premium line that is itself dropped
            // for its level still enables later lines.
            if (!drmEventReceived && isPremium) {
                drmEventReceived = true;
                CryptoManager.getInstance().saveFile("1".getBytes(),"drmEventReceived");
            }

            // A line passes when its level is at most the larger of minLevel and the agent's stats
            // level; for example, when that larger value is 3, level 2 is kept and level 5 is
            // dropped.
            boolean loggable = (level <= (Math.max(minLevel, HSSAgent.getStatsLevel())));
            if (!loggable) {
	            HSSLog.d(TAG, "ignoring line of stat (level) : " + statLine);
	            return;
            }

            // When stats are wanted only after premium content, every line is dropped until the
            // flag is set; the premium line itself passes, because the flag was set above first.
            if (HSSAgent.getInstance().isStatsAfterPremiumContent() && !drmEventReceived) {
                HSSLog.w(TAG, "ignoring line of stat (not premium): " + statLine);
                return;
            } else {
                HSSLog.d(TAG, "adding line of stat : " + statLine);
            }

            synchronized (this) {
                StringBuffer toUse = null;
                // While a request is running, pendingStats is the request body, so new lines go to
                // inFlightStats and are not lost when the buffers are swapped.
                if (requestId >= 0) {
                    toUse = inFlightStats;
                } else {
                    toUse = pendingStats;
                }
                if (null == toUse) {
                    HSSLog.e(TAG, "toUse is null !!");
                    return;
                }
                appendLine(toUse, statLine);

                // Counts the breaks across the whole buffer; with 1002 breaks, the loop below
                // removes the two oldest lines and leaves 1001 lines.
                int eolCount = 0;
                for (int i = 0; i < toUse.length(); ++i) {
                    if (toUse.charAt(i) == '\n') {
                        eolCount++;
                    }
                }
                // keep at most 1000 line breaks, dropping the oldest lines
                while (eolCount > 1000) {
                    toUse.delete(0, 1 + toUse.indexOf("\n"));
                    eolCount--;
                }
            }

            // Saves before flushing, so the line survives if the process ends before the upload.
            saveLogs();
            scheduleFlush();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Returns the cached URL when it is set; otherwise it builds one from the host, port and
     * service id of the agent's HSS URL. A malformed URL or a missing agent makes the caught
     * exception return null, and sendStats then retries later.
     */
    public final String buildStatsUrl() {
        String url;
        boolean isIpAddress = false;
        if (!TextUtils.isEmpty(cachedStatsUrl)) {
            return cachedStatsUrl;
        } else {

            // get service ID and build url from HSS URL
            try {
                URL URL = new URL(HSSAgent.instance.getHssUrl());
                String host = URL.getHost();
	            // The port of the HSS URL, 443 when absent.
	            int port = URL.getPort() > 0 ? URL.getPort() : 443;
                String serviceId = HSSAgent.instance.getHssServiceId();
	            // Hosts starting with "192." get plain http; all others get https.
	            isIpAddress = host.startsWith("192.");
	            if (isIpAddress) {
		            url = String.format("http://%s:%d/stat/clear?e=stat&m=set&s=%s", host, port, serviceId);
	            } else {
		            url = String.format("https://%s:%d/stat/clear?e=stat&m=set&s=%s", host, port, serviceId);
	            }
            }
            catch (Exception e) {
                return null;
            }
        }

        return url;
    }

	/**
	 * Creates pendingStats if needed and appends any content saved in hss_logs, then restores the
	 * premium flag and schedules a send; a read error leaves the buffer as it was.
	 */
	public final synchronized void loadLogs() {
		String filepath = context.getFilesDir().getAbsolutePath() + "/hss_logs";

		if (null == pendingStats) {
			pendingStats = new StringBuffer();
        }

		try {
			if (FileUtils.exists(filepath)) {
				byte[] data = FileUtils.getFile(filepath);
				pendingStats.append(new String(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
            // The flag is taken from whether the encrypted marker file written by addLineToStats
            // exists; if that check throws, the flag keeps its previous value.
            drmEventReceived = CryptoManager.getInstance().hasEncryptedFile("drmEventReceived");
		} catch(Exception e) {
		}
		scheduleFlush();
	}

	/**
	 * Replaces any queued or delayed send with an immediate one, so repeated calls lead to a
	 * single send; before the handler exists it does nothing.
	 */
	public final void scheduleFlush() {
        if (null != handler) {
            this.handler.removeMessages(434);
            this.handler.sendEmptyMessage(434);
        }
	}

	/**
	 * Writes pendingStats followed by inFlightStats to hss_logs, so the file holds every unsent
	 * line, including the lines of a running request.
	 */
	public final synchronized void saveLogs() {
		try {
			String filepath = context.getFilesDir().getAbsolutePath() + "/hss_logs";
			StringBuffer toSave = new StringBuffer(pendingStats.toString());
			if (null != inFlightStats) {
				toSave.append(inFlightStats);
            }

			FileUtils.saveFile(filepath, toSave.toString().getBytes());

			long now = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the whole of pendingStats as the POST body; holding the object lock keeps
	 * addLineToStats from switching buffers part-way through.
	 */
	public final synchronized void sendStats() {
        // only send when there are pending stats
        if ((null == pendingStats) || (pendingStats.length() == 0)) {
            return;
        }

        // a query is already running or there is no url
        if ((requestId >= 0) || (buildStatsUrl() == null)) {
            // reschedule in a few seconds
            if (null != handler) {
                // send again
                handler.removeMessages(434);
                handler.sendEmptyMessageDelayed(434, FLUSH_DELAY_MS);
            }
            return;
        }

        // now we can really send stats
        inFlightStats = new StringBuffer();

        // async send
        requestManager.registerStateChangeListener(this);

        HashMap<String,String> headers = new HashMap<>();
        headers.put("X-Lgy-Hss-Sdk-Version", "5.0.32(a38f94e)");
        // The returned id marks the request as in flight until a callback resets it to -1.
        requestId = requestManager.addRequest("stats", buildStatsUrl(), Request.HTTP_POST_REQUEST,
                pendingStats.toString().getBytes(), 0, headers);
	}

	@Override
	public void onNewBearerCode(int code) {
		// A bearer change retries a send; the handler sends only if connected.
		scheduleFlush();
	}

	@Override
	public void onRequestStarted(int reqId, String params) {
	}

	@Override
	public void onRequestComplete(int reqId, byte[] data, String params, Header[] headers) {
        if (reqId == requestId) {
            try {
				String ret = new String(data);
				boolean success = false;

                // Success means the first response line reads ok in any letter case, for example
                // OK followed by more lines.
                String[] parts = ret.split("\n");
                if ((parts != null) && (parts.length > 0)) {
                    String pFirst = parts[0];
                    if (pFirst.equalsIgnoreCase("ok")) {
                        success = true;
                    }
                }

				if (success) {
					HSSLog.d(TAG, "request stat success");

					synchronized (this) {
						// The sent lines are dropped, and the lines added during the request
						// become the new pending set.
						pendingStats = inFlightStats;
						inFlightStats = null;
						// Cleared together with the buffer swap, so later lines target pendingStats again.
						requestId = -1;
					}

					saveLogs();
					long now = System.currentTimeMillis();
				} else {
					HSSLog.e(TAG, "request stat error");

					synchronized (this) {
						// Lines added during the request are appended after the unsent ones, so
						// their order is kept and the next send retries all of them.
						appendLine(pendingStats, inFlightStats.toString());
						inFlightStats = null;
						requestId = -1;
					}
					saveLogs();
				}
			} catch (Exception e) {
				e.printStackTrace();

				synchronized (this) {
					appendLine(pendingStats, inFlightStats.toString());
					inFlightStats = null;
					requestId = -1;
				}

				saveLogs();
			}
        }
	}

	@Override
	public void onRequestError(int reqId, RequestErrors error, String params, byte[] data, Header[] headers) {
        if (reqId == requestId) {
            HSSLog.e(TAG, "request stat in error");

            synchronized (this) {
                // The same merge as for a failed response: no line that was being sent is
                // discarded.
                appendLine(pendingStats, inFlightStats.toString());
                inFlightStats = null;
                requestId = -1;
            }
            saveLogs();
		}
	}

    /**
     * Puts a newline only between lines, not before the first one; null or empty lines are
     * skipped, and a multi-line string such as inFlightStats is appended whole.
     */
    public final void appendLine(StringBuffer toUpdate, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        if (toUpdate.length() > 0) {
            toUpdate.append('\n');
        }
        toUpdate.append(line);
    }

    /**
     * Builds one key=value line from a copy of the caller's map, plus keys for the level,
     * timestamps, device, app, service and SDK version; these added keys overwrite any caller
     * values with the same name.
     */
    public final String buildQueryString(Map<String, String> data, int level) {
        if ((data == null) || (data.size() == 0) || (HSSAuthentManager.instance == null)) {
            return null;
        }

        StringBuffer result = new StringBuffer();
        // HashMap iteration order, not the caller's order, decides the order of the pairs in the
        // line.
        Map<String, String> params = new HashMap<>(data);
        params.put("lgy-level", String.valueOf(level));
        // lgy-timestamp is in seconds and timestamp is in milliseconds; for example, 12345678 ms
        // gives 12345 and 12345678.
        long time = HSSClockManager.instance.getSecureTimeMillis();
        try {
            params.put("lgy-timestamp", String.valueOf(time / 1000));
        } catch (Exception e) {
        }
        try {
            params.put("timestamp", String.valueOf(time));
        } catch (Exception e) {
        }
        if (HSSAuthentManager.instance.getRomId() != null) {
            params.put("rom-id", HSSAuthentManager.instance.getRomId());
        }
        if ((HSSAuthentManager.instance != null) && (HSSAuthentManager.instance.getStoredUuid() != null)) {
            params.put("device-a", HSSAuthentManager.instance.getStoredUuid());
        }
        params.put("app-id", this.context.getPackageName());
        if (this.appVersionName != null) {
            params.put("app-version", this.appVersionName);
            params.put("app-build", String.valueOf(this.appVersionCode));
        }
        if (!TextUtils.isEmpty(this.agent.getHssServiceId())) {
            params.put("s", this.agent.getHssServiceId());
        }
		params.put("v", "5.0.32(a38f94e)");

        for (String key : params.keySet()) {
            String value = params.get(key);
            // Keys with null values, such as nulls in the caller's map, are left out of the line.
            if (value == null) {
                continue;
            }

            if (result.length() > 0) {
                result.append('&');
            }

            // The one-argument URLEncoder.encode uses the platform default charset and encodes
            // spaces as +.
            result.append(URLEncoder.encode(key));
            result.append('=');
            result.append(URLEncoder.encode(value));
        }

        String line = result.toString();
        return line;
    }
}
