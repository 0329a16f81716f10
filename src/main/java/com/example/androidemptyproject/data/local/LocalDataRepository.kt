/*
 * Wraps the five DAOs of the shared AppDatabase behind one class, mostly as direct pass-throughs,
 * and adds the few steps that span tables. Writing a care log, deleting a plant and completing a
 * contract node each touch several tables as separate DAO calls, so earlier writes stay in place
 * if a later call throws. Completing a node also decodes and re-encodes the contract's node list
 * through NutrientCalcEngine and records a matching care log.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import com.example.androidemptyproject.data.NutrientCalcEngine
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 统一的本地数据仓库（Room）
 */
class LocalDataRepository(context: Context) {

    /**
     * Every repository, whatever context it is built from, shares the singleton database.
     */
    private val db = AppDatabase.get(context)
    private val plantDao = db.plantDao()
    private val careLogDao = db.careLogDao()
    private val diaryDao = db.diaryDao()
    private val bloomPlanDao = db.bloomPlanDao()
    private val contractDao = db.nutrientContractDao()

    fun observePlants(): Flow<List<PlantEntity>> = plantDao.observePlants()

    fun observePlantCount(): Flow<Int> = plantDao.observePlantCount()
    fun observeHealthyCount(): Flow<Int> = plantDao.observeHealthyCount()
    fun observeDormantCount(): Flow<Int> = plantDao.observeDormantCount()
    fun observeSickCount(): Flow<Int> = plantDao.observeSickCount()

    /**
     * The month start is computed once, in the device's time zone, when this is called. Called on
     * 15 March at 14:30, it becomes 1 March 00:00:00.000 and stays that value even after the month
     * changes while the Flow is being collected.
     */
    fun observeMonthCareCount(): Flow<Int> {
        val monthStart = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return careLogDao.observeMonthCareCount(monthStart)
    }

    fun observeDiaries(): Flow<List<DiaryEntity>> = diaryDao.observeAll()

    fun observeDiaryCount(): Flow<Int> = diaryDao.observeCount()

    fun careLogs(plantId: Long): Flow<List<CareLogEntity>> = careLogDao.logsForPlant(plantId)

    fun observeLogCount(plantId: Long): Flow<Int> = careLogDao.observeLogCount(plantId)

    /**
     * Turns the grouped rows into plantId to count. A plant without logs is missing from the map
     * rather than mapped to 0.
     */
    fun observeLogCounts(): Flow<Map<Long, Int>> =
        careLogDao.observeLogCounts().map { counts -> counts.associate { it.plantId to it.count } }

    suspend fun addPlant(plant: PlantEntity): Long = plantDao.insert(plant)

    suspend fun updatePlant(plant: PlantEntity) = plantDao.update(plant)

    suspend fun getPlant(id: Long): PlantEntity? = plantDao.getById(id)

    /**
     * Logs are removed before the plant row.
     */
    suspend fun deletePlant(id: Long) {
        careLogDao.deleteForPlant(id)
        plantDao.delete(id)
    }

    /**
     * The log is kept even when its plant no longer exists. Otherwise the plant's lastCareAt is
     * set to the log's createdAt, whatever its earlier value.
     */
    suspend fun addCareLog(log: CareLogEntity) {
        careLogDao.insert(log)
        val plant = plantDao.getById(log.plantId) ?: return
        plantDao.update(plant.copy(lastCareAt = log.createdAt))
    }

    suspend fun deleteCareLog(id: Long) {
        careLogDao.delete(id)
    }

    suspend fun latestCare(plantId: Long): CareLogEntity? = careLogDao.latestForPlant(plantId)

    suspend fun addDiary(diary: DiaryEntity): Long = diaryDao.insert(diary)

    suspend fun updateDiary(diary: DiaryEntity) = diaryDao.update(diary)

    suspend fun getDiary(id: Long): DiaryEntity? = diaryDao.getById(id)

    suspend fun deleteDiary(id: Long) = diaryDao.delete(id)

    suspend fun diariesForPlant(plantId: Long): List<DiaryEntity> = diaryDao.forPlant(plantId)

    fun observeBloomPlans(): Flow<List<BloomPlanEntity>> = bloomPlanDao.observeAll()

    suspend fun allBloomPlans(): List<BloomPlanEntity> = bloomPlanDao.all()

    suspend fun addBloomPlan(plan: BloomPlanEntity): Long = bloomPlanDao.insert(plan)

    suspend fun updateBloomPlan(plan: BloomPlanEntity) = bloomPlanDao.update(plan)

    suspend fun deleteBloomPlan(id: Long) = bloomPlanDao.delete(id)

    suspend fun allPlants(): List<PlantEntity> = plantDao.allPlants()

    suspend fun careLogsBetween(fromMillis: Long, toMillis: Long): List<CareLogEntity> =
        careLogDao.logsBetween(fromMillis, toMillis)

    fun observeLogsSince(fromMillis: Long): Flow<List<CareLogEntity>> =
        careLogDao.observeLogsSince(fromMillis)

    fun observeContracts(): Flow<List<NutrientContractEntity>> = contractDao.observeAll()

    fun observeLatestContract(): Flow<NutrientContractEntity?> = contractDao.observeLatest()

    suspend fun allContracts(): List<NutrientContractEntity> = contractDao.all()

    suspend fun addContract(contract: NutrientContractEntity): Long = contractDao.insert(contract)

    suspend fun updateContract(contract: NutrientContractEntity) = contractDao.update(contract)

    suspend fun deleteContract(id: Long) = contractDao.delete(id)

    /**
     * Returns false, writing nothing, when the contract is missing, the index is outside the
     * decoded list, or that node is already completed. For example, with three nodes, index 3 is
     * rejected.
     */
    suspend fun completeContractNode(contractId: Long, nodeIndex: Int): Boolean {
        val contract = contractDao.getById(contractId) ?: return false
        val nodes = NutrientCalcEngine.decodeNodes(contract.nodesJson).toMutableList()
        if (nodeIndex !in nodes.indices || nodes[nodeIndex].completed) return false
        val now = System.currentTimeMillis()
        // The node is read before it is replaced, so its actionType and title come from the
        // stored, still-incomplete version.
        val node = nodes[nodeIndex]
        nodes[nodeIndex] = node.copy(completed = true, completedAt = now)
        contractDao.update(
            contract.copy(nodesJson = NutrientCalcEngine.encodeNodes(nodes)),
        )
        // Any action type other than fertilize is recorded as water, and the log is inserted even
        // when plantId is not positive.
        careLogDao.insert(
            CareLogEntity(
                plantId = contract.plantId,
                type = if (node.actionType == "fertilize") {
                    "fertilize"
                } else {
                    "water"
                },
                note = "水肥契约(${contract.plantName})：${node.title}",
                createdAt = now,
            ),
        )
        // Only a positive plantId is looked up, to stamp lastCareAt with the same time as the node
        // and the log.
        if (contract.plantId > 0L) {
            plantDao.getById(contract.plantId)?.let { plant ->
                plantDao.update(plant.copy(lastCareAt = now))
            }
        }
        return true
    }
}
