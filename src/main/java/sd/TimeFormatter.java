package sd;

/**
 * Durations as the app shows and measures them; the back end gives them in minutes.
 */
public final class TimeFormatter {
    public static final TimeFormatter DEFAULT = new TimeFormatter();

    private TimeFormatter() {
    }

    public int toSeconds(int minutes) {
        return minutes * 60;
    }
}
