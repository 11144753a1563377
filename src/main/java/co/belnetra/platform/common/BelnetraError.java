/*
 * Immutable holder of an error's id string, returned by its getter and printed by toString.
 */
package co.belnetra.platform.common;

public class BelnetraError {
    final String id;

    public BelnetraError(
                String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "BelnetraError{" +
                "id=" + id +
                "}";
    }
}
