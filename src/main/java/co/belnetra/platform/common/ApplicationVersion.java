/*
 * Immutable holder of an application version's major and minor numbers, with getters and a
 * toString that prints both; each is a byte, so it ranges from -128 to 127.
 */
package co.belnetra.platform.common;

public class ApplicationVersion {
    final byte major;
    final byte minor;

    public ApplicationVersion(
                byte major,
                byte minor) {
        this.major = major;
        this.minor = minor;
    }

    public byte getMajor() {
        return major;
    }

    public byte getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "ApplicationVersion{" +
                "major=" + major +
                ",minor=" + minor +
                "}";
    }
}
