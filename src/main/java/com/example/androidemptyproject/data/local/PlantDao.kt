/*
 * Declares Room access to plants. The list is newest first; the status counts go through one
 * parameterized query.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Room implements only the abstract members. The three non-abstract shortcuts below stay plain
 * Kotlin calls into the parameterized query.
 */
@Dao
abstract class PlantDao {

    @Query("SELECT * FROM plants ORDER BY addedAt DESC")
    abstract fun observePlants(): Flow<List<PlantEntity>>

    @Query("SELECT COUNT(*) FROM plants")
    abstract fun observePlantCount(): Flow<Int>

    /**
     * Binds status as a query parameter. Each call returns its own Flow, which counts again
     * whenever plants changes.
     */
    @Query("SELECT COUNT(*) FROM plants WHERE status = :status")
    abstract fun observeStatusCount(status: String): Flow<Int>

    /**
     * Each shortcut passes one fixed status string. A row with any other status is counted by none
     * of them, though it still counts in observePlantCount.
     */
    fun observeHealthyCount(): Flow<Int> = observeStatusCount("healthy")
    fun observeDormantCount(): Flow<Int> = observeStatusCount("dormant")
    fun observeSickCount(): Flow<Int> = observeStatusCount("sick")

    /**
     * A one-shot read in the same newest-first order as observePlants.
     */
    @Query("SELECT * FROM plants ORDER BY addedAt DESC")
    abstract suspend fun allPlants(): List<PlantEntity>

    /**
     * Returns null when no plant has the id.
     */
    @Query("SELECT * FROM plants WHERE id = :id LIMIT 1")
    abstract suspend fun getById(id: Long): PlantEntity?

    @Insert
    abstract suspend fun insert(plant: PlantEntity): Long

    /**
     * Finds the row by id and overwrites every column with the passed values.
     */
    @Update
    abstract suspend fun update(plant: PlantEntity)

    /**
     * Removes only the plant row. As the CareLogEntity note says, that plant's care logs are
     * removed separately.
     */
    @Query("DELETE FROM plants WHERE id = :id")
    abstract suspend fun delete(id: Long)
}
