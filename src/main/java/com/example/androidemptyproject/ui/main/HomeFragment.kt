/*
 * Drives a home screen that combines four tool shortcut cards, a nutrient contract card, a
 * searchable list of handbook articles and a filterable list of diary entries. onViewCreated wires
 * the views and click handlers. Then, while the view is at least STARTED, it reloads the handbook
 * and the board and collects two repository streams: the latest contract feeds bindContractCard
 * and the diary list feeds latestDiaries. bindHandbook and bindDiaryList rebuild their lists from
 * the fields handbook, handbookQuery, latestDiaries, filter and plantNames, so any change to one
 * of these must be followed by the matching bind call. refreshBoard overwrites the dew and bloom
 * card subtitles with live values and runs again on each resume after setup.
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.Coil
import coil.request.ImageRequest
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.NutrientCalcEngine
import com.example.androidemptyproject.data.SolarTermTips
import com.example.androidemptyproject.data.handbook.HandbookArticle
import com.example.androidemptyproject.data.handbook.HandbookRepository
import com.example.androidemptyproject.data.local.DiaryEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.NutrientContractEntity
import com.example.androidemptyproject.ui.diary.BloomPlanActivity
import com.example.androidemptyproject.ui.diary.DewCareActivity
import com.example.androidemptyproject.ui.diary.DiaryDetailActivity
import com.example.androidemptyproject.ui.diary.FertGuideActivity
import com.example.androidemptyproject.ui.diary.LeafClinicActivity
import com.example.androidemptyproject.ui.diary.NutrientContractActivity
import com.example.androidemptyproject.ui.diary.ObserveChips
import com.example.androidemptyproject.ui.diary.WriteDiaryActivity
import com.example.androidemptyproject.ui.handbook.HandbookDetailActivity
import com.example.androidemptyproject.util.DewSkipStore
import com.example.androidemptyproject.util.PlantWaterHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 养花工坊首页：今日养花工具 + 观察日志 + 月度业界资讯
 */
class HomeFragment : Fragment() {

    /**
     * Both data sources are built in onViewCreated from the fragment context, and onResume checks
     * that localRepo is initialized before using them.
     */
    private lateinit var localRepo: LocalDataRepository
    private lateinit var garden: GardenLocalApi
    private lateinit var rvObserve: RecyclerView
    private lateinit var rvHandbook: RecyclerView
    private lateinit var emptyObserve: View
    private lateinit var emptyHandbook: View
    private lateinit var filterRow: LinearLayout
    /**
     * Shown or hidden by the feed toggle button, while tvFeedToggle carries the matching collapse
     * or expand label.
     */
    private lateinit var collapsibleContainer: View
    private lateinit var tvFeedToggle: TextView

