/*
 * Single callback receiving metadata as a string-keyed, string-valued HashMap.
 */
package co.belnetra.platform.common;

import java.util.HashMap;

public interface PlayerId3Listener {

    void onMetadata(HashMap<String, String> metadata);
}
