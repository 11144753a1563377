/*
 * Shows or hides debug information, one method each.
 */
package co.belnetra.platform.common;

public interface PlayerInterfaceDebugging {

    void displayDebugInformation();

    void hideDebugInformation();
}
