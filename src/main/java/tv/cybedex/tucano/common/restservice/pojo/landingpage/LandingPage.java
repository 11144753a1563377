/*
 * Enumerates two landing pages, each with a numeric id. The companion's lookup maps an id back to
 * a constant and falls back to LOGIN.
 */
package tv.cybedex.tucano.common.restservice.pojo.landingpage;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum LandingPage {
    LOGIN(0), // Default
    HOME(1);

    private final int id;

    LandingPage(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        public final LandingPage getInstanceForId(int id) {
            // Only id 1 gives HOME; every other value, such as 0, 2 or -1, falls through to LOGIN.
            if (id != 0 && id == 1) {

                return LandingPage.HOME;
            }

            return LandingPage.LOGIN;
        }
    }
}
