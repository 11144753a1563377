package logging;

import timber.log.Timber;

public final class Logger {
    private Logger() {
    }

    public static void error(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void log(String message) {
        Timber.d(message);
    }
}
