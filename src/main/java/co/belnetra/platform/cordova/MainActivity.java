package co.belnetra.platform.cordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova host for the Belnetra plugins: loads res/xml/config.xml, which registers each plugin
 * under its service name, and opens the page it names.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
