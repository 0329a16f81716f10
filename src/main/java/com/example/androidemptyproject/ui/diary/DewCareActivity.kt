/*
 * Today's watering: lists the plants that are due (not watered today, not skipped, and due by
 * their interval), each with "watered" and "skip today" actions, then the general watering tips.
 */
package com.example.androidemptyproject.ui.diary

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DewCareTips
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.PlantWaterHelper

import kotlinx.coroutines.launch

class DewCareActivity : AppCompatActivity() {

    /**
     * lazy builds the local API on first use, after the activity has a Context.
     */
    private val garden by lazy { GardenLocalApi(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The skip store is initialised before refresh, because refresh queries it.
        DewSkipStore.init(this)
        setContentView(R.layout.activity_dew_care)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        refresh()
    }

    private fun refresh() {
        lifecycleScope.launch {
            // Today's watered ids are read first, so the filter below can exclude those plants.
            val watered = garden.todayWateredPlantIds()
            val due = garden.fetchPlants()
                .filter { !DewSkipStore.isSkipped(it.id) && it.id !in watered && PlantWaterHelper.isWaterDue(it) }
            // The header shows either the none text or the number of due plants.
            findViewById<TextView>(R.id.tv_dew_due).text =
                if (due.isEmpty()) getString(R.string.dew_board_none) else getString(R.string.dew_board_due, due.size)
            val container = findViewById<LinearLayout>(R.id.sections_container)
            // Every refresh rebuilds the rows and the tips from scratch, so nothing from an
            // earlier pass remains.
            container.removeAllViews()
            due.forEach { plant ->
                val row = LinearLayout(this@DewCareActivity)
                // Weight 1 with zero width makes the name take the remaining width, and the two
                // buttons keep their natural size.
                row.addView(TextView(this@DewCareActivity).apply { text = plant.name },
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(Button(this@DewCareActivity).apply {
                    setText(R.string.dew_care_watered)
                    // After the water log is written, refresh drops this plant because its id is
                    // now in today's watered set.
                    setOnClickListener { lifecycleScope.launch { garden.recordWater(plant.id); refresh() } }
                })
                row.addView(Button(this@DewCareActivity).apply {
                    setText(R.string.dew_care_skip)
                    // skip is called directly, with no coroutine. The refresh that follows removes
                    // the row because the plant now counts as skipped.
                    setOnClickListener { DewSkipStore.skip(plant.id); refresh() }
                })
                container.addView(row)
            }
            // The tips are added after the plant rows in the same container, so they always come
            // last.
            DewCareTips.general.forEach { tip ->
                container.addView(TextView(this@DewCareActivity).apply { text = "· $tip" })
            }
        }
    }
}
