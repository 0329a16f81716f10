/*
 * Keeps each season task's done flag in SharedPreferences, keyed by task id, so it lasts across
 * restarts. init must run (MainActivity does) before isDone or setDone.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object SeasonTaskPrefs {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("season_tasks", Context.MODE_PRIVATE)
    }

    fun isDone(taskId: String): Boolean = prefs.getBoolean(taskId, false)

    fun setDone(taskId: String, done: Boolean) {
        prefs.edit().putBoolean(taskId, done).apply()
    }
}
