/*
 * Four callbacks for ad playback, each receiving its own immutable payload type.
 */
package co.belnetra.platform.common;

/**
 * AdListener
 */
public interface AdListener {
  public void onAdBreakBegin(AdBreakBeginEventData event);
  public void onAdBegin(AdBeginEventData event);
  public void onAdEnd(AdEndEventData event);
  public void onAdBreakEnd(AdBreakEndEventData event);
}
