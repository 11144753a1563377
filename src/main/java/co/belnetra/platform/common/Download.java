/*
 * Immutable view of one download: its id, state, start time, total content length and a progress
 * object, with getters and a debug toString.
 */
package co.belnetra.platform.common;

/**
 * Download
 */
public class Download {

  final String id;

  final DownloadState state;

  /**
   * Primitive long, so it always holds a value and cannot signal absence with null the way the
   * boxed fields elsewhere can.
   */
  final long startTimeMs;

  /**
   * Also a primitive long; nothing here ties it to downloadProgress or checks that it is positive.
   */
  final long contentLength;

  final DownloadProgress downloadProgress;

  public Download(String id, DownloadState state, long startTimeMs, long contentLength, DownloadProgress downloadProgress) {
    this.id = id;
    this.state = state;
    this.startTimeMs = startTimeMs;
    this.contentLength = contentLength;
    this.downloadProgress = downloadProgress;
  }

  public String getId () {
      return this.id;
  }

  public DownloadState getState () {
      return this.state;
  }

  public long getStartTimeMs () {
      return this.startTimeMs;
  }

  public long getContentLength () {
      return this.contentLength;
  }

  public DownloadProgress getDownloadProgress () {
      return this.downloadProgress;
  }

  @Override
  public String toString() {
      return "Download{id=" +id+",state=" +state+",startTimeMs=" +startTimeMs+",contentLength=" +contentLength+",downloadProgress=" +downloadProgress+ "}";
  }
}
