/*
 * Runs the Home tab as a user does, from MainActivity: the solar header and pull to refresh, the
 * handbook search and article, writing, filtering and deleting a diary, the watering board and
 * contract card, the four tool screens and the bloom plans.
 */
package com.example.androidemptyproject.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.androidemptyproject.AppDataTest
import com.example.androidemptyproject.R
import com.example.androidemptyproject.idle
import com.example.androidemptyproject.itemViews
import com.example.androidemptyproject.pickPhoto
import com.example.androidemptyproject.waitFor
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.data.handbook.SeasonBriefs
import com.example.androidemptyproject.data.local.BloomPlanEntity
import com.example.androidemptyproject.data.local.NutrientContractEntity
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.BloomPlanActivity
import com.example.androidemptyproject.ui.diary.DewCareActivity
import com.example.androidemptyproject.ui.diary.DiaryDetailActivity
import com.example.androidemptyproject.ui.diary.FertGuideActivity
import com.example.androidemptyproject.ui.diary.LeafClinicActivity
import com.example.androidemptyproject.ui.diary.NutrientContractActivity
import com.example.androidemptyproject.ui.diary.WriteDiaryActivity
import com.example.androidemptyproject.ui.handbook.HandbookDetailActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.util.CareScheduleHelper
import com.example.androidemptyproject.util.DewSkipStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : AppDataTest() {

    /**
     * One day in milliseconds, used for last care offsets and for the bloom plan's target time.
     */
    private val day = 86_400_000L

    /** Starts MainActivity and opens the Home tab; returns the tab's root view. */
    private fun openHome(): Pair<Activity, View> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_home).performClick()
        idle()
        // MainActivity tags each tab fragment with the tab button's id as a string, which is how
        // the Home fragment's view is found after the click.
        val root = activity.supportFragmentManager.findFragmentByTag(R.id.tab_home.toString())!!.requireView()
        return activity to root
    }

    /**
     * Starts the screen from the given intent and idles, so its first load has reached the views
     * before the test reads them.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Item views of a list, laid out so that every item has one. */
    private fun items(rv: RecyclerView): List<View> {
        // A hidden list or one with no adapter yet is treated as empty instead of failing on
        // missing item views.
        if (rv.visibility != View.VISIBLE || rv.adapter == null) return emptyList()
        return itemViews(rv)
    }

    private fun chips(row: LinearLayout) = row.children.map { it as TextView }.toList()

    /**
     * Every plant here has a 3 day water interval, so a last care 5 days ago or at 0 makes it due,
     * and one at now does not.
     */
    private fun plant(name: String, lastCareAt: Long) =
        runBlocking { repo.addPlant(PlantEntity(name = name, status = "healthy", waterIntervalDays = 3, fertilizeIntervalDays = 30, lastCareAt = lastCareAt)) }

    @Test
    fun headerShowsSolarTermAndPullToRefreshReloads() {
        val (_, root) = openHome()
        val term = SolarTermTips.currentTerm()
        assertEquals("${term.name} · ${term.flowerQuote}", root.text(R.id.tv_workshop_solar))
        val rv = root.findViewById<RecyclerView>(R.id.rv_handbook)
        waitFor("handbook") { items(rv).isNotEmpty() }
        // The first handbook entry's summary is the first of this week's actions for the current
        // solar term.
        assertEquals(SeasonBriefs.currentWeekActions(term.name).first(), items(rv).first().text(R.id.tv_summary))

        val dewSub = root.findViewById<View>(R.id.tool_dew).findViewById<TextView>(R.id.tv_tool_sub)
        // No plants exist yet, so the dew card first reads "none due".
        waitFor("no plant due") { dewSub.text.toString() == root.context.getString(R.string.dew_board_none) }
        // Added after the tab has loaded. Cared 5 days ago with a 3 day interval it is due, but it
        // only shows after a reload.
        plant("栀子", System.currentTimeMillis() - 5 * day)
        val swipe = root.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.isRefreshing = true
        // Setting `isRefreshing` does not call the refresh listener, so the private listener is
        // read by reflection and called, as a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The tab clears the refreshing flag once its reload is done, which is what this waits on.
        waitFor("refresh ends") { !swipe.isRefreshing }
        // After the refresh the list holds one entry for this week plus one per month news
        // article.
        assertEquals(1 + SeasonBriefs.monthNews.size, items(rv).size)
        waitFor("board reloaded") { dewSub.text.toString() == root.context.getString(R.string.dew_board_due, 1) }
    }

    @Test
    fun handbookSearchNarrowsTheListAndOpensTheArticle() {
        val (activity, root) = openHome()
        val rv = root.findViewById<RecyclerView>(R.id.rv_handbook)
        waitFor("handbook") { items(rv).isNotEmpty() }
        val article = SeasonBriefs.monthNews.first()
        val search = root.findViewById<EditText>(R.id.et_handbook_search)
        // Searches by the first four characters of the summary. Every row left must contain them
        // in its title or its summary.
        search.setText(article.summary.take(4))
        val shown = items(rv)
        assertTrue(shown.all { it.text(R.id.tv_title).contains(article.summary.take(4)) || it.text(R.id.tv_summary).contains(article.summary.take(4)) })
        assertTrue(shown.any { it.text(R.id.tv_title) == article.title })
        search.setText("没有这样的文章")
        // A query that matches nothing hides the list and shows the empty panel.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.empty_handbook).visibility)
        assertEquals(View.GONE, rv.visibility)

        search.setText(article.title)
        items(rv).single().performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HandbookDetailActivity::class.java.name, intent.component!!.className)
        val detail = start(HandbookDetailActivity::class.java, intent)
        // Reads through the decor view so the lookup runs on the window's view tree.
        waitFor("article") { detail.window.decorView.text(R.id.tv_title) == article.title }
        assertEquals(article.summary, detail.window.decorView.text(R.id.tv_summary))
        // The article screen adds one child view per section, in the sections container.
        assertEquals(article.sections.size, detail.findViewById<LinearLayout>(R.id.sections_container).childCount)
    }

    @Test
    fun diaryIsWrittenListedFilteredAndDeleted() {
        plant("茉莉", System.currentTimeMillis())
        val (activity, root) = openHome()
        // Even with a plant saved, the diary feed starts empty and shows its own empty panel.
        waitFor("empty diary state") { root.findViewById<View>(R.id.empty_observe).visibility == View.VISIBLE }
        root.findViewById<View>(R.id.btn_empty_write).performClick()
        val writeIntent = shadowOf(activity).nextStartedActivity
        assertEquals(WriteDiaryActivity::class.java.name, writeIntent.component!!.className)
        val write = start(WriteDiaryActivity::class.java, writeIntent)

        // A blank title is refused even when there is content. The content alone is not enough to
        // save.
        write.findViewById<EditText>(R.id.et_title).setText("  ")
        write.findViewById<EditText>(R.id.et_content).setText("今天看到花苞")
        write.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(write.getString(R.string.diary_need_title), ShadowToast.getTextOfLatestToast())
        assertFalse(write.isFinishing)

        write.findViewById<EditText>(R.id.et_title).setText("第一朵花苞")
        write.findViewById<EditText>(R.id.et_content).setText("")
        val plants = write.findViewById<LinearLayout>(R.id.plant_chip_row)
        // With one plant saved, the plant row shows two chips. The plant's chip is the last one,
        // as the " · 茉莉" author suffix below confirms.
        waitFor("plant chips") { plants.childCount == 2 }
        chips(plants).last().performClick()
        chips(write.findViewById(R.id.pheno_chip_row)).first { it.text == write.getString(R.string.pheno_bud) }.performClick()
        write.findViewById<View>(R.id.box_photo).performClick()
        pickPhoto(write)
        write.findViewById<View>(R.id.btn_save).performClick()
        waitFor("saved") { write.isFinishing }

        val feed = root.findViewById<RecyclerView>(R.id.rv_feed)
        waitFor("diary listed") { items(feed).size == 1 }
        val row = items(feed).single()
        assertEquals("第一朵花苞", row.text(R.id.tv_title))
        // The author line ends with " · " and the chosen plant's name.
        assertTrue(row.text(R.id.tv_author).endsWith(" · 茉莉"))
        assertEquals(write.getString(R.string.pheno_bud), row.text(R.id.tv_pheno))
        // The picked photo makes the feed row show its cover image.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_cover).visibility)

        val filters = root.findViewById<LinearLayout>(R.id.filter_row)
        chips(filters).first { it.text == write.getString(R.string.pheno_bloom) }.performClick()
        // Filtering by bloom hides the only diary, which is tagged bud.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.empty_observe).visibility)
        chips(filters).first { it.text == write.getString(R.string.pheno_bud) }.performClick()
        assertEquals(1, items(feed).size)
        // The month filter keeps the diary because it was written now.
        chips(filters).first { it.text == write.getString(R.string.filter_month) }.performClick()
        assertEquals(1, items(feed).size)

        items(feed).single().performClick()
        val detail = start(DiaryDetailActivity::class.java, shadowOf(activity).nextStartedActivity)
        waitFor("diary detail") { detail.window.decorView.text(R.id.tv_title) == "第一朵花苞" }
        detail.findViewById<View>(R.id.btn_delete).performClick()
        waitFor("deleted") { detail.isFinishing }
        waitFor("list empty again") { root.findViewById<View>(R.id.empty_observe).visibility == View.VISIBLE }
        // Plant id 1 is the only plant here. Its diaries must be gone from the database, not only
        // from the feed.
        assertTrue(runBlocking { repo.diariesForPlant(1) }.isEmpty())
    }

    @Test
    fun boardCountsDuePlantsAndContractCardShowsTheLatest() {
        plant("栀子", System.currentTimeMillis() - 5 * day)
        plant("茉莉", System.currentTimeMillis())
        // The skip store has to be given a context before `skip` is called on it.
        DewSkipStore.init(ctx)
        // Never cared, so it would be due, but it is skipped. The board then counts only 栀子 as
        // due, since 茉莉 was just cared.
        DewSkipStore.skip(plant("米兰", 0))
        val midnight = CareScheduleHelper.startOfDay(System.currentTimeMillis())
        // The target is 3.5 days past today's midnight, and the card reports it as 3 days away.
        runBlocking { repo.addBloomPlan(BloomPlanEntity(title = "茉莉二茬花", stage = "bloom", targetMillis = midnight + 3 * day + day / 2)) }
        val (activity, root) = openHome()
        val bloomSub = root.findViewById<View>(R.id.tool_bloom).findViewById<TextView>(R.id.tv_tool_sub)
        waitFor("next bloom") { bloomSub.text.toString() == activity.getString(R.string.dew_board_next_bloom, 3, "茉莉二茬花") }
        val dewSub = root.findViewById<View>(R.id.tool_dew).findViewById<TextView>(R.id.tv_tool_sub)
        waitFor("dew count") { dewSub.text.toString() == activity.getString(R.string.dew_board_due, 1) }
        // Watering elsewhere shows on the board when the user comes back to the Home tab.
        runBlocking { GardenLocalApi(ctx).recordWater(1) }
        activity.findViewById<View>(R.id.tab_discover).performClick()
        // Leaving and coming back to Home reloads the board, so the watering shows as none due.
        activity.findViewById<View>(R.id.tab_home).performClick()
        waitFor("board on return") { dewSub.text.toString() == activity.getString(R.string.dew_board_none) }
        waitFor("empty contract") { root.text(R.id.tv_contract_title) == activity.getString(R.string.workshop_contract_empty_title) }

        runBlocking {
            repo.addContract(NutrientContractEntity(
                plantId = 1, plantName = "栀子", potDiameterCm = 20, growthStage = "flowering",
                fertilizerType = "balanced", season = "spring", waterVolumeMl = 300,
                fertilizerDoseText = "1g/L", fertilizerStopped = false, safeIntervalDays = 7, nodesJson = "[]",
            ))
            // `createdAt = 1L` sets this contract's time to the start of the epoch. The card is
            // expected to show 栀子's, whose `createdAt` is left to its default, as the latest.
            repo.addContract(NutrientContractEntity(
                plantId = 2, plantName = "茉莉", potDiameterCm = 16, growthStage = "flowering",
                fertilizerType = "balanced", season = "spring", waterVolumeMl = 200,
                fertilizerDoseText = "1g/L", fertilizerStopped = false, safeIntervalDays = 7, nodesJson = "[]", createdAt = 1L,
            ))
        }
        // The card title starts with the plant name and the pot diameter, here 20 cm.
        waitFor("contract card") { root.text(R.id.tv_contract_title).startsWith("栀子 · 20cm盆") }
        assertEquals(activity.getString(R.string.workshop_contract_continue), root.text(R.id.btn_contract_cta))
        root.findViewById<View>(R.id.card_contract_highlight).performClick()
        assertEquals(NutrientContractActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun toolCardsOpenTheirScreens() {
        val (activity, root) = openHome()
        val tools = listOf(
            R.id.tool_dew to DewCareActivity::class.java,
            R.id.tool_leaf to LeafClinicActivity::class.java,
            R.id.tool_fert to FertGuideActivity::class.java,
            R.id.tool_bloom to BloomPlanActivity::class.java,
        )
        // Each tool card must start its own screen, and that screen must stay open once it has
        // started.
        for ((id, type) in tools) {
            root.findViewById<View>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(type.name, intent.component!!.className)
            assertFalse(start(type, intent).isFinishing)
        }
    }

    @Test
    fun dewCareListsDuePlantsAndSkipOrWaterClearsThem() {
        plant("栀子", System.currentTimeMillis() - 5 * day)
        plant("米兰", 0)
        val dew = start(DewCareActivity::class.java, Intent(ctx, DewCareActivity::class.java))
        val due = dew.findViewById<TextView>(R.id.tv_dew_due)
        // Both 栀子 (5 days since care) and 米兰 (never cared) are due.
        waitFor("two due") { due.text.toString() == dew.getString(R.string.dew_board_due, 2) }
        val container = dew.findViewById<LinearLayout>(R.id.sections_container)
        // Each plant row is a LinearLayout whose first child shows the name. The button is the
        // child whose text is the given label.
        fun rowButton(name: String, label: Int) = container.children
            .filterIsInstance<LinearLayout>().first { (it.getChildAt(0) as TextView).text == name }
            .children.first { it is TextView && it.text == dew.getString(label) }
        rowButton("米兰", R.string.dew_care_skip).performClick()
        waitFor("one due") { due.text.toString() == dew.getString(R.string.dew_board_due, 1) }
        // Skipping is stored in DewSkipStore by plant id. 米兰 was the second plant added, so its id
        // is 2.
        assertTrue(DewSkipStore.isSkipped(2))
        rowButton("栀子", R.string.dew_care_watered).performClick()
        waitFor("none due") { due.text.toString() == dew.getString(R.string.dew_board_none) }
        // Marking the plant watered also moves plant 1's `lastCareAt` to now.
        assertTrue(runBlocking { repo.getPlant(1) }!!.lastCareAt > System.currentTimeMillis() - day)
    }

    @Test
    fun leafClinicShowsCausesOfTheChosenSymptom() {
        val clinic = start(LeafClinicActivity::class.java, Intent(ctx, LeafClinicActivity::class.java))
        val symptoms = chips(clinic.findViewById(R.id.symptom_row))
        val container = clinic.findViewById<LinearLayout>(R.id.sections_container)
        // No causes are shown until a symptom is picked.
        assertEquals(0, container.childCount)
        symptoms.first { it.text == "黄叶" }.performClick()
        val lines = container.children.map { (it as TextView).text.toString() }.toList()
        assertTrue(lines.contains("茉莉花：碱性土"))
    }

    @Test
    fun fertGuideStopsFeedingForADormantPlant() {
        val guide = start(FertGuideActivity::class.java, Intent(ctx, FertGuideActivity::class.java))
        val container = guide.findViewById<LinearLayout>(R.id.sections_container)
        fun lines() = container.children.map { (it as TextView).text.toString() }.toList()
        // No line warns against feeding before a stage is chosen.
        assertFalse(lines().any { it.contains("严禁") })
        chips(guide.findViewById(R.id.stage_chip_row)).first { it.text == "休眠期" }.performClick()
        // For the dormant stage the last line names the dormant period and forbids feeding.
        assertTrue(lines().last().contains("休眠期") && lines().last().contains("严禁"))
    }

    @Test
    fun bloomPlanIsAddedCheckedKeptAndDeleted() {
        val intent = Intent(ctx, BloomPlanActivity::class.java)
        val plans = start(BloomPlanActivity::class.java, intent)
        plans.findViewById<View>(R.id.btn_save_plan).performClick()
        assertEquals(plans.getString(R.string.bloom_plan_need_title), ShadowToast.getTextOfLatestToast())

        plans.findViewById<EditText>(R.id.et_title).setText("茉莉二茬花")
        // The note "5" shows up as the day count in the plan's label below.
        plans.findViewById<EditText>(R.id.et_note).setText("5")
        chips(plans.findViewById(R.id.stage_chip_row)).first { it.text == plans.getString(R.string.pheno_bloom) }.performClick()
        plans.findViewById<View>(R.id.btn_save_plan).performClick()
        val container = plans.findViewById<LinearLayout>(R.id.sections_container)
        waitFor("plan listed") { container.childCount == 1 }
        val box = container.getChildAt(0) as CheckBox
        assertEquals(plans.getString(R.string.bloom_plan_days, "茉莉二茬花", plans.getString(R.string.pheno_bloom), 5), box.text.toString())
        box.performClick()
        // Checking the box stores the plan's stage, "bloom", as checked in the database.
        waitFor("stage checked") { runBlocking { repo.allBloomPlans() }.single().checkedList() == listOf("bloom") }

        // A new instance from the same intent must read the plan and its checked state back from
        // the database.
        val again = start(BloomPlanActivity::class.java, intent)
        val keptContainer = again.findViewById<LinearLayout>(R.id.sections_container)
        waitFor("plan kept") { keptContainer.childCount == 1 }
        assertTrue((keptContainer.getChildAt(0) as CheckBox).isChecked)
        // A long click deletes the plan both from the screen and from the database.
        keptContainer.getChildAt(0).performLongClick()
        waitFor("plan deleted") { keptContainer.childCount == 0 }
        assertTrue(runBlocking { repo.allBloomPlans() }.isEmpty())
    }
}
