/*
 * Drives a plant-care home screen by merging three repository flows (the plants, this month's care
 * count and the care logs of the last 14 days) into one collect block. Each emission refreshes the
 * hero card, the two-week trend chart and the filtered list. The newest plant list is kept in
 * lastPlants, so the search box, the filter chips, the batch-water button and the nutrient
 * shortcut all act on it without another query. applyListFilter is the one place that combines
 * searchQuery and selectedFilter and hands the result to the inner CompactPlantAdapter, which
 * reuses the fragment's countdown helpers for each row. Water actions call GardenLocalApi in a
 * coroutine and then show a toast; this class changes what is on screen only when the observed
 * flows emit.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.transform.CircleCropTransformation

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.PlantDisplayHelper
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.data.handbook.CareCardProfile
import com.example.androidemptyproject.data.handbook.FragranceCareLibrary
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.BloomPlanActivity
import com.example.androidemptyproject.ui.diary.NutrientContractActivity
import com.example.androidemptyproject.ui.diary.ObserveChips
import com.example.androidemptyproject.ui.discover.DiscoverPlantAdapter
import com.example.androidemptyproject.ui.discover.PlantCareDetailDialog
import com.example.androidemptyproject.ui.plant.AddPlantActivity
import com.example.androidemptyproject.ui.plant.PlantDetailActivity
import com.example.androidemptyproject.ui.widget.CareTrendBarView
import com.example.androidemptyproject.util.PlantWaterHelper

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * 花语首页：焦点植物大图、养护趋势、植物筛选、快捷养护。
 */
class DiscoverFragment : Fragment() {

    /**
     * These lateinit fields are assigned in onViewCreated, so reading any of them before the view
     * exists throws UninitializedPropertyAccessException.
     */
    private lateinit var localRepo: LocalDataRepository
    private lateinit var gardenApi: GardenLocalApi
    private lateinit var rv: RecyclerView
    private lateinit var emptyPlants: View
    private lateinit var chipRow: LinearLayout
    private lateinit var etSearch: EditText
    private lateinit var trendChart: CareTrendBarView
    private lateinit var tvTrendSummary: TextView
    private lateinit var adapter: CompactPlantAdapter

    /**
     * Holds FILTER_ALL, FILTER_DUE or a raw status key that applyListFilter compares with
     * PlantEntity.status.
     */
    private var selectedFilter: String = FILTER_ALL
    private var searchQuery: String = ""
    /**
     * Stays empty until the first combined emission, so before data arrives the batch button shows
     * the empty toast and the nutrient button passes 0L.
     */
    private var lastPlants: List<PlantEntity> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_discover, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        localRepo = LocalDataRepository(requireContext())
        gardenApi = GardenLocalApi(requireContext())

        rv = view.findViewById(R.id.rv_plants)
        emptyPlants = view.findViewById(R.id.empty_plants)
        chipRow = view.findViewById(R.id.chip_filter_row)
        etSearch = view.findViewById(R.id.et_search)
        trendChart = view.findViewById(R.id.care_trend_chart)
        tvTrendSummary = view.findViewById(R.id.tv_trend_summary)

        adapter = CompactPlantAdapter(
            onOpen = { id -> startActivity(PlantDetailActivity.intent(requireContext(), id)) },
            onQuickWater = { p -> quickWaterPlant(p) }
        )
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        // Nested scrolling is turned off, so the list does not take part in nested scroll events
        // itself.
        rv.isNestedScrollingEnabled = false

        view.findViewById<View>(R.id.btn_add).setOnClickListener { openAddPlant() }
        view.findViewById<View>(R.id.btn_add_empty).setOnClickListener { openAddPlant() }
        view.findViewById<View>(R.id.btn_board_batch_water).setOnClickListener {
            batchMarkWatered()
        }
        view.findViewById<View>(R.id.btn_bloom_plan).setOnClickListener {
            startActivity(Intent(requireContext(), BloomPlanActivity::class.java))
        }
        view.findViewById<View>(R.id.btn_nutrient_contract).setOnClickListener {
            // When there are no plants, 0L is passed as the focus id.
            val focusId = focusPlant(lastPlants)?.id ?: 0L
            startActivity(NutrientContractActivity.intent(requireContext(), focusId))
        }

