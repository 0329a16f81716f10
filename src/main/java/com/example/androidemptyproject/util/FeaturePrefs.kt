/*
 * Small feature flags kept in SharedPreferences so they last across restarts: so far whether the
 * solar-term card was dismissed. init must run (MainActivity does) before the flags are read.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object FeaturePrefs {

    private const val KEY_SOLAR_DISMISSED = "solar_card_dismissed"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("feature_prefs", Context.MODE_PRIVATE)
    }

    val isSolarCardDismissed: Boolean
        get() = prefs.getBoolean(KEY_SOLAR_DISMISSED, false)

    fun dismissSolarCard() {
        prefs.edit().putBoolean(KEY_SOLAR_DISMISSED, true).apply()
    }
}
