/*
 * Declares Room access to nutrient_contracts, with every list and the latest contract ordered by
 * createdAt, newest first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface NutrientContractDao {

    @Query("SELECT * FROM nutrient_contracts ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<NutrientContractEntity>>

    /**
     * Emits null while the table is empty, and a new value whenever the table changes.
     */
    @Query("SELECT * FROM nutrient_contracts ORDER BY createdAt DESC LIMIT 1")
    fun observeLatest(): Flow<NutrientContractEntity?>

    @Query("SELECT * FROM nutrient_contracts ORDER BY createdAt DESC")
    suspend fun all(): List<NutrientContractEntity>

    @Query("SELECT * FROM nutrient_contracts WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): NutrientContractEntity?

    @Insert
    suspend fun insert(entity: NutrientContractEntity): Long

    /**
     * The insert above returns the new row id. Update matches rows by primary key and changes
     * nothing if the id is absent.
     */
    @Update
    suspend fun update(entity: NutrientContractEntity)

    @Query("DELETE FROM nutrient_contracts WHERE id = :id")
    suspend fun delete(id: Long)
}
