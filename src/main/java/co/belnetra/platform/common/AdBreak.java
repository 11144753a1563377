package co.belnetra.platform.common;

import java.util.ArrayList;

/**
 * AdBreak
 * A list of Ads that should be played in a row
 */
public class AdBreak {

  final ArrayList< AdUnit >ads;

  /**
   * Keeps the caller's list instance. getAds returns that same list, so any change to it is
   * shared.
   */
  public AdBreak(ArrayList< AdUnit >ads) {
    this.ads = ads;
  }

  public ArrayList< AdUnit > getAds () {
      return this.ads;
  }

  @Override
  public String toString() {
      return "AdBreak{ads=" +ads+ "}";
  }
}
