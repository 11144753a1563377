/*
 * Immutable description of one alternate media rendition in an HLS playlist: its playlist type,
 * location, identity and grouping strings, language data, and three selection flags. The field
 * names follow the attributes HLS defines for alternate renditions. The constructor stores every
 * value as given, and each getter returns its field unchanged.
 */
package co.belnetra.platform.common;

/**
 * An HLS alternate media rendition.
 */
public class HlsAlternateMedia {
    final HlsMediaPlaylistType type;
    final String url;
    final String identifier;
    final String groupId;
    final String language;
    /**
     * Kept separately from language; both are plain strings, and nothing checks that they differ
     * or are well-formed language tags.
     */
    final String assocLanguage;
    final String name;
    /**
     * Named isDefault because default is a Java keyword, so its getter is getIsDefault.
     */
    final boolean isDefault;
    final boolean autoselect;
    /**
     * The three flags are independent booleans, and the class rejects no combination of them.
     */
    final boolean forced;

    public HlsAlternateMedia(
        HlsMediaPlaylistType type,
        String url,
        String identifier,
        String groupId,
        String language,
        String assocLanguage,
        String name,
        boolean isDefault,
        boolean autoselect,
        boolean forced)
    {
        this.type = type;
        this.url = url;
        this.identifier = identifier;
        this.groupId = groupId;
        this.language = language;
        this.assocLanguage = assocLanguage;
        this.name = name;
        this.isDefault = isDefault;
        this.autoselect = autoselect;
        this.forced = forced;
    }

    public HlsMediaPlaylistType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLanguage() {
        return language;
    }

    public String getAssocLanguage() {
        return assocLanguage;
    }

    public String getName() {
        return name;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public boolean getAutoselect() {
        return autoselect;
    }

    public boolean getForced() {
        return forced;
    }

    /**
     * Prints fields in constructor order; a null string appears as the text null.
     */
    @Override
    public String toString() {
        return "HlsAlternateMedia{" +
            "type=" + type + "," +
            "url=" + url + "," +
            "identifier=" + identifier + "," +
            "groupId=" + groupId + "," +
            "language=" + language + "," +
            "assocLanguage=" + assocLanguage + "," +
            "name=" + name + "," +
            "isDefault=" + isDefault + "," +
            "autoselect=" + autoselect + "," +
            "forced=" + forced +
        "}";
    }
}
