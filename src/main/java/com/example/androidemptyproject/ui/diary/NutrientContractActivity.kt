/*
 * Lets the user choose a pot diameter, growth stage, fertilizer type and season, shows the
 * calculated water volume, dose, safe interval and schedule nodes, and saves the result as a
 * contract for the chosen plant. Each selection handler updates its field, redraws its own chip
 * row and calls recalculate, which rewrites the result views from those fields. Signing
 * recalculates once more and hands the result to the sync repository with the plant id and name.
 * Saved contracts arrive as a list from the local repository, and every emission rebuilds all
 * contract cards. Deleting a contract or completing a node only writes through the repository and
 * leaves the redraw to that list.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.MockNutrientSyncRepository
import com.example.androidemptyproject.data.NutrientCalcEngine
import com.example.androidemptyproject.data.NutrientCalcEngine.FertilizerType
import com.example.androidemptyproject.data.NutrientCalcEngine.GrowthStage
import com.example.androidemptyproject.data.NutrientCalcEngine.NutrientCalculationResult
import com.example.androidemptyproject.data.NutrientCalcEngine.Season
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.NutrientContractEntity
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.SystemBars.applySystemBarInsets
import com.example.androidemptyproject.util.SystemBars.enableEdgeToEdge

import java.util.Calendar

import kotlinx.coroutines.launch

/**
 * 智能营养契约看板：花盆直径 + 养料组合 + 植物档案 → 4 周执行节点 → 签约 → 保存并同步。
 */
class NutrientContractActivity : AppCompatActivity() {

    /**
     * repo loads plants and the saved-contract stream, deletes contracts and completes nodes;
     * syncRepo is used only to save and sync a newly signed contract.
     */
    private lateinit var repo: LocalDataRepository
    private lateinit var syncRepo: MockNutrientSyncRepository

    private lateinit var plantRow: LinearLayout
    private lateinit var potPresetRow: LinearLayout
    private lateinit var stageRow: LinearLayout
    private lateinit var fertRow: LinearLayout
    private lateinit var seasonRow: LinearLayout
    private lateinit var tvPotDiameter: TextView
    private lateinit var tvCalcWarning: TextView
    private lateinit var tvCalcWater: TextView
    private lateinit var tvCalcDose: TextView
    private lateinit var tvCalcInterval: TextView
    private lateinit var tvCalcPreviewNodes: TextView
    private lateinit var btnSign: TextView
    private lateinit var progressSign: ProgressBar
    private lateinit var tvEmptyContracts: TextView
    private lateinit var contractsContainer: LinearLayout

    /**
     * Diameter in cm, starting at 18. The minus and plus buttons move it by 2 within 8..40, and
     * preset chips set it directly, so odd values such as 15 or 13 can occur.
     */
    private var potDiameterCm: Int = 18
    /**
     * 0L stands for the general entry with no specific plant; any other value must match an id in
     * plants.
     */
    private var selectedPlantId: Long = 0L
    private var selectedStage: GrowthStage = GrowthStage.VEGETATIVE
    private var selectedFert: FertilizerType = FertilizerType.BALANCED
    /**
     * Calendar.MONTH counts from 0, so the +1 turns it into a 1..12 month; for example, March
     * gives 2 + 1 = 3.
     */
    private var selectedSeason: Season = Season.fromCalendarMonth(
        Calendar.getInstance().get(Calendar.MONTH) + 1,
    )

    /**
     * Stays empty until the first load in onCreate finishes, so signing before then falls back to
     * the general plant name.
     */
    private var plants: List<PlantEntity> = emptyList()

