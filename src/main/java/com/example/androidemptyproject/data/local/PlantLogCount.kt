/*
 * One row of CareLogDao.observeLogCounts: a plant id and how many care logs it has.
 */
package com.example.androidemptyproject.data.local

data class PlantLogCount(
    val plantId: Long,
    val count: Int,
)
