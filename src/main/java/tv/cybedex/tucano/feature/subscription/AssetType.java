package tv.cybedex.tucano.feature.subscription;

/**
 * The kind of contents the offers are asked for, as the back end numbers it; NONE asks for all
 * offers.
 */
public enum AssetType {
    NONE(0);

    private final int value;

    AssetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int code() {
        return value;
    }
}
