package tv.cybedex.tucano.common.model.profile;

/**
 * The outcome of a change of the active profile.
 */
public class ProfileUpdate {
    private final boolean updated;

    public ProfileUpdate(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }
}
