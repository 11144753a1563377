/*
 * Maps a PlaybackSpeedMethod to its constant name as a string and back. fromJSON matches exactly
 * and case-sensitively, so "auto" or null throws a RuntimeException rather than the declared
 * JSONException. toJSON throws NullPointerException on null, because switching on a null enum
 * fails. Its default branch throws for any constant not listed.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlaybackSpeedMethod;

import org.json.JSONException;

public class PlaybackSpeedMethodProxy {

  public static PlaybackSpeedMethod fromJSON(String result) throws JSONException {
    final java.lang.String strRes = result;
    if ("AUTO".equals(strRes)) {
      return PlaybackSpeedMethod.AUTO;
    }
    if ("SYNC_STRETCHING".equals(strRes)) {
      return PlaybackSpeedMethod.SYNC_STRETCHING;
    }
    if ("SYNC_RESAMPLE".equals(strRes)) {
      return PlaybackSpeedMethod.SYNC_RESAMPLE;
    }
    if ("CUT_OR_PASTE".equals(strRes)) {
      return PlaybackSpeedMethod.CUT_OR_PASTE;
    }
    throw new RuntimeException("invalid value " + result + " for PlaybackSpeedMethod");
}

  public static String toJSON(PlaybackSpeedMethod enumObj) {
    switch(enumObj) {
      case AUTO:
        return "AUTO";
      case SYNC_STRETCHING:
        return "SYNC_STRETCHING";
      case SYNC_RESAMPLE:
        return "SYNC_RESAMPLE";
      case CUT_OR_PASTE:
        return "CUT_OR_PASTE";
      default:
        throw new RuntimeException("invalid value for PlaybackSpeedMethod");
    }
  }

}
