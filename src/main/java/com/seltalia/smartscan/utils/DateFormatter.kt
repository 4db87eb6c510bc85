/*
 * Formats dates with SimpleDateFormat patterns, building a new formatter on every call so no
 * formatter instance is kept between calls; the pattern fields are fixed strings, and two of them
 * are exposed through getters.
 */
package com.seltalia.smartscan.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateFormatter {

    private var datePattern = "yyyy-MM-dd"
    private var dotDatePattern = "yyyy.MM.dd"
    private var compactDatePattern = "yyyyMMdd"
    private var dayPattern = "dd"
    private var chineseMonthDayPattern = "MM月dd日"
    private var slashDatePattern = "yyyy/MM/dd"
    private var timePattern = "HH:mm:ss"
    private var dateTimePattern = "yyyy-MM-dd HH:mm:ss"
    private var compactDateTimePattern = "yyyyMMddHHmmss"
    private var timestampPattern = "yyyyMMdd_HHmmssSS"
    private var chineseDatePattern = "yyyy年MM月dd日"


    fun formatTimestamp(time: Long, pattern: String?): String {
        val sdf = SimpleDateFormat(pattern)
        // time is taken as seconds and scaled to milliseconds, so 90 formats as 90,000 ms past the
        // epoch, shown in the default time zone.
        return sdf.format(Date(time * 1000))
    }

    fun formatDate(d: Date?, pattern: String?): String {
        return SimpleDateFormat(pattern).format(d)
    }

    fun formatDotDate(d: Date?): String {
        return SimpleDateFormat(dotDatePattern).format(d)
    }

    fun formatTimestampMillis(d: Date?): String {
        return SimpleDateFormat(timestampPattern).format(d)
    }

    fun getDateTimePattern(): String {
        return dateTimePattern
    }

    fun getCompactDatePattern(): String {
        return compactDatePattern
    }

    fun addDays(d: Date, days: Int): String {
        val cal = Calendar.getInstance()
        cal.time = d

        val day = cal.get(Calendar.DAY_OF_MONTH)
        // Calendar is lenient by default, so an out-of-range day rolls over: the 30th of a 31-day
        // month plus 5 gives day 35, which becomes the 4th of the next month.
        cal.set(Calendar.DAY_OF_MONTH, day + days)

        return formatDotDate(cal.time)
    }
}
