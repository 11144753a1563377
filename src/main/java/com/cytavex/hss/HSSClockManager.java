package com.cytavex.hss;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.CryptoManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Keeps a clock that survives changes to the device time. The stored "Offset" is added to
 * System.currentTimeMillis(), and SystemClock.elapsedRealtime(), which is unaffected by clock
 * changes but restarts at boot, is compared with system time to detect clock moves.
 */
public class HSSClockManager implements IRequestStateChangeListener, ConnectionChangeReceiver.ConnectionChangeListener {

	public static Handler handler = new Handler(Looper.getMainLooper());

	public static HSSClockManager	instance = null;

	public PrefFile prefs = null;

	public ClockState clockState = ClockState.STATE_MUST_VALIDATE;
	public boolean synced = false;

	public long lastSyncRuntime = 0;

	public String timeServerUrl = "https://time.example/time";
	/**
	 * 7*24*60*60*1000 = 604,800,000 ms (one week). This still fits in an int, so the int
	 * arithmetic does not overflow.
	 */
	public long resyncPeriod = 7*24*60*60*1000;
	/**
	 * 60*60*1000 = 3,600,000 ms (one hour). This is the retry spacing after a failed or skipped
	 * validation.
	 */
	public long resyncFailedPeriod = 60*60*1000;

	public long timeRequestStart = 0;

	public SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

	public int pendingRequestId = -1;


	public HSSClockManager() {

		try {

			if(!CryptoManager.getInstance().hasEncryptedFile("HSSClockPrefs")) {

				this.prefs = new PrefFile();
			}
			else {

				try {

					// If the first load throws, it is retried with the flag set. If that also
					// fails, empty prefs are used, so a damaged file never stops construction.
					this.prefs = new PrefFile(CryptoManager.getInstance().loadFile("HSSClockPrefs", false));
				}
				catch(Exception e) {

					try {

						this.prefs = new PrefFile(CryptoManager.getInstance().loadFile("HSSClockPrefs", true));
					}
					catch(Exception e2) {

						this.prefs = new PrefFile();
					}
				}
			}
		}
		catch(Exception e) {

			e.printStackTrace();
			this.prefs = new PrefFile();
		}

		// load prefs
		this.clockState = ClockState.values()[this.prefs.getValueInt("clock_state", 0)];

		// try in config first
		String value = this.prefs.getValueString("url");
		// A stored url wins over the agent setting. If both are empty, the built-in default is
		// kept.
		if(value == null || value.isEmpty()) {

			value = HSSAgent.time_server_url();
		}

		if(value != null && !value.isEmpty()) {

			this.timeServerUrl = value;
		}

		HSSLog.d("HSSClockManager", "time server url: " + this.timeServerUrl);

		int period = this.prefs.getValueInt("resync_period", 0);

		if(period <= 0) {

			period = HSSAgent.time_update_frequency();
		}

		if(period > 0) {

			// Periods are stored in seconds. Multiplying by 1000L keeps the result a long, e.g.
			// 86,400 s gives 86,400,000 ms without int overflow.
			this.resyncPeriod = period * 1000L;
		}

		period = this.prefs.getValueInt("resync_failed_period", 0);

		if(period > 0) {

			this.resyncFailedPeriod = period * 1000L;
		}

		// do first check now
		this.checkSecureDate();

		// handle next checks with our runnable periodic check task
		handler.postDelayed(periodicCheckTask, 30*1000); // 30s periodic check
	}

	/**
	 * Secure time is system time plus the stored offset, e.g. system 1,000,000 and Offset -5,000
	 * give 995,000.
	 */
	public final long computeTime() {

		long current = System.currentTimeMillis();
		long offset = prefs.getValueLong("Offset", 0);

		return current + offset;
	}

	public final synchronized void savePrefs() {

		try {

			CryptoManager.getInstance().saveFile(prefs.getData(), "HSSClockPrefs");
		}
		catch(Exception e) {

			e.printStackTrace();
		}
	}

