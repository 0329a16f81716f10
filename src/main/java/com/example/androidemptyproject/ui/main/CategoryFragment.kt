/*
 * Shows a guide page with four chapters (wiki, care, flower calendar, vegetable calendar),
 * fetching each chapter's content through FlowerBaodianRepository and drawing it into shared
 * views. onViewCreated looks up the views, draws the season task list and wires the solar-card
 * close button and the search box, then loadModules builds the chapter cards and calls
 * selectModule. selectModule stores the chapter code in currentModule, shows only the widgets that
 * chapter uses and starts one network load in lifecycleScope; each load caches its result in a
 * field and calls a bind method that rebuilds the list. Clicks on chips, region pills and months
 * change selectedType, calendarRegion or selectedMonth first, then rebind or reload, so every bind
 * method reads those fields as the current selection.
 */
package com.example.androidemptyproject.ui.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.CareParentTypeLabels
import com.example.androidemptyproject.data.FlowerBaodianRepository
import com.example.androidemptyproject.data.RegionClimate
import com.example.androidemptyproject.data.SeasonTasks
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.net.api.FlowerCalendarRowDto
import com.example.androidemptyproject.net.api.FlowerCategoryDto
import com.example.androidemptyproject.net.api.FlowerModuleDto
import com.example.androidemptyproject.net.base.NetworkResult
import com.example.androidemptyproject.ui.article.ArticleDetailActivity
import com.example.androidemptyproject.ui.baodian.CalendarMonthActivity
import com.example.androidemptyproject.util.FeaturePrefs
import com.example.androidemptyproject.util.SeasonTaskPrefs

import java.util.Calendar

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 宝典页：章节卡片切换（百科/养护/花历/菜历）；日历模块带地区、节气卡与 12 月轴，养护模块带类型筛选与搜索。
 */
class CategoryFragment : Fragment() {

    /**
     * Fixed description of one chapter: code is compared with currentModule and with
     * FlowerModuleDto.code, the two string resources fill the card label and the banner, and the
     * two drawables are the small card image and the large banner image.
     */
    private data class ChapterMeta(
        val code: String,
        val titleRes: Int,
        val descRes: Int,
        val cardImgRes: Int,
        val promoImgRes: Int
    )

    /**
     * One repository instance serves every load in this fragment: modules, categories, calendar
     * rows and articles.
     */
    private val repo = FlowerBaodianRepository()
    /**
     * Holds one of the four codes in chapters; isCare, isWiki and isCalendar test it, and the flower
     * calendar is the chapter shown first.
     */
    private var currentModule = "flower_calendar"
    /**
     * A group key produced by CareParentTypeLabels.groupKey; loadCare fills it only while it is
     * null, so a type chosen once stays selected after switching chapters and coming back.
     */
    private var selectedType: String? = null
    /**
     * The care categories from the latest successful load; bindTypeChips and bindPlants filter
     * this list locally, so typing a search or picking a chip makes no network call.
     */
    private var careCategories: List<FlowerCategoryDto> = emptyList()
    private var wikiCategories: List<FlowerCategoryDto> = emptyList()
    /**
     * Kept sorted by month after each load, and read by bindMonthDetailCard for the month card.
     */
    private var calendarRows: List<FlowerCalendarRowDto> = emptyList()
    private var calendarJob: Job? = null
    /**
     * Sent to repo.calendar and shown in the month card title; the region pills replace it.
     */
    private var calendarRegion: String = "华北"
    /**
     * One-based month, because Calendar.MONTH counts from zero: in March it yields 2, stored as 3.
     */
    private var selectedMonth: Int = Calendar.getInstance().get(Calendar.MONTH) + 1

    private lateinit var chapterCardRow: LinearLayout
    private lateinit var ivChapterPromo: ImageView
    private lateinit var tvChapterPromoTitle: TextView
    private lateinit var tvChapterPromoDesc: TextView
    private lateinit var typeScroll: HorizontalScrollView
    private lateinit var typeRow: LinearLayout
    private lateinit var rvMonthAxis: RecyclerView
    private lateinit var cardMonthDetail: View
    private lateinit var rvCategories: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var etSearch: EditText
    private lateinit var calendarHeader: View
    private lateinit var regionPanel: View
    /**
     * Nullable and always used with ?., so a layout without this view still binds.
     */
    private var tvSelectedHint: TextView? = null

