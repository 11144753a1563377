package utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    /**
     * A copy of date with each given Calendar field set to its lowest value, e.g. the hour,
     * minute, second and millisecond fields give the start of that day.
     */
    public Date clearFields(Date date, int... fields) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (int field : fields) {
            calendar.set(field, calendar.getActualMinimum(field));
        }
        return calendar.getTime();
    }

    /**
     * Whether now lies in [startMillis, endMillis).
     */
    public boolean isLiveBetween(long startMillis, long endMillis) {
        long now = System.currentTimeMillis();
        return now >= startMillis && now < endMillis;
    }

    /**
     * The time of day in the device's 12 or 24 hour format.
     */
    public String formatDateTime(Context context, long millis) {
        return DateFormat.getTimeFormat(context).format(new Date(millis));
    }
}
