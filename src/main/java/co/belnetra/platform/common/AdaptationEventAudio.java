/*
 * Describes the audio rendition in an adaptation event by identifier, codec and bitrate.
 */
package co.belnetra.platform.common;

/**
 * Audio adaptation information
 */
public class AdaptationEventAudio {

  final String identifier;

  final String codec;

  /**
   * Boxed, so a null value is allowed and must be checked before unboxing into a primitive.
   */
  final Long bitrate;

  public AdaptationEventAudio(String identifier, String codec, Long bitrate) {
    this.identifier = identifier;
    this.codec = codec;
    this.bitrate = bitrate;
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

  @Override
  public String toString() {
      return "AdaptationEventAudio{identifier=" +identifier+",codec=" +codec+",bitrate=" +bitrate+ "}";
  }
}
