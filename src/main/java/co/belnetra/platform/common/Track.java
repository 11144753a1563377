package co.belnetra.platform.common;

import java.util.ArrayList;

/** Container of properties that are common to all tracks: video, audio and text. */
public class Track {
    /**
     * Video-only values (width, height, framerate and both aspect ratios) are boxed or references.
     * They may be null, e.g. for an AUDIO track.
     */
    final TrackType type;

    /** Index of the track. */
    final int index;

    /** Unique string identifier of the track. */
    final String identifier;

    /** The track group ID (used when setting active tracks). */
    final int group;

    /** Bitrate of the track. */
    final int bitrate;

    /** List of codecs of the track. */
    final ArrayList<String> codecs;

    /** Mime type of the track. */
    final String mimetype;

    /** List of DRM key systems of the track. */
    final ArrayList<KeySystemId> drm;

    /** Value of whether the track is active. */
    final boolean active;

    /** Value of whether the track is playable (true in nearly all cases). */
    final boolean playable;

    /** Value of whether the track is was filtered out and will not be available in the player. */
    final boolean filtered;

    /** Role of the track. */
    final ArrayList<StreamRole> role;

    /** Video width, if available. */
    final Integer width;

    /** Video height, if available. */
    final Integer height;

    /** Video framerate, if available. */
    final Float framerate;

    /** Video aspect ratio, if available. */
    final String aspectRatio;

    /** Video pixel aspect ratio, if available. */
    final String pixelAspectRatio;

    /** Audio/subtitle language. */
    final String language;

    /**
     * Eighteen positional arguments, with neighbours sharing a type: index, group and bitrate are
     * ints, and active, playable and filtered are booleans. Swapping two of them still compiles.
     * Nothing is validated or copied.
     */
    public Track(
                TrackType type,
                int index,
                String identifier,
                int group,
                int bitrate,
                ArrayList<String> codecs,
                String mimetype,
                ArrayList<KeySystemId> drm,
                boolean active,
                boolean playable,
                boolean filtered,
                ArrayList<StreamRole> role,
                Integer width,
                Integer height,
                Float framerate,
                String aspectRatio,
                String pixelAspectRatio,
                String language) {
        this.type = type;
        this.index = index;
        this.identifier = identifier;
        this.group = group;
        this.bitrate = bitrate;
        this.codecs = codecs;
        this.mimetype = mimetype;
        this.drm = drm;
        this.active = active;
        this.playable = playable;
        this.filtered = filtered;
        this.role = role;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        this.aspectRatio = aspectRatio;
        this.pixelAspectRatio = pixelAspectRatio;
        this.language = language;
    }

    public TrackType getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * group, not index, is the value named for setting active tracks. The two are independent
     * numbers.
     */
    public int getGroup() {
        return group;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * List getters return the stored lists, so a caller's edits change this Track as well.
     */
    public ArrayList<String> getCodecs() {
        return codecs;
    }

    public String getMimetype() {
        return mimetype;
    }

    public ArrayList<KeySystemId> getDrm() {
        return drm;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getPlayable() {
        return playable;
    }

    public boolean getFiltered() {
        return filtered;
    }

    public ArrayList<StreamRole> getRole() {
        return role;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * Framerate is a Float and may be null. A rate such as 29.97 is held only approximately as a
     * float.
     */
    public Float getFramerate() {
        return framerate;
    }

    /**
     * Aspect ratios are strings that are not derived from width and height here. A 1920x1080 track
     * need not report "16:9".
     */
    public String getAspectRatio() {
        return aspectRatio;
    }

    public String getPixelAspectRatio() {
        return pixelAspectRatio;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "Track{" +
                "type=" + type +
                ",index=" + index +
                ",identifier=" + identifier +
                ",group=" + group +
                ",bitrate=" + bitrate +
                ",codecs=" + codecs +
                ",mimetype=" + mimetype +
                ",drm=" + drm +
                ",active=" + active +
                ",playable=" + playable +
                ",filtered=" + filtered +
                ",role=" + role +
                ",width=" + width +
                ",height=" + height +
                ",framerate=" + framerate +
                ",aspectRatio=" + aspectRatio +
                ",pixelAspectRatio=" + pixelAspectRatio +
                ",language=" + language +
                "}";
    }
}
