/*
 * Describes the video rendition in an adaptation event: identifier, codec, bitrate, frame size,
 * frame rate and a playback quality label, every value nullable.
 */
package co.belnetra.platform.common;

/**
 * Video adaptation information
 */
public class AdaptationEventVideo {

  final String identifier;

  final String codec;

  final Long bitrate;

  /**
   * Width and height are separate nullable Longs, so either may be present without the other;
   * compute an aspect ratio only when both are non-null and height is not zero.
   */
  final Long width;

  final Long height;

  /**
   * Boxed Float, so it can be null; unboxing without a check throws NullPointerException.
   */
  final Float fps;

  /**
   * Free-form string with no fixed set of values enforced here.
   */
  final String playbackQuality;

  public AdaptationEventVideo(String identifier, String codec, Long bitrate, Long width, Long height, Float fps, String playbackQuality) {
    this.identifier = identifier;
    this.codec = codec;
    this.bitrate = bitrate;
    this.width = width;
    this.height = height;
    this.fps = fps;
    this.playbackQuality = playbackQuality;
  }

  public String getIdentifier () {
      return this.identifier;
  }

  public String getCodec () {
      return this.codec;
  }

  public Long getBitrate () {
      return this.bitrate;
  }

  public Long getWidth () {
      return this.width;
  }

  public Long getHeight () {
      return this.height;
  }

  public Float getFps () {
      return this.fps;
  }

  public String getPlaybackQuality () {
      return this.playbackQuality;
  }

  @Override
  public String toString() {
      return "AdaptationEventVideo{identifier=" +identifier+",codec=" +codec+",bitrate=" +bitrate+",width=" +width+",height=" +height+",fps=" +fps+",playbackQuality=" +playbackQuality+ "}";
  }
}
