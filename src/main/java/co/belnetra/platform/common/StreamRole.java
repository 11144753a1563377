package co.belnetra.platform.common;

/**
 * Track and StreamAdaptationFilter hold roles as lists, so one track can carry several roles at
 * once, e.g. ALTERNATE and DUB together. MAIN is called the default, but nothing here turns a null
 * or empty role list into MAIN.
 */
public enum StreamRole {
    /** The purpose of the content is for primary use (the default). */
    MAIN,

    /** A version of service providing an alternative experience to the main stream,
     *  such as a different language (which may include spoken rather than text),
     *  a different point of view, or signing. */
    ALTERNATE,

    /** An asset providing additional materials to complement the main stream,such as commentary (recorded or automatic), album artwork, etc. */
    SUPPLEMENTARY,

    /** A video principally providing sign language for the audio content. */
    SIGN,

    /** A commentary on the content. */
    COMMENTARY,

    /** A service offering a version of the primary content in a different
     *  natural language or spatial layout/configuration to the primary version. */
    DUB,

    /** An audio description of the video track. */
    DESCRIPTION,

    /** An audio asset from a mixed audio scene, enhanced with descriptive information. */
    ENHANCED_AUDIO_INTELLIGIBILITY,

    /** A text track containing textual transcription/subtitles of the content. */
    CAPTION,

    /** A text track containing a translation of the content. */
    SUBTITLE,

    /** A subtitle track that is meant to be shown in any case. */
    FORCED_SUBTITLE,

    /** Easy reader aims to create text-based media
     *  that is straightforward and easy to understand for people with cognitive disabilities,
     *  dyslexia, or low literacy or language skills, so they can more easily understand what they’re reading. */
    EASY_READER,

    /** A track of material identifying lyrics (often with notes or tips to follow the meter/music). */
    KARAOKE
}