    /**
     * Map from plant id to plant name. refreshBoard replaces it and DiaryAdapter receives it,
     * showing an empty name for any id that is not in it.
     */
    private var plantNames: Map<Long, String> = emptyMap()
    /** The refreshBoard load in flight; a newer one cancels it so an older read never lands last. */
    private var boardJob: Job? = null
    /**
     * Holds the last list emitted by observeDiaries. bindDiaryList filters this copy instead of
     * querying again, so changing the filter redraws without a new load.
     */
    private var latestDiaries: List<DiaryEntity> = emptyList()
    /**
     * Articles from the last reloadAll. It stays empty until the first load finishes, which makes
     * bindHandbook show the empty view.
     */
    private var handbook: List<HandbookArticle> = emptyList()
    /**
     * Holds the trimmed search text, and a blank value means no filtering.
     */
    private var handbookQuery = ""
    /**
     * Holds FILTER_ALL, FILTER_MONTH or a phenology key such as "bud". Both the chip selection and
     * the diary filtering read it.
     */
    private var filter = FILTER_ALL
    /**
     * Starts true, so the first tap on the toggle hides the container.
     */
    private var feedExpanded = true
    /**
     * Formats diary times as month-day and 24-hour time in the Chinese locale, e.g. 03-15 08:30.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    /**
     * The repositories must be assigned before the lifecycle block at the end starts, because
     * reloadAll, refreshBoard and the collectors all use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        localRepo = LocalDataRepository(requireContext())
        garden = GardenLocalApi(requireContext())

        rvObserve = view.findViewById(R.id.rv_feed)
        rvHandbook = view.findViewById(R.id.rv_handbook)
        emptyObserve = view.findViewById(R.id.empty_observe)
        emptyHandbook = view.findViewById(R.id.empty_handbook)
        filterRow = view.findViewById(R.id.filter_row)
        collapsibleContainer = view.findViewById(R.id.collapsible_feed_container)
        tvFeedToggle = view.findViewById(R.id.tv_feed_toggle)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe)

        rvObserve.layoutManager = LinearLayoutManager(requireContext())
        rvHandbook.layoutManager = LinearLayoutManager(requireContext())
        rvObserve.isNestedScrollingEnabled = false
        rvHandbook.isNestedScrollingEnabled = false
        swipe.setColorSchemeResources(R.color.brand_primary)
        // A pull-to-refresh passes the swipe layout so reloadAll can stop the spinner afterwards.
        // The automatic load passes null.
        swipe.setOnRefreshListener { reloadAll(swipe) }

        // The header shows the current solar term's name and its flower quote, joined by a middle
        // dot.
        val term = SolarTermTips.currentTerm()
        view.findViewById<TextView>(R.id.tv_workshop_solar).text =
            "${term.name} · ${term.flowerQuote}"

        // Each bindTool call fills one card's icon, title and subtitle and opens its screen on
        // tap. refreshBoard later replaces the dew and bloom subtitles.
        bindTool(
            root = view.findViewById(R.id.tool_dew),
            iconRes = R.drawable.img_tool_dew,
            titleRes = R.string.tool_dew_title,
            subRes = R.string.tool_dew_sub
        ) {
            startActivity(Intent(requireContext(), DewCareActivity::class.java))
        }
        bindTool(
            root = view.findViewById(R.id.tool_leaf),
            iconRes = R.drawable.img_tool_leaf,
            titleRes = R.string.tool_leaf_title,
            subRes = R.string.tool_leaf_sub
        ) {
            startActivity(Intent(requireContext(), LeafClinicActivity::class.java))
        }
        bindTool(
            root = view.findViewById(R.id.tool_fert),
            iconRes = R.drawable.img_tool_fert,
            titleRes = R.string.tool_fert_title,
            subRes = R.string.tool_fert_sub
        ) {
            startActivity(Intent(requireContext(), FertGuideActivity::class.java))
        }
        bindTool(
            root = view.findViewById(R.id.tool_bloom),
            iconRes = R.drawable.img_tool_bloom,
            titleRes = R.string.workshop_tool_bloom_title,
            subRes = R.string.workshop_tool_bloom_sub
        ) {
            startActivity(Intent(requireContext(), BloomPlanActivity::class.java))
        }

        // The whole contract card and its call-to-action button share one handler, so both open
        // the contract screen.
        val openContract = { startActivity(NutrientContractActivity.intent(requireContext())) }
        view.findViewById<View>(R.id.card_contract_highlight).setOnClickListener { openContract() }
        view.findViewById<View>(R.id.btn_contract_cta).setOnClickListener { openContract() }

        // Flipping feedExpanded both shows or hides the container and swaps the label, which keeps
        // the two in step.
        view.findViewById<View>(R.id.btn_toggle_feed_section).setOnClickListener {
            feedExpanded = !feedExpanded
            collapsibleContainer.visibility = if (feedExpanded) View.VISIBLE else View.GONE
            tvFeedToggle.setText(if (feedExpanded) R.string.workshop_collapse else R.string.workshop_expand)
        }

        // Every text change updates handbookQuery and rebuilds the handbook list, filtering only
        // the articles already loaded.
        view.findViewById<EditText>(R.id.et_handbook_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                handbookQuery = s?.toString()?.trim().orEmpty()
                bindHandbook()
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })

        // Both the floating button and the empty-state button open the diary editor.
        view.findViewById<FloatingActionButton>(R.id.fab_compose).setOnClickListener {
            startActivity(WriteDiaryActivity.intent(requireContext()))
        }
        view.findViewById<TextView>(R.id.btn_empty_write).setOnClickListener {
            startActivity(WriteDiaryActivity.intent(requireContext()))
        }

        // Builds the chips once with FILTER_ALL selected, and each chip tap rebuilds them.
        bindFilters()

        // The block runs each time the view reaches STARTED and is cancelled when it drops below
        // that state. The two collectors therefore stop while the view is stopped and restart,
        // after a fresh reloadAll, when it starts again.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                reloadAll(null)
                // Runs in a child coroutine because collect suspends until the flow ends or is
                // cancelled. Running it inline would hold back the diary collection below.
                launch { localRepo.observeLatestContract().collect { bindContractCard(view, it) } }
                // Each emitted diary list is stored and then redrawn under the current filter.
                localRepo.observeDiaries().collect { diaries ->
                    latestDiaries = diaries
                    bindDiaryList()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips the refresh until onViewCreated has set up localRepo.
        if (::localRepo.isInitialized) refreshBoard()
    }

    /**
     * Loads the month's handbook articles, then redraws the handbook list, the board and the diary
     * list in that order. The spinner is cleared only after these calls return, and nothing is
     * cleared when swipe is null.
     */
    private fun reloadAll(swipe: SwipeRefreshLayout?) {
        viewLifecycleOwner.lifecycleScope.launch {
            handbook = HandbookRepository.loadMonthNews()
            bindHandbook()
            refreshBoard()
            bindDiaryList()
            swipe?.isRefreshing = false
        }
    }

