package tv.cybedex.tucano.common.model.live;

import java.io.Serializable;

/**
 * One choice of a filter: its key (what the back end is asked for, empty for all) and the name
 * shown.
 */
public class SubFilter implements Serializable {
    private final String key;
    private final String name;

    public SubFilter(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return name;
    }
}
