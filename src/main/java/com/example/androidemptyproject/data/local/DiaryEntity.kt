/*
 * One observation diary entry: the plant it is about (0 for none), title, text, a phenology key
 * such as "bud" (blank for none), an optional image and its creation time.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "diaries")
data class DiaryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val plantId: Long = 0,
    val title: String,
    val content: String,
    val phenology: String = "",
    val imageUri: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
