package logging;

import timber.log.Timber;

public final class Logger {
    public static final Logger INSTANCE = new Logger();
    public static final Logger DEFAULT = INSTANCE;

    private Logger() {
    }

    public static void error(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void error(String format, Object... args) {
        Timber.e(format, args);
    }

    public void logError(Throwable throwable) {
        Timber.e(throwable);
    }
}
