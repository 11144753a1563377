/*
 * Extends the shared Track description with the media3 TrackGroup it was built from, so that code
 * in this package can map a Track back to the player's group.
 */
package co.belnetra.platform;

import androidx.media3.common.TrackGroup;

import co.belnetra.platform.common.KeySystemId;
import co.belnetra.platform.common.StreamRole;
import co.belnetra.platform.common.Track;
import co.belnetra.platform.common.TrackType;

import java.util.ArrayList;

public class NativePlayerTrackImpl extends Track {

  private final TrackGroup mediaTrackGroup;

  public NativePlayerTrackImpl(TrackType type, int trackIndex,
      String id, int bandwidth, int sampleRate, ArrayList<String> language,
      String label, ArrayList<KeySystemId> keySystemIds, boolean lc3,
      boolean ad, boolean scrambled, ArrayList<StreamRole> roles,
      Integer width, Integer height, Float frameRate,
      String mimeType, String codecs, String contentProtectionLevel,
      TrackGroup mediaTrackGroup) {
    // Every argument except the group passes unchanged to Track's constructor.
    super(type, trackIndex, id, bandwidth, sampleRate, language, label, keySystemIds, lc3, ad, scrambled,
        roles, width, height, frameRate, mimeType, codecs, contentProtectionLevel);

    // Stored as given, with no null check; getMediaTrackGroup returns this same reference.
    this.mediaTrackGroup = mediaTrackGroup;
  }

  /**
   * Package-private, so only classes in co.belnetra.platform can reach the media3 group.
   */
  TrackGroup getMediaTrackGroup() {
    return mediaTrackGroup;
  }
}
