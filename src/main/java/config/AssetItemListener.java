package config;

/**
 * How VOD pictures are shown: as posters or as covers.
 */
public enum AssetItemListener {
    POSTER,
    COVER;

    /**
     * The mode the configuration names ("poster", "cover"); null for another or none.
     */
    public static AssetItemListener fromValue(String value) {
        for (AssetItemListener mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return null;
    }
}
