/*
 * Single callback receiving metadata as a string-to-string HashMap.
 */
package co.belnetra.platform.common;

import java.util.HashMap;

public interface MetadataListener {

    void onMetadata(HashMap<String, String> metadata);
}
