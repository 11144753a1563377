/*
 * Contract for components Platform instantiates by name, set up with a context and the shared
 * Reporter and torn down by cleanup.
 */
package co.belnetra.platform;

import android.content.Context;

import co.belnetra.platform.common.Reporter;
import co.belnetra.platform.common.ReporterUeventDelegate;

public interface PlatformComponent {
    public void initialize(Context context, Reporter reporter);
    public void cleanup();
    public ReporterUeventDelegate getUeventDelegate();
}
