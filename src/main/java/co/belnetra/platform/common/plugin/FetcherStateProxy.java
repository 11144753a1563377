/*
 * Maps each FetcherState constant to and from its uppercase name, which is the form
 * FetcherStateDelegateProxy sends to the page.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.FetcherState;

import org.json.JSONException;

public class FetcherStateProxy {
  /**
   * Matching is exact and case sensitive; any other string, null included, throws
   * RuntimeException.
   */
  public static FetcherState fromJSON(String o) throws JSONException {
    if ("IDLE".equals(o))
      return FetcherState.IDLE;
    if ("BUFFERING".equals(o))
      return FetcherState.BUFFERING;
    if ("READY".equals(o))
      return FetcherState.READY;
    if ("ERROR".equals(o))
      return FetcherState.ERROR;

    throw new RuntimeException("invalid value " + o + " for FetcherState");
  }

  public static String toJSON(FetcherState o) {
    // A null argument throws NullPointerException from the switch, before any case is checked.
    switch (o) {
      case IDLE:
        return "IDLE";
      case BUFFERING:
        return "BUFFERING";
      case READY:
        return "READY";
      case ERROR:
        return "ERROR";

      }
    throw new RuntimeException("invalid value for FetcherState");
  }
}
