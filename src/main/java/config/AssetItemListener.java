package config;

/**
 * How VOD pictures are shown: as posters or as covers.
 */
public enum AssetItemListener {
    POSTER,
    COVER
}
