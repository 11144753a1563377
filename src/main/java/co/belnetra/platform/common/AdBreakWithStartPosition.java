/*
 * Pairs an ad break with the playback position where it is placed, as a plain value holder with
 * getters and a debug toString.
 */
package co.belnetra.platform.common;

/**
 * AdBreakWithStartPosition
 */
public class AdBreakWithStartPosition {

  final AdBreak adBreak;

  /**
   * Milliseconds; the constructor does no validation, so negative or out-of-range values are kept
   * as passed.
   */
  final long startPositionMs;

  public AdBreakWithStartPosition(AdBreak adBreak, long startPositionMs) {
    this.adBreak = adBreak;
    this.startPositionMs = startPositionMs;
  }

  public AdBreak getAdBreak () {
      return this.adBreak;
  }

  public long getStartPositionMs () {
      return this.startPositionMs;
  }

  @Override
  public String toString() {
      return "AdBreakWithStartPosition{adBreak=" +adBreak+",startPositionMs=" +startPositionMs+ "}";
  }
}
