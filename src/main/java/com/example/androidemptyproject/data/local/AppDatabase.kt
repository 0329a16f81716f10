/*
 * Opens a single Room database file holding plants, care logs, diaries, bloom plans and nutrient
 * contracts, and hands out one DAO per table. The companion builds the database lazily on the
 * first get and caches it, so every caller shares one instance. An upgrade from version 5 runs the
 * explicit migration, while any other version gap drops and recreates the tables.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        PlantEntity::class,
        CareLogEntity::class,
        DiaryEntity::class,
        BloomPlanEntity::class,
        NutrientContractEntity::class,
    ],
    version = 6,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun plantDao(): PlantDao
    abstract fun careLogDao(): CareLogDao
    abstract fun diaryDao(): DiaryDao
    abstract fun bloomPlanDao(): BloomPlanDao
    abstract fun nutrientContractDao(): NutrientContractDao

    companion object {
        /**
         * Volatile so a thread that skips the lock in get still sees an instance fully published
         * by another thread.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Adds only the nutrient_contracts table. The column names, types and nullability must
         * match NutrientContractEntity, because Room checks the schema after migrating and refuses
         * to open on a mismatch.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `nutrient_contracts` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `plantId` INTEGER NOT NULL,
                        `plantName` TEXT NOT NULL,
                        `potDiameterCm` INTEGER NOT NULL,
                        `growthStage` TEXT NOT NULL,
                        `fertilizerType` TEXT NOT NULL,
                        `season` TEXT NOT NULL,
                        `waterVolumeMl` INTEGER NOT NULL,
                        `fertilizerDoseText` TEXT NOT NULL,
                        `fertilizerStopped` INTEGER NOT NULL,
                        `fertilizerWarning` TEXT,
                        `safeIntervalDays` INTEGER NOT NULL,
                        `nodesJson` TEXT NOT NULL,
                        `syncState` TEXT NOT NULL,
                        `syncReceiptId` TEXT,
                        `syncedAt` INTEGER NOT NULL,
                        `createdAt` INTEGER NOT NULL
                    )
                    """.trimIndent(),
                )
            }
        }

        fun get(context: Context): AppDatabase {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // that both saw null from building two databases.
            return instance ?: synchronized(this) {
                // The application context keeps the cached instance from holding an Activity. Any
                // upgrade without a registered migration, such as 4 to 6, wipes stored data rather
                // than failing.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "flowers_app.db",
                )
                    .addMigrations(MIGRATION_5_6)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