    /**
     * All views are looked up before any refresh or bind call, because those calls write into the
     * lateinit view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_nutrient_contract)

        findViewById<android.view.View>(R.id.toolbar).applySystemBarInsets(top = true, bottom = true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.contract_title)

        repo = LocalDataRepository(this)
        syncRepo = MockNutrientSyncRepository(this)

        // The extra defaults to 0L, the general entry, when the caller passes no plant id.
        selectedPlantId = intent.getLongExtra(EXTRA_PLANT_ID, 0L)

        plantRow = findViewById(R.id.plant_chip_row)
        potPresetRow = findViewById(R.id.pot_preset_row)
        stageRow = findViewById(R.id.stage_chip_row)
        fertRow = findViewById(R.id.fert_chip_row)
        seasonRow = findViewById(R.id.season_chip_row)
        tvPotDiameter = findViewById(R.id.tv_pot_diameter)
        tvCalcWarning = findViewById(R.id.tv_calc_warning)
        tvCalcWater = findViewById(R.id.tv_calc_water)
        tvCalcDose = findViewById(R.id.tv_calc_dose)
        tvCalcInterval = findViewById(R.id.tv_calc_interval)
        tvCalcPreviewNodes = findViewById(R.id.tv_calc_preview_nodes)
        btnSign = findViewById(R.id.btn_sign_contract)
        progressSign = findViewById(R.id.progress_sign)
        tvEmptyContracts = findViewById(R.id.tv_empty_contracts)
        contractsContainer = findViewById(R.id.contracts_container)

        // Clamping holds the value at the bounds: at 8, pressing minus gives 6, which is clamped
        // back to 8; at 40, pressing plus stays at 40.
        findViewById<android.view.View>(R.id.btn_pot_minus).setOnClickListener {
            potDiameterCm = (potDiameterCm - 2).coerceIn(8, 40)
            refreshPotDisplay()
            recalculate()
        }
        findViewById<android.view.View>(R.id.btn_pot_plus).setOnClickListener {
            potDiameterCm = (potDiameterCm + 2).coerceIn(8, 40)
            refreshPotDisplay()
            recalculate()
        }
        btnSign.setOnClickListener { signAndSyncContract() }

        // These rows and the calculation depend only on fields that already have values, so they
        // render at once, before any plants have loaded.
        refreshPotDisplay()
        bindStageChips()
        bindFertChips()
        bindSeasonChips()
        recalculate()

        lifecycleScope.launch {
            plants = repo.allPlants()
            // An id from the intent that is not among the loaded plants is reset to the general
            // entry, so no chip is left selected without a matching plant.
            if (selectedPlantId > 0L && plants.none { it.id == selectedPlantId }) {
                selectedPlantId = 0L
            }
            bindPlantChips()
        }

        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED. It is cancelled when
            // the activity stops and starts again, with a fresh collect, when it returns.
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
                repo.observeContracts().collect { renderSavedContracts(it) }
            }
        }
    }

    /**
     * Rebuilds the whole preset row on every change so the highlight follows potDiameterCm. A
     * preset is marked only on an exact match, so the default 18 highlights none of the presets.
     */
    private fun refreshPotDisplay() {
        tvPotDiameter.text = "$potDiameterCm cm"
        potPresetRow.removeAllViews()
        listOf(10, 15, 20, 26, 32, 38).forEach { cm ->
            potPresetRow.addView(
                ObserveChips.textChip(this, "${cm}cm", potDiameterCm == cm) {
                    potDiameterCm = cm
                    refreshPotDisplay()
                    recalculate()
                },
            )
        }
    }

    /**
     * Choosing a plant does not call recalculate, because the calculation takes no plant input;
     * the selection is read only when signing, for the contract's id and name.
     */
    private fun bindPlantChips() {
        plantRow.removeAllViews()
        plantRow.addView(
            ObserveChips.textChip(
                this,
                getString(R.string.contract_plant_general),
                selectedPlantId == 0L,
            ) {
                selectedPlantId = 0L
                bindPlantChips()
            },
        )
        plants.forEach { plant ->
            plantRow.addView(
                ObserveChips.textChip(this, plant.name, selectedPlantId == plant.id) {
                    selectedPlantId = plant.id
                    bindPlantChips()
                },
            )
        }
    }

