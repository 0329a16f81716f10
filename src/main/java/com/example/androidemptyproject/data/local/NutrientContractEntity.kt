/*
 * Holds one locally stored care plan record: the linked plant, the user's pot inputs, the
 * generated watering and fertilizer figures with the node list as JSON text, and the sync status
 * fields.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 本地养护契约记录
 */
@Entity(tableName = "nutrient_contracts")
data class NutrientContractEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // 关联花卉
    val plantId: Long = 0,
    val plantName: String,

    // 用户输入的花盆参数
    val potDiameterCm: Int,
    val growthStage: String,
    val fertilizerType: String,
    val season: String,

    // 系统生成的方案数据
    val waterVolumeMl: Int,
    val fertilizerDoseText: String,
    val fertilizerStopped: Boolean,
    val fertilizerWarning: String? = null,
    val safeIntervalDays: Int,
    val nodesJson: String,        // 方案节点列表的 JSON 文本

    // 数据同步
    val syncState: String = SYNC_PENDING,
    val syncReceiptId: String? = null,
    val syncedAt: Long = 0,

    // 创建时间戳
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * A record built without sync values starts as SYNC_PENDING, with a null receipt id and
     * syncedAt 0; syncState is a plain String, so other values are not rejected here.
     */
    companion object {
        const val SYNC_PENDING = "PENDING"
        const val SYNC_SYNCED = "SYNCED"
    }
}