	public synchronized long getSecureTimeMillis() {

		long current_runtime = SystemClock.elapsedRealtime();

		// A full check runs only after more than 2 s of elapsed realtime since the last one. This
		// also stops checkSecureDate's own call to this method from recursing, because it sets
		// lastSyncRuntime first.
		if(current_runtime - this.lastSyncRuntime > 2000) {

			// refresh trusted date
			this.checkSecureDate();
		}

		return computeTime();
	}

	public Runnable launchRequestTask = new Runnable() {

		@Override
		public void run() {

			launchTimeRequest();
		}
	};

	public final void launchTimeRequest() {

		try {

			// The connection manager may not exist yet, so the launch is retried every 500 ms.
			// removeCallbacks keeps at most one launch queued.
			if(HSSConnectionManager.getInstance() == null) {

				// delay later
				handler.removeCallbacks(launchRequestTask);
				handler.postDelayed(launchRequestTask, 500);
				return;
			}

			// if we have connection, launch the request
			if(HSSConnectionManager.getInstance().isConnected()) {

				// -1 means no time request is in flight. It is reset only by
				// onRequestComplete/onRequestError when the id matches.
				if(this.pendingRequestId == -1) { // to be sure we don't have twice the request running at the same time

					HSSLog.d("HSSClockManager", "launchTimeRequest");

					// Read in checkSecureDate to space validation attempts by resyncFailedPeriod.
					this.timeRequestStart = SystemClock.elapsedRealtime();
					RequestManager.getInstance().registerStateChangeListener(this);
					this.pendingRequestId = RequestManager.getInstance().addRequest("time", this.timeServerUrl, 2, null);
				}
			}
			else {

				// wait for connection
				ConnectionChangeReceiver.getInstance().registerListener(this);
			}
		}
		catch(Exception e) {

			HSSLog.w("HSSClockManager", "launchTimeRequest, exception: " + e.getMessage());

			// delay later
			handler.removeCallbacks(launchRequestTask);
			// After an exception, the next attempt waits a full failed period.
			handler.postDelayed(launchRequestTask, this.resyncFailedPeriod);
		}
	}

	@Override
	public void onNewBearerCode(int code) {

		// Any bearer other than OFF counts as connected. The listener is removed so it fires once
		// per wait.
		if(code != HSSConnectionManager.CODE_CONNECTION_OFF) {

			// unregister listener
			ConnectionChangeReceiver.getInstance().unregisterListener(this);

			// launch request
			launchTimeRequest();
		}
	}

	public Runnable periodicCheckTask = new Runnable() {

		@Override
		public void run() {

			synchronized (this) {

				long current_runtime = SystemClock.elapsedRealtime();

				// previous synchro is older than 2s
				if(current_runtime - lastSyncRuntime > 2000) {

					// refresh trusted date
					checkSecureDate();
				}

				// cancel pending request launch
				handler.removeCallbacks(launchRequestTask);

				// plan next periodic check
				handler.postDelayed(periodicCheckTask, 30*1000); // 30s periodic check
			}
		}
	};

