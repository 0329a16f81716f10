/*
 * Form for a new plant: a required name, the status, the watering and fertilizing intervals in
 * days and an optional photo from the gallery, copied into app storage. Saving inserts the plant
 * through LocalDataRepository and closes the screen; the Discover list picks it up from its flow.
 */
package com.example.androidemptyproject.ui.plant

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import coil.load

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.LocalDataRepository
import com.example.androidemptyproject.data.local.PlantEntity
import com.example.androidemptyproject.util.PlantImageStorage
import com.example.androidemptyproject.util.SystemBars.applySystemBarInsets
import com.example.androidemptyproject.util.SystemBars.enableEdgeToEdge

import kotlinx.coroutines.launch

class AddPlantActivity : AppCompatActivity() {

    /** Stored photo of the plant, or null while none was picked. */
    private var photoUri: String? = null

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        val stored = PlantImageStorage.persistImage(this, uri) ?: uri.toString()
        photoUri = stored
        findViewById<ImageView>(R.id.iv_photo).load(stored) { crossfade(true) }
        findViewById<View>(R.id.tv_photo_hint).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_add_plant)
        findViewById<View>(R.id.header_bar).applySystemBarInsets(top = true)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.box_photo).setOnClickListener { pickImage.launch("image/*") }
        findViewById<TextView>(R.id.btn_save).setOnClickListener { save() }
    }

    /**
     * Intervals keep the detail screen's ranges (water 1..60, fertilize 1..90 days); a field left
     * empty takes 7 and 30 days.
     */
    private fun save() {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.name_required, Toast.LENGTH_SHORT).show()
            return
        }
        val status = when (findViewById<RadioGroup>(R.id.rg_status).checkedRadioButtonId) {
            R.id.rb_dormant -> "dormant"
            R.id.rb_sick -> "sick"
            else -> "healthy"
        }
        val water = (findViewById<EditText>(R.id.et_water_days).text.toString().toIntOrNull() ?: 7).coerceIn(1, 60)
        val fert = (findViewById<EditText>(R.id.et_fertilize_days).text.toString().toIntOrNull() ?: 30).coerceIn(1, 90)
        val plant = PlantEntity(
            name = name,
            status = status,
            waterIntervalDays = water,
            fertilizeIntervalDays = fert,
            coverUri = photoUri,
        )
        lifecycleScope.launch {
            LocalDataRepository(this@AddPlantActivity).addPlant(plant)
            finish()
        }
    }
}
