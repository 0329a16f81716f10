/*
 * Tells whether a plant needs water: never cared for, or its watering interval (at least one day)
 * has passed since its last care.
 */
package com.example.androidemptyproject.util

import com.example.androidemptyproject.data.local.PlantEntity
import java.util.concurrent.TimeUnit

object PlantWaterHelper {

    fun isWaterDue(plant: PlantEntity): Boolean {
        if (plant.lastCareAt <= 0) return true
        val intervalMs = plant.waterIntervalDays.coerceAtLeast(1) * TimeUnit.DAYS.toMillis(1)
        return System.currentTimeMillis() >= plant.lastCareAt + intervalMs
    }
}
