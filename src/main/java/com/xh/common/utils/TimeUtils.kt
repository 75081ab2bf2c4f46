package com.xh.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates and times as the screens show them, and the time ranges the statistics ask for. All in
 * the device's time zone; weeks start on Monday.
 */
object TimeUtils {
    private const val DAY_MS = 24L * 60 * 60 * 1000
    private val WEEK_DAYS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    private fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    @JvmStatic
    fun format(time: Long, pattern: String): CharSequence = format(Date(time), pattern)

    /** e.g. 2024-03-05 */
    @JvmStatic
    fun formatTime(date: Date): String = format(date, "yyyy-MM-dd")

    @JvmStatic
    @JvmOverloads
    fun formatTimeToMonthDate(date: Date, pattern: String = "MM.dd"): String = format(date, pattern)

    /** e.g. 03月05日 */
    @JvmStatic
    fun formatTimeToMonthDateC(date: Date): String = format(date, "MM月dd日")

    /** e.g. 周二 */
    @JvmStatic
    fun formatTimeToWeekDay(time: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /** e.g. 03月05日 周二 */
    @JvmStatic
    fun formatTimeToMonthDateAndWeekDay(time: Long): CharSequence =
        formatTimeToMonthDateC(Date(time)) + " " + formatTimeToWeekDay(time)

    /** e.g. 2024-03-05 14:30 */
    @JvmStatic
    fun getDateTime(time: Long): String = format(Date(time), "yyyy-MM-dd HH:mm")

    /** e.g. 2024.03.05 */
    @JvmStatic
    fun getYMDTime(time: Long): String = format(Date(time), "yyyy.MM.dd")

    /** e.g. 2024年03月 */
    @JvmStatic
    fun getTimeYearAndMonth(time: Long): String = format(Date(time), "yyyy年MM月")

    /** e.g. 2024年3月 */
    @JvmStatic
    fun getYyyyMFormat(date: Date): CharSequence = format(date, "yyyy年M月")

    /** The date with the separator between its parts, e.g. 2024-03-05 for "-". */
    @JvmStatic
    fun getYearMonthDayFromDate(date: Date, separator: String): String =
        format(date, "yyyy${separator}MM${separator}dd")

    @JvmStatic
    fun getStartOfDay(time: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /** The last millisecond of today. */
    @JvmStatic
    fun getTodayEnd(): Long = getStartOfDay(System.currentTimeMillis()) + DAY_MS - 1

    /**
     * From the start of the day days-1 days ago up to now, so 7 covers today and the six days
     * before it.
     */
    @JvmStatic
    fun getCurrentTimeIntervalOfPastDays(days: Int): LongArray {
        val now = System.currentTimeMillis()
        val start = Calendar.getInstance()
        start.timeInMillis = getStartOfDay(now)
        start.add(Calendar.DAY_OF_MONTH, -(days - 1))
        return longArrayOf(start.timeInMillis, now)
    }

    /** Monday 00:00 to the last millisecond of Sunday of the week holding date. */
    @JvmStatic
    fun getWeekTimeFrame(date: Date): Pair<Long, Long> {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = getStartOfDay(date.time)
        val fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday)
        val start = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_MONTH, 7)
        return Pair(start, calendar.timeInMillis - 1)
    }

    /** The 1st 00:00 to the last millisecond of the month holding date. */
    @JvmStatic
    fun getMonthTimeFrame(date: Date): Pair<Long, Long> {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = getStartOfDay(date.time)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val start = calendar.timeInMillis
        calendar.add(Calendar.MONTH, 1)
        return Pair(start, calendar.timeInMillis - 1)
    }

    /** The week holding time, e.g. 03.04-03.10. */
    @JvmStatic
    fun getWeekTimeInterval(time: Long): CharSequence {
        val frame = getWeekTimeFrame(Date(time))
        return formatTimeToMonthDate(Date(frame.first)) + "-" + formatTimeToMonthDate(Date(frame.second))
    }

    /** The same moment one calendar month earlier. */
    @JvmStatic
    fun getLastMonthTime(date: Date): Long = addMonths(date, -1)

    /** The same moment one calendar month later. */
    @JvmStatic
    fun getNextMonthTime(date: Date): Long = addMonths(date, 1)

    private fun addMonths(date: Date, months: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, months)
        return calendar.timeInMillis
    }
}
