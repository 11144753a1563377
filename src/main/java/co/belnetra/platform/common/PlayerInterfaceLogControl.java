/*
 * Sets and reads one log level, and turns logging on or off for lists of modules.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

public interface PlayerInterfaceLogControl {

    void setLogLevel(PlayerLogLevel level);

    PlayerLogLevel getLogLevel();

    void enableLogForModules(ArrayList<PlayerLogModule> modules);

    void disableLogForModules(ArrayList<PlayerLogModule> modules);
}
