/*
 * Runs the Discover tab as a user does, from MainActivity: the board, trend and list bound from
 * the database, search and status chips, quick and batch watering, adding a plant, the library
 * dialog and the plant detail screen's care, pin, interval, status, delete and contract actions.
 * The last tests check the countdown, focus and trend bucketing rules those screens rest on.
 */
package com.example.androidemptyproject.discover

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.AppDataTest
import com.example.androidemptyproject.R
import com.example.androidemptyproject.idle
import com.example.androidemptyproject.itemViews
import com.example.androidemptyproject.pickPhoto
import com.example.androidemptyproject.waitFor
import com.example.androidemptyproject.data.handbook.FragranceCareLibrary
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.NutrientContractActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.plant.AddPlantActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.ui.widget.CareTrendBarView
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiscoverJobsTest : AppDataTest() {

    /**
     * One day in milliseconds; every offset below is a whole or fractional multiple of it, so a
     * plant cared for `now - 10 * day` is exactly ten days past its last care.
     */
    private val day = 86_400_000L

    /**
     * Inserts one plant through the repository and returns what `addPlant` returns, which the
     * tests pass to `logs` and `getPlant` as the plant's id. The fertilize interval is always 30,
     * which is where the "28 天后施肥" countdown below comes from.
     */
    private fun plant(name: String, status: String = "healthy", water: Int = 7, lastCareAt: Long = System.currentTimeMillis(), pinned: Boolean = false) =
        runBlocking { repo.addPlant(PlantEntity(name = name, status = status, waterIntervalDays = water, fertilizeIntervalDays = 30, lastCareAt = lastCareAt, pinned = pinned)) }

    /**
     * `setup()` runs create, start and resume; `idle()` then lets the first database load reach
     * the views before any assertion reads them.
     */
    private fun startMain(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Names shown in the Discover list, in order. */
    private fun Activity.rows(): List<String> {
        val rv = findViewById<RecyclerView>(R.id.rv_plants)
        // A hidden list counts as no rows, so a screen that shows its empty state instead of the
        // list returns an empty list here rather than stale item views.
        if (rv.visibility != View.VISIBLE) return emptyList()
        return itemViews(rv).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    /**
     * Looks up the name's position in `rows()` and uses that position as the RecyclerView child
     * index, failing the test with the name if the plant is not listed.
     */
    private fun Activity.row(name: String): View {
        val rv = findViewById<RecyclerView>(R.id.rv_plants)
        val i = rows().indexOf(name)
        assertTrue("row $name", i >= 0)
        return rv.getChildAt(i)
    }

    /** The first descendant of [root] that is a TextView showing [label]. */
    private fun find(root: View, label: String): View? = when {
        root is TextView && root.text.toString() == label -> root
        // Depth first: each child subtree is searched fully before the next sibling, and the first
        // hit wins.
        root is ViewGroup -> root.children.firstNotNullOfOrNull { find(it, label) }
        else -> null
    }

    /**
     * Takes only the first emission of the care log flow, a snapshot of the logs stored at the
     * moment of the call.
     */
    private fun logs(id: Long) = runBlocking { repo.careLogs(id).first() }

    @Test
    fun listHeroBoardTrendAndEmptyState() {
        val empty = startMain()
        // With no plants the list is hidden and the empty panel is shown, so the wait is on the
        // panel and not on the rows.
        waitFor("empty state") { empty.findViewById<View>(R.id.empty_plants).visibility == View.VISIBLE }
        assertEquals("还没有植物", empty.text(R.id.tv_focus_title))
        assertEquals("共 0 盆", empty.text(R.id.tv_board_total))
        empty.findViewById<View>(R.id.btn_add_empty).performClick()
        assertEquals(AddPlantActivity::class.java.name, shadowOf(empty).nextStartedActivity.component!!.className)

        val now = System.currentTimeMillis()
        // Interval 3 with the last care 10 days ago leaves it 10 - 3 = 7 days overdue, which is
        // the "浇水逾期 7 天" checked below. Pinned, so it is the focus plant.
        plant("茉莉花", water = 3, lastCareAt = now - 10 * day, pinned = true)
        // Last cared now with a 7 day interval, so it is not due. That leaves the jasmine as the
        // only plant in "待浇水 1 盆".
        val green = plant("绿萝", status = "dormant")
        runBlocking {
            // Logged 8 days ago. This is the single log in last week's trend, and it counts
            // towards this month only when the month started at least 8 days ago.
            repo.addCareLog(CareLogEntity(plantId = green, type = "water", createdAt = now - 8 * day))
            repo.addCareLog(CareLogEntity(plantId = green, type = "water", createdAt = now))
            repo.addCareLog(CareLogEntity(plantId = green, type = "prune", createdAt = now))
        }
        val main = startMain()
        waitFor("board") { main.text(R.id.tv_board_total) == "共 2 盆" }
        assertEquals("待浇水 1 盆", main.text(R.id.tv_board_due))
        // Local midnight on the first of the month. Whether the 8 day old log falls inside it
        // decides whether the month count is 3 or 2.
        val monthStart = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        assertEquals("本月照料 ${if (now - 8 * day >= monthStart) 3 else 2} 次", main.text(R.id.tv_board_month_care))
        // This week holds the two logs at `now` (water and prune), and last week holds the one 8
        // days back. Both water and non water types count as care.
        assertEquals("本周照料 2 次 · 上周 1 次", main.text(R.id.tv_trend_summary))
        val chart = main.findViewById<CareTrendBarView>(R.id.care_trend_chart)
        // Reads the chart's private per day arrays by reflection, because the view exposes no
        // getter for the buckets it draws.
        val week = { name: String -> CareTrendBarView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(chart) as IntArray }
        // Index 6 is today, so both of today's logs land in the last slot of this week.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 2), week("thisWeek").toList())
        // 8 days ago is one day before the start of this week, so it lands at index 6 - 1 = 5 of
        // last week.
        assertEquals(listOf(0, 0, 0, 0, 0, 1, 0), week("lastWeek").toList())
        assertEquals("置顶聚焦", main.text(R.id.tv_focus_kicker))
        assertEquals("茉莉花", main.text(R.id.tv_focus_title))
        assertTrue(main.text(R.id.tv_focus_sub).contains("浇水逾期 7 天"))
        assertEquals(setOf("茉莉花", "绿萝"), main.rows().toSet())
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_plants).visibility)
    }

    @Test
    fun searchAndStatusChipsNarrowTheList() {
        plant("茉莉花")
        plant("绿萝", status = "dormant")
        plant("栀子花", status = "sick", water = 2, lastCareAt = System.currentTimeMillis() - 5 * day)
        val main = startMain()
        waitFor("list") { main.rows().size == 3 }
        // The surrounding spaces must be ignored, because " 花 " still matches both names that
        // contain 花.
        main.findViewById<EditText>(R.id.et_search).setText(" 花 ")
        assertEquals(setOf("茉莉花", "栀子花"), main.rows().toSet())
        val chips = main.findViewById<LinearLayout>(R.id.chip_filter_row)
        // The status chip narrows the result that the search already produced. 栀子花 is sick, so
        // only the healthy 茉莉花 is left.
        find(chips, "健康")!!.performClick()
        assertEquals(listOf("茉莉花"), main.rows())
        main.findViewById<EditText>(R.id.et_search).setText("")
        // Picking another chip replaces the previous filter rather than adding to it, so 休眠 alone
        // leaves the dormant 绿萝.
        find(chips, "休眠")!!.performClick()
        assertEquals(listOf("绿萝"), main.rows())
        find(chips, "待浇水")!!.performClick()
        // 栀子花 has a 2 day interval and was last cared 5 days ago, so it is the only plant due. The
        // other two were cared just now.
        assertEquals(listOf("栀子花"), main.rows())
        main.findViewById<EditText>(R.id.et_search).setText("绿")
        // The search and the due filter combine. 绿萝 is not due, so nothing matches and the empty
        // panel replaces the list.
        assertTrue(main.rows().isEmpty())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_plants).visibility)
    }

    @Test
    fun quickAndBatchWaterWriteLogs() {
        val none = startMain()
        waitFor("board") { none.text(R.id.tv_board_total) == "共 0 盆" }
        val batch = none.findViewById<View>(R.id.btn_board_batch_water)
        // `performClick` runs the listener even on a disabled view, so the toast is what is
        // checked for the no plant case.
        assertFalse(batch.isEnabled)
        batch.performClick()
        assertEquals("还没有植物", ShadowToast.getTextOfLatestToast())

        val rose = plant("玫瑰花")
        val mint = plant("薄荷")
        val main = startMain()
        waitFor("list") { main.rows().size == 2 }
        // Quick water writes a log for this row's plant only. The mint's logs stay empty.
        main.row("玫瑰花").findViewById<View>(R.id.btn_quick_water).performClick()
        waitFor("quick water") { main.text(R.id.tv_board_month_care) == "本月照料 1 次" }
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "已为「玫瑰花」记录浇水" }
        assertEquals(listOf("water"), logs(rose).map { it.type })
        assertTrue(logs(mint).isEmpty())

        main.findViewById<View>(R.id.btn_board_batch_water).performClick()
        // Batch water writes one log per plant, so the month count goes from 1 to 1 + 2 = 3 and
        // the rose now has two logs.
        waitFor("batch") { main.text(R.id.tv_board_month_care) == "本月照料 3 次" }
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "已为全部植物记录浇水" }
        assertEquals(2, logs(rose).size)
        assertEquals(listOf("water"), logs(mint).map { it.type })
        // All three logs were written today, so they all fall in this week.
        assertEquals("本周照料 3 次 · 上周 0 次", main.text(R.id.tv_trend_summary))
    }

    @Test
    fun addPlantRefusesEmptyNameAndShowsSavedPlant() {
        val main = startMain()
        main.findViewById<View>(R.id.btn_add).performClick()
        // Builds the add screen from the exact intent MainActivity queued, so it opens with
        // whatever extras the tab attached.
        val add = Robolectric.buildActivity(AddPlantActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        add.findViewById<View>(R.id.btn_save).performClick()
        idle()
        assertEquals("请输入植物名称", ShadowToast.getTextOfLatestToast())
        // A blank name is refused with a toast, and the screen stays open for correction.
        assertFalse(add.isFinishing)

        // The padded name is stored trimmed as "桂花".
        add.findViewById<EditText>(R.id.et_name).setText(" 桂花 ")
        add.findViewById<View>(R.id.rb_sick).performClick()
        add.findViewById<EditText>(R.id.et_water_days).setText("5")
        add.findViewById<View>(R.id.box_photo).performClick()
        pickPhoto(add)
        add.findViewById<View>(R.id.btn_save).performClick()
        waitFor("saved") { add.isFinishing }
        val saved = runBlocking { repo.allPlants() }.single()
        // No fertilize interval is entered, so the saved plant carries 30 days. The water field's
        // "5" is parsed to an Int.
        assertEquals(listOf("桂花", "sick", "5", "30"), listOf(saved.name, saved.status, "${saved.waterIntervalDays}", "${saved.fertilizeIntervalDays}"))
        // The picked photo is stored under the app's `files/plant_images` directory, so the cover
        // URI is a file URI inside it.
        assertTrue(saved.coverUri!!.startsWith(Uri.fromFile(File(main.filesDir, "plant_images")).toString()))
        // Back on MainActivity the new plant appears without a restart, through the list's
        // database observation.
        waitFor("listed") { main.rows() == listOf("桂花") }
    }

    @Test
    fun libraryChipOpensCareDetailDialog() {
        val main = startMain()
        val row = main.findViewById<LinearLayout>(R.id.library_chip_row)
        // The library row holds twelve chips, one view per child.
        assertEquals(12, row.childCount)
        // Uses the second profile so the test does not only exercise the first entry.
        val profile = FragranceCareLibrary.profiles[1]
        find(row, profile.name)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(profile.name, dialog.findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        assertEquals("建议每 ${profile.waterIntervalDays} 天浇水", dialog.findViewById<TextView>(R.id.tv_dialog_subtitle).text.toString())
        val box = dialog.findViewById<LinearLayout>(R.id.sections_container)
        val shown = box.children.map { v ->
            v.findViewById<TextView>(R.id.tv_section_title).text.toString() to v.findViewById<TextView>(R.id.tv_section_body).text.toString()
        }.toList()
        // The dialog's sections must match `detailSections(profile)` in count, order, title and
        // body.
        assertEquals(FragranceCareLibrary.detailSections(profile).map { it.title to it.body }, shown)
        dialog.findViewById<View>(R.id.btn_dialog_close).performClick()
        assertFalse(dialog.isShowing)
        // The exact name wins over an earlier profile whose name it contains.
        assertEquals("虎皮兰棒叶", FragranceCareLibrary.suggest("虎皮兰棒叶")?.name)
    }

    @Test
    fun plantDetailCarePinIntervalsStatusDeleteAndContract() {
        val id = plant("茉莉花")
        val main = startMain()
        waitFor("list") { main.rows().size == 1 }
        // Tapping a row queues an intent for PlantDetailActivity, which the next line starts by
        // hand.
        main.row("茉莉花").performClick()
        val detail = Robolectric.buildActivity(PlantDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor("loaded") { detail.text(R.id.tv_name) == "茉莉花" }

        detail.findViewById<View>(R.id.btn_water).performClick()
        // Each care button adds one log, and the count label follows the log list as it grows.
        waitFor("water") { detail.text(R.id.tv_log_count) == "共 1 条" }
        waitFor("overlay") { detail.findViewById<View>(R.id.overlay_success).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.btn_fertilize).performClick()
        waitFor("fertilize") { detail.text(R.id.tv_log_count) == "共 2 条" }
        detail.findViewById<View>(R.id.btn_prune).performClick()
        detail.findViewById<View>(R.id.btn_repot).performClick()
        waitFor("prune and repot") { detail.text(R.id.tv_log_count) == "共 4 条" }
        // The four care buttons write four different log types, one each.
        assertEquals(setOf("water", "fertilize", "prune", "repot"), logs(id).map { it.type }.toSet())
        val logRows = itemViews(detail.findViewById(R.id.rv_logs))
        assertEquals(4, logRows.size)
        // Deletes the first listed log. The test checks only that one of the four is gone, not
        // which one.
        logRows[0].findViewById<ImageView>(R.id.btn_delete).performClick()
        waitFor("deleted") { detail.text(R.id.tv_log_count) == "共 3 条" }
        assertEquals(3, logs(id).size)

        detail.findViewById<View>(R.id.btn_pin_toggle).performClick()
        // The pin button shows its state through alpha, where 1 means pinned.
        waitFor("pinned") { detail.findViewById<View>(R.id.btn_pin_toggle).alpha == 1f }
        assertTrue(runBlocking { repo.getPlant(id) }!!.pinned)

        detail.findViewById<View>(R.id.btn_toggle_drawer).performClick()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.drawer_intervals_body).visibility)
        // Progress 9 is saved as a 10 day interval, so the bar's progress is one less than the
        // days it stands for.
        detail.findViewById<SeekBar>(R.id.seek_water_days).progress = 9
        detail.findViewById<View>(R.id.btn_save_intervals).performClick()
        waitFor("intervals") { runBlocking { repo.getPlant(id) }!!.waterIntervalDays == 10 }
        waitFor("summary") { detail.text(R.id.tv_care_intervals).startsWith("每 10 天浇水") }

        detail.findViewById<View>(R.id.btn_status).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val save = sheet.findViewById<TextView>(R.id.btn_save)
        // The status sheet's save starts disabled, and a click on it only shows the "need a photo"
        // toast.
        assertFalse(save.isEnabled)
        save.performClick()
        assertEquals("请先添加一张照片", ShadowToast.getTextOfLatestToast())
        sheet.findViewById<View>(R.id.rb_sick).performClick()
        sheet.findViewById<EditText>(R.id.et_desc).setText("叶尖发黄")
        sheet.findViewById<View>(R.id.box_photo).performClick()
        // The photo box opens a chooser dialog. Item 0 leads to the picker that `pickPhoto`
        // answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        pickPhoto(detail)
        assertTrue(save.isEnabled)
        save.performClick()
        // Saving sets the plant's status and also writes a care log of type "status" that carries
        // the description and the photo URI.
        waitFor("status") { runBlocking { repo.getPlant(id) }!!.status == "sick" }
        waitFor("status log") { logs(id).any { it.type == "status" } }
        val status = logs(id).first { it.type == "status" }
        assertEquals("叶尖发黄", status.note)
        assertFalse(status.photoUri.isNullOrEmpty())

        // Drains every intent queued so far, so the next `nextStartedActivity` is the one from the
        // contract button.
        while (shadowOf(detail).nextStartedActivity != null) Unit
        detail.findViewById<View>(R.id.btn_open_contract).performClick()
        val contract = shadowOf(detail).nextStartedActivity
        assertEquals(NutrientContractActivity::class.java.name, contract.component!!.className)
        // The contract screen receives the plant id as the `plant_id` extra.
        assertEquals(id, contract.getLongExtra("plant_id", 0L))

        detail.findViewById<View>(R.id.btn_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The menu item with id `Menu.FIRST` opens a confirmation dialog, and its positive button
        // deletes the plant.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(Menu.FIRST))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("plant deleted") { detail.isFinishing }
        assertNull(runBlocking { repo.getPlant(id) })
        // Deleting the plant also removes its care logs.
        assertTrue(logs(id).isEmpty())
    }

    @Test
    fun pinAfterLoggingCareKeepsTheNewLastCareAt() {
        // The plant was overdue before the watering. After it, with a 6 day interval, the
        // countdown must read 6 days.
        val id = plant("茉莉花", water = 6, lastCareAt = System.currentTimeMillis() - 10 * day)
        val main = startMain()
        waitFor("list") { main.rows().size == 1 }
        main.row("茉莉花").performClick()
        val detail = Robolectric.buildActivity(PlantDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor("loaded") { detail.text(R.id.tv_name) == "茉莉花" }
        detail.findViewById<View>(R.id.btn_water).performClick()
        waitFor("water") { detail.text(R.id.tv_log_count) == "共 1 条" }
        // The success overlay marks that the detail screen has finished the watering and reloaded
        // the plant, so the pin below starts from the watered record.
        waitFor("plant reloaded") { detail.findViewById<View>(R.id.overlay_success).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.btn_pin_toggle).performClick()
        waitFor("pinned") { runBlocking { repo.getPlant(id) }!!.pinned }
        // Pinning must leave `lastCareAt` at the water log's time. If the pin saved an older copy
        // of the plant, the countdown would stay overdue.
        assertEquals(logs(id).single().createdAt, runBlocking { repo.getPlant(id) }!!.lastCareAt)
        waitFor("next watering") { main.row("茉莉花").findViewById<TextView>(R.id.tv_water_countdown).text.toString() == "6 天后浇水" }
    }

    @Test
    fun countdownsCoverNeverCaredOverdueAndPartialDays() {
        val now = System.currentTimeMillis()
        // A last care of 0 means never cared, and both countdowns then read as due today.
        plant("从未", lastCareAt = 0)
        // 3.5 days since care with a 3 day interval puts it half a day overdue.
        plant("逾期半天", water = 3, lastCareAt = now - 3 * day - day / 2)
        // 2.8 days since care leaves 0.2 days to the next watering.
        plant("差一点", water = 3, lastCareAt = now - 3 * day + day / 5)
        val main = startMain()
        waitFor("list") { main.rows().size == 3 }
        fun water(n: String) = main.row(n).findViewById<TextView>(R.id.tv_water_countdown).text.toString()
        fun fert(n: String) = main.row(n).findViewById<TextView>(R.id.tv_fert_countdown).text.toString()
        assertEquals("今天浇水", water("从未"))
        assertEquals("今天施肥", fert("从未"))
        // Overdue by less than a full day still reads as due today; 0.2 days left rounds up to 1.
        assertEquals("今天浇水", water("逾期半天"))
        assertEquals("1 天后浇水", water("差一点"))
        // 30 - 2.8 = 27.2 days left, rounded up to 28, by the same rule as the 1 day water
        // countdown.
        assertEquals("28 天后施肥", fert("差一点"))
        // No plant is pinned, so the first listed plant is the focus.
        assertEquals("重点关注", main.text(R.id.tv_focus_kicker))
        assertEquals(main.rows().first(), main.text(R.id.tv_focus_title))
    }

    @Test
    fun trendSplitsFourteenDaysIntoTwoWeeksAndIgnoresFutureLogs() {
        val id = plant("绿萝")
        // Noon today, so going back whole days lands mid day on each calendar day, away from the
        // midnight edges of the week buckets.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }.timeInMillis
        runBlocking {
            // -2 puts one log two days in the future. 14 is just past the two week window.
            for (ago in listOf(0, 6, 7, 13, 14, -2)) {
                repo.addCareLog(CareLogEntity(plantId = id, type = "water", createdAt = today - ago * day))
            }
        }
        val main = startMain()
        // Days 0 and 6 are this week, 7 and 13 last week; 14 days ago and the future log are out.
        waitFor("trend") { main.text(R.id.tv_trend_summary) == "本周照料 2 次 · 上周 2 次" }
    }
}
