/*
 * Shows one observation diary entry (title, date, phenology, text) and deletes it on request.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.DiaryPhenology
import com.example.androidemptyproject.data.local.LocalDataRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class DiaryDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diary_detail)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        // The repository is created once here and shared by the load and the delete handler.
        val repo = LocalDataRepository(this)
        // A start intent without the extra yields id 0. If no row has the id, the load below
        // closes the screen.
        val id = intent.getLongExtra(EXTRA_ID, 0)
        lifecycleScope.launch {
            // finish() returns Unit, so this line closes the screen and ends the coroutine when
            // the entry is gone.
            val diary = repo.getDiary(id) ?: return@launch finish()
            findViewById<TextView>(R.id.tv_title).text = diary.title
            findViewById<TextView>(R.id.tv_date).text =
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(diary.createdAt))
            // A blank or unknown phenology key shows the none label.
            findViewById<TextView>(R.id.tv_pheno).setText(DiaryPhenology.labelRes(diary.phenology))
            findViewById<LinearLayout>(R.id.sections_container).addView(
                TextView(this@DiaryDetailActivity).apply { text = diary.content }
            )
        }
        // The delete handler is attached at once, without waiting for the load. It deletes by the
        // intent's id and then closes the screen even if no row had that id.
        findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            lifecycleScope.launch {
                repo.deleteDiary(id)
                finish()
            }
        }
    }

    companion object {
        private const val EXTRA_ID = "diary_id"

        /**
         * Callers pass the diary row id here. onCreate reads it back under EXTRA_ID.
         */
        fun start(ctx: Context, id: Long) {
            ctx.startActivity(Intent(ctx, DiaryDetailActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}
