package co.belnetra.platform;

import android.os.AsyncTask;

/**
 * Base of the platform's background tasks: an AsyncTask with its executors and status.
 */
@SuppressWarnings("deprecation")
public abstract class AsyncTaskV2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
