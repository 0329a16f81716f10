/*
 * Shows one plant's details from a local repository and lets the user log care actions, pin or
 * unpin the plant, edit its watering and fertilizing intervals, record a status change backed by a
 * photo, or delete the plant. onCreate reads the plant id from the launching intent, wires the
 * buttons, loads the plant once, and collects the plant's care-log flow while the activity is at
 * least STARTED, feeding the nested adapter. Writes run in lifecycleScope coroutines, and most are
 * followed by loadPlant so the cached plant field and the views match the stored row. The status
 * sheet shares sheetPhotoUri and refreshSheetPhoto with the gallery and camera result callbacks,
 * so a chosen photo is drawn into whichever sheet was opened last.
 */
package com.example.androidemptyproject.ui.plant

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.PlantDisplayHelper
import com.example.androidemptyproject.data.local.CareLogEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.ui.diary.NutrientContractActivity
import com.example.androidemptyproject.util.PlantImageStorage
import com.example.androidemptyproject.util.SystemBars
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class PlantDetailActivity : AppCompatActivity() {

    private lateinit var repo: LocalDataRepository
    /**
     * Zero means no id was passed; onCreate closes the screen in that case.
     */
    private var plantId: Long = 0L
    /**
     * Snapshot set by loadPlant. It stays null until the first load finishes, so pinning and
     * saving intervals do nothing before then, and the status sheet opens with no radio button
     * preselected.
     */
    private var plant: PlantEntity? = null
    private var drawerExpanded = false

    private lateinit var overlay: View
    private lateinit var tvSuccess: TextView
    private lateinit var rvLogs: RecyclerView
    private lateinit var emptyLogs: View
    private lateinit var tvLogCount: TextView
    /**
     * Runs on the main looper and is used only to hide the success overlay.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Only deletes the row; the list refreshes through the careLogs flow collected in onCreate.
     */
    private val logAdapter = CareLogAdapter { id -> lifecycleScope.launch { repo.deleteCareLog(id) } }

    /**
     * Photo picked in the open status sheet; showStatusSheet resets it to null on each opening.
     */
    private var sheetPhotoUri: String? = null
    /**
     * Set to the latest sheet's refresh lambda so the result callbacks can redraw it. It is never
     * cleared, so after a dismissal it still refers to that sheet.
     */
    private var refreshSheetPhoto: (() -> Unit)? = null
    /**
     * Content URI handed to the camera. It is kept here because the TakePicture callback reports
     * only a success flag.
     */
    private var pendingCameraUri: Uri? = null

    /**
     * A null uri means the picker was cancelled. If persistImage returns null, the raw content URI
     * string is stored instead.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        sheetPhotoUri = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
        refreshSheetPhoto?.invoke()
    }

    /**
     * The photo is accepted only when the camera reports success and a target URI was set by
     * launchCamera.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val uri = pendingCameraUri
        if (success && uri != null) {
            sheetPhotoUri = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
            refreshSheetPhoto?.invoke()
        }
    }

    /**
     * If permission is denied, nothing happens.
     */
    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is enabled before the layout is set; the insets are then applied to the
        // header once it exists.
        with(SystemBars) {
            enableEdgeToEdge()
        }
        setContentView(R.layout.activity_plant_detail)
        with(SystemBars) {
            findViewById<View>(R.id.header_bar).applySystemBarInsets(true, applyStart = true)
        }

        plantId = intent.getLongExtra(EXTRA_PLANT_ID, 0L)
        if (plantId == 0L) {
            finish()
            return
        }
        // The repository is created only after the id check, so an early finish never touches it.
        repo = LocalDataRepository(this)

        overlay = findViewById(R.id.overlay_success)
        tvSuccess = findViewById(R.id.tv_success_msg)
        rvLogs = findViewById(R.id.rv_logs)
        emptyLogs = findViewById(R.id.empty_logs)
        tvLogCount = findViewById(R.id.tv_log_count)
        rvLogs.layoutManager = LinearLayoutManager(this)
        rvLogs.adapter = logAdapter

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.btn_more).setOnClickListener { showMoreMenu(it) }
        findViewById<ImageView>(R.id.btn_pin_toggle).setOnClickListener { togglePin() }
        findViewById<View>(R.id.btn_open_contract).setOnClickListener {
            startActivity(NutrientContractActivity.intent(this, plantId))
        }

        findViewById<View>(R.id.btn_water).setOnClickListener { recordQuick("water") }
        findViewById<View>(R.id.btn_fertilize).setOnClickListener { recordQuick("fertilize") }
        findViewById<View>(R.id.btn_prune).setOnClickListener { recordQuick("prune") }
        findViewById<View>(R.id.btn_repot).setOnClickListener { recordQuick("repot") }
        findViewById<View>(R.id.btn_status).setOnClickListener { showStatusSheet() }

        setupIntervalDrawer()

        // Runs once; later refreshes come from explicit loadPlant calls after each write.
        lifecycleScope.launch { loadPlant() }
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts when it returns.
            // Each emission replaces the whole list and switches between the empty view and the
            // list.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                repo.careLogs(plantId).collect { logs ->
                    logAdapter.submit(logs)
                    val count = logs.size
                    tvLogCount.text = getString(R.string.care_records_count, count)
                    emptyLogs.visibility = if (count == 0) View.VISIBLE else View.GONE
                    rvLogs.visibility = if (count > 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * SeekBar progress is zero-based and shown as progress + 1 days, so progress 6 reads as 7
     * days. The drawer body starts in whatever visibility the layout gives it and flips on each
     * toggle tap.
     */
    private fun setupIntervalDrawer() {
        val body = findViewById<View>(R.id.drawer_intervals_body)
        val toggleLabel = findViewById<TextView>(R.id.tv_drawer_toggle)
        val seekWater = findViewById<SeekBar>(R.id.seek_water_days)
        val seekFert = findViewById<SeekBar>(R.id.seek_fert_days)
        val tvWaterDays = findViewById<TextView>(R.id.tv_water_days_value)
        val tvFertDays = findViewById<TextView>(R.id.tv_fert_days_value)

        findViewById<View>(R.id.btn_toggle_drawer).setOnClickListener {
            drawerExpanded = !drawerExpanded
            body.visibility = if (drawerExpanded) View.VISIBLE else View.GONE
            toggleLabel.setText(
                if (drawerExpanded) R.string.workshop_collapse else R.string.workshop_expand,
            )
        }

        seekWater.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvWaterDays.text = "${progress + 1} 天"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        seekFert.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvFertDays.text = "${progress + 1} 天"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Saving needs a loaded plant. Values are clamped to 1..60 days for water and 1..90 for
        // fertilizer; for example, water progress 99 gives 100 and is saved as 60.
        findViewById<View>(R.id.btn_save_intervals).setOnClickListener {
            val p = plant ?: return@setOnClickListener
            val water = (seekWater.progress + 1).coerceIn(1, 60)
            val fert = (seekFert.progress + 1).coerceIn(1, 90)
            lifecycleScope.launch {
                repo.updatePlant(
                    p.copy(
                        waterIntervalDays = water,
                        fertilizeIntervalDays = fert,
                    ),
                )
                // Reloading pushes the stored intervals back into the summary text and the seek
                // bars.
                loadPlant()
                Toast.makeText(this@PlantDetailActivity, R.string.plant_detail_drawer_saved, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * If the row is gone, for example after a delete, the activity finishes. addedAt is read as
     * epoch milliseconds and formatted as yyyy-MM-dd.
     */
    private suspend fun loadPlant() {
        val p = repo.getPlant(plantId)
        if (p == null) {
            finish()
            return
        }
        plant = p
        findViewById<TextView>(R.id.tv_toolbar_title).text = p.name
        findViewById<TextView>(R.id.tv_name).text = p.name
        findViewById<TextView>(R.id.tv_status_hero).text = PlantDisplayHelper.statusLabel(this, p.status)
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        findViewById<TextView>(R.id.tv_added_date).text =
            getString(R.string.plant_added_date_format, fmt.format(Date(p.addedAt)))

        val pin = findViewById<ImageView>(R.id.btn_pin_toggle)
        // An unpinned plant shows a dimmed pin icon rather than a different image.
        pin.alpha = if (p.pinned) 1f else 0.45f

        val hero = findViewById<ImageView>(R.id.iv_hero)
        // A missing or empty cover falls back to the bundled image. The same image is used as the
        // placeholder and on load errors.
        if (!p.coverUri.isNullOrEmpty()) {
            hero.load(p.coverUri) {
                crossfade(true)
                placeholder(R.drawable.img_plant_hero_fallback)
                error(R.drawable.img_plant_hero_fallback)
            }
        } else {
            hero.load(R.drawable.img_plant_hero_fallback) { crossfade(true) }
        }

        findViewById<TextView>(R.id.tv_care_intervals).text =
            "${getString(R.string.water_frequency_fmt, p.waterIntervalDays)} · " +
                getString(R.string.fertilize_frequency_fmt, p.fertilizeIntervalDays)

        val seekWater = findViewById<SeekBar>(R.id.seek_water_days)
        val seekFert = findViewById<SeekBar>(R.id.seek_fert_days)
        // Stored values are clamped before being mapped to progress. A stored 0 becomes 1 day,
        // which is progress 0, and a stored 75 water interval shows as 60.
        val water = p.waterIntervalDays.coerceIn(1, 60)
        val fert = p.fertilizeIntervalDays.coerceIn(1, 90)
        seekWater.progress = water - 1
        seekFert.progress = fert - 1
        findViewById<TextView>(R.id.tv_water_days_value).text = "$water 天"
        findViewById<TextView>(R.id.tv_fert_days_value).text = "$fert 天"
    }

    private fun togglePin() {
        // The new pin state is the opposite of the cached snapshot, not a value re-read from the
        // repository.
        val p = plant ?: return
        lifecycleScope.launch {
            repo.updatePlant(p.copy(pinned = !p.pinned))
            loadPlant()
        }
    }

    /**
     * The success overlay appears only after the insert returns, so a write that throws shows no
     * overlay.
     */
    private fun recordQuick(type: String) {
        lifecycleScope.launch {
            repo.addCareLog(
                CareLogEntity(
                    plantId = plantId,
                    type = type,
                ),
            )
            loadPlant()
            showSuccessOverlay(type)
        }
    }

    /**
     * Clearing earlier callbacks resets the timer. A second action within 1200 ms keeps the
     * overlay up for a full 1200 ms from the latest one.
     */
    private fun showSuccessOverlay(type: String) {
        tvSuccess.text = PlantDisplayHelper.careSuccessMessage(this, type)
        overlay.visibility = View.VISIBLE
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ overlay.visibility = View.GONE }, 1200)
    }

    private fun showMoreMenu(anchor: View) {
        val popup = PopupMenu(this, anchor)
        // The single menu item is Menu.FIRST, which the click listener checks. The listener returns
        // true for every item, marking the click as handled.
        popup.menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.plants_delete)
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == Menu.FIRST) confirmDeletePlant()
            true
        }
        popup.show()
    }

    /**
     * Cancel does nothing. On confirm, the activity finishes only after the delete call returns.
     */
    private fun confirmDeletePlant() {
        AlertDialog.Builder(this)
            .setMessage(R.string.plants_delete_confirm)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                lifecycleScope.launch {
                    repo.deletePlant(plantId)
                    finish()
                }
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun showStatusSheet() {
        // Each opening starts without a photo, so Save starts disabled.
        sheetPhotoUri = null
        val dialog = BottomSheetDialog(this)
        val root = layoutInflater.inflate(R.layout.bottom_sheet_plant_status, null)
        dialog.setContentView(root)

        val ivPhoto = root.findViewById<ImageView>(R.id.iv_photo)
        val tvPhotoHint = root.findViewById<TextView>(R.id.tv_photo_hint)
        val btnSave = root.findViewById<TextView>(R.id.btn_save)
        val etDesc = root.findViewById<EditText>(R.id.et_desc)
        val rbHealthy = root.findViewById<RadioButton>(R.id.rb_healthy)
        val rbDormant = root.findViewById<RadioButton>(R.id.rb_dormant)
        val rbSick = root.findViewById<RadioButton>(R.id.rb_sick)
        // Any status other than dormant or sick preselects healthy.
        plant?.let {
            when (it.status) {
                "dormant" -> rbDormant.isChecked = true
                "sick" -> rbSick.isChecked = true
                else -> rbHealthy.isChecked = true
            }
        }

        // Saving is only possible once a photo has been chosen
        fun updateSaveState(btnSave: TextView) {
            // The background swap mirrors the enabled state so a disabled button also looks
            // disabled.
            val ok = !sheetPhotoUri.isNullOrEmpty()
            btnSave.isEnabled = ok
            btnSave.setBackgroundResource(
                if (ok) R.drawable.bg_primary_button else R.drawable.bg_btn_disabled,
            )
        }

        // Reads the shared sheetPhotoUri rather than a local copy, so the result callbacks can
        // call it after a photo arrives. It is called once right away to show the empty state.
        val refresh = {
            if (sheetPhotoUri.isNullOrEmpty()) {
                ivPhoto.setImageDrawable(null)
                tvPhotoHint.visibility = View.VISIBLE
            } else {
                ivPhoto.load(sheetPhotoUri) { crossfade(true) }
                tvPhotoHint.visibility = View.GONE
            }
            updateSaveState(btnSave)
        }
        refreshSheetPhoto = refresh
        refresh()

        // Choice 0 opens the gallery for any image type. Choice 1 goes through the camera
        // permission check.
        root.findViewById<FrameLayout>(R.id.box_photo).setOnClickListener {
            AlertDialog.Builder(this)
                .setItems(arrayOf("相册", "拍照")) { _, which ->
                    when (which) {
                        0 -> pickImage.launch("image/*")
                        1 -> requestCameraForSheet()
                    }
                }
                .show()
        }

        root.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }

        btnSave.setOnClickListener {
            // The photo is checked again because Save can be tapped with no photo if the button
            // state was not refreshed.
            val photo = sheetPhotoUri
            if (photo.isNullOrEmpty()) {
                Toast.makeText(this, R.string.photo_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val status = when {
                rbDormant.isChecked -> "dormant"
                rbSick.isChecked -> "sick"
                else -> "healthy"
            }
            // A description that is blank after trimming is stored as a null note.
            val desc = etDesc.text.toString().trim().ifEmpty { null }
            lifecycleScope.launch {
                // The plant is re-read from the repository so the status update starts from the
                // stored row; if the row is gone, nothing is saved.
                val existing = repo.getPlant(plantId) ?: return@launch
                repo.updatePlant(existing.copy(status = status))
                plant = existing.copy(status = status)
                // The log entry is written after the status update, so the plant row is already
                // changed even if the log insert fails.
                repo.addCareLog(
                    CareLogEntity(
                        plantId = plantId,
                        type = "status",
                        note = desc,
                        photoUri = photo,
                    ),
                )
                dialog.dismiss()
                loadPlant()
                showSuccessOverlay("status")
            }
        }

        dialog.show()
    }

    /**
     * With permission already granted the camera opens at once; otherwise the requestCamera
     * callback opens it after a grant.
     */
    private fun requestCameraForSheet() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            launchCamera()
        } else {
            requestCamera.launch(Manifest.permission.CAMERA)
        }
    }

    private fun launchCamera() {
        // Each capture gets a timestamped file in cacheDir, so earlier shots are not overwritten.
        val file = File(cacheDir, "plant_status_${System.currentTimeMillis()}.jpg")
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        pendingCameraUri = uri
        takePicture.launch(uri)
    }

    /**
     * submit swaps in the whole list and redraws every row, with no item-level diffing.
     */
    private class CareLogAdapter(
        private val onDelete: (Long) -> Unit,
    ) : RecyclerView.Adapter<CareLogAdapter.VH>() {
        private var items: List<CareLogEntity> = emptyList()
        private val timeFmt = SimpleDateFormat("M/d HH:mm", Locale.CHINA)

        fun submit(list: List<CareLogEntity>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_care_log, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val log = items[position]
            val context = holder.itemView.context
            holder.title.text = PlantDisplayHelper.careTypeLabel(context, log.type)
            // The subtitle falls back to the type label when the note is null or empty, so it is
            // never blank.
            holder.sub.text = log.note?.takeIf { it.isNotEmpty() } ?: holder.title.text
            // createdAt is read as epoch milliseconds and formatted as month/day plus 24-hour
            // time.
            holder.time.text = timeFmt.format(Date(log.createdAt))
            holder.icon.setImageResource(iconFor(log.type))
            // The listener is replaced on every bind, so a recycled row deletes the log it
            // currently shows.
            holder.delete.setOnClickListener { onDelete(log.id) }
        }

        /**
         * Any type not listed here, including status entries, gets the status icon.
         */
        private fun iconFor(type: String) = when (type) {
            "water" -> R.drawable.ic_care_water
            "fertilize" -> R.drawable.ic_care_fertilize
            "prune" -> R.drawable.ic_care_prune
            "repot" -> R.drawable.ic_care_repot
            else -> R.drawable.ic_care_status
        }

        override fun getItemCount() = items.size

        /**
         * Looks up the row's views once per inflated row, so binding does no lookups.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val icon: ImageView = v.findViewById(R.id.iv_type)
            val title: TextView = v.findViewById(R.id.tv_title)
            val sub: TextView = v.findViewById(R.id.tv_sub)
            val time: TextView = v.findViewById(R.id.tv_time)
            val delete: ImageView = v.findViewById(R.id.btn_delete)
        }
    }

    companion object {
        private const val EXTRA_PLANT_ID = "plant_id"

        /**
         * Pairs with onCreate, which reads EXTRA_PLANT_ID with a default of 0 and closes the
         * screen if it gets that value.
         */
        fun intent(context: Context, plantId: Long): Intent =
            Intent(context, PlantDetailActivity::class.java)
                .putExtra(EXTRA_PLANT_ID, plantId)
    }
}
