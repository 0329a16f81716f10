/*
 * Diary editor: a title, the text and one phenology key picked from chips; saving stores the entry
 * and closes the screen. A blank title or text is not saved.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.local.DiaryEntity
import com.example.androidemptyproject.data.local.LocalDataRepository

import kotlinx.coroutines.launch

class WriteDiaryActivity : AppCompatActivity() {

    private var phenology = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_diary)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        bindPhenology()
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            val title = findViewById<EditText>(R.id.et_title).text.toString().trim()
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            if (title.isEmpty() || content.isEmpty()) {
                Toast.makeText(this, R.string.diary_write_body_hint, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                LocalDataRepository(this@WriteDiaryActivity)
                    .addDiary(DiaryEntity(title = title, content = content, phenology = phenology))
                finish()
            }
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
        fun intent(ctx: Context): Intent = Intent(ctx, WriteDiaryActivity::class.java)
    }
}
