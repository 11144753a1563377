/*
 * Immutable payload handed to AdListener.onAdBreakBegin, holding the ad break whose playback
 * begins.
 */
package co.belnetra.platform.common;

/**
 * AdBreakBeginEventData
 */
public class AdBreakBeginEventData {

  final AdBreak adBreak;

  public AdBreakBeginEventData(AdBreak adBreak) {
    this.adBreak = adBreak;
  }

  public AdBreak getAdBreak () {
      return this.adBreak;
  }

  @Override
  public String toString() {
      return "AdBreakBeginEventData{adBreak=" +adBreak+ "}";
  }
}
