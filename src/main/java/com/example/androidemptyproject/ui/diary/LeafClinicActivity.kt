/*
 * Leaf clinic: gathers the symptoms named in the care library's common issues ("黄叶：碱性土；…")
 * as chips; picking one lists each plant that names it with the cause it gives.
 */
package com.example.androidemptyproject.ui.diary

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.handbook.FragranceCareLibrary

class LeafClinicActivity : AppCompatActivity() {

    /** Symptom to (plant name, cause), in library order. */
    private val causes: Map<String, List<Pair<String, String>>> = FragranceCareLibrary.profiles
        .flatMap { p ->
            p.commonIssues.split('；').mapNotNull { issue ->
                val parts = issue.split('：')
                if (parts.size == 2) Triple(parts[0].trim(), p.name, parts[1].trim()) else null
            }
        }
        .groupBy({ it.first }, { it.second to it.third })

    private var selected: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaf_clinic)
        findViewById<TextView>(R.id.btn_back).setOnClickListener { finish() }
        bind()
    }

    private fun bind() {
        val row = findViewById<LinearLayout>(R.id.symptom_row)
        row.removeAllViews()
        causes.keys.forEach { symptom ->
            row.addView(ObserveChips.textChip(this, symptom, symptom == selected) {
                selected = symptom
                bind()
            })
        }
        val container = findViewById<LinearLayout>(R.id.sections_container)
        container.removeAllViews()
        causes[selected].orEmpty().forEach { (plant, cause) ->
            container.addView(TextView(this).apply { text = "$plant：$cause" })
        }
    }
}
