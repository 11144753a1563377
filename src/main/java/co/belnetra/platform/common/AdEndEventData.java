/*
 * Immutable payload handed to AdListener.onAdEnd, naming the ad break and the index of the ad unit
 * that ended.
 */
package co.belnetra.platform.common;

/**
 * AdEndEventData
 * Arguments of onAdEnd event
 */
public class AdEndEventData {

  final AdBreak adBreak;

  /**
   * Not range-checked against the break's ad list, so callers indexing getAds() must check bounds
   * themselves.
   */
  final int adUnitIndex;

  public AdEndEventData(AdBreak adBreak, int adUnitIndex) {
    this.adBreak = adBreak;
    this.adUnitIndex = adUnitIndex;
  }

  public AdBreak getAdBreak () {
      return this.adBreak;
  }

  public int getAdUnitIndex () {
      return this.adUnitIndex;
  }

  @Override
  public String toString() {
      return "AdEndEventData{adBreak=" +adBreak+",adUnitIndex=" +adUnitIndex+ "}";
  }
}
