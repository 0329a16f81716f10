/*
 * Runs the Category (handbook) tab as a user does, from MainActivity: the flower calendar with its
 * solar card, region pills, month axis and month screen, the season tasks, the care chapter's type
 * chips, search and article, the wiki grid and the vegetable calendar. The last tests check the
 * type grouping, solar term and repository rules those screens rest on.
 */
package com.example.androidemptyproject.category

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.AppDataTest
import com.example.androidemptyproject.idle
import com.example.androidemptyproject.data.CareParentTypeLabels
import com.example.androidemptyproject.data.FlowerBaodianRepository
import com.example.androidemptyproject.data.LocalBaodianFallback
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.net.base.NetworkResult
import com.example.androidemptyproject.ui.article.ArticleDetailActivity
import com.example.androidemptyproject.ui.baodian.CalendarMonthActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.util.SeasonTaskPrefs
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Every test builds a new MainActivity through the property below, so state from one test's
 * activity does not carry over in memory; anything that does carry over must come from storage.
 */
@RunWith(RobolectricTestRunner::class)
class CategoryJobsTest : AppDataTest() {

    /**
     * JUnit makes a new instance for each test method, so this activity is created and fully set
     * up once per test, before the test body runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Opens the Category tab and returns the fragment's root view. */
    private fun openTab(): View {
        // The click only queues the fragment switch; idle() runs it so the fragment lookup below
        // can find it. The fragment is looked up by the tab's resource id turned into a string,
        // and the !! fails the test if no such fragment has been added yet.
        activity.findViewById<View>(R.id.tab_category).performClick()
        idle()
        return activity.supportFragmentManager.findFragmentByTag(R.id.tab_category.toString())!!.requireView()
    }

    /**
     * Throws a NullPointerException if the id is not inside root, which fails the test at the
     * lookup.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Lays a list out wide and tall enough that every item has a view, then returns that item. */
    private fun item(rv: RecyclerView, pos: Int): View {
        // A RecyclerView only creates views for the items that fit. Measuring at an exact width of
        // 4000 and a height of up to 8000, then laying out at the measured height, gives every
        // item room, so findViewByPosition returns a view for pos. Positions are zero-based: the
        // month axis checks below show position 0 as January and position 10 as month 11.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 4000, rv.measuredHeight)
        return rv.layoutManager!!.findViewByPosition(pos)!!
    }

    /**
     * Chapter cards are matched by their view tag, which holds the module code such as "care",
     * "wiki" or "veg_calendar". first throws if no card carries that tag.
     */
    private fun chapter(root: View, code: String) {
        val row = root.findViewById<LinearLayout>(R.id.chapter_card_row)
        row.children.first { it.tag == code }.performClick()
        idle()
    }

    /**
     * Each child of region_row holds its label in tv_pill. The list keeps row order, and its size
     * is compared with the region count.
     */
    private fun pills(root: View): List<TextView> {
        val row = root.findViewById<LinearLayout>(R.id.region_row)
        return row.children.map { it.findViewById<TextView>(R.id.tv_pill) }.toList()
    }

