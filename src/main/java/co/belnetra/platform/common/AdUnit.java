/*
 * Describes one ad inside a break: its click URL, its length and an optional skip position, all in
 * milliseconds.
 */
package co.belnetra.platform.common;

/**
 * AdUnit
 * A single ad within an ad break
 */
public class AdUnit {

  final String clickUrl;

  final long durationMs;

  /**
   * Boxed, so unlike durationMs it may be null; unboxing the getter result into a long without a
   * null check throws NullPointerException.
   */
  final Long skipPositionMs;

  public AdUnit(String clickUrl, long durationMs, Long skipPositionMs) {
    this.clickUrl = clickUrl;
    this.durationMs = durationMs;
    this.skipPositionMs = skipPositionMs;
  }

  public String getClickUrl () {
      return this.clickUrl;
  }

  public long getDurationMs () {
      return this.durationMs;
  }

  public Long getSkipPositionMs () {
      return this.skipPositionMs;
  }

  @Override
  public String toString() {
      return "AdUnit{clickUrl=" +clickUrl+",durationMs=" +durationMs+",skipPositionMs=" +skipPositionMs+ "}";
  }
}
