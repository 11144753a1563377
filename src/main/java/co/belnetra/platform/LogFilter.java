package co.belnetra.platform;

import co.belnetra.platform.common.PlayerLogModule;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Allows to customize which log categories are shown in the log output
 */
public final class LogFilter {

  /**
   * Every module starts at false, so all categories are suppressed until activated.
   */
  private final HashMap<PlayerLogModule, Boolean> activeModules;

  // Singleton instantiation
  private LogFilter() {
    this.activeModules = new HashMap<>();
    // Filled for every module so lookups never miss; Boolean.TRUE.equals still treats a missing
    // entry as off.
    Arrays.stream(PlayerLogModule.values()).forEach(module -> activeModules.put(module, false));
  }

  /**
   * Returns the global singleton
   */
  public static LogFilter get() {
    return LogFilterHolder.instance;
  }

  /**
   * Activates the given log module so that any logs for it will be shown
   */
  public static void activateModule(PlayerLogModule module) {
    LogFilter.get().activeModules.put(module, true);
  }

  /**
   * Deactivates the given log module so that any logs for it will be suppressed
   */
  public static void deactivateModule(PlayerLogModule module) {
    LogFilter.get().activeModules.put(module, false);
  }

  /**
   * The Runnable is run only when its module is active, so a suppressed message is never built.
   */
  static void logInternal(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.INTERNAL))) {
      doLog.run();
    }
  }
  static void logPublic(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.PUBLIC))) {
      doLog.run();
    }
  }
  static void logAnalytics(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.ANALYTICS))) {
      doLog.run();
    }
  }
  static void logState(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.STATE))) {
      doLog.run();
    }
  }
  static void logSource(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.SOURCES))) {
      doLog.run();
    }
  }
  static void logDrm(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.DRM))) {
      doLog.run();
    }
  }
  static void logPosition(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.POSITION))) {
      doLog.run();
    }
  }
  static void logNetwork(Runnable doLog) {
    if (Boolean.TRUE.equals(LogFilter.get().activeModules.get(PlayerLogModule.NETWORK))) {
      doLog.run();
    }
  }

  /**
   * Holder class: the instance is created lazily on the first get(), and class initialisation
   * makes that thread-safe.
   */
  private static final class LogFilterHolder {
    static final LogFilter instance = new LogFilter();
  }
}