    /**
     * The order of this list sets the order of the chapter cards, and its first entry is the
     * banner used when currentModule matches no chapter.
     */
    private val chapters = listOf(
        ChapterMeta("wiki", R.string.baodian_mod_wiki_short, R.string.baodian_promo_wiki_desc, R.drawable.img_mod_wiki, R.drawable.img_tab_promo_wiki),
        ChapterMeta("care", R.string.baodian_mod_care_short, R.string.baodian_promo_care_desc, R.drawable.img_mod_care, R.drawable.img_tab_promo_care),
        ChapterMeta("flower_calendar", R.string.baodian_mod_flower_cal_short, R.string.baodian_promo_flower_desc, R.drawable.img_mod_flower, R.drawable.img_tab_promo_cal_flower),
        ChapterMeta("veg_calendar", R.string.baodian_mod_veg_cal_short, R.string.baodian_promo_veg_desc, R.drawable.img_mod_veg, R.drawable.img_tab_promo_cal_veg)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_category, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chapterCardRow = view.findViewById(R.id.chapter_card_row)
        ivChapterPromo = view.findViewById(R.id.iv_chapter_promo)
        tvChapterPromoTitle = view.findViewById(R.id.tv_chapter_promo_title)
        tvChapterPromoDesc = view.findViewById(R.id.tv_chapter_promo_desc)
        typeScroll = view.findViewById(R.id.type_scroll)
        typeRow = view.findViewById(R.id.type_row)
        rvMonthAxis = view.findViewById(R.id.rv_month_axis)
        cardMonthDetail = view.findViewById(R.id.card_month_detail)
        rvCategories = view.findViewById(R.id.rv_l3)
        progress = view.findViewById(R.id.progress)
        etSearch = view.findViewById(R.id.et_search)
        calendarHeader = view.findViewById(R.id.calendar_header)
        regionPanel = view.findViewById(R.id.region_panel)
        tvSelectedHint = view.findViewById(R.id.tv_selected_hint)

        // The month axis scrolls sideways; both lists turn off nested scrolling so they don't pass
        // scroll events to an enclosing scrolling parent.
        rvMonthAxis.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvMonthAxis.isNestedScrollingEnabled = false
        rvCategories.isNestedScrollingEnabled = false

        // Season tasks are drawn once here and do not depend on the selected chapter.
        bindSeasonTasks(view)

        // The dismissal is saved in FeaturePrefs, so updateSolarCard keeps the card hidden on
        // later chapter switches; hiding it here takes effect at once.
        calendarHeader.findViewById<View>(R.id.btn_close_solar).setOnClickListener {
            FeaturePrefs.dismissSolarCard()
            calendarHeader.findViewById<View>(R.id.card_solar).visibility = View.GONE
        }

        // Only the care chapter reacts to typing; each edit reruns bindPlants on the cached list.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { if (isCare()) bindPlants() }
        })

        // Runs last because it touches progress and chapterCardRow, which the lookups above must
        // set first.
        loadModules()
    }

    /**
     * Rebuilds the whole task list from SeasonTaskPrefs on every call; it quietly returns when the
     * layout has no task container.
     */
    private fun bindSeasonTasks(root: View) {
        val box = root.findViewById<LinearLayout>(R.id.season_task_list) ?: return
        box.removeAllViews()
        SeasonTasks.thisMonth.forEach { task ->
            val done = SeasonTaskPrefs.isDone(task.id)
            val row = layoutInflater.inflate(R.layout.item_season_task_row, box, false)
            row.findViewById<TextView>(R.id.tv_task).text = task.title
            row.findViewById<ImageView>(R.id.iv_check).setImageResource(
                if (done) R.drawable.ic_check_circle_filled else R.drawable.ic_check_circle_outline
            )
            // Finished tasks stay visible but are dimmed.
            row.alpha = if (done) 0.72f else 1f
            row.setOnClickListener {
                // Reads the stored flag again instead of the captured done, then redraws every row
                // through the recursive call, so the check icon and alpha match the saved state.
                SeasonTaskPrefs.setDone(task.id, !SeasonTaskPrefs.isDone(task.id))
                bindSeasonTasks(root)
            }
            box.addView(row)
        }
    }

    /** 取出 MainActivity 暂存的宝典模块并切换过去 */
    fun applyPendingModule() {
        (activity as? MainActivity)?.consumePendingBaodianModule()?.let { selectModule(it) }
    }

    private fun isCare() = currentModule == "care"
    private fun isWiki() = currentModule == "wiki"
    /**
     * Both calendar codes count as calendar, so they share the header, the region pills and the
     * month axis.
     */
    private fun isCalendar() = currentModule == "flower_calendar" || currentModule == "veg_calendar"

    /**
     * Uses remote module data only for labels: on failure it builds the cards from an empty list,
     * and each card falls back to its local title. After that it shows currentModule, and
     * applyPendingModule may then switch to a chapter the host activity stored.
     */
    private fun loadModules() {
        lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val res = repo.modules()) {
                is NetworkResult.Success -> bindChapters(res.data)
                is NetworkResult.Failure -> bindChapters(emptyList())
            }
            progress.visibility = View.GONE
            selectModule(currentModule)
            applyPendingModule()
        }
    }

    /**
     * Makes one card for each local ChapterMeta, not for each remote module; a remote entry with
     * the same code only replaces the label, and only when that label is not blank.
     */
    private fun bindChapters(remote: List<FlowerModuleDto>) {
        chapterCardRow.removeAllViews()
        chapters.forEach { meta ->
            val row = layoutInflater.inflate(R.layout.item_chapter_card, chapterCardRow, false)
            val remoteMeta = remote.find { it.code == meta.code }
            row.findViewById<ImageView>(R.id.iv_chapter).setImageResource(meta.cardImgRes)
            row.findViewById<TextView>(R.id.tv_chapter_label).text =
                remoteMeta?.label?.takeIf { it.isNotBlank() } ?: getString(meta.titleRes)
            // The tag carries the chapter code, which updateChapterSelectionAndBanner compares
            // with currentModule to highlight the card.
            row.tag = meta.code
            row.setOnClickListener { selectModule(meta.code) }
            chapterCardRow.addView(row)
        }
    }

    /**
     * Highlights the card whose tag equals currentModule and dims the others to 0.84 alpha, then
     * fills the banner from the matching ChapterMeta.
     */
    private fun updateChapterSelectionAndBanner() {
        for (i in 0 until chapterCardRow.childCount) {
            val child = chapterCardRow.getChildAt(i)
            val selected = child.tag == currentModule
            child.setBackgroundResource(if (selected) R.drawable.bg_chip_selected else R.drawable.bg_card_rounded)
            child.alpha = if (selected) 1f else 0.84f
        }
        val meta = chapters.find { it.code == currentModule } ?: chapters[0]
        ivChapterPromo.setImageResource(meta.promoImgRes)
        tvChapterPromoTitle.setText(meta.titleRes)
        tvChapterPromoDesc.setText(meta.descRes)
    }

    /**
     * Order matters: state first, then cards and banner, then the visibility table, then the load.
     * Care shows the search box, type chips and grid; wiki shows only the grid and hint; both
     * calendars hide the grid and hint and show the header, region pills, month axis and month
     * card.
     */
    private fun selectModule(code: String) {
        currentModule = code
        updateChapterSelectionAndBanner()
        etSearch.visibility = if (isCare()) View.VISIBLE else View.GONE
        calendarHeader.visibility = if (isCalendar()) View.VISIBLE else View.GONE
        regionPanel.visibility = if (isCalendar()) View.VISIBLE else View.GONE
        rvMonthAxis.visibility = if (isCalendar()) View.VISIBLE else View.GONE
        cardMonthDetail.visibility = if (isCalendar()) View.VISIBLE else View.GONE
        rvCategories.visibility = if (isCalendar()) View.GONE else View.VISIBLE
        typeScroll.visibility = if (isCare()) View.VISIBLE else View.GONE
        tvSelectedHint?.visibility = if (isCalendar()) View.GONE else View.VISIBLE

        // The climate text and the solar card depend only on region, module and date, so they
        // update before the calendar load finishes.
        if (isCalendar()) {
            updateClimateStrip()
            updateSolarCard()
        }

        when {
            isCare() -> loadCare()
            isWiki() -> loadWiki()
            isCalendar() -> loadCalendar(code)
        }
    }

    /**
     * On success it stores the list and, when no type is chosen yet, picks the first of the sorted
     * group keys. For example, categories in groups B, A, B give the set {A, B}, and the first key
     * after sortKeys becomes selectedType. The chips are built before the grid. On failure a toast
     * shows, and earlier data stays on screen.
     */
    private fun loadCare() {
        lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val res = repo.categories("care")) {
                is NetworkResult.Success -> {
                    careCategories = res.data
                    if (selectedType == null) {
                        val keys = careCategories.map { CareParentTypeLabels.groupKey(it.parentTypeValue) }.toSet()
                        selectedType = CareParentTypeLabels.sortKeys(keys).firstOrNull()
                    }
                    bindTypeChips()
                    bindPlants()
                }
                is NetworkResult.Failure -> Toast.makeText(requireContext(), res.message, Toast.LENGTH_SHORT).show()
            }
            progress.visibility = View.GONE
        }
    }

    /**
     * Loads wiki categories and shows them unfiltered; on failure only a toast appears.
     */
    private fun loadWiki() {
        lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val res = repo.categories("wiki")) {
                is NetworkResult.Success -> {
                    wikiCategories = res.data
                    bindWiki()
                }
                is NetworkResult.Failure -> Toast.makeText(requireContext(), res.message, Toast.LENGTH_SHORT).show()
            }
            progress.visibility = View.GONE
        }
    }

    /**
     * The module argument picks the flower or vegetable calendar and calendarRegion picks the
     * region. Rows are sorted by month, and the region pills are rebuilt on every load so the
     * highlighted pill follows calendarRegion.
     */
    private fun loadCalendar(module: String) {
        // A newer load replaces one still in flight, so an earlier region's or module's rows never
        // overwrite it.
        calendarJob?.cancel()
        calendarJob = lifecycleScope.launch {
            progress.visibility = View.VISIBLE
            when (val res = repo.calendar(module, region = calendarRegion)) {
                is NetworkResult.Success -> {
                    calendarRows = res.data.sortedBy { it.month }
                    bindCalendarChrome()
                    bindMonthsAxis()
                }
                is NetworkResult.Failure -> Toast.makeText(requireContext(), res.message, Toast.LENGTH_SHORT).show()
            }
            progress.visibility = View.GONE
        }
    }

    /**
     * Groups categories by group key in a linked map, so each key's categories stay in list order,
     * and labels each chip with its count, for example a group holding 3 categories gives "<label>
     * 3". A chip click stores the key, rebuilds the chips to move the highlight, then filters the
     * grid.
     */
    private fun bindTypeChips() {
        val grouped = linkedMapOf<String, MutableList<FlowerCategoryDto>>()
        careCategories.forEach {
            val key = CareParentTypeLabels.groupKey(it.parentTypeValue)
            grouped.getOrPut(key) { mutableListOf() }.add(it)
        }
        val typeKeys = CareParentTypeLabels.sortKeys(grouped.keys)
        typeScroll.visibility = View.VISIBLE
        bindChips(typeKeys.map { it to "${CareParentTypeLabels.label(it)} ${grouped[it]?.size ?: 0}" }, selectedType) {
            selectedType = it
            bindTypeChips()
            bindPlants()
        }
    }

    /**
     * Wiki uses the same two-column grid and tile layout as care, but with no type filter or
     * search.
     */
    private fun bindWiki() {
        typeScroll.visibility = View.GONE
        rvCategories.layoutManager = GridLayoutManager(requireContext(), 2)
        rvCategories.adapter = PlantAdapter(R.layout.item_plant_tile, wikiCategories) { openArticle(it) }
        tvSelectedHint?.text = getString(R.string.baodian_wiki_hint, wikiCategories.size)
        tvSelectedHint?.visibility = View.VISIBLE
    }

    /**
     * Filters first by selected group, then by case-insensitive substring on the name. The query
     * is trimmed, so " rose " matches "Wild Rose". A null type keeps every category. A new adapter
     * replaces the old one on each call, and the hint shows the type label and the count left.
     */
    private fun bindPlants() {
        val type = selectedType
        var items = if (type == null) careCategories else careCategories.filter { CareParentTypeLabels.groupKey(it.parentTypeValue) == type }
        val query = etSearch.text?.toString()?.trim().orEmpty()
        if (query.isNotBlank()) {
            items = items.filter { it.name.contains(query, ignoreCase = true) }
        }
        rvCategories.layoutManager = GridLayoutManager(requireContext(), 2)
        rvCategories.adapter = PlantAdapter(R.layout.item_plant_tile, items) { openArticle(it) }
        tvSelectedHint?.text = getString(
            R.string.baodian_type_hint,
            CareParentTypeLabels.label(type),
            items.size
        )
        tvSelectedHint?.visibility = View.VISIBLE
    }

    /**
     * Each region label is the climate emoji, a space and the region code; with no climate info
     * the emoji part is empty. A click stores the region, refreshes the climate text and reloads
     * the calendar, and that load redraws the pills with the new selection.
     */
    private fun bindCalendarChrome() {
        val regions = FlowerBaodianRepository.REGIONS.map { code ->
            val emoji = RegionClimate.info(code)?.emoji ?: ""
            code to "$emoji $code"
        }
        bindRegionPills(
            row = regionPanel.findViewById(R.id.region_row),
            items = regions,
            selected = calendarRegion
        ) { region ->
            calendarRegion = region
            updateClimateStrip()
            loadCalendar(currentModule)
        }
    }

    /**
     * Rebuilds the pill row from scratch. Only the pill whose code equals selected gets the
     * selected background, dark leaf text and fake bold; a null selected leaves every pill plain.
     */
    private fun bindRegionPills(
        row: LinearLayout,
        items: List<Pair<String, String>>,
        selected: String?,
        onClick: (String) -> Unit
    ) {
        row.removeAllViews()
        items.forEach { (code, label) ->
            val pill = layoutInflater.inflate(R.layout.item_region_pill, row, false)
            val tv = pill.findViewById<TextView>(R.id.tv_pill)
            tv.text = label
            val sel = code == selected
            tv.setBackgroundResource(if (sel) R.drawable.bg_region_pill_selected else R.drawable.bg_region_pill)
            tv.setTextColor(ContextCompat.getColor(requireContext(), if (sel) R.color.leaf_dark else R.color.ink))
            tv.paint.isFakeBoldText = sel
            tv.setOnClickListener { onClick(code) }
            row.addView(pill)
        }
    }

    /**
     * The adapter keeps the selected month it was built with, so a month click stores the month
     * and builds a new adapter to move the highlight. Scrolling clamps the index into 0..11, so
     * month 12 goes to position 11.
     */
    private fun bindMonthsAxis() {
        val months = (1..12).toList()
        rvMonthAxis.adapter = MonthAxisAdapter(months, selectedMonth) { month ->
            selectedMonth = month
            bindMonthsAxis()
            bindMonthDetailCard(month)
        }
        val idx = (selectedMonth - 1).coerceIn(0, 11)
        rvMonthAxis.scrollToPosition(idx)
        bindMonthDetailCard(selectedMonth)
    }

    /**
     * Uses the first row whose month matches. Only non-blank fields become lines, always in the
     * order sow, plant, cut, move, harvest. A missing row, or one with every field blank, shows
     * the empty-month text instead.
     */
    private fun bindMonthDetailCard(month: Int) {
        val row = calendarRows.find { it.month == month }
        val title = cardMonthDetail.findViewById<TextView>(R.id.tv_month_detail_title)
        val body = cardMonthDetail.findViewById<TextView>(R.id.tv_month_detail_body)
        val btn = cardMonthDetail.findViewById<View>(R.id.btn_open_month_detail)
        title.text = getString(R.string.calendar_month_title, calendarRegion, month)
        if (row == null) {
            body.setText(R.string.baodian_empty_month)
        } else {
            val lines = listOfNotNull(
                row.sowing?.takeIf { it.isNotBlank() }?.let { "🌱 ${getString(R.string.cal_section_sow)}：$it" },
                row.planting?.takeIf { it.isNotBlank() }?.let { "🪴 ${getString(R.string.cal_section_plant)}：$it" },
                row.cutting?.takeIf { it.isNotBlank() }?.let { "✂️ ${getString(R.string.cal_section_cut)}：$it" },
                row.transplant?.takeIf { it.isNotBlank() }?.let { "🔄 ${getString(R.string.cal_section_move)}：$it" },
                row.harvest?.takeIf { it.isNotBlank() }?.let { "🧺 ${getString(R.string.cal_section_harvest)}：$it" }
            )
            body.text = if (lines.isEmpty()) getString(R.string.baodian_empty_month) else lines.joinToString("\n")
        }
        // The button opens the month screen with the module, region and month present when the
        // card was bound.
        btn.setOnClickListener {
            CalendarMonthActivity.start(requireContext(), currentModule, calendarRegion, month)
        }
    }

    /**
     * Chips are built in code, not inflated. A background resource of 0 clears the background on
     * unselected chips, padding is in pixels, and the minimum height comes from the touch-size
     * dimension.
     */
    private fun bindChips(items: List<Pair<String, String>>, selected: String?, onClick: (String) -> Unit) {
        typeRow.removeAllViews()
        items.forEach { (key, label) ->
            val chip = TextView(requireContext()).apply {
                text = label
                textSize = 13f
                setPadding(20, 12, 20, 12)
                setBackgroundResource(if (key == selected) R.drawable.bg_chip_selected else 0)
                setTextColor(
                    ContextCompat.getColor(requireContext(), if (key == selected) R.color.leaf else R.color.ink_muted)
                )
                minHeight = resources.getDimensionPixelSize(R.dimen.min_touch)
                gravity = Gravity.CENTER
                setOnClickListener { onClick(key) }
            }
            typeRow.addView(chip)
        }
    }

    /**
     * Asks for at most one article in the category and opens the first one; an empty result shows
     * the no-article toast, and a failure shows the error message.
     */
    private fun openArticle(cat: FlowerCategoryDto) {
        lifecycleScope.launch {
            when (val res = repo.articles(cat.moduleCode, cat.id, size = 1)) {
                is NetworkResult.Success ->
                    res.data.items.firstOrNull()?.id?.let { ArticleDetailActivity.start(requireContext(), it) }
                        ?: Toast.makeText(requireContext(), R.string.baodian_no_article, Toast.LENGTH_SHORT).show()
                is NetworkResult.Failure -> Toast.makeText(requireContext(), res.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Regions without climate info get an empty strip instead of stale text.
     */
    private fun updateClimateStrip() {
        val info = RegionClimate.info(calendarRegion)
        calendarHeader.findViewById<TextView>(R.id.tv_climate).text =
            if (info != null) "${info.provinces}\n${info.climate}" else ""
    }

    /**
     * Only flower_calendar takes the flower branch; veg_calendar, or any other code, gets the
     * vegetable background, subtitle and quote. The card stays hidden while the dismissal flag is
     * set.
     */
    private fun updateSolarCard() {
        val term = SolarTermTips.currentTerm()
        val isFlower = currentModule == "flower_calendar"
        val card = calendarHeader.findViewById<View>(R.id.card_solar)
        card.setBackgroundResource(if (isFlower) R.drawable.bg_solar_card_flower else R.drawable.bg_solar_card_veg)
        card.visibility = if (FeaturePrefs.isSolarCardDismissed) View.GONE else View.VISIBLE
        calendarHeader.findViewById<TextView>(R.id.tv_solar_kicker)?.text = getString(R.string.baodian_solar_kicker)
        calendarHeader.findViewById<TextView>(R.id.tv_solar_title).text = term.name
        calendarHeader.findViewById<TextView>(R.id.tv_solar_sub).text =
            if (isFlower) SolarTermTips.subtitleForFlower(term) else SolarTermTips.subtitleForVeg(term)
        calendarHeader.findViewById<TextView>(R.id.tv_solar_quote).text =
            if (isFlower) term.flowerQuote else term.vegQuote
    }

    /**
     * Prefers the trimmed image URL and loads it with Coil into the image view. If loading fails,
     * or there is no URL, it shows the trimmed icon text instead, or a leaf emoji when that is
     * empty too.
     */
    private fun bindThumb(item: FlowerCategoryDto, iv: ImageView, tvEmoji: TextView) {
        val url = item.imageUrl?.trim().orEmpty()
        val emoji = item.icon?.trim().orEmpty()
        if (url.isNotEmpty()) {
            tvEmoji.visibility = View.GONE
            iv.visibility = View.VISIBLE
            val loader = Coil.imageLoader(iv.context)
            loader.enqueue(
                ImageRequest.Builder(iv.context)
                    .data(url)
                    .target(iv)
                    .listener(object : ImageRequest.Listener {
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            iv.visibility = View.GONE
                            tvEmoji.visibility = View.VISIBLE
                            tvEmoji.text = emoji.ifEmpty { "🌿" }
                        }
                    })
                    .build()
            )
        } else {
            iv.visibility = View.GONE
            tvEmoji.visibility = View.VISIBLE
            tvEmoji.text = emoji.ifEmpty { "🌿" }
        }
    }

    /**
     * Reuses the region pill layout so months look like region pills; the selected month is fixed
     * for the adapter's life, and bindMonthsAxis replaces the adapter when it changes.
     */
    private inner class MonthAxisAdapter(
        private val months: List<Int>,
        private val selectedMonth: Int,
        private val onSelect: (Int) -> Unit
    ) : RecyclerView.Adapter<MonthAxisAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tv: TextView = v.findViewById(R.id.tv_pill)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = layoutInflater.inflate(R.layout.item_region_pill, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val m = months[position]
            val sel = m == selectedMonth
            holder.tv.text = getString(R.string.calendar_month_short, m)
            holder.tv.setBackgroundResource(if (sel) R.drawable.bg_region_pill_selected else R.drawable.bg_region_pill)
            holder.tv.setTextColor(ContextCompat.getColor(requireContext(), if (sel) R.color.leaf_dark else R.color.ink))
            holder.tv.paint.isFakeBoldText = sel
            holder.tv.setOnClickListener { onSelect(m) }
        }

        override fun getItemCount() = months.size
    }

    /**
     * The layout is passed in, so icon, emoji and meta views are nullable. Tiles without them
     * still bind the name and click.
     */
    private inner class PlantAdapter(
        private val layout: Int,
        private val items: List<FlowerCategoryDto>,
        private val onClick: (FlowerCategoryDto) -> Unit
    ) : RecyclerView.Adapter<PlantAdapter.VH>() {

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val iv: ImageView? = v.findViewById(R.id.iv_icon)
            val emoji: TextView? = v.findViewById(R.id.tv_icon_emoji)
            val name: TextView = v.findViewById(R.id.tv_name)
            val meta: TextView? = v.findViewById(R.id.tv_meta)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = layoutInflater.inflate(layout, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.name.text = item.name
            holder.meta?.text = CareParentTypeLabels.label(item.parentTypeValue)
            // A thumbnail is drawn only when the layout has both the image view and the emoji
            // view.
            holder.iv?.let { iv -> holder.emoji?.let { tvEmoji -> bindThumb(item, iv, tvEmoji) } }
            holder.itemView.setOnClickListener { onClick(item) }
        }

        override fun getItemCount() = items.size
    }
}
