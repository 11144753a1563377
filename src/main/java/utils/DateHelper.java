package utils;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times of the guide: the back end's UTC seconds as milliseconds, and the formats of a
 * programme's time, a day's name and its date, in the device's locale.
 */
public final class DateHelper {
    public static final DateHelper INSTANCE = new DateHelper();

    private DateHelper() {
    }

    public DateTimeFormatter getTimeFormatter() {
        return DateTimeFormat.forPattern("HH:mm");
    }

    public long utcToMillis(long utcSeconds) {
        return utcSeconds * 1000;
    }

    public boolean isNowBetween(long startMillis, long endMillis) {
        long now = System.currentTimeMillis();
        return startMillis <= now && now < endMillis;
    }

    public SimpleDateFormat getDayNameFormat() {
        return new SimpleDateFormat("EEEE", Locale.getDefault());
    }

    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("dd/MM", Locale.getDefault());
    }
}
