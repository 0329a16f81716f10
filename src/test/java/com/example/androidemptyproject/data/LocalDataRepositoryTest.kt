package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.NutrientContractDao_Impl
import com.example.androidemptyproject.data.local.NutrientContractEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDataRepositoryTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val repo = LocalDataRepository(ctx)

    @After
    fun closeDb() {
        AppDatabase.get(ctx).close()
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun contractIsSavedAndReadBackThroughTheCommittedDao() = runBlocking {
        assertTrue(AppDatabase.get(ctx).nutrientContractDao() is NutrientContractDao_Impl)
        val id = repo.addContract(
            NutrientContractEntity(
                plantId = 7, plantName = "茉莉", potDiameterCm = 18, growthStage = "growing",
                fertilizerType = "liquid", season = "spring", waterVolumeMl = 300,
                fertilizerDoseText = "1g/L", fertilizerStopped = false, safeIntervalDays = 7, nodesJson = "[]",
            )
        )
        val saved = repo.allContracts().single()
        assertEquals(id, saved.id)
        assertEquals("茉莉", saved.plantName)
        assertEquals(300, saved.waterVolumeMl)
        assertEquals(NutrientContractEntity.SYNC_PENDING, saved.syncState)
    }
}
