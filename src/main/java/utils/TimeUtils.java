package utils;

import sd.TimeFormatter;

/**
 * Durations of programmes, which the back end gives in minutes, as the lists show them.
 */
public final class TimeUtils {
    public static final TimeUtils INSTANCE = new TimeUtils();

    private TimeUtils() {
    }

    /**
     * Hours and minutes with the given units: 104 gives "1H44MN", 45 gives "45MN", 120 gives "2H".
     */
    public String formatDuration(int minutes, String hourUnit, String minuteUnit) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (hours == 0) {
            return rest + minuteUnit;
        }
        return hours + hourUnit + (rest > 0 ? String.format("%02d", rest) + minuteUnit : "");
    }

    /**
     * The end of a progress bar whose progress is a position in seconds.
     */
    public int toProgressMax(int minutes) {
        return TimeFormatter.DEFAULT.toSeconds(minutes);
    }
}
