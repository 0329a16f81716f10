/*
 * One care action on a plant: its type ("water", "fertilize", "prune", "repot" or "status"), an
 * optional note and photo, and when it happened. There is no foreign key: a log may name a plant
 * that is gone or the general plant 0, and the repository removes a plant's logs itself.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "care_logs")
data class CareLogEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val plantId: Long,
    val type: String,
    val note: String? = null,
    val photoUri: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
