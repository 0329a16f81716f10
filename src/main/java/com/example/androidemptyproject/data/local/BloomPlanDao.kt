/*
 * Declares Room access to bloom_plans, ordered by target time, nearest first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation of each method here from its annotation and the bloom_plans
 * table.
 */
@Dao
interface BloomPlanDao {

    /**
     * The Flow runs the query again each time bloom_plans changes, so a collector gets the whole
     * list, re-sorted, after every insert, update or delete.
     */
    @Query("SELECT * FROM bloom_plans ORDER BY targetMillis ASC")
    fun observeAll(): Flow<List<BloomPlanEntity>>

    @Query("SELECT * FROM bloom_plans ORDER BY targetMillis ASC")
    suspend fun all(): List<BloomPlanEntity>

    /**
     * Returns the new row id. A plan passed with id 0 gets a fresh generated id.
     */
    @Insert
    suspend fun insert(plan: BloomPlanEntity): Long

    /**
     * Finds the row by primary key id. If no row has that id, nothing changes.
     */
    @Update
    suspend fun update(plan: BloomPlanEntity)

    /**
     * Deleting an id that has no row does nothing.
     */
    @Query("DELETE FROM bloom_plans WHERE id = :id")
    suspend fun delete(id: Long)
}