	/**
	 * Compares how far elapsed realtime and the system clock moved since the last check. A gap
	 * over 60 s means the clock was changed. The result always ends with last_trusted_system_time,
	 * last_runtime, last_system_time and clock_state saved.
	 */
	public final synchronized void checkSecureDate() {
				
		long current_system = System.currentTimeMillis();
		long current = computeTime();
		
		long current_runtime = SystemClock.elapsedRealtime();

		long last_trusted_system = prefs.getValueLong("last_trusted_system_time", 0);
		// Defaults to now, so on the very first run delta_system is 0.
		long last_system = prefs.getValueLong("last_system_time", current_system);

		long last_runtime = prefs.getValueLong("last_runtime", 0);
		long delta_system = current_system - last_system;

		// A larger nonzero runtime means no reboot since the last check, so the runtime delta is
		// meaningful.
		if(current_runtime > last_runtime && last_runtime != 0) {
			
			// runtime increase:
			//		clock hacking detection is significant
			//		clock can only be guessed when already had trusty date (previous try ok)
			
			long last_runtime_trusted_system = last_trusted_system;
			
			// Only once synced is the stored date advanced by real elapsed time, e.g. 10,000,000
			// plus 120,000 ms of runtime gives 10,120,000.
			if(synced) { // has a trusty stored system date
				last_runtime_trusted_system += current_runtime - last_runtime;
			}
			
			long delta_runtime = current_runtime - last_runtime;

			HSSLog.d("HSSClockManager", "increasing runtime");

			// Runtime outran the system clock by more than the 60 s tolerance, e.g. delta_runtime
			// 300,000 against delta_system 100,000, so the clock went back.
			if(delta_runtime > (delta_system + 60*1000)) {

				HSSLog.w("HSSClockManager", "detected clock rollback change, delta_runtime = " + delta_runtime + " > delta_system = " + delta_system);

				// clock rollback, can only guess if had already a trusted date
				if(synced) {

					HSSLog.d("HSSClockManager", "hacked, can guess clock, but will revalidate when possible");

					// STATE_MUST_VALIDATE is kept rather than replaced by STATE_HACKED.
					if(clockState != ClockState.STATE_MUST_VALIDATE) {

						clockState = ClockState.STATE_HACKED;
					}

					// set offset to make current date be the last save trusted date
					prefs.putLong("Offset", last_runtime_trusted_system - current_system);

					current = computeTime();

					try {

						CryptoManager.getInstance().deleteEncryptedFile("lgy_drm_touch");
					}
					catch(Exception e) { }
				}
				else {

					HSSLog.d("HSSClockManager", "can not properly guess clock, must validate");

					// can't know current clock, must explicitly validate it with another server
					clockState = ClockState.STATE_MUST_VALIDATE;

					// The computed time is never allowed below the last trusted time.
					if(current < last_trusted_system) {

						// don't jump into the past, shift offset up to the last saved trusted date
						long delta = last_trusted_system - current;
						prefs.putLong("Offset", prefs.getValueLong("Offset", 0) + delta);
						current = last_trusted_system;
					}
					else {

						current = last_runtime_trusted_system;
					}
				}
			}
			else if(Math.abs(delta_runtime - delta_system) > 60*1000) {

				if(synced) {

					HSSLog.d("HSSClockManager", "detected clock change to the future, delta_runtime = " + delta_runtime + " != delta_system = " + delta_system);

					// clock change to the future, can only guess if had already a trusted date
					if(clockState != ClockState.STATE_MUST_VALIDATE) {

						clockState = ClockState.STATE_HACKED;
					}

					prefs.putLong("Offset", last_runtime_trusted_system - current_system);
					current = computeTime();
					
					try {

						CryptoManager.getInstance().deleteEncryptedFile("lgy_drm_touch");
					}
					catch(Exception e) { }
				}
				else {
					
					HSSLog.d("HSSClockManager", "cannot properly guess clock, must validate");

					// can't know current clock, must explicitly validate it with another server
					clockState = ClockState.STATE_MUST_VALIDATE;
					
					if(current < last_trusted_system) {
						
						// don't jump into the past, shift offset up to the last saved trusted date
						long delta = last_trusted_system - current;
						prefs.putLong("Offset", prefs.getValueLong("Offset", 0) + delta);
						current = last_trusted_system;
					}
					else {
						
						current = last_runtime_trusted_system;
					}
				}
			}
			else {

				// same runtime increase as system time increase
				if(current < last_trusted_system) {
					
					HSSLog.d("HSSClockManager", "hacked, cannot guess clock, will revalidate when possible");

					// don't jump into the past, shift offset up to the last saved trusted date
					clockState = ClockState.STATE_MUST_VALIDATE;
					long delta = last_trusted_system - current;
					prefs.putLong("Offset", prefs.getValueLong("Offset", 0) + delta);
					current = last_trusted_system;
				}
			}
		}
		else {

			HSSLog.d("HSSClockManager", "non increasing runtime, probably after a reboot");

			// runtime no increase, probably a reboot:
			//		if already had a previous trusty date, rollback is significant
			//		else use system clock until validated
			if(last_trusted_system > 0) {
		
				// After a reboot the elapsed time is unknown. Only the sign of the system-clock
				// change can be judged.
				if(delta_system < 0) {
					
					HSSLog.w("HSSClockManager", "detected clock rollback change, can't know how much");

					// clock rollback
					clockState = ClockState.STATE_MUST_VALIDATE;
					current = last_trusted_system;
				}
				else {
					
					clockState = ClockState.STATE_MUST_VALIDATE;
					
					// never go before the last trusted date
					if(current <= last_trusted_system) {
						
						current = last_trusted_system;
					}
				}
			}
			else {

				HSSLog.d("HSSClockManager", "first check ever, try to validate clock and use system clock at the moment");

				// first check ever, use system clock
				clockState = ClockState.STATE_MUST_VALIDATE;
				// With no history, current system time becomes the baseline, and the offset below
				// is therefore 0.
				last_trusted_system = current_system;
				prefs.putLong("last_trusted_system_time", last_trusted_system);
				prefs.putLong("Offset", last_trusted_system - current_system);
				current = current_system;
			}
		}
		
		// save trusted date
		prefs.putLong("last_trusted_system_time", current);
		
		// save runtime/system for next check
		prefs.putLong("last_runtime", current_runtime);
		prefs.putLong("last_system_time", current_system);
		prefs.putInt("clock_state", clockState.ordinal());
		
		// Set after any completed check, so later checks treat the saved date as a baseline they
		// can advance.
		synced = true;
		this.lastSyncRuntime = current_runtime;

		HSSLog.d("HSSClockManager", "current date: " + new Date(this.getSecureTimeMillis()));


		// Both untrusted states share one branch, and each path breaks before STATE_OK.
		switch (clockState) {

			case STATE_MUST_VALIDATE:
			case STATE_HACKED:

				HSSLog.d("HSSClockManager", "should revalidate now, cannot trust time");

				// don't relaunch the request before the failed period since the last try
				long cur_runtime = SystemClock.elapsedRealtime();
				long delta_runtime = cur_runtime - this.timeRequestStart;

				// 0 means no request was ever launched. Otherwise the code waits out
				// resyncFailedPeriod, e.g. 600,000 ms into a 3,600,000 ms period it logs 3000
				// seconds.
				if(this.timeRequestStart == 0 || delta_runtime > resyncFailedPeriod) {

					HSSLog.d("HSSClockManager", "will revalidate now, cannot trust time");

					launchTimeRequest();
					break;
				}
				else {

					HSSLog.d("HSSClockManager", "will revalidate in " + ((resyncFailedPeriod - delta_runtime) / 1000) + " seconds");

					break;
				}

			case STATE_OK:
			default:

				// With no stored last_clock_check the delta is the whole secure time, so a request
				// is launched.
				long delta_check = computeTime() - prefs.getValueLong("last_clock_check", 0);

				if(delta_check > resyncPeriod) {

					launchTimeRequest();
					break;
				}
				else {

					HSSLog.d("HSSClockManager", "will revalidate in " + ((resyncPeriod - delta_check) / 1000) + " seconds");

					break;
				}
		}
		

		try {

			// save prefs in a background thread
			Thread saveTask = new Thread() {

				@Override
				public void run() {

					savePrefs();
				}

			};

			// A daemon thread does not keep the process alive. savePrefs is synchronized, so
			// overlapping saves run one at a time.
			saveTask.setDaemon(true);
			saveTask.start();
		}
		catch(Exception e) { }
		catch(OutOfMemoryError e) { }
	}

