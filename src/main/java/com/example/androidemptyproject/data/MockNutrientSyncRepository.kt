/*
 * Stores a nutrient calculation as a local contract record, then marks it synced after a simulated
 * delay and stamps it with a generated receipt id and sync time. saveAndSync builds the entity
 * with sync state PENDING and inserts it to get its id. It then passes the copy carrying that id to
 * syncExisting, which writes the SYNCED version back through the same repository and returns it.
 */
package com.example.androidemptyproject.data

import android.content.Context
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.NutrientContractEntity
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * MOCK 实现：当前本地模拟同步。
 */
class MockNutrientSyncRepository(context: Context) {
    private val repo = LocalDataRepository(context)
    private val dateFmt = SimpleDateFormat("yyyyMMdd", Locale.US)

    suspend fun saveAndSync(
        plantId: Long,
        plantName: String,
        calc: NutrientCalcEngine.NutrientCalculationResult
    ): NutrientContractEntity {
        val entity = NutrientContractEntity(
            plantId = plantId,
            plantName = plantName,
            potDiameterCm = calc.potDiameterCm,
            growthStage = calc.stage.code,
            fertilizerType = calc.fertilizerType.code,
            season = calc.season.code,
            waterVolumeMl = calc.waterVolumeMl,
            fertilizerDoseText = calc.fertilizerDoseText,
            fertilizerStopped = calc.fertilizerStopped,
            fertilizerWarning = calc.fertilizerWarning,
            safeIntervalDays = calc.safeIntervalDays,
            nodesJson = NutrientCalcEngine.encodeNodes(calc.nodes),
            syncState = NutrientContractEntity.SYNC_PENDING
        )
        val id = repo.addContract(entity)
        // Copies in the id returned by addContract so that the later updateContract call refers to
        // the stored row.
        return syncExisting(entity.copy(id = id))
    }

    suspend fun syncExisting(
        entity: NutrientContractEntity
    ): NutrientContractEntity {
        // 模拟同步耗时
        delay(500)
        // One timestamp feeds both the receipt date and syncedAt, so the two always agree.
        val now = System.currentTimeMillis()
        val updated = entity.copy(
            syncState = NutrientContractEntity.SYNC_SYNCED,
            syncReceiptId = generateReceiptId(now),
            syncedAt = now
        )
        repo.updateContract(updated)
        return updated
    }

    /**
     * Receipt ids take the form CTR-FF-<yyyyMMdd>-<four random hex digits>, which gives 16^4 =
     * 65536 possible suffixes per day.
     */
    private fun generateReceiptId(now: Long): String {
        val date = dateFmt.format(Date(now))
        val suffix = (1..4).map {
            "0123456789ABCDEF"[Random.nextInt(16)]
        }.joinToString("")
        return "CTR-FF-$date-$suffix"
    }
}
