/*
 * Day arithmetic for care schedules, in the device's default time zone.
 */
package com.example.androidemptyproject.util

import java.util.Calendar

object CareScheduleHelper {

    /** Local midnight of the day that holds [ms]. */
    fun startOfDay(ms: Long): Long = Calendar.getInstance().apply {
        timeInMillis = ms
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