    /**
     * Robolectric records each startActivity call. This removes and returns the next recorded
     * intent, so each call uses up one started activity.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun flowerCalendarShowsTermRegionsAndMonthThenOpensMonthScreen() {
        val root = openTab()
        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 month shown in the title.
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val term = SolarTermTips.currentTerm()
        assertEquals(term.name, text(root, R.id.tv_solar_title))
        assertTrue(text(root, R.id.tv_solar_sub).contains("花事"))
        // The flower calendar shows no type grid, so the rv_l3 list is hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.rv_l3).visibility)
        assertEquals(FlowerBaodianRepository.REGIONS.size, pills(root).size)
        // The title is built from the default region and the current month, which is 华北 on a fresh
        // open.
        assertEquals("华北 · $month 月", text(root, R.id.tv_month_detail_title))
        // The expected sowing text comes from LocalBaodianFallback for the same module, month and
        // region, so the check follows that data. single() also requires exactly one row for that
        // key.
        val row = LocalBaodianFallback.calendar("flower_calendar", month, "华北").single()
        assertTrue(text(root, R.id.tv_month_detail_body).contains("播种：${row.sowing}"))

        // Pill labels only end with the region name, so endsWith finds the 华南 pill whatever comes
        // before the name.
        pills(root).first { it.text.endsWith("华南") }.performClick()
        idle()
        assertTrue(text(root, R.id.tv_climate).contains("广东"))
        // Position 10 is month 11, as the title check shows. The click goes to the tv_pill inside
        // the item, not to the item view itself.
        item(root.findViewById(R.id.rv_month_axis), 10).findViewById<View>(R.id.tv_pill).performClick()
        idle()
        assertEquals("华南 · 11 月", text(root, R.id.tv_month_detail_title))
        assertTrue(text(root, R.id.tv_month_detail_body).contains("换盆移栽：秋播草花移栽"))

        // Building CalendarMonthActivity from the recorded intent carries over the region and
        // month chosen above, which the title check confirms.
        root.findViewById<View>(R.id.btn_open_month_detail).performClick()
        val screen = Robolectric.buildActivity(CalendarMonthActivity::class.java, started()).setup().get()
        assertEquals("华南 · 11 月", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(screen.findViewById<TextView>(R.id.tv_body).text.contains("扦插：多肉叶插（室内保温）"))
    }

    @Test
    fun solarCardClosesAndSeasonTaskToggles() {
        val root = openTab()
        // The card is hidden at once, with no idle() needed.
        root.findViewById<View>(R.id.btn_close_solar).performClick()
        assertEquals(View.GONE, root.findViewById<View>(R.id.card_solar).visibility)
        // Switching chapters must not bring the closed card back.
        chapter(root, "veg_calendar")
        assertEquals(View.GONE, root.findViewById<View>(R.id.card_solar).visibility)

        val tasks = root.findViewById<LinearLayout>(R.id.season_task_list)
        // The first task row stands for task id "t1". One tap marks it done in SeasonTaskPrefs and
        // dims the row to 0.72 alpha.
        tasks.getChildAt(0).performClick()
        assertTrue(SeasonTaskPrefs.isDone("t1"))
        assertEquals(0.72f, tasks.getChildAt(0).alpha, 0.001f)

        // A restart keeps both choices.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        again.findViewById<View>(R.id.tab_category).performClick()
        idle()
        val root2 = again.supportFragmentManager.findFragmentByTag(R.id.tab_category.toString())!!.requireView()
        assertEquals(View.GONE, root2.findViewById<View>(R.id.card_solar).visibility)
        val tasks2 = root2.findViewById<LinearLayout>(R.id.season_task_list)
        assertEquals(0.72f, tasks2.getChildAt(0).alpha, 0.001f)
        // The tap toggles: t1 goes back to not done, and the row returns to full alpha.
        tasks2.getChildAt(0).performClick()
        assertFalse(SeasonTaskPrefs.isDone("t1"))
        assertEquals(1f, tasks2.getChildAt(0).alpha, 0.001f)
    }

    @Test
    fun moduleHandedToMainActivityIsSelectedOnTheCategoryTab() {
        // The module code rides on the launch intent. The Category fragment below is found without
        // any tab click.
        val intent = Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_BAODIAN_MODULE, "wiki")
        val started = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        val root = started.supportFragmentManager.findFragmentByTag(R.id.tab_category.toString())!!.requireView()
        // This hint belongs to the wiki chapter, so it shows that "wiki" was selected.
        assertEquals("共 6 篇入门指南", text(root, R.id.tv_selected_hint))
        // The pending module is consumed once it is applied, so reading it again returns null.
        assertEquals(null, started.consumePendingBaodianModule())
    }

    @Test
    fun vegCalendarUsesVegetableRows() {
        val root = openTab()
        chapter(root, "veg_calendar")
        // The vegetable chapter swaps the solar card's subtitle and quote for the vegQuote of the
        // same term.
        assertTrue(text(root, R.id.tv_solar_sub).contains("农事"))
        assertEquals(SolarTermTips.currentTerm().vegQuote, text(root, R.id.tv_solar_quote))
        item(root.findViewById(R.id.rv_month_axis), 0).findViewById<View>(R.id.tv_pill).performClick()
        idle()
        assertTrue(text(root, R.id.tv_month_detail_body).contains("播种：阳台香葱、蒜苗、芽苗菜"))
    }

    @Test
    fun careChapterFiltersByTypeAndSearchThenOpensArticle() {
        val root = openTab()
        chapter(root, "care")
        assertEquals(activity.getString(R.string.baodian_mod_care_short), text(root, R.id.tv_chapter_promo_title))
        val cards = root.findViewById<LinearLayout>(R.id.chapter_card_row).children.toList()
        // Only the selected chapter card is at full alpha. single() fails if no card, or more than
        // one card, is at alpha 1.
        assertEquals("care", cards.single { it.alpha == 1f }.tag)
        val all = LocalBaodianFallback.categories("care")
        // The expected groups are built the same way as the chips: each category's parentTypeValue
        // is grouped, duplicates are dropped through the set, and the keys are ordered with
        // sortKeys. The first key is the type selected on entry. keys[1] needs at least two
        // groups.
        val keys = CareParentTypeLabels.sortKeys(all.map { CareParentTypeLabels.groupKey(it.parentTypeValue) }.toSet())
        val first = keys.first()
        val inFirst = all.filter { CareParentTypeLabels.groupKey(it.parentTypeValue) == first }
        val rv = root.findViewById<RecyclerView>(R.id.rv_l3)
        assertEquals(inFirst.size, rv.adapter!!.itemCount)
        assertEquals("${CareParentTypeLabels.label(first)} · ${inFirst.size} 种", text(root, R.id.tv_selected_hint))
        val types = root.findViewById<LinearLayout>(R.id.type_row)
        fun tapType(key: String) {
            // Type chips are TextViews whose text starts with the group label, so startsWith picks
            // the chip for key.
            types.children.map { it as TextView }.first { it.text.startsWith(CareParentTypeLabels.label(key)) }.performClick()
            idle()
        }
        val second = keys[1]
        tapType(second)
        val inSecond = all.filter { CareParentTypeLabels.groupKey(it.parentTypeValue) == second }
        assertEquals("${CareParentTypeLabels.label(second)} · ${inSecond.size} 种", text(root, R.id.tv_selected_hint))
        assertEquals(inSecond.size, rv.adapter!!.itemCount)
        // Returning to the first group before searching keeps inFirst[0] inside the list that is
        // being searched.
        tapType(first)

        // The spaces around the name check that the query still matches the plant after padding.
        // The match then sits at position 0.
        root.findViewById<EditText>(R.id.et_search).setText(" ${inFirst[0].name} ")
        val tile = item(rv, 0)
        assertEquals(inFirst[0].name, tile.findViewById<TextView>(R.id.tv_name).text.toString())
        tile.performClick()
        idle()
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java, started()).setup().get()
        // The article title is the plant name followed by a fixed suffix.
        assertEquals("${inFirst[0].name} · 四季养护要点", article.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun wikiChapterListsGuidesAndOpensOne() {
        val root = openTab()
        chapter(root, "wiki")
        assertEquals("共 6 篇入门指南", text(root, R.id.tv_selected_hint))
        // The wiki chapter hides the search box.
        assertEquals(View.GONE, root.findViewById<View>(R.id.et_search).visibility)
        item(root.findViewById(R.id.rv_l3), 0).performClick()
        idle()
        val article = Robolectric.buildActivity(ArticleDetailActivity::class.java, started()).setup().get()
        assertEquals("新手配土黄金比例与透气法则", article.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(article.findViewById<TextView>(R.id.tv_content).text.contains("盆底建议垫 2cm 陶粒"))
    }

    @Test
    fun typeLabelsGroupUnknownAsOtherLastAndNullAsAll() {
        // groupKey maps null and unknown values such as "vine" to "other", and trims and
        // lowercases known values, as " Succulent " shows.
        assertEquals("other", CareParentTypeLabels.groupKey(null))
        assertEquals("other", CareParentTypeLabels.groupKey("vine"))
        assertEquals("succulent", CareParentTypeLabels.groupKey(" Succulent "))
        // sortKeys puts "other" last, whatever order the set holds.
        assertEquals(listOf("woody", "foliage", "other"), CareParentTypeLabels.sortKeys(setOf("other", "foliage", "woody")))
        // label(null) gives the "全部" label, and an unknown value gets the same label as "other".
        assertEquals("全部", CareParentTypeLabels.label(null))
        assertEquals(CareParentTypeLabels.label("other"), CareParentTypeLabels.label("vine"))
    }

    @Test
    fun solarTermStartsOnItsDayAndEarlyJanuaryIsWinterSolstice() {
        // at() sets a fixed year, converts the month to zero-based and keeps the current time of
        // day, then returns the name of the term for that day.
        fun at(m: Int, d: Int) = SolarTermTips.currentTerm(Calendar.getInstance().apply { set(2026, m - 1, d) }).name
        // The day before a term starts still returns the previous term, and the start day returns
        // the new one.
        assertEquals("惊蛰", at(3, 19))
        assertEquals("春分", at(3, 20))
        // 冬至 begins in December, so an early January date must carry that term across the year
        // boundary.
        assertEquals("冬至", at(1, 3))
    }

    @Test
    fun repositoryLimitsArticlesAndFailsOnUnknownId() {
        val repo = FlowerBaodianRepository()
        // size = 1 caps the page at one item, although the wiki chapter lists six guides. The cast
        // throws, failing the test, if the result is not a Success.
        val page = (runBlocking { repo.articles("wiki", 9001, size = 1) } as NetworkResult.Success).data
        assertEquals(1, page.items.size)
        // An id with no article gives a Failure instead of an empty result.
        assertTrue(runBlocking { repo.article(1) } is NetworkResult.Failure)
        // An intent with no extras makes the detail screen show its not-found text.
        val screen = Robolectric.buildActivity(ArticleDetailActivity::class.java, Intent(activity, ArticleDetailActivity::class.java)).setup().get()
        assertEquals("文章不存在", screen.findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