	public synchronized void setSecureDateFromHSS(String dateString) {

		// A date already validated is not overwritten by a later one.
		if(this.clockState != ClockState.STATE_OK) { // has not been validated

			HSSLog.d("HSSClockManager", "setSecureDateFromHSS: " + dateString);

			this.setSecureDate(dateString);
		}

		// else we can trust our already set date
	}
	
	public Date getSecureDate() {
		
		return new Date(this.getSecureTimeMillis());
	}

	public synchronized void setSecureDate(String dateString) {

		try {

			HSSLog.d("HSSClockManager", "setSecureDate: " + dateString);

			long current_system = System.currentTimeMillis();
			long current_runtime = SystemClock.elapsedRealtime();

			// An unparsable date throws, so the state and prefs stay untouched and the touch file
			// is kept.
			long current = dateFormat.parse(dateString).getTime();
			
			// mark as trusted
			clockState = ClockState.STATE_OK;
		
			// set offset to current date
			prefs.putLong("Offset", current - current_system);
			
			// save new trusted date
			prefs.putLong("last_trusted_system_time", current);
		
			// save runtime
			prefs.putLong("last_runtime", current_runtime);
			prefs.putInt("clock_state", clockState.ordinal());

			// Start of the resyncPeriod window checked in checkSecureDate.
			prefs.putLong("last_clock_check", current);
			
			this.lastSyncRuntime = current_runtime;

			this.savePrefs();

		}
		catch(Exception e) {

			e.printStackTrace();
			return;
		}

		try {

			CryptoManager.getInstance().deleteEncryptedFile("lgy_drm_touch");
		}
		catch(Exception e) { }
	}

