/*
 * Formats appointment times with the default locale's full date and short time, and replaces the
 * day part with a today or tomorrow label when the date matches the current day or the day 24
 * hours ahead. The two labels are static shared state, so one call to
 * defineLocalizedTodayAndTomorrow changes them for every later call.
 */
package de.quavibex.mywebid;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Set defaults and offer 'today' and 'tomorrow' notation according to local time
 */
public class DateUtil {
    private static String localizedToday = "Heute";
    private static String localizedTomorrow = "Morgen";

    public static void defineLocalizedTodayAndTomorrow(String today, String tomorrow) {
        localizedToday = today;
        localizedTomorrow = tomorrow;
    }

    public static OffsetDateTime defDate(int year, int month, int dayOfMonth, int hour, int minute) {
        return OffsetDateTime.of(year, month, dayOfMonth, hour, minute, 0, 0, ZoneOffset.ofHours(0));
    }

    public static String convToString(OffsetDateTime t) {
        return t.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL, FormatStyle.SHORT));
    }

    public static String convToStringWithNormalizedDay(OffsetDateTime t) {
        String result = convToString(t);
        if (isToday(t)) {
            // Everything before the first comma is taken as the day text and replaced; with no
            // comma the formatted text is returned unchanged.
            int comma = result.indexOf(",");
            if (comma >= 0) {
                final String rest = result.substring(comma);
                return localizedToday + rest;
            }
        } else if (isTomorrow(t)) {
            int comma = result.indexOf(",");
            if (comma >= 0) {
                final String rest = result.substring(comma);
                return localizedTomorrow + rest;
            }
        }
        return result;
    }

    public static boolean isToday(OffsetDateTime t) {
        return onSameDay(OffsetDateTime.now(), t);
    }

    public static boolean isTomorrow(OffsetDateTime t) {
        OffsetDateTime testTime = OffsetDateTime.now().plusHours(24);
        return onSameDay(testTime, t);
    }

    /**
     * Compares calendar fields each in its own offset, so both values should be brought to the
     * same offset first.
     */
    public static boolean onSameDay(OffsetDateTime a, OffsetDateTime b) {
        return (a.getYear() == b.getYear()) && (a.getMonth() == b.getMonth()) && (a.getDayOfMonth() == b.getDayOfMonth());
    }
}
