/*
 * Immutable payload handed to AdListener.onAdBegin, naming the ad break and the index of the ad
 * unit that begins.
 */
package co.belnetra.platform.common;

/**
 * AdBeginEventData
 * Arguments of onAdBegin event
 */
public class AdBeginEventData {

  final AdBreak adBreak;

  final int adUnitIndex;

  /**
   * Both values are stored as given; the index is not checked against the break's ad list.
   */
  public AdBeginEventData(AdBreak adBreak, int adUnitIndex) {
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
      return "AdBeginEventData{adBreak=" +adBreak+",adUnitIndex=" +adUnitIndex+ "}";
  }
}
