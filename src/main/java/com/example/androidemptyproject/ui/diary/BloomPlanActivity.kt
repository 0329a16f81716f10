/*
 * Bloom plans: add a plan (title, target stage, days from today), check a plan's stage off, and
 * delete a plan with a long press.
 * The home board shows the nearest plan whose stage is not yet checked.
 */
package com.example.androidemptyproject.ui.diary

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.local.BloomPlanEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.util.CareScheduleHelper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BloomPlanActivity : AppCompatActivity() {

    /**
     * lazy builds the repository on first use, after the activity has a Context, rather than while
     * the object is being constructed.
     */
    private val repo by lazy { LocalDataRepository(this) }
    /**
     * Holds the stage given to the next saved plan. As a plain field it returns to "bud" whenever
     * the activity is recreated.
     */
    private var stage = STAGES.first()
    /**
     * Holds the running list load so that loadPlans can cancel it.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bloom_plan)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        bindStages()
        findViewById<TextView>(R.id.btn_save_plan).setOnClickListener {
            val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
            if (title.isEmpty()) {
                Toast.makeText(this, R.string.bloom_plan_need_title, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Reads the days-from-today field. Empty or non-numeric text gives 0, so the target is
            // today. A negative number gives a past target.
            val days = findViewById<EditText>(R.id.et_note).text.toString().toIntOrNull() ?: 0
            // The target is aligned to local midnight. For example, days 3 gives today's midnight
            // plus 3 × 86,400,000 ms, which is midnight three days ahead.
            val target = CareScheduleHelper.startOfDay(System.currentTimeMillis()) + TimeUnit.DAYS.toMillis(days.toLong())
            // The title is cleared only after the insert finishes. The days field keeps its text
            // for the next plan.
            lifecycleScope.launch {
                repo.addBloomPlan(BloomPlanEntity(title = title, stage = stage, targetMillis = target))
                findViewById<EditText>(R.id.et_title).text.clear()
                loadPlans()
            }
        }
        // Fills the list on open. Later calls come after a save or a delete.
        loadPlans()
    }

    /**
     * The whole chip row is rebuilt on each tap, so only the chip of the current stage is drawn as
     * selected.
     */
    private fun bindStages() {
        val row = findViewById<LinearLayout>(R.id.stage_chip_row)
        row.removeAllViews()
        STAGES.forEach { key ->
            row.addView(ObserveChips.textChip(this, getString(DiaryPhenology.labelRes(key)), key == stage) {
                stage = key
                bindStages()
            })
        }
    }

    /** Each plan is one check box; checking it adds the plan's stage to its checked stages. */
    private fun loadPlans() {
        // A newer load replaces one still in flight, so an older, shorter list never overwrites it.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            // Sorts by target so the nearest plan comes first, whatever order the repository
            // returns.
            val plans = repo.allBloomPlans().sortedBy { it.targetMillis }
            val container = findViewById<LinearLayout>(R.id.sections_container)
            container.removeAllViews()
            // Uses the same midnight base as the save handler, so the day counts below come out
            // whole.
            val today = CareScheduleHelper.startOfDay(System.currentTimeMillis())
            plans.forEach { plan ->
                container.addView(CheckBox(this@BloomPlanActivity).apply {
                    // For a target three midnights ahead this gives 3. A past target, say one day
                    // back, gives -1 and is clamped to 0.
                    val days = TimeUnit.MILLISECONDS.toDays(plan.targetMillis - today).toInt().coerceAtLeast(0)
                    text = getString(R.string.bloom_plan_days, plan.title, getString(DiaryPhenology.labelRes(plan.stage)), days)
                    // The checked state is set before the listener is attached, so the initial
                    // state does not trigger an update.
                    isChecked = plan.stage in plan.checkedList()
                    setOnCheckedChangeListener { _, checked ->
                        val stages = plan.checkedList().filter { it != plan.stage } + if (checked) listOf(plan.stage) else emptyList()
                        // The list is not reloaded after this save, because the box already shows
                        // the new state.
                        lifecycleScope.launch { repo.updateBloomPlan(plan.copy(checkedStages = stages.joinToString(","))) }
                    }
                    // A long press deletes the plan at once, with no confirmation, and then
                    // reloads the list. Returning true consumes the long click, so releasing the
                    // press does not also toggle the box.
                    setOnLongClickListener {
                        lifecycleScope.launch { repo.deleteBloomPlan(plan.id); loadPlans() }
                        true
                    }
                })
            }
        }
    }

    private companion object {
        /**
         * These three keys are labelled through DiaryPhenology.labelRes, the same as diary
         * phenology.
         */
        val STAGES = listOf("bud", "bloom", "fruit")
    }
}
