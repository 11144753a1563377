/*
 * Starts the Capacitor bridge activity with two native plugins.
 */
package delta;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

import delta.Snowplow.SnowplowPlugin;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must come before super.onCreate, which builds the bridge from the
        // registered plugins.
        registerPlugin(SnowplowPlugin.class);
        registerPlugin(DeviceInfoPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
