/*
 * Shows one month of the flower or vegetable calendar for a region: the title names region and
 * month, and the body lists each non-blank task of that month's rows under its section name.
 */
package com.example.androidemptyproject.ui.baodian

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.FlowerBaodianRepository
import com.example.androidemptyproject.net.base.NetworkResult

import kotlinx.coroutines.launch

class CalendarMonthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar_month)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        // A missing module or region becomes an empty string. That empty string goes both into the
        // title and to the repository.
        val module = intent.getStringExtra(EXTRA_MODULE).orEmpty()
        val region = intent.getStringExtra(EXTRA_REGION).orEmpty()
        // A missing month defaults to 1.
        val month = intent.getIntExtra(EXTRA_MONTH, 1)
        // The title is set before the load, so it shows while loading and also when the load
        // fails.
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.calendar_month_title, region, month)
        val body = findViewById<TextView>(R.id.tv_body)
        lifecycleScope.launch {
            // Every row that comes back is rendered. This code does not check the month again.
            when (val res = FlowerBaodianRepository().calendar(module, region, month)) {
                is NetworkResult.Success -> {
                    // Each row gives up to five lines in fixed order: sow, plant, cut, move,
                    // harvest. Null or blank columns are dropped. For example, a row with only
                    // sowing "A" and harvest " " gives the single line sow-label, full-width
                    // colon, "A".
                    val lines = res.data.flatMap { row ->
                        listOf(
                            R.string.cal_section_sow to row.sowing,
                            R.string.cal_section_plant to row.planting,
                            R.string.cal_section_cut to row.cutting,
                            R.string.cal_section_move to row.transplant,
                            R.string.cal_section_harvest to row.harvest
                        ).filter { !it.second.isNullOrBlank() }.map { (label, text) -> "${getString(label)}：$text" }
                    }
                    // Lines from all rows are joined with a blank line between them. The
                    // empty-month text shows when there are no rows or every column is blank.
                    body.text = if (lines.isEmpty()) getString(R.string.baodian_empty_month) else lines.joinToString("\n\n")
                }
                is NetworkResult.Failure -> body.text = res.message
            }
        }
    }

    companion object {
        private const val EXTRA_MODULE = "module"
        private const val EXTRA_REGION = "region"
        private const val EXTRA_MONTH = "month"

        /**
         * This is the one place the three extras are written, under the keys onCreate reads.
         */
        fun start(ctx: Context, module: String, region: String, month: Int) {
            ctx.startActivity(
                Intent(ctx, CalendarMonthActivity::class.java)
                    .putExtra(EXTRA_MODULE, module)
                    .putExtra(EXTRA_REGION, region)
                    .putExtra(EXTRA_MONTH, month)
            )
        }
    }
}
