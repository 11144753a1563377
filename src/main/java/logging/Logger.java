package logging;

import timber.log.Timber;

public final class Logger {
    private Logger() {
    }

    public static void error(Throwable throwable) {
        Timber.e(throwable);
    }
}
