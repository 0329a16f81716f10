/*
 * Starts the app as the launcher does (MainActivity under Robolectric), shows each tab in turn and
 * prints the texts the user sees on it. The README's start command runs this test alone.
 */
package com.example.androidemptyproject.main

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.children
import com.example.androidemptyproject.AppDataTest
import com.example.androidemptyproject.R
import com.example.androidemptyproject.idle
import com.example.androidemptyproject.ui.article.ArticleDetailActivity
import com.example.androidemptyproject.ui.baodian.CalendarMonthActivity
import com.example.androidemptyproject.ui.diary.BloomPlanActivity
import com.example.androidemptyproject.ui.diary.DewCareActivity
import com.example.androidemptyproject.ui.diary.DiaryDetailActivity
import com.example.androidemptyproject.ui.diary.FertGuideActivity
import com.example.androidemptyproject.ui.diary.LeafClinicActivity
import com.example.androidemptyproject.ui.diary.NutrientContractActivity
import com.example.androidemptyproject.ui.diary.WriteDiaryActivity
import com.example.androidemptyproject.ui.handbook.HandbookDetailActivity
import com.example.androidemptyproject.ui.main.CategoryFragment
import com.example.androidemptyproject.ui.main.DiscoverFragment
import com.example.androidemptyproject.ui.main.HomeFragment
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.plant.AddPlantActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Runs two independent Robolectric tests that use the ctx and idle() helpers from AppDataTest. The
 * first resolves the launcher intent to MainActivity, then clicks each tab, waits, finds the
 * single visible fragment and gathers its on-screen text through collectTexts. The second asks the
 * package manager for each screen's activity info and builds a FileProvider URI, so a missing
 * manifest entry or provider makes the test throw.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppDataTest() {

    @Test
    fun launcherStartsAndSwitchesThroughTheThreeTabs() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.example.androidemptyproject")
        // single() fails when no launcher activity, or more than one, matches in this package.
        val info = ctx.packageManager.queryIntentActivities(launch, 0).single()
        assertTrue(info.activityInfo.name == MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = listOf(
            R.id.tab_discover to DiscoverFragment::class.java,
            R.id.tab_category to CategoryFragment::class.java,
            R.id.tab_home to HomeFragment::class.java
        )
        for ((tabId, type) in tabs) {
            activity.findViewById<View>(tabId).performClick()
            // Calls idle() and sleeps 50 ms twenty times, about one second in all, so work queued
            // by the click can finish before the fragments are checked.
            repeat(20) { idle(); Thread.sleep(50) }
            // single() fails if the switch leaves no fragment visible, or more than one.
            val shown = activity.supportFragmentManager.fragments.single { it.isVisible }
            assertTrue(type.isInstance(shown))
            val texts = mutableListOf<String>()
            collectTexts(shown.requireView(), texts)
            println("== " + activity.getString(tabTitle(tabId)) + " ==")
            texts.forEach { println(it) }
            // Each tab must show at least one non-blank visible text.
            assertTrue(texts.isNotEmpty())
        }
    }

    @Test
    fun manifestDeclaresEveryScreenAndTheFileProvider() {
        // getActivityInfo throws NameNotFoundException for any activity missing from the manifest;
        // the returned info is not used.
        listOf(
            AddPlantActivity::class.java, PlantDetailActivity::class.java, NutrientContractActivity::class.java,
            ArticleDetailActivity::class.java, CalendarMonthActivity::class.java, HandbookDetailActivity::class.java,
            WriteDiaryActivity::class.java, DiaryDetailActivity::class.java, DewCareActivity::class.java,
            LeafClinicActivity::class.java, FertGuideActivity::class.java, BloomPlanActivity::class.java,
        ).forEach { ctx.packageManager.getActivityInfo(ComponentName(ctx, it), 0) }
        // getUriForFile throws when no provider has this authority or when the cache file lies
        // outside its configured paths.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", File(ctx.cacheDir, "photo.jpg"))
        assertTrue(uri.toString().startsWith("content://${ctx.packageName}.fileprovider/"))
    }

    /**
     * Any id other than category or home falls back to the discover title.
     */
    private fun tabTitle(tabId: Int) = when (tabId) {
        R.id.tab_category -> R.string.tab_category
        R.id.tab_home -> R.string.tab_home
        else -> R.string.tab_discover
    }

    /**
     * Walks the tree depth-first, adding a parent's text before its children's in child order. An
     * INVISIBLE or GONE view cuts off its whole subtree.
     */
    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) view.children.forEach { collectTexts(it, out) }
    }
}
