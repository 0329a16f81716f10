/*
 * Shows one handbook article of the month, found by its id: title, summary and each section as a
 * heading over its text.
 */
package com.example.androidemptyproject.ui.handbook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.handbook.HandbookRepository

import kotlinx.coroutines.launch

/**
 * Opened through start, which is the only place that sets the private EXTRA_ID.
 */
class HandbookDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handbook_detail)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        // This is null when the extra is absent, and the lookup below then compares article ids
        // with null.
        val id = intent.getStringExtra(EXTRA_ID)
        lifecycleScope.launch {
            // Reloads the month's list and looks up the id. If no article matches, the screen
            // closes without showing anything.
            val article = HandbookRepository.loadMonthNews().find { it.id == id } ?: return@launch finish()
            findViewById<TextView>(R.id.tv_title).text = article.title
            findViewById<TextView>(R.id.tv_summary).text = article.summary
            val container = findViewById<LinearLayout>(R.id.sections_container)
            article.sections.forEach { (heading, body) ->
                container.addView(TextView(this@HandbookDetailActivity).apply {
                    // The trailing newline leaves a blank line between one section and the next.
                    text = "$heading\n$body\n"
                    setTextAppearance(R.style.TextAppearance_Dew_Body)
                })
            }
        }
    }

    companion object {
        private const val EXTRA_ID = "handbook_id"

        fun start(ctx: Context, id: String) {
            ctx.startActivity(Intent(ctx, HandbookDetailActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}
