/*
 * Locates one ad unit by pairing its ad break with an index; the pair is immutable once built.
 */
package co.belnetra.platform.common;

/**
 * AdUnitInAdBreak
 */
public class AdUnitInAdBreak {

  final AdBreak adBreak;

  /**
   * Stored as passed and never checked against the size of the break's ad list.
   */
  final int adUnitIndex;

  public AdUnitInAdBreak(AdBreak adBreak, int adUnitIndex) {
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
      return "AdUnitInAdBreak{adBreak=" +adBreak+",adUnitIndex=" +adUnitIndex+ "}";
  }
}
