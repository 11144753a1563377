/*
 * Immutable payload handed to AdListener.onAdBreakEnd, holding the ad break whose playback has
 * ended.
 */
package co.belnetra.platform.common;

/**
 * AdBreakEndEventData
 */
public class AdBreakEndEventData {

  final AdBreak adBreak;

  public AdBreakEndEventData(AdBreak adBreak) {
    this.adBreak = adBreak;
  }

  public AdBreak getAdBreak () {
      return this.adBreak;
  }

  @Override
  public String toString() {
      return "AdBreakEndEventData{adBreak=" +adBreak+ "}";
  }
}
