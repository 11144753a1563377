package sd;

/**
 * Durations as the app shows and measures them; the back end gives them in minutes.
 */
public final class TimeFormatter {
    public static final TimeFormatter DEFAULT = new TimeFormatter();
    public static final TimeFormatter instance = DEFAULT;

    private TimeFormatter() {
    }

    public int toSeconds(int minutes) {
        return minutes * 60;
    }

    /**
     * Minutes as hours and minutes with the units given: 104 with "H" and "MN" is "1H44MN", 45 is
     * "45MN".
     */
    public static String formatDuration(int minutes, String hoursUnit, String minutesUnit) {
        int hours = minutes / 60;
        String rest = String.format(java.util.Locale.ROOT, hours > 0 ? "%02d" : "%d", minutes % 60) + minutesUnit;
        return hours > 0 ? hours + hoursUnit + rest : rest;
    }

    /**
     * The start and end (UTC seconds) as times of day on the device's clock: "20:30 - 21:45".
     */
    public static String formatTimeRange(android.content.Context context, long startUtc, long endUtc) {
        java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        return format.format(new java.util.Date(startUtc * 1000L)) + " - " + format.format(new java.util.Date(endUtc * 1000L));
    }
}
