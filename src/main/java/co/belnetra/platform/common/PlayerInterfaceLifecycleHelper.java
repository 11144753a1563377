/*
 * Four hooks named for start, stop, resume and pause steps.
 */
package co.belnetra.platform.common;

public interface PlayerInterfaceLifecycleHelper {

    void onStart();

    void onStop();

    void onResume();

    void onPause();
}
