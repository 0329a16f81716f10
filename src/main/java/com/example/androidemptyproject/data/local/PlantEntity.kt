/*
 * One plant row: its name, health status ("healthy", "dormant" or "sick"), watering and
 * fertilizing intervals in days, an optional cover image, the pin flag, the time of its latest care
 * log (0 until the first one) and the time it was added.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "plants")
data class PlantEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val status: String,
    val waterIntervalDays: Int,
    val fertilizeIntervalDays: Int,
    val coverUri: String? = null,
    val pinned: Boolean = false,
    val lastCareAt: Long = 0,
    val addedAt: Long = System.currentTimeMillis(),
)
