package co.belnetra.platform.common;

import java.util.HashMap;

/**
 * Encapsulates information about a license request to the DRM License Server: the URL and the
 * key request properties.
 */
public class DrmEvent {
    final String url;
    final HashMap<String, String> keyRequestProperties;

    /**
     * Both values are stored as given with no null check.
     */
    public DrmEvent(
        String url,
        HashMap<String, String> keyRequestProperties)
    {
        this.url = url;
        this.keyRequestProperties = keyRequestProperties;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The map is returned as stored, so edits by any holder change this event and its toString
     * output.
     */
    public HashMap<String, String> getKeyRequestProperties() {
        return keyRequestProperties;
    }

    @Override
    public String toString() {
        return "DrmEvent{" +
            "url=" + url + "," +
            "keyRequestProperties=" + keyRequestProperties +
        "}";
    }
}
