/*
 * Runs the data layer against the app's database under Robolectric. The tests check that a
 * contract is stored and read back with a pending sync state, that a care log moves the plant's
 * lastCareAt and is removed along with the plant, and that a contract node can be completed once
 * and only at a valid index. The last test checks that a database file written by hand at schema
 * version 5 opens with its plant row kept. Every check goes through repo; ctx is used only to
 * reach AppDatabase and the database path. contract() builds a fixed entity whose plant id and
 * node JSON can be replaced.
 */
package com.example.androidemptyproject.data

import android.database.sqlite.SQLiteDatabase
import com.example.androidemptyproject.AppDataTest
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.NutrientContractDao_Impl
import com.example.androidemptyproject.data.local.NutrientContractEntity
import com.example.androidemptyproject.data.local.PlantEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDataRepositoryTest : AppDataTest() {

    private fun contract(plantId: Long = 7, nodesJson: String = "[]") = NutrientContractEntity(
        plantId = plantId, plantName = "茉莉", potDiameterCm = 18, growthStage = "growing",
        fertilizerType = "liquid", season = "spring", waterVolumeMl = 300,
        fertilizerDoseText = "1g/L", fertilizerStopped = false, safeIntervalDays = 7, nodesJson = nodesJson,
    )

    @Test
    fun contractIsSavedAndReadBackThroughTheCommittedDao() = runBlocking {
        // Asserts that the DAO object the database hands out has the class
        // NutrientContractDao_Impl.
        assertTrue(AppDatabase.get(ctx).nutrientContractDao() is NutrientContractDao_Impl)
        val id = repo.addContract(contract())
        val saved = repo.allContracts().single()
        assertEquals(id, saved.id)
        assertEquals("茉莉", saved.plantName)
        assertEquals(300, saved.waterVolumeMl)
        // A new contract starts in the SYNC_PENDING state, since the entity built here sets no
        // sync state.
        assertEquals(NutrientContractEntity.SYNC_PENDING, saved.syncState)
    }

    @Test
    fun careLogMovesLastCareAtAndDeletingThePlantRemovesItsLogs() = runBlocking {
        val id = repo.addPlant(PlantEntity(name = "栀子", status = "healthy", waterIntervalDays = 3, fertilizeIntervalDays = 14))
        repo.addCareLog(CareLogEntity(plantId = id, type = "water", createdAt = 1_000L))
        // Adding a log sets the plant's lastCareAt to the log's createdAt.
        assertEquals(1_000L, repo.getPlant(id)!!.lastCareAt)
        assertEquals(listOf("water"), repo.careLogs(id).first().map { it.type })
        repo.deletePlant(id)
        assertEquals(null, repo.getPlant(id))
        // After the plant is deleted, the first value from its care log flow is an empty list.
        assertTrue(repo.careLogs(id).first().isEmpty())
    }

    @Test
    fun contractNodeCompletesOnceAndOnlyInsideItsList() = runBlocking {
        val nodes = NutrientCalcEngine.calculate(18, NutrientCalcEngine.GrowthStage.VEGETATIVE, NutrientCalcEngine.FertilizerType.BALANCED, NutrientCalcEngine.Season.SPRING).nodes
        val plantId = repo.addPlant(PlantEntity(name = "茉莉", status = "healthy", waterIntervalDays = 3, fertilizeIntervalDays = 14))
        val id = repo.addContract(contract(plantId = plantId, nodesJson = NutrientCalcEngine.encodeNodes(nodes)))
        // An index equal to the node count is past the end, so the call returns false.
        assertFalse(repo.completeContractNode(id, nodes.size))
        assertTrue(repo.completeContractNode(id, 0))
        // A second completion of the same node returns false.
        assertFalse(repo.completeContractNode(id, 0))
        assertTrue(NutrientCalcEngine.decodeNodes(repo.allContracts().single().nodesJson)[0].completed)
        val log = repo.careLogs(plantId).first().single()
        // Node 0 of a growing, balanced, spring plan is a feeding node, so the log is of type
        // "fertilize". The plant's lastCareAt matches the log's time.
        assertEquals("fertilize", log.type)
        assertEquals(log.createdAt, repo.getPlant(plantId)!!.lastCareAt)
    }

    @Test
    fun version5FileIsMigratedAndKeepsItsRows() = runBlocking {
        // The file must carry the name the app's database opens, or the repo would use a different
        // file and the plant check below would fail.
        val file = ctx.getDatabasePath("flowers_app.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // Only these four tables are created; the SQL makes no contract table.
            execSQL("CREATE TABLE `plants` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `waterIntervalDays` INTEGER NOT NULL, `fertilizeIntervalDays` INTEGER NOT NULL, `coverUri` TEXT, `pinned` INTEGER NOT NULL, `lastCareAt` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL)")
            execSQL("CREATE TABLE `care_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plantId` INTEGER NOT NULL, `type` TEXT NOT NULL, `note` TEXT, `photoUri` TEXT, `createdAt` INTEGER NOT NULL)")
            execSQL("CREATE TABLE `diaries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plantId` INTEGER NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `phenology` TEXT NOT NULL, `imageUri` TEXT, `createdAt` INTEGER NOT NULL)")
            execSQL("CREATE TABLE `bloom_plans` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `stage` TEXT NOT NULL, `targetMillis` INTEGER NOT NULL, `checkedStages` TEXT NOT NULL)")
            execSQL("INSERT INTO plants (name, status, waterIntervalDays, fertilizeIntervalDays, pinned, lastCareAt, addedAt) VALUES (?, ?, 3, 14, 0, 0, 0)", arrayOf("兰花", "healthy"))
            // Setting version writes SQLite's user_version, which Room compares with its own
            // schema version to decide whether to upgrade.
            version = 5
            close()
        }
        assertEquals(listOf("兰花"), repo.allPlants().map { it.name })
        repo.addContract(contract())
        // Storing and reading a contract works on the upgraded file, so the upgrade provides a
        // working contract table.
        assertEquals(1, repo.allContracts().size)
    }
}
