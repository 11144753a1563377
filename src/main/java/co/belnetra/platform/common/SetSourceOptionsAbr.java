/*
 * Holder with no fields or state; toString yields only the class name and empty braces.
 */
package co.belnetra.platform.common;

public class SetSourceOptionsAbr {

    public SetSourceOptionsAbr() {
    }

    @Override
    public String toString() {
        return "SetSourceOptionsAbr{"
                + "}";
    }
}
