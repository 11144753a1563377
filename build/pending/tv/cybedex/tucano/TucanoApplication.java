// Build scaffold, not a stand-in: while src/main/java/tv/cybedex/tucano/TucanoApplication.java is
// left out of the build (it needs the boot classes and the Belnetra platform, issue 7), this gives
// the models the statics they read, as that class declares them. Delete this file when the real
// class joins the build; javac then reports the duplicate.
package tv.cybedex.tucano;

import android.app.Application;

import config.ConfigHelper;

public class TucanoApplication extends Application {
    public static String androidId;
    private static ConfigHelper appComponent = new ConfigHelper();

    public static ConfigHelper getAppComponent() {
        return appComponent;
    }
}
