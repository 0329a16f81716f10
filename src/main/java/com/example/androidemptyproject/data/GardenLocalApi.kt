/*
 * Garden actions the home screens share, over LocalDataRepository: list the plants, find which
 * were watered today, and record a watering (which also stamps the plant's lastCareAt).
 */
package com.example.androidemptyproject.data

import android.content.Context
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.CareScheduleHelper
import java.util.concurrent.TimeUnit

class GardenLocalApi(context: Context) {

    private val repo = LocalDataRepository(context)

    suspend fun fetchPlants(): List<PlantEntity> = repo.allPlants()

    /** Ids of plants with a water log from local midnight to the end of today. */
    suspend fun todayWateredPlantIds(): Set<Long> {
        val dayStart = CareScheduleHelper.startOfDay(System.currentTimeMillis())
        return repo.careLogsBetween(dayStart, dayStart + TimeUnit.DAYS.toMillis(1) - 1)
            .filter { it.type == "water" }
            .map { it.plantId }
            .toSet()
    }

    suspend fun recordWater(plantId: Long) {
        repo.addCareLog(CareLogEntity(plantId = plantId, type = "water"))
    }
}