    /**
     * The stage, fertilizer and season rows follow the same pattern: each chip click stores its
     * value, rebuilds its own row to move the highlight and then recalculates.
     */
    private fun bindStageChips() {
        stageRow.removeAllViews()
        GrowthStage.values().forEach { stage ->
            stageRow.addView(
                ObserveChips.textChip(this, stage.label, selectedStage == stage) {
                    selectedStage = stage
                    bindStageChips()
                    recalculate()
                },
            )
        }
    }

    private fun bindFertChips() {
        fertRow.removeAllViews()
        FertilizerType.values().forEach { type ->
            fertRow.addView(
                ObserveChips.textChip(this, type.label, selectedFert == type) {
                    selectedFert = type
                    bindFertChips()
                    recalculate()
                },
            )
        }
    }

    private fun bindSeasonChips() {
        seasonRow.removeAllViews()
        Season.values().forEach { season ->
            seasonRow.addView(
                ObserveChips.textChip(this, season.label, selectedSeason == season) {
                    selectedSeason = season
                    bindSeasonChips()
                    recalculate()
                },
            )
        }
    }

    /**
     * Rewrites the water, dose, interval, warning and node preview from the current fields and
     * returns the result, so a caller such as the sign action works with exactly the values on
     * screen.
     */
    private fun recalculate(): NutrientCalculationResult {
        val result = NutrientCalcEngine.calculate(
            potDiameterCm,
            selectedStage,
            selectedFert,
            selectedSeason,
        )
        tvCalcWater.text = getString(R.string.contract_water_fmt, result.waterVolumeMl)
        tvCalcDose.text = getString(R.string.contract_dose_fmt, result.fertilizerDoseText)
        tvCalcInterval.text = getString(R.string.contract_interval_fmt, result.safeIntervalDays)
        // The warning shows only when it is non-null and not blank. Otherwise the view is hidden,
        // and its text is set to the blank value or to an empty string.
        result.fertilizerWarning?.takeIf { it.isNotBlank() }?.let { warn ->
            tvCalcWarning.visibility = android.view.View.VISIBLE
            tvCalcWarning.text = warn
        } ?: run {
            tvCalcWarning.visibility = android.view.View.GONE
            tvCalcWarning.text = result.fertilizerWarning ?: ""
        }
        // Each node becomes one bullet line with its title and dose description; an empty node
        // list leaves the preview blank.
        tvCalcPreviewNodes.text = result.nodes.joinToString("\n") { node ->
            "• ${node.title}：${node.dosageDesc}"
        }
        return result
    }