	/**
	 * @param url Url to ask current time
	 * @param period Time in sec to request again time if it's ok
	 * @param periodFailed Time in sec to request again if previous sync failed
	 */

	public synchronized void setTimeServerConfig(String url, int period, int periodFailed) {

		// Null, empty or non-positive arguments leave the current values. Periods are given and
		// stored in seconds.
		if(url != null && !url.isEmpty()) {

			this.timeServerUrl = url;
			prefs.putString("url", this.timeServerUrl);
		}

		if(period > 0) {

			this.resyncPeriod = period * 1000L;
			prefs.putInt("resync_period", period);
		}

		if(periodFailed > 0) {

			this.resyncFailedPeriod = periodFailed * 1000L;
			prefs.putInt("resync_failed_period", periodFailed);
		}

		// save
		this.savePrefs();
	}

	public final boolean setSecureDateFromHeaders(Header[] headers) {

		if(headers == null) return false;

		for(Header header : headers) {

			// The first header named exactly "Date" is used, and the name match is case-sensitive.
			if(header != null && "Date".equals(header.getName())) {

				this.setSecureDate(header.getValue());
				return true;
			}
		}

		return false;
	}

	@Override
	public void onRequestStarted(int requestId, String key) {

		// nothing
	}

	@Override
	public void onRequestComplete(int requestId, byte[] result, String url, Header[] headers) {

		// Results for other requests are ignored, and the listener stays registered.
		if(this.pendingRequestId != requestId) {

			return;
		}

		boolean ok = setSecureDateFromHeaders(headers);

		this.pendingRequestId = -1;

		if(!ok) {

			handler.postDelayed(launchRequestTask, this.resyncFailedPeriod);
		}
	}

	@Override
	public void onRequestError(int requestId, RequestErrors error, String message, byte[] result, Header[] headers) {

		if(this.pendingRequestId != requestId) {

			return;
		}

		// Error responses can still carry a Date header, which is used the same way.
		boolean ok = setSecureDateFromHeaders(headers);

		this.pendingRequestId = -1;

		if(!ok) {

			handler.postDelayed(launchRequestTask, this.resyncFailedPeriod);
		}
	}

	/**
	 * Ordinals are persisted under "clock_state", so reordering these constants changes how stored
	 * states are read.
	 */
	public static enum ClockState {

		STATE_OK,
		STATE_MUST_VALIDATE,
		STATE_HACKED
	}
}
