/*
 * Drives NutrientContractActivity, started with its own intent for a plant stored through
 * LocalDataRepository: recalculating from changed inputs, signing and syncing a contract,
 * completing a schedule node once and deleting a saved contract after confirming.
 */
package com.example.androidemptyproject.contract

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.example.androidemptyproject.AppDataTest
import com.example.androidemptyproject.R
import com.example.androidemptyproject.idle
import com.example.androidemptyproject.data.MockNutrientSyncRepository
import com.example.androidemptyproject.data.NutrientCalcEngine
import com.example.androidemptyproject.data.NutrientCalcEngine.FertilizerType
import com.example.androidemptyproject.data.NutrientCalcEngine.GrowthStage
import com.example.androidemptyproject.data.NutrientCalcEngine.Season
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.NutrientContractActivity
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NutrientContractActivityTest : AppDataTest() {

    /**
     * addPlant suspends, so runBlocking waits for the insert and returns the new plant id.
     */
    private fun addPlant(): Long = runBlocking { repo.addPlant(PlantEntity(name = "茉莉", status = "healthy", waterIntervalDays = 3, fertilizeIntervalDays = 14)) }

    /**
     * The intent from NutrientContractActivity.intent carries the plant id. setup() takes the
     * activity through create, start and resume.
     */
    private fun launch(plantId: Long) = Robolectric.buildActivity(
        NutrientContractActivity::class.java, NutrientContractActivity.intent(ctx, plantId),
    ).setup().get()

    /** Runs the main looper, its clock moved by [stepMs] per round, until [done] holds. */
    private fun waitFor(stepMs: Long = 0, done: () -> Boolean) {
        // Up to 250 rounds, each followed by a 20 ms sleep, so work on other threads can finish
        // between looper runs. With stepMs, idleFor moves the main looper's clock forward so that
        // delayed posts come due. An AssertionError fails the test if done() never holds.
        repeat(250) {
            if (stepMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            else idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    private fun chip(activity: NutrientContractActivity, rowId: Int, label: String): View {
        val row = activity.findViewById<LinearLayout>(rowId)
        // A chip may be a TextView or a group holding one. has() searches down the tree for a
        // TextView whose text equals label exactly. The row's top-level child is returned, so the
        // click lands on the whole chip.
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == label) ||
            (v is ViewGroup && v.children.any { has(it) })
        return row.children.first { has(it) }
    }

    private fun text(activity: NutrientContractActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * A fixed ten rounds, used where the test expects nothing to change and so has no condition to
     * wait for.
     */
    private fun idleAWhile() = repeat(10) { idle(); Thread.sleep(20) }

    /**
     * Saves a dormant winter plan for the plant. calculate stops feeding for that plan and gives
     * it four water nodes, which the 0 / 4 progress below relies on.
     */
    private fun seedContract(plantId: Long) = runBlocking {
        MockNutrientSyncRepository(ctx).saveAndSync(
            plantId, "茉莉",
            NutrientCalcEngine.calculate(20, GrowthStage.DORMANT, FertilizerType.BALANCED, Season.WINTER),
        )
    }

    @Test
    fun changedInputsRecalculateTheResult() {
        val activity = launch(addPlant())
        // The chips are only pressed after the plant row has two children, which shows the plant
        // list has loaded.
        waitFor { activity.findViewById<LinearLayout>(R.id.plant_chip_row).childCount == 2 }
        chip(activity, R.id.season_chip_row, "夏").performClick()
        chip(activity, R.id.stage_chip_row, "休眠期").performClick()
        // One press of the plus button moves the diameter to 20 cm.
        activity.findViewById<View>(R.id.btn_pot_plus).performClick()
        assertEquals("20 cm", text(activity, R.id.tv_pot_diameter))
        // 20*20*1.45*1.15*0.65/10 = 43.4 -> 430 ml; dormant outside winter waits 12 days.
        assertEquals(activity.getString(R.string.contract_water_fmt, 430), text(activity, R.id.tv_calc_water))
        assertEquals(activity.getString(R.string.contract_interval_fmt, 12), text(activity, R.id.tv_calc_interval))
        assertEquals(activity.getString(R.string.contract_dose_fmt, "0g · 停肥纯清水养护（防烧根）"), text(activity, R.id.tv_calc_dose))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_calc_warning).visibility)
        // The four preview lines match the four water nodes of a stopped plan.
        assertEquals(4, text(activity, R.id.tv_calc_preview_nodes).lines().size)

        chip(activity, R.id.stage_chip_row, "生长期").performClick()
        chip(activity, R.id.pot_preset_row, "10cm").performClick()
        assertEquals("10 cm", text(activity, R.id.tv_pot_diameter))
        // Active summer plants get the summer warning and balanced feeding every 10 + 2 days.
        assertTrue(text(activity, R.id.tv_calc_warning).startsWith("夏季高温提示"))
        assertEquals(activity.getString(R.string.contract_interval_fmt, 12), text(activity, R.id.tv_calc_interval))
        // 10*10*1.45*1.15/10 = 16.7, which gives 170 ml.
        assertEquals(activity.getString(R.string.contract_water_fmt, 170), text(activity, R.id.tv_calc_water))
        // An active plan previews six nodes.
        assertEquals(6, text(activity, R.id.tv_calc_preview_nodes).lines().size)

        activity.findViewById<View>(R.id.btn_pot_minus).performClick()
        // One step down from 10 cm lands on the 8 cm floor.
        assertEquals("8 cm", text(activity, R.id.tv_pot_diameter))
        chip(activity, R.id.fert_chip_row, "长效缓释肥").performClick()
        // Slow release waits 28 days; summer's two extra days stay within its 28-day cap.
        assertEquals(activity.getString(R.string.contract_interval_fmt, 28), text(activity, R.id.tv_calc_interval))
    }

    @Test
    fun signingSavesPendingContractThenSyncsItWithReceipt() {
        val plantId = addPlant()
        val activity = launch(plantId)
        waitFor { activity.findViewById<LinearLayout>(R.id.plant_chip_row).childCount == 2 }
        val container = activity.findViewById<LinearLayout>(R.id.contracts_container)
        val sign = activity.findViewById<TextView>(R.id.btn_sign_contract)
        sign.performClick()
        // While saving, the sign button is disabled and the progress view is shown.
        assertFalse(sign.isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_sign).visibility)
        val badge = { container.getChildAt(0)?.findViewById<TextView>(R.id.tv_sync_badge)?.text?.toString() }
        waitFor { badge() == activity.getString(R.string.contract_sync_pending) }
        // The pending badge shows before the sync finishes. The header shows the plant name with
        // an 18 cm pot, since this test never changes the diameter.
        assertEquals("茉莉 · 18cm盆", container.getChildAt(0).findViewById<TextView>(R.id.tv_contract_header).text.toString())

        // The sync only finishes as the looper clock moves on, so each round advances it by 100 ms
        // until the badge shows the synced text with its receipt prefix.
        waitFor(stepMs = 100) { badge()?.startsWith(activity.getString(R.string.contract_sync_synced) + " · CTR-FF-") == true }
        val saved = runBlocking { repo.allContracts() }.single()
        assertEquals(plantId, saved.plantId)
        assertEquals("SYNCED", saved.syncState)
        // The receipt is the fixed prefix, then eight digits, a dash and four uppercase hex
        // digits.
        assertTrue(saved.syncReceiptId!!.matches(Regex("CTR-FF-\\d{8}-[0-9A-F]{4}")))
        assertEquals(activity.getString(R.string.contract_sync_synced) + " · " + saved.syncReceiptId, badge())
        // Waited for on its own, so the check does not depend on the button being re-enabled in
        // the same round as the badge update.
        waitFor { sign.isEnabled }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_sign).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_empty_contracts).visibility)
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.syncReceiptId!!))
    }

    @Test
    fun nodeCompletesOnlyOnce() {
        val plantId = addPlant()
        seedContract(plantId)
        val activity = launch(plantId)
        val card = { activity.findViewById<LinearLayout>(R.id.contracts_container).getChildAt(0) }
        val progress = { card()?.findViewById<TextView>(R.id.tv_nodes_progress)?.text?.toString() }
        waitFor { progress() == "4 周执行节点：已完成 0 / 4" }
        card().findViewById<LinearLayout>(R.id.nodes_container).getChildAt(0).performClick()
        // The toast is also waited for, so the check does not depend on the toast and the progress
        // text updating in the same round.
        waitFor { progress() == "4 周执行节点：已完成 1 / 4" && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.contract_node_done_toast), ShadowToast.getTextOfLatestToast())

        val done = card().findViewById<LinearLayout>(R.id.nodes_container).getChildAt(0)
        // A completed node is dimmed to 0.68 alpha. Tapping it again shows no second toast, leaves
        // the progress alone and writes no second care log.
        assertEquals(0.68f, done.alpha, 0.001f)
        done.performClick()
        idleAWhile()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("4 周执行节点：已完成 1 / 4", progress())
        val logs = runBlocking { repo.careLogs(plantId).first() }
        assertEquals(1, logs.size)
        // Node 0 of the seeded plan is a water node, so its one care log is of type "water".
        assertEquals("water", logs[0].type)
    }

    @Test
    fun contractIsDeletedOnlyAfterConfirm() {
        seedContract(addPlant())
        // With id 0 the list still shows the contract saved for the plant that was added.
        val activity = launch(0L)
        val container = activity.findViewById<LinearLayout>(R.id.contracts_container)
        waitFor { container.childCount == 1 }

        container.getChildAt(0).findViewById<View>(R.id.btn_delete_contract).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleAWhile()
        assertEquals(1, runBlocking { repo.allContracts() }.size)

        container.getChildAt(0).findViewById<View>(R.id.btn_delete_contract).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.contract_delete_confirm), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming removes the card and shows the empty view, and the contract is gone from
        // storage.
        waitFor { container.childCount == 0 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_empty_contracts).visibility)
        assertTrue(runBlocking { repo.allContracts() }.isEmpty())
    }
}