    /**
     * With no contract, shows an empty-state title, subtitle and create button. Otherwise it shows
     * the plant, pot size and growth stage, a progress line and a sync note.
     */
    private fun bindContractCard(view: View, contract: NutrientContractEntity?) {
        val title = view.findViewById<TextView>(R.id.tv_contract_title)
        val sub = view.findViewById<TextView>(R.id.tv_contract_sub)
        val cta = view.findViewById<TextView>(R.id.btn_contract_cta)
        if (contract == null) {
            title.setText(R.string.workshop_contract_empty_title)
            sub.setText(R.string.workshop_contract_empty_sub)
            cta.setText(R.string.workshop_contract_create)
            return
        }
        // Progress counts decoded nodes, e.g. 5 nodes with 2 completed gives done = 2 and total =
        // 5 in the progress format.
        val nodes = NutrientCalcEngine.decodeNodes(contract.nodesJson)
        val done = nodes.count { it.completed }
        val stage = NutrientCalcEngine.GrowthStage.fromCode(contract.growthStage).label
        title.text = "${contract.plantName} · ${contract.potDiameterCm}cm盆 · $stage"
        // Only the exact state "SYNCED" counts as synced and shows the receipt id, or a fixed
        // synced label when that id is null. Every other state shows the saved-locally label.
        val sync = if (contract.syncState == NutrientContractEntity.SYNC_SYNCED) {
            contract.syncReceiptId ?: "已同步"
        } else {
            "本地已存"
        }
        sub.text = getString(R.string.workshop_contract_progress_fmt, done, nodes.size, sync)
        cta.setText(R.string.workshop_contract_continue)
    }

    /**
     * root must contain iv_tool, tv_tool_title and tv_tool_sub, and the click handler is attached
     * to the whole card.
     */
    private fun bindTool(
        root: View,
        iconRes: Int,
        titleRes: Int,
        subRes: Int,
        click: () -> Unit
    ) {
        root.findViewById<ImageView>(R.id.iv_tool).setImageResource(iconRes)
        root.findViewById<TextView>(R.id.tv_tool_title).setText(titleRes)
        root.findViewById<TextView>(R.id.tv_tool_sub).setText(subRes)
        root.setOnClickListener { click() }
    }