    private fun signAndSyncContract() {
        // Recalculating here means the saved contract matches the current selections, not an older
        // result.
        val result = recalculate()
        val plant = plants.find { it.id == selectedPlantId }
        val plantName = plant?.name ?: getString(R.string.contract_plant_general)
        // The button stays disabled and the progress bar stays visible until saveAndSync returns,
        // which blocks a second sign tap while one is in progress.
        btnSign.isEnabled = false
        progressSign.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            val contract = syncRepo.saveAndSync(selectedPlantId, plantName, result)
            progressSign.visibility = android.view.View.GONE
            btnSign.isEnabled = true
            Toast.makeText(
                this@NutrientContractActivity,
                "已签约 4 周契约 · ${contract.syncReceiptId ?: ""}",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Called for each emitted list. It clears the container and inflates a new card for every
     * contract, and shows the empty-state text only when the list is empty.
     */
    private fun renderSavedContracts(contracts: List<NutrientContractEntity>) {
        tvEmptyContracts.visibility = if (contracts.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        contractsContainer.removeAllViews()
        val inflater = LayoutInflater.from(this)
        contracts.forEach { contract ->
            val card = inflater.inflate(R.layout.item_saved_contract, contractsContainer, false)
            val stage = GrowthStage.fromCode(contract.growthStage)
            val fert = FertilizerType.fromCode(contract.fertilizerType)
            val season = Season.fromCode(contract.season)

            card.findViewById<TextView>(R.id.tv_contract_header).text =
                "${contract.plantName} · ${contract.potDiameterCm}cm盆"
            card.findViewById<TextView>(R.id.tv_contract_meta).text =
                "${season.label} · ${stage.label} · ${fert.label} · 每${contract.safeIntervalDays}天"
            card.findViewById<TextView>(R.id.tv_contract_dose).text =
                "水量 ${contract.waterVolumeMl}ml · ${contract.fertilizerDoseText}"

            val badge = card.findViewById<TextView>(R.id.tv_sync_badge)
            // Only the exact state "SYNCED" gets the synced style, with the receipt id appended
            // when it is present; every other state is shown as pending.
            if (contract.syncState == NutrientContractEntity.SYNC_SYNCED) {
                val ref = contract.syncReceiptId.orEmpty()
                badge.text = if (ref.isNotEmpty()) {
                    getString(R.string.contract_sync_synced) + " · $ref"
                } else {
                    getString(R.string.contract_sync_synced)
                }
                badge.setBackgroundResource(R.drawable.bg_chip_selected)
                badge.setTextColor(ContextCompat.getColor(this, R.color.leaf_dark))
            } else {
                badge.text = getString(R.string.contract_sync_pending)
                badge.setBackgroundResource(R.drawable.bg_field_rounded)
                badge.setTextColor(ContextCompat.getColor(this, R.color.ink_muted))
            }

            card.findViewById<android.view.View>(R.id.btn_delete_contract).setOnClickListener {
                AlertDialog.Builder(this)
                    .setMessage(R.string.contract_delete_confirm)
                    .setPositiveButton(R.string.common_confirm) { _, _ ->
                        lifecycleScope.launch { repo.deleteContract(contract.id) }
                    }
                    .setNegativeButton(R.string.common_cancel, null)
                    .show()
            }

            // The progress line counts completed nodes against all decoded nodes; for example, 3
            // of 8 completed shows 3 / 8.
            val nodes = NutrientCalcEngine.decodeNodes(contract.nodesJson)
            val done = nodes.count { it.completed }
            card.findViewById<TextView>(R.id.tv_nodes_progress).text =
                "4 周执行节点：已完成 $done / ${nodes.size}"

            val nodesContainer = card.findViewById<LinearLayout>(R.id.nodes_container)
            nodesContainer.removeAllViews()
            // The position in the decoded list is the index later passed to completeContractNode,
            // so it relies on the same node order that was stored.
            nodes.forEachIndexed { index, node ->
                val nodeView = inflater.inflate(R.layout.item_contract_node, nodesContainer, false)
                nodeView.findViewById<TextView>(R.id.tv_node_title).text = node.title
                nodeView.findViewById<TextView>(R.id.tv_node_desc).text = node.dosageDesc
                nodeView.findViewById<TextView>(R.id.tv_node_action_tag).text =
                    if (node.actionType == "fertilize") "施肥" else "浇水"
                val check = nodeView.findViewById<ImageView>(R.id.iv_node_check)
                check.setImageResource(
                    if (node.completed) R.drawable.ic_check_circle_filled else R.drawable.ic_check_circle_outline,
                )
                // Completed nodes are dimmed to 0.68 alpha and ignore clicks, so each node can be
                // completed from the UI only once.
                nodeView.alpha = if (node.completed) 0.68f else 1f
                nodeView.setOnClickListener {
                    if (node.completed) return@setOnClickListener
                    lifecycleScope.launch {
                        // The toast appears only when the repository reports success; the node's
                        // look changes only if the saved-contract list is emitted again.
                        val ok = repo.completeContractNode(contract.id, index)
                        if (ok) {
                            Toast.makeText(
                                this@NutrientContractActivity,
                                R.string.contract_node_done_toast,
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                }
                nodesContainer.addView(nodeView)
            }
            contractsContainer.addView(card)
        }
    }

    companion object {
        private const val EXTRA_PLANT_ID = "plant_id"

        /**
         * Builds the launch intent. Leaving out plantId starts the screen on the general entry.
         */
        fun intent(context: android.content.Context, plantId: Long = 0L): Intent =
            Intent(context, NutrientContractActivity::class.java)
                .putExtra(EXTRA_PLANT_ID, plantId)
    }
}
