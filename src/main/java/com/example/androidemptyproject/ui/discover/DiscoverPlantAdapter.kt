/*
 * Plant-list rules shared by the Discover tab. The tab binds its rows with its own adapter and
 * takes only the overdue count for the board from here.
 */
package com.example.androidemptyproject.ui.discover

import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.PlantWaterHelper

class DiscoverPlantAdapter {

    companion object {
        /** How many of [plants] are due for watering now. */
        fun overdueCount(plants: List<PlantEntity>): Int = plants.count { PlantWaterHelper.isWaterDue(it) }
    }
}
