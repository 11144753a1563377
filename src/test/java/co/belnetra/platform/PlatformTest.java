/*
 * Exercises Platform's static setup under Robolectric. The first test initializes the platform
 * with the application and checks that it keeps that context and a reporter that is not active. A
 * Player built on that reporter then throws on setSource, because its gate stays closed. The
 * second test builds a data source from Platform's factory and reads a small body served by the
 * loopback server back byte for byte.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;

import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.StreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Test
    public void initializeStartsTheNativeCoreWhoseReporterKeepsTheGateClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Platform.initialize(app);

        assertSame(app, Platform.getContext());
        Reporter reporter = Platform.getReporter();
        assertNotNull(reporter);
        assertFalse(reporter.active());
        Player player = new Player(app, reporter);
        assertThrows(RuntimeException.class,
                () -> player.setSource(new Stream("clip", "http://127.0.0.1/clip.wav", StreamType.OTHER)));
        Platform.cleanup();
    }

    @Test
    public void dataSourceFactoryReadsFromTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Platform.initialize(app);
        // try-with-resources closes the loopback server even when the read or an assertion fails.
        try (Loopback server = new Loopback()) {
            byte[] content = {1, 2, 3, 4, 5};
            server.bodies.put("/file.bin", content);
            DataSource source = Platform.getDataSourceFactory(app).createDataSource();
            try (DataSourceInputStream in = new DataSourceInputStream(source, new DataSpec(Uri.parse(server.url("/file.bin"))))) {
                // readAllBytes keeps reading until the data source reports its end, so all five
                // bytes must arrive in order.
                assertArrayEquals(content, in.readAllBytes());
            }
        }
    }
}
