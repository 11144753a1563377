/*
 * Maps a design-mode string to one of the int constants declared here, through
 * Companion.convertFrom. An empty or unrecognised string gives -1, the value of NONE. The switch
 * repeats the constants' numbers as literals, so the two must be changed together.
 */
package tv.cybedex.tucano.common.model.homecontent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

public final class DesignType {

    public static final Companion Companion = new Companion();

    public static final int FULLSCREEN = 1;
    public static final int TOTEM = 2;
    public static final int POSTER = 3;
    public static final int CIRCLE = 4;
    public static final int SQUARE_FULL = 5;
    public static final int POSTER_LARGE = 6;
    public static final int COVER = 7;
    public static final int COVER_FULL = 8;
    public static final int CONTINUE_WATCHING = 9;
    public static final int BANNER = 10;
    public static final int SQUARE = 0;
    public static final int NONE = -1;
    public static final int FULLSCREEN_NOTEXT = 11;

    public static final class Companion {

        /**
         * Matching is exact and case-sensitive, because a String switch compares with equals:
         * "Poster" or " poster" gives -1, while "poster" gives 3, the value of POSTER.
         */
        public final int convertFrom(String designMode) {
            // Returns before the log line, so an empty mode is not logged.
            if (designMode.isEmpty()) {
                return -1;
            }
            Timber.d("designMode %s", designMode);
            // Starts at -1 and stays there when no case matches, so an unknown mode gives the same
            // result as an empty one.
            int result = -1;
            switch (designMode) {
                case "fullscreen":
                    result = 1;
                    break;
                case "totem":
                    result = 2;
                    break;
                case "poster":
                    result = 3;
                    break;
                case "circle":
                    result = 4;
                    break;
                case "square-full":
                    result = 5;
                    break;
                case "poster-large":
                    result = 6;
                    break;
                case "cover":
                    result = 7;
                    break;
                case "cover-full":
                    result = 8;
                    break;
                case "continue-watching":
                    result = 9;
                    break;
                case "banner":
                    result = 10;
                    break;
                case "square":
                    // "square" maps to 0, the value of SQUARE, which is a valid layout and not a
                    // missing one.
                    result = 0;
                    break;
                case "fullscreen-notext":
                    result = 11;
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * With SOURCE retention the annotation is not kept at run time, so it only marks int
         * values as design types for tools reading the source.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface DesignTypeValue {
        }

        private Companion() {
        }

    }
}
