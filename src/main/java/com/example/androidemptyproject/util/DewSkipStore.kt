/*
 * Remembers the plants whose watering was skipped today, in SharedPreferences so a skip lasts
 * across restarts; a skip ends at local midnight. init must run (MainActivity and DewCareActivity
 * do) before skip or isSkipped.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object DewSkipStore {

    /** Plant id to the local midnight of the day it was skipped. */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("dew_skips", Context.MODE_PRIVATE)
    }

    fun skip(plantId: Long) {
        prefs.edit().putLong(plantId.toString(), CareScheduleHelper.startOfDay(System.currentTimeMillis())).apply()
    }

    fun isSkipped(plantId: Long): Boolean =
        prefs.getLong(plantId.toString(), 0L) == CareScheduleHelper.startOfDay(System.currentTimeMillis())
}