    /**
     * The keys "bud", "bloom" and "pest" are compared directly with DiaryEntity.phenology in
     * bindDiaryList, so they must match the stored values.
     */
    private fun bindFilters() {
        val filters = listOf(
            FILTER_ALL to getString(R.string.filter_all),
            "bud" to getString(R.string.pheno_bud),
            "bloom" to getString(R.string.pheno_bloom),
            "pest" to getString(R.string.pheno_pest),
            FILTER_MONTH to getString(R.string.filter_month)
        )
        // Clearing first prevents duplicate chips, since this runs again after every selection.
        filterRow.removeAllViews()
        filters.forEach { (key, label) ->
            filterRow.addView(ObserveChips.textChip(requireContext(), label, filter == key) {
                filter = key
                bindFilters()
                bindDiaryList()
            })
        }
    }

    /**
     * Fetches the plants and today's watered ids and refreshes plantNames. It then sets the dew
     * card subtitle to the number of plants due and the bloom card subtitle to the nearest
     * unfinished bloom plan.
     */
    private fun refreshBoard() {
        boardJob?.cancel()
        boardJob = viewLifecycleOwner.lifecycleScope.launch {
            val plants = garden.fetchPlants()
            plantNames = plants.associate { it.id to it.name }
            bindDiaryList()
            val watered = garden.todayWateredPlantIds()
            // A plant is due only if it is not skipped, not watered today and the helper reports
            // it due. For example, five plants with one skipped, one watered and two of the
            // remaining three due gives a count of 2.
            val due = plants.filter { !DewSkipStore.isSkipped(it.id) && it.id !in watered && PlantWaterHelper.isWaterDue(it) }
            // The safe calls skip the update when the view or either child view is missing.
            view?.findViewById<View>(R.id.tool_dew)?.findViewById<TextView>(R.id.tv_tool_sub)?.text =
                if (due.isEmpty()) getString(R.string.dew_board_none)
                else getString(R.string.dew_board_due, due.size)

            // Among plans whose current stage is not yet checked, picks the one with the earliest
            // target, or null when none remain.
            val nextBloom = localRepo.allBloomPlans()
                .filter { it.stage !in it.checkedList() }
                .minByOrNull { it.targetMillis }
            view?.findViewById<View>(R.id.tool_bloom)?.findViewById<TextView>(R.id.tv_tool_sub)?.apply {
                if (nextBloom == null) {
                    text = getString(R.string.workshop_tool_bloom_sub)
                } else {
                    // Days count from local midnight and are truncated. A target 3.5 days after
                    // midnight shows 3, and a target already past shows 0.
                    val days = TimeUnit.MILLISECONDS.toDays(nextBloom.targetMillis - startOfToday()).toInt()
                    text = getString(
                        R.string.dew_board_next_bloom,
                        days.coerceAtLeast(0),
                        nextBloom.title
                    )
                }
            }
        }
    }

