/*
 * Declares Room queries over care_logs. The Flow methods re-emit whenever the table changes, while
 * the suspend methods read or write once.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CareLogDao {

    @Query("SELECT * FROM care_logs WHERE plantId = :plantId ORDER BY createdAt DESC")
    fun logsForPlant(plantId: Long): Flow<List<CareLogEntity>>

    @Query("SELECT COUNT(*) FROM care_logs WHERE plantId = :plantId")
    fun observeLogCount(plantId: Long): Flow<Int>

    /**
     * Plants with no logs produce no row. The count alias must match the field name Room maps into
     * PlantLogCount.
     */
    @Query("SELECT plantId, COUNT(*) AS count FROM care_logs GROUP BY plantId")
    fun observeLogCounts(): Flow<List<PlantLogCount>>

    /**
     * Counts every log from monthStart onward, with no upper bound.
     */
    @Query("SELECT COUNT(*) FROM care_logs WHERE createdAt >= :monthStart")
    fun observeMonthCareCount(monthStart: Long): Flow<Int>

    @Insert
    suspend fun insert(log: CareLogEntity)

    @Query("DELETE FROM care_logs WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM care_logs WHERE plantId = :plantId")
    suspend fun deleteForPlant(plantId: Long)

    /**
     * Returns null when the plant has no logs.
     */
    @Query("SELECT * FROM care_logs WHERE plantId = :plantId ORDER BY createdAt DESC LIMIT 1")
    suspend fun latestForPlant(plantId: Long): CareLogEntity?

    @Query("SELECT * FROM care_logs WHERE createdAt >= :fromMillis AND createdAt <= :toMillis ORDER BY createdAt ASC")
    suspend fun logsBetween(fromMillis: Long, toMillis: Long): List<CareLogEntity>

    /**
     * Lists newest first and has no upper bound, unlike logsBetween, whose range includes both
     * endpoints and runs oldest first.
     */
    @Query("SELECT * FROM care_logs WHERE createdAt >= :fromMillis ORDER BY createdAt DESC")
    fun observeLogsSince(fromMillis: Long): Flow<List<CareLogEntity>>
}
