/*
 * Remembers, in memory, the plants whose watering was skipped today; a skip ends at local
 * midnight.
 */
package com.example.androidemptyproject.util

object DewSkipStore {

    /** Plant id to the local midnight of the day it was skipped. */
    private val skippedOn = mutableMapOf<Long, Long>()

    fun skip(plantId: Long) {
        skippedOn[plantId] = CareScheduleHelper.startOfDay(System.currentTimeMillis())
    }

    fun isSkipped(plantId: Long): Boolean =
        skippedOn[plantId] == CareScheduleHelper.startOfDay(System.currentTimeMillis())
}
