/*
 * Result handed back once a download is prepared: the available tracks and the content duration in
 * milliseconds.
 */
package co.belnetra.platform.common;

/**
 * DownloadPreparedInfo
 */
public class DownloadPreparedInfo {

  final Tracks tracks;

  /**
   * Primitive long, so it cannot be null; any value, including zero or negative, is stored
   * unchanged.
   */
  final long durationMs;

  public DownloadPreparedInfo(Tracks tracks, long durationMs) {
    this.tracks = tracks;
    this.durationMs = durationMs;
  }

  public Tracks getTracks () {
      return this.tracks;
  }

  public long getDurationMs () {
      return this.durationMs;
  }

  @Override
  public String toString() {
      return "DownloadPreparedInfo{tracks=" +tracks+",durationMs=" +durationMs+ "}";
  }
}
