/*
 * One bloom plan: a title, the stage it aims at, the target time, and the stages already checked
 * off, kept as one comma-separated text column.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bloom_plans")
data class BloomPlanEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val title: String,
    val stage: String,
    val targetMillis: Long,
    val checkedStages: String = "",
) {
    /** The checked stage keys; empty when none is checked. */
    fun checkedList(): List<String> = checkedStages.split(',').filter { it.isNotEmpty() }
}
