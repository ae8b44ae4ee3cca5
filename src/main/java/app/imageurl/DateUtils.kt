/*
 * Formats, parses and compares dates given as millisecond timestamps or as strings in fixed
 * patterns, using the default time zone and, where no locale is passed, the default locale.
 * daysBetween, monthsBetween and isSameMonthAndDay ignore the year, while the daysSince helpers
 * count whole elapsed days. Parse failures propagate to the caller as exceptions.
 */
package app.imageurl

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtils {

    private fun formatCurrentDate(locale: Locale): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale)

        // Formatting and then reparsing with the date-only pattern drops the time of day, so
        // today's midnight is what gets the locale's medium style.
        val currentTime = simpleDateFormat.format(Date())
        return dateFormat.format(simpleDateFormat.parse(currentTime))
    }

    fun isSameDate(dateTime: String, locale: Locale): Boolean {
        // Both sides use the same medium-style locale format, so the comparison is by calendar day
        // only.
        return formatCurrentDate(locale) == formatServerDate(dateTime, locale)
    }

    fun isPastDateTime(dateTime: String?): Boolean {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date()

        return date.time > simpleDateFormat.parse(dateTime).time
    }

    fun formatDate(timeRaw: Long): String {
        val date = Date(timeRaw)
        return SimpleDateFormat("yyyy-MM-dd").format(date)
    }

    fun formatTodayGerman(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN).format(Date())
    }

    // Days from the start date's month and day to the next occurrence of the end date's month and day
    fun daysBetween(startDate: Long, endDate: Long): Int {
        val oneDay = 24 * 60 * 60 * 1000.toLong()
        val c = Calendar.getInstance()
        c.timeInMillis = startDate
        // With the year set to 0 on both values, only month, day and time of day remain. For
        // example, a start of Dec 30 and an end of Jan 2 give a negative delta, so one year is
        // added to the end and the result is 3.
        c[Calendar.YEAR] = 0
        val sDate = c.timeInMillis
        c.timeInMillis = endDate
        c[Calendar.YEAR] = 0
        val eDate = c.timeInMillis
        var delta = eDate - sDate
        if (delta < 0) {
            c.add(Calendar.YEAR, 1)
            val eDate2 = c.timeInMillis
            delta = eDate2 - sDate
        }
        // Time of day is kept, so partial days are truncated: a start of Mar 10 at 12:00 and an
        // end of Mar 12 at 06:00 give 1.75 days and return 1.
        return (delta / oneDay.toFloat()).toInt()
    }

    fun daysSinceDate(lastOrderDate: String): String {
        val date = Calendar.getInstance().timeInMillis

        // The date is parsed as local midnight and toDays truncates, so yesterday's date counts as
        // 1 day at any hour today.
        val lastOrderMillis = parseDateMillis(lastOrderDate)
        val diff = date - lastOrderMillis

        return (TimeUnit.MILLISECONDS.toDays(diff)).toString()
    }

    fun daysSinceMillis(lastOrderMillis: Long): String {
        val date = Calendar.getInstance().timeInMillis
        val diff = date - lastOrderMillis
        return (TimeUnit.MILLISECONDS.toDays(diff)).toString()
    }

    fun formatServerDate(dateToFormat: String, locale: Locale): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
        return dateFormat.format(format.parse(dateToFormat))
    }

    fun formatHour(date: String): String {
        val formatNew = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val newDate = formatNew.parse(date)
        var mDate = SimpleDateFormat("h a").format(newDate)
        // Removing dots and whitespace normalizes markers such as "p.m." before one space is put
        // back after the hour. "3 PM" becomes "3PM" (length 3, space at 1), and "11 PM" becomes
        // "11PM" (length 4, space at 2).
        val mFinalDate = mDate.replace(".", "")
            .filter { !it.isWhitespace() }
        mDate = if(mFinalDate.length == 3) {
            mFinalDate.insertAt(1, " ")
        } else {
            mFinalDate.insertAt(2, " ")
        }
        return mDate
    }

    fun formatDateShort(dateToFormat: String, locale: Locale): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale)
        return dateFormat.format(format.parse(dateToFormat))
    }

    // Whole months from the start date to the end date ignoring the year, in the range 0..11
    fun monthsBetween(startDate: Long, endDate: Long): Int {
        val sCal = Calendar.getInstance()
        sCal.timeInMillis = startDate
        val eCal = Calendar.getInstance()
        eCal.timeInMillis = endDate

        var monthsBetween = eCal[Calendar.MONTH] - sCal[Calendar.MONTH]
        if (eCal[Calendar.DAY_OF_MONTH] < sCal[Calendar.DAY_OF_MONTH]) {
            monthsBetween--
        }
        // Adding 12 before the modulo keeps the result non-negative. Mar 5 to Jan 10 gives -2,
        // then 10. Jan 20 to Mar 10 gives 2, minus 1 for the earlier day, so 1.
        monthsBetween += 12
        return monthsBetween % 12
    }

    fun parseDateMillis(dateToFormat: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.parse(dateToFormat).time
    }

    /**
     * The position must lie between 0 and the string's length, otherwise substring throws.
     */
    fun String.insertAt(position: Int, string: String): String {
        val prefix = substring(0, position)
        val postfix = substring(position)

        return prefix + string + postfix
    }

    fun isSameMonthAndDay(millis1: Long, millis2: Long): Boolean {
        val c1 = Calendar.getInstance()
        c1.timeInMillis = millis1
        val c2 = Calendar.getInstance()
        c2.timeInMillis = millis2
        val sameDay: Boolean = c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)
        return sameDay
    }
}
