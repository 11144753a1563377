// Stand-in for the NPAW Youbora analytics library (com.npaw.youbora.lib6), which no registry here
// serves: only the members the Molotov player calls. It reports nothing to any server.
package com.npaw.youbora.lib6;

public class YouboraLog {

    public enum Level { SILENT, ERROR, WARNING, NOTICE, DEBUG, VERBOSE }

    private static Level debugLevel = Level.ERROR;

    public static void setDebugLevel(Level level) {
        debugLevel = level;
    }
}
