package constants;

/**
 * Constants of the app.
 */
public final class Conti {
    /**
     * Schema version of the Realm database.
     */
    public static final long DATABASE_VERSION = 1;

    private Conti() {
    }
}