    /**
     * Returns midnight at the start of today in the device's default time zone.
     */
    private fun startOfToday(): Long {
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    private fun bindHandbook() {
        // Returns early if called before onViewCreated assigns the views.
        if (!::rvHandbook.isInitialized) return
        // Keeps an article when its title or summary contains the query, ignoring case, so a match
        // in the summary alone is enough.
        val filtered = if (handbookQuery.isBlank()) handbook else {
            handbook.filter { it.title.contains(handbookQuery, true) || it.summary.contains(handbookQuery, true) }
        }
        // Exactly one of the empty view and the list is visible.
        emptyHandbook.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        rvHandbook.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE
        // Builds a new adapter on every call, and a tap opens the detail screen by article id.
        rvHandbook.adapter = HandbookAdapter(filtered) { HandbookDetailActivity.start(requireContext(), it) }
    }

    private fun bindDiaryList() {
        // Midnight on the first day of the current month in local time. With FILTER_MONTH, only
        // diaries created at or after this moment are kept.
        val monthStart = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // FILTER_ALL keeps everything, FILTER_MONTH keeps this month's entries, and any other key
        // keeps entries whose phenology equals it exactly.
        val shown = latestDiaries.filter { d ->
            when (filter) {
                FILTER_ALL -> true
                FILTER_MONTH -> d.createdAt >= monthStart
                else -> d.phenology == filter
            }
        }
        emptyObserve.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        rvObserve.visibility = if (shown.isEmpty()) View.GONE else View.VISIBLE
        // With nothing to show, the adapter is cleared instead of given an empty list.
        rvObserve.adapter = if (shown.isEmpty()) null else DiaryAdapter(shown, plantNames, dateFormat) { d ->
            DiaryDetailActivity.start(requireContext(), d.id)
        }
    }

    /**
     * These are the two filter keys that are not phenology values, and the when in bindDiaryList
     * checks them before the phenology comparison.
     */
    companion object {
        private const val FILTER_ALL = "all"
        private const val FILTER_MONTH = "month"
    }

    /**
     * Binds a fixed list of diaries. It keeps the plantNames map it was built with, so a later
     * refreshBoard only reaches it when bindDiaryList builds a new adapter.
     */
    private class DiaryAdapter(
        private val items: List<DiaryEntity>,
        private val plantNames: Map<Long, String>,
        private val dateFormat: SimpleDateFormat,
        private val onClick: (DiaryEntity) -> Unit
    ) : RecyclerView.Adapter<DiaryAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tv_title)
            val cover: ImageView = v.findViewById(R.id.iv_cover)
            val meta: TextView = v.findViewById(R.id.tv_author)
            val pheno: TextView = v.findViewById(R.id.tv_pheno)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_diary_observe, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            // An unknown plant id yields an empty name, which the blank filter below drops.
            val plant = plantNames[item.plantId].orEmpty()
            // Only the first line of the content is used as the snippet.
            val snippet = item.content.lineSequence().firstOrNull().orEmpty()
            // Joins the non-blank parts with a middle dot, e.g. "03-15 08:30 · Rose · first line".
            // With no plant and empty content, only the date remains.
            holder.meta.text = listOf(dateFormat.format(Date(item.createdAt)), plant, snippet)
                .filter { it.isNotBlank() }
                .joinToString(" · ")
            // A blank phenology hides the label, and any other value is mapped to a string
            // resource by DiaryPhenology.
            if (item.phenology.isNotBlank()) {
                holder.pheno.visibility = View.VISIBLE
                holder.pheno.setText(DiaryPhenology.labelRes(item.phenology))
            } else {
                holder.pheno.visibility = View.GONE
            }
            // Coil loads the cover into the image view asynchronously, and the view is hidden when
            // there is no image URI.
            if (!item.imageUri.isNullOrBlank()) {
                holder.cover.visibility = View.VISIBLE
                Coil.imageLoader(holder.cover.context).enqueue(
                    ImageRequest.Builder(holder.cover.context).data(item.imageUri).target(holder.cover).build()
                )
            } else {
                holder.cover.visibility = View.GONE
            }
            holder.itemView.setOnClickListener { onClick(item) }
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * Shows each article's title and summary and passes the article's id to onOpen on tap.
     */
    private class HandbookAdapter(
        private val items: List<HandbookArticle>,
        private val onOpen: (String) -> Unit
    ) : RecyclerView.Adapter<HandbookAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tv_title)
            val summary: TextView = v.findViewById(R.id.tv_summary)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_handbook_feed, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.summary.text = item.summary
            holder.itemView.setOnClickListener { onOpen(item.id) }
        }

        override fun getItemCount(): Int = items.size
    }
}