        bindPlantLibraryChips(view)
        // Starts with FILTER_ALL highlighted; every tap rebuilds the row, so the highlight follows
        // selectedFilter.
        rebuildFilterChips()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed so that stray spaces do not block a match; a blank field becomes an
                // empty string and turns the name test off.
                searchQuery = s?.toString()?.trim().orEmpty()
                applyListFilter()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // An offset of -13 gives midnight 13 days ago, so today plus 13 earlier days make the
        // 14-day window that bindTrendChart splits into two weeks. It is computed once per view.
        val since14Start = startOfDayOffset(-13)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and subscribes to all three flows
            // again when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine emits only after every source has emitted at least once, and then again
                // on each later emission from any of them, so the screen waits for all three.
                combine(
                    localRepo.observePlants(),
                    localRepo.observeMonthCareCount(),
                    localRepo.observeLogsSince(since14Start),
                ) { plants, monthCareCount, logs ->
                    Triple(plants, monthCareCount, logs)
                }.collect { (plants, monthCareCount, logs) ->
                    lastPlants = plants
                    bindHeroFocus(view, plants, monthCareCount)
                    bindTrendChart(logs)
                    // Runs the filter again on the new lastPlants, so the current search text and
                    // chip choice carry over when the data changes.
                    applyListFilter()
                }
            }
        }
    }

    /**
     * The first pinned plant in list order wins; otherwise the first plant is used; an empty list
     * gives null.
     */
    private fun focusPlant(plants: List<PlantEntity>): PlantEntity? =
        plants.find { it.pinned } ?: plants.firstOrNull()

    private fun bindHeroFocus(
        root: View,
        plants: List<PlantEntity>,
        monthCareCount: Int,
    ) {
        val term = SolarTermTips.currentTerm()
        root.findViewById<TextView>(R.id.tv_focus_solar).text =
            "${term.name} · ${term.flowerQuote}"

        val overdue = DiscoverPlantAdapter.overdueCount(plants)
        root.findViewById<TextView>(R.id.tv_board_total).text = "共 ${plants.size} 盆"
        root.findViewById<TextView>(R.id.tv_board_due).text = "待浇水 $overdue 盆"
        root.findViewById<TextView>(R.id.tv_board_month_care).text = "本月照料 $monthCareCount 次"

        val batchWater = root.findViewById<View>(R.id.btn_board_batch_water)
        // With no plants the button is disabled and dimmed to 0.55 alpha; batchMarkWatered also
        // guards the empty case.
        batchWater.isEnabled = plants.isNotEmpty()
        batchWater.alpha = if (plants.isNotEmpty()) 1f else 0.55f

        val card = root.findViewById<View>(R.id.hero_focus_card)
        val bg = root.findViewById<ImageView>(R.id.iv_hero_bg)
        val title = root.findViewById<TextView>(R.id.tv_focus_title)
        val sub = root.findViewById<TextView>(R.id.tv_focus_sub)
        val kicker = root.findViewById<TextView>(R.id.tv_focus_kicker)

        val focus = focusPlant(plants)
        // With no plant, the card shows placeholder texts and the default image and opens
        // add-plant; the return skips the focus binding below.
        if (focus == null) {
            kicker.setText(R.string.discover_focus_kicker)
            title.setText(R.string.discover_focus_empty_title)
            sub.setText(R.string.discover_focus_empty_sub)
            bg.load(R.drawable.img_home_hero) {
                crossfade(true)
            }
            card.setOnClickListener { openAddPlant() }
            return
        }

        // The kicker tells a pinned focus apart from the fallback first plant.
        kicker.text = if (focus.pinned) "置顶聚焦" else "重点关注"
        title.text = focus.name
        val statusLabel = PlantDisplayHelper.statusLabel(requireContext(), focus.status)
        sub.text = buildString {
            append(statusLabel)
            append(" · ")
            append(waterCountdownText(focus))
            append(" · ")
            append(fertCountdownText(focus))
        }

        // A null or blank cover goes straight to the fallback drawable; a URI that fails to load
        // ends on the same drawable through error().
        val cover = focus.coverUri
        if (!cover.isNullOrBlank()) {
            bg.load(cover) {
                crossfade(true)
                placeholder(R.drawable.img_plant_hero_fallback)
                error(R.drawable.img_plant_hero_fallback)
            }
        } else {
            bg.load(R.drawable.img_plant_hero_fallback) { crossfade(true) }
        }
        // The listener is replaced on each emission and captures the current focus id.
        card.setOnClickListener {
            startActivity(PlantDetailActivity.intent(requireContext(), focus.id))
        }
    }

    /**
     * Buckets the logs into two seven-slot arrays ordered from oldest to newest, with slot 6 of
     * thisWeek being today. Example: a log from 2 days ago gives daysAgo 2 and goes to
     * thisWeek[4]; a log from 9 days ago goes to lastWeek[4], the same weekday column one week
     * earlier.
     */
    private fun bindTrendChart(logs: List<CareLogEntity>) {
        val thisWeek = IntArray(7)
        val lastWeek = IntArray(7)
        val todayStart = startOfDayOffset(0)
        for (log in logs) {
            val dayStart = com.example.androidemptyproject.util.CareScheduleHelper.startOfDay(log.createdAt)
            // Rounded, so a day shortened by a daylight-saving change still counts as a whole day.
            val daysAgo = Math.round((todayStart - dayStart).toDouble() / MILLIS_PER_DAY).toInt()
            // A daysAgo value outside 0..13, such as a negative one from a future timestamp, is
            // ignored.
            if (daysAgo in 0..6) {
                thisWeek[6 - daysAgo]++
            } else if (daysAgo in 7..13) {
                lastWeek[13 - daysAgo]++
            }
        }
        // The labels run from six days ago up to today, matching the slot order. Today shows "今";
        // the other days take DAY_OF_WEEK - 1 as an index, so Sunday (1) maps to index 0.
        val labels = (-6..0).map { offset ->
            if (offset == 0) {
                "今"
            } else {
                val cal = java.util.Calendar.getInstance()
                cal.add(java.util.Calendar.DAY_OF_YEAR, offset)
                arrayOf("日", "一", "二", "三", "四", "五", "六")[cal.get(java.util.Calendar.DAY_OF_WEEK) - 1]
            }
        }
        trendChart.setData(thisWeek, lastWeek, labels)
        // The summary shows the total count for each of the two weeks.
        tvTrendSummary.text = getString(
            R.string.discover_trend_summary_fmt,
            thisWeek.sum(),
            lastWeek.sum()
        )
    }

    /**
     * Returns local midnight of the day offsetDays away from now, in the default time zone. Adding
     * to DAY_OF_YEAR rolls over month and year boundaries.
     */
    private fun startOfDayOffset(offsetDays: Int): Long {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, offsetDays)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    private fun rebuildFilterChips() {
        // The row is rebuilt from scratch so that only the chip matching selectedFilter is drawn
        // as selected.
        chipRow.removeAllViews()
        // The last three keys are compared directly with PlantEntity.status, so they must equal
        // the stored status strings.
        val opts = listOf(
            FILTER_ALL to getString(R.string.plants_filter_all),
            FILTER_DUE to getString(R.string.discover_filter_due),
            "healthy" to getString(R.string.stat_healthy),
            "dormant" to getString(R.string.stat_dormant),
            "sick" to getString(R.string.stat_sick),
        )
        for ((value, label) in opts) {
            val selected = selectedFilter == value
            chipRow.addView(
                ObserveChips.textChip(
                    requireContext(),
                    label,
                    selected,
                ) {
                    // The order matters: store the choice, redraw the chips, then filter again.
                    selectedFilter = value
                    rebuildFilterChips()
                    applyListFilter()
                }
            )
        }
    }

    private fun applyListFilter() {
        // A plant must pass both tests; the name search is a case-insensitive substring match.
        val filtered = lastPlants.filter { p ->
            val matchSearch = searchQuery.isEmpty() ||
                p.name.contains(searchQuery, ignoreCase = true)
            val matchStatus = when (selectedFilter) {
                FILTER_ALL -> true
                FILTER_DUE -> PlantWaterHelper.isWaterDue(p)
                else -> p.status == selectedFilter
            }
            matchSearch && matchStatus
        }
        adapter.submit(filtered)
        // The empty view also appears when the filters exclude every plant, not only when no
        // plants exist.
        emptyPlants.isVisible = filtered.isEmpty()
        rv.isVisible = filtered.isNotEmpty()
    }

    private fun bindPlantLibraryChips(root: View) {
        // Returns without doing anything if the inflated layout has no library row.
        val row = root.findViewById<LinearLayout>(R.id.library_chip_row) ?: return
        row.removeAllViews()
        // Only the first 12 profiles get a chip, and these chips are never shown as selected.
        FragranceCareLibrary.profiles.take(12).forEach { profile ->
            row.addView(
                ObserveChips.textChip(requireContext(), profile.name, false) {
                    showPlantProfile(profile)
                }
            )
        }
    }

    private fun showPlantProfile(profile: CareCardProfile) {
        PlantCareDetailDialog.show(requireContext(), profile)
    }

    private fun quickWaterPlant(plant: PlantEntity) {
        // Uses the fragment's lifecycleScope rather than the view's, so the write is tied to the
        // fragment's lifecycle and not the view's.
        lifecycleScope.launch {
            gardenApi.recordWater(plant.id)
            Toast.makeText(
                requireContext(),
                getString(R.string.discover_quick_water_done, plant.name),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun batchMarkWatered() {
        if (lastPlants.isEmpty()) {
            Toast.makeText(requireContext(), R.string.plants_empty_title, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            // Waters each cached plant one after another in a single coroutine; if a call throws,
            // the loop stops and no toast is shown.
            for (p in lastPlants) {
                gardenApi.recordWater(p.id)
            }
            Toast.makeText(
                requireContext(),
                R.string.care_batch_water_done,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun openAddPlant() {
        startActivity(Intent(requireContext(), AddPlantActivity::class.java))
    }

    /**
     * Returns "due today" when the plant has never been cared for (lastCareAt <= 0). Otherwise the
     * next watering is lastCareAt plus at least one day's interval, and an overdue time under a
     * full day still reads as due today. Example: with a 3-day interval and the last care 4.5 days
     * ago, next was 1.5 days ago, so overdueDays is 1. With 0.2 days left, ceil gives 1.
     */
    private fun waterCountdownText(p: PlantEntity): String {
        val now = System.currentTimeMillis()
        if (p.lastCareAt <= 0) return getString(R.string.discover_water_due_today)
        val intervalMs = p.waterIntervalDays.coerceAtLeast(1) * TimeUnit.DAYS.toMillis(1)
        val next = p.lastCareAt + intervalMs
        return when {
            now >= next -> {
                val overdueDays = TimeUnit.MILLISECONDS.toDays(now - next).toInt()
                if (overdueDays <= 0) getString(R.string.discover_water_due_today)
                else getString(R.string.discover_water_overdue_fmt, overdueDays)
            }
            else -> {
                val daysLeft = ceil((next - now).toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
                getString(R.string.discover_water_in_days_fmt, daysLeft.coerceAtLeast(1))
            }
        }
    }

    /**
     * Uses the same lastCareAt as the water countdown but with fertilizeIntervalDays; any overdue
     * time reads as due today, with no day count.
     */
    private fun fertCountdownText(p: PlantEntity): String {
        val now = System.currentTimeMillis()
        if (p.lastCareAt <= 0) return getString(R.string.discover_fert_due_today)
        val intervalMs = p.fertilizeIntervalDays.coerceAtLeast(1) * TimeUnit.DAYS.toMillis(1)
        val next = p.lastCareAt + intervalMs
        return when {
            now >= next -> getString(R.string.discover_fert_due_today)
            else -> {
                val daysLeft = ceil((next - now).toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
                getString(R.string.discover_fert_in_days_fmt, daysLeft.coerceAtLeast(1))
            }
        }
    }

    /**
     * Declared inner so that rows can call the fragment's countdown helpers.
     */
    private inner class CompactPlantAdapter(
        private val onOpen: (Long) -> Unit,
        private val onQuickWater: (PlantEntity) -> Unit,
    ) : RecyclerView.Adapter<CompactPlantAdapter.VH>() {

        private var items: List<PlantEntity> = emptyList()

        /**
         * Replaces the whole list and redraws every row, with no diffing.
         */
        fun submit(list: List<PlantEntity>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_plant_compact, parent, false)
            )

        override fun onBindViewHolder(holder: VH, position: Int) {
            val p = items[position]
            val ctx = holder.itemView.context
            holder.name.text = p.name
            holder.pinned.isVisible = p.pinned

            val dotColor = ContextCompat.getColor(ctx, PlantDisplayHelper.statusDotColorRes(p.status))
            // A new oval drawable is made on each bind, tinted with the status color.
            holder.dot.background = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(dotColor)
            }

            if (!p.coverUri.isNullOrBlank()) {
                holder.thumb.load(p.coverUri) {
                    crossfade(true)
                    transformations(CircleCropTransformation())
                    placeholder(R.drawable.img_plant_hero_fallback)
                    error(R.drawable.img_plant_hero_fallback)
                }
            } else {
                holder.thumb.load(R.drawable.img_plant_hero_fallback) {
                    transformations(CircleCropTransformation())
                }
            }

            // Both branches set the background and the text color, so a recycled row never keeps
            // the styling of its earlier plant.
            val overdue = PlantWaterHelper.isWaterDue(p)
            holder.waterTv.text = waterCountdownText(p)
            holder.waterTv.setBackgroundResource(
                if (overdue) R.drawable.bg_chip_selected else R.drawable.bg_field_rounded
            )
            holder.waterTv.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    if (overdue) R.color.leaf_dark else R.color.ink_muted
                )
            )
            holder.fertTv.text = fertCountdownText(p)

            // The listeners are bound again on each bind so they capture this row's plant.
            holder.btnWater.setOnClickListener { onQuickWater(p) }
            holder.itemView.setOnClickListener { onOpen(p.id) }
        }

        override fun getItemCount(): Int = items.size

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val thumb: ImageView = v.findViewById(R.id.iv_plant_thumb)
            val dot: View = v.findViewById(R.id.dot_status)
            val name: TextView = v.findViewById(R.id.tv_name)
            val pinned: ImageView = v.findViewById(R.id.iv_pinned)
            val waterTv: TextView = v.findViewById(R.id.tv_water_countdown)
            val fertTv: TextView = v.findViewById(R.id.tv_fert_countdown)
            val btnWater: TextView = v.findViewById(R.id.btn_quick_water)
        }
    }

    companion object {
        private const val FILTER_ALL = "all"
        private const val FILTER_DUE = "due"
        /**
         * The number of milliseconds in 24 hours, used to turn the gap between two midnights into
         * a count of days.
         */
        private const val MILLIS_PER_DAY = 86_400_000L
    }
}
