/*
 * Static and instance logging helpers that pass straight to Timber, with plain messages and format
 * strings at debug level and throwables and error messages at error level.
 */
package logging;

import timber.log.Timber;

public final class Logger {
    /**
     * These three names point to one stateless object, so any of them serves the instance methods.
     */
    public static final Logger INSTANCE = new Logger();
    public static final Logger instance = INSTANCE;
    public static final Logger DEFAULT = INSTANCE;

    private Logger() {
    }

    public static void error(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void d(String format, Object... args) {
        Timber.d(format, args);
    }

    public static void error(String format, Object... args) {
        Timber.e(format, args);
    }

    public void log(String format, Object... args) {
        Timber.d(format, args);
    }

    public void logError(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void logError(String message) {
        Timber.e(message);
    }
}
