/*
 * Declares Room access to diaries, every list newest first.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation of these methods against the diaries table.
 */
@Dao
interface DiaryDao {

    /**
     * Each change to diaries makes the Flow emit the full list again, newest first.
     */
    @Query("SELECT * FROM diaries ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<DiaryEntity>>

    /**
     * The count Flow also emits again on each change to the table, so a bound counter stays
     * current without being polled.
     */
    @Query("SELECT COUNT(*) FROM diaries")
    fun observeCount(): Flow<Int>

    /**
     * Returns null when no row has the id. DiaryDetailActivity then closes itself.
     */
    @Query("SELECT * FROM diaries WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): DiaryEntity?

    @Query("SELECT * FROM diaries WHERE plantId = :plantId ORDER BY createdAt DESC")
    suspend fun forPlant(plantId: Long): List<DiaryEntity>

    /**
     * Returns the generated row id of the new entry.
     */
    @Insert
    suspend fun insert(diary: DiaryEntity): Long

    /**
     * Finds the row by the entry's id. An entry whose id has no row changes nothing.
     */
    @Update
    suspend fun update(diary: DiaryEntity)

    /**
     * An id that has no row is ignored, so repeated deletes do nothing.
     */
    @Query("DELETE FROM diaries WHERE id = :id")
    suspend fun delete(id: Long)
}
