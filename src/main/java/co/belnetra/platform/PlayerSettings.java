/*
 * Untyped key-value store of player options; getMap returns the backing HashMap itself, so changes
 * made through it change the settings.
 */
package co.belnetra.platform;

import java.util.HashMap;
import java.util.Map;

public class PlayerSettings {
    private HashMap<String, Object> settings = new HashMap<>();

    public void setProperty(String property, Object value) {
        settings.put(property, value);
    }

    public Object getProperty(String property) {
        return settings.get(property);
    }

    public Map<String, Object> getMap() {
        return settings;
    }
}
