/*
 * Diary editor: a title, the text, an optional plant and one phenology key picked from chips, and
 * an optional photo copied into app storage; saving stores the entry and closes the screen. A
 * blank title is not saved; the text may be empty.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import coil.load

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.GardenLocalApi
import com.example.androidemptyproject.data.local.DiaryEntity
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.PlantImageStorage

import kotlinx.coroutines.launch

/**
 * The form's choices live in the fields below and are read only when save is tapped. The plant and
 * phenology chip rows redraw themselves after each tap.
 */
class WriteDiaryActivity : AppCompatActivity() {

    /**
     * An empty string means no phenology is picked, and it is saved that way.
     */
    private var phenology = ""
    /** 0 means the diary belongs to no plant. */
    private var plantId = 0L
    /**
     * Stays empty until fetchPlants returns. bindPlants runs only after that, so the plant row
     * appears once loading ends.
     */
    private var plants: List<PlantEntity> = emptyList()
    private var photoUri: String? = null

    /**
     * Registered as a property initializer because an activity result launcher has to be
     * registered before the activity is started.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        // If the copy into app storage fails, the picked uri string itself is kept as the photo.
        val stored = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
        photoUri = stored
        findViewById<ImageView>(R.id.iv_photo).load(stored)
        findViewById<View>(R.id.tv_photo_hint).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_diary)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        bindPhenology()
        // Plants load in a coroutine, so a save tapped before they arrive stores plantId 0.
        lifecycleScope.launch {
            plants = GardenLocalApi(this@WriteDiaryActivity).fetchPlants()
            bindPlants()
        }
        findViewById<View>(R.id.box_photo).setOnClickListener { pickImage.launch("image/*") }
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            // Only the title is checked, and only after trimming, so a title of spaces counts as
            // blank.
            if (title.isEmpty()) {
                Toast.makeText(this, R.string.diary_need_title, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // finish runs only after addDiary returns, so the screen stays open while the entry is
            // written.
            lifecycleScope.launch {
                LocalDataRepository(this@WriteDiaryActivity)
                    .addDiary(DiaryEntity(plantId = plantId, title = title, content = content, phenology = phenology, imageUri = photoUri))
                finish()
            }
        }
    }

    private fun bindPlants() {
        val row = findViewById<LinearLayout>(R.id.plant_chip_row)
        row.removeAllViews()
        (listOf(0L to getString(R.string.diary_plant_none)) + plants.map { it.id to it.name }).forEach { (id, name) ->
            row.addView(ObserveChips.textChip(this, name, id == plantId) {
                plantId = id
                bindPlants()
            })
        }
    }

    /** A second tap on the selected chip clears the phenology again. */
    private fun bindPhenology() {
        val row = findViewById<LinearLayout>(R.id.pheno_chip_row)
        row.removeAllViews()
        DiaryPhenology.keys.forEach { key ->
            row.addView(ObserveChips.textChip(this, getString(DiaryPhenology.labelRes(key)), key == phenology) {
                phenology = if (phenology == key) "" else key
                bindPhenology()
            })
        }
    }

    companion object {
        /**
         * Carries no extras, so every editor opens blank.
         */
        fun intent(ctx: Context): Intent = Intent(ctx, WriteDiaryActivity::class.java)
    }
}
