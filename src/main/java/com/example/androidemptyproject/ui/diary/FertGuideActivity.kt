/*
 * Fertilizing guide: pick a growth stage and a fertilizer type; the nutrient engine's result for a
 * medium pot in the current season shows the water volume, dose, safe interval and any warning.
 */
package com.example.androidemptyproject.ui.diary

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.NutrientCalcEngine

import java.util.Calendar

/**
 * Holds the chosen stage and fertilizer type in plain fields. Every chip tap changes one of them
 * and calls bind again, which rebuilds both chip rows and the result lines from scratch.
 */
class FertGuideActivity : AppCompatActivity() {

    private var stage = NutrientCalcEngine.GrowthStage.VEGETATIVE
    private var type = NutrientCalcEngine.FertilizerType.BALANCED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fert_guide)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        bind()
    }

    private fun bind() {
        val stageRow = findViewById<LinearLayout>(R.id.stage_chip_row)
        // The row is cleared first so that each bind replaces the chips instead of adding a second
        // set.
        stageRow.removeAllViews()
        NutrientCalcEngine.GrowthStage.entries.forEach { s ->
            stageRow.addView(ObserveChips.textChip(this, s.label, s == stage) { stage = s; bind() })
        }
        val typeRow = findViewById<LinearLayout>(R.id.fert_chip_row)
        typeRow.removeAllViews()
        NutrientCalcEngine.FertilizerType.entries.forEach { t ->
            typeRow.addView(ObserveChips.textChip(this, t.label, t == type) { type = t; bind() })
        }
        // Calendar.MONTH counts from zero, so one is added to get 1..12; for example, March is
        // MONTH 2 and is passed as 3.
        val season = NutrientCalcEngine.Season.fromCalendarMonth(Calendar.getInstance().get(Calendar.MONTH) + 1)
        val result = NutrientCalcEngine.calculate(MEDIUM_POT_CM, stage, type, season)
        val container = findViewById<LinearLayout>(R.id.sections_container)
        container.removeAllViews()
        // listOfNotNull drops any null entry, so a result with no warning adds no empty line.
        listOfNotNull(
            "${season.label} · ${result.potDiameterCm} cm",
            "${result.waterVolumeMl} ml",
            result.fertilizerDoseText,
            "${result.safeIntervalDays} 天",
            result.fertilizerWarning
        ).forEach { line -> container.addView(TextView(this).apply { text = line }) }
    }

    private companion object {
        /**
         * Every calculation uses this fixed 18 cm pot diameter, and the first result line shows it
         * back as potDiameterCm.
         */
        const val MEDIUM_POT_CM = 18
    }
}
