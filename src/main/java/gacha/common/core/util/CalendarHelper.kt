/*
 * Builds UTC timestamp strings for date-range bounds measured from a given Calendar. Each method
 * copies the caller's instant into one shared Calendar, shifts or sets fields there in the
 * device's time zone, and then formats the result with the UTC formatter. Fields are set in local
 * time, so the UTC string can land on a different hour or day than the local bound.
 */
package gacha.common.core.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object CalendarHelper {

    // Written in UTC, as the literal Z in DATE_FORMAT says
    private val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Every method overwrites this instance's time before using it, so a result does not depend on
     * earlier calls.
     */
    private val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US)

    fun getPreviousDays(calendarNow: Calendar, days: Int): String {
        calendar.time = calendarNow.time
        // A negative days value moves the date forward instead.
        calendar.add(Calendar.DATE, -days)
        return dateFormat.format(calendar.time)
    }

    fun getStartOfThisYear(calendarNow: Calendar): String {
        calendar.time = calendarNow.time
        // Only the month and day change, so the time of day carried over from calendarNow is kept.
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return dateFormat.format(calendar.time)
    }

    fun getStartOfLastYear(calendarNow: Calendar): String {
        calendar.time = calendarNow.time
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set((Calendar.HOUR_OF_DAY), 0)
        calendar.set(Calendar.MINUTE, 0)
        // The result is 00:00:01 local time on 1 January. Milliseconds are left as they were, but
        // the format drops them.
        calendar.set(Calendar.SECOND, 1)
        return dateFormat.format(calendar.time)
    }

    fun getEndOfLastYear(calendarNow: Calendar): String {
        calendar.time = calendarNow.time
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31)
        // The result is 23:59:59 local time on 31 December. In a zone east of UTC, the formatted
        // string shows an earlier hour.
        calendar.set((Calendar.HOUR_OF_DAY), 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        return dateFormat.format(calendar.time)
    }

    fun getToday(calendarNow: Calendar): String {
        return dateFormat.format(calendarNow.time)
    }
}
