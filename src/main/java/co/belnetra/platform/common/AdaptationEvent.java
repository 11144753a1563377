/*
 * Snapshot of an adaptation change, combining the chosen video and audio renditions with the
 * overall stream bitrate and the bandwidth estimate.
 */
package co.belnetra.platform.common;

/**
 * Adaptation information
 */
public class AdaptationEvent {

  /**
   * Either part may be null, since the constructor accepts any reference without checks.
   */
  final AdaptationEventVideo video;

  final AdaptationEventAudio audio;

  /**
   * Boxed Long, so it may be null; unboxing it into a long without a check throws
   * NullPointerException.
   */
  final Long streamBitrate;

  /**
   * Also a nullable Long, kept independent of streamBitrate; nothing here relates or compares the
   * two.
   */
  final Long estimatedBandwidth;

  public AdaptationEvent(AdaptationEventVideo video, AdaptationEventAudio audio, Long streamBitrate, Long estimatedBandwidth) {
    this.video = video;
    this.audio = audio;
    this.streamBitrate = streamBitrate;
    this.estimatedBandwidth = estimatedBandwidth;
  }

  public AdaptationEventVideo getVideo () {
      return this.video;
  }

  public AdaptationEventAudio getAudio () {
      return this.audio;
  }

  public Long getStreamBitrate () {
      return this.streamBitrate;
  }

  public Long getEstimatedBandwidth () {
      return this.estimatedBandwidth;
  }

  @Override
  public String toString() {
      return "AdaptationEvent{video=" +video+",audio=" +audio+",streamBitrate=" +streamBitrate+",estimatedBandwidth=" +estimatedBandwidth+ "}";
  }
}
