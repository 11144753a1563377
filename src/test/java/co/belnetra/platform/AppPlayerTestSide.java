package co.belnetra.platform;

import co.belnetra.platform.common.Reporter;

import java.lang.reflect.Field;

/**
 * Test side only, for the app's player tests: the SDK gate opened as a licensed app's native core
 * would (Platform's reporter replaced by an active one, until the app starts again), and test
 * media served from loopback.
 */
public final class AppPlayerTestSide {
    private AppPlayerTestSide() {
    }

    public static void activateSdk() throws ReflectiveOperationException {
        Field reporter = Platform.class.getDeclaredField("reporter");
        reporter.setAccessible(true);
        reporter.set(null, new ActiveReporter());
    }

    public static boolean isSdkActive() {
        Reporter reporter = Platform.getReporter();
        return reporter != null && reporter.active();
    }

    /** A Matroska movie of the given audio languages and subtitle language, served at url(). */
    public static final class Movie implements AutoCloseable {
        private final Loopback server;

        public Movie(String file, int seconds, String subtitleLanguage, String... audioLanguages) throws java.io.IOException {
            server = new Loopback();
            server.bodies.put("/" + file, Media.mkv(seconds, subtitleLanguage, audioLanguages));
        }

        /** The address the files are served under, ending in "/". */
        public String base() {
            return server.url("/");
        }

        @Override
        public void close() {
            server.close();
        }
    }
}
