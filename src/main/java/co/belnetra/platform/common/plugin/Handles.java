package co.belnetra.platform.common.plugin;

import java.util.Map;

/**
 * Issues the int handles under which the proxies' static tables keep objects for JavaScript.
 */
final class Handles {
    private Handles() {
    }

    /**
     * The handle is the object's hashCode, or the next free value when another object already
     * holds it. Registering the same object again returns the same handle and leaves a single entry.
     */
    static <T> int register(Map<Integer, T> references, T object) {
        for (Map.Entry<Integer, T> entry : references.entrySet()) {
            if (entry.getValue() == object) return entry.getKey();
        }
        int ref = object.hashCode();
        while (references.containsKey(ref)) ref++;
        references.put(ref, object);
        return ref;
    }
}
