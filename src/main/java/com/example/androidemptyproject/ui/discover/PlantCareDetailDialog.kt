/*
 * Shows one library profile as a dialog: the name, the suggested watering interval and the
 * titled care sections FragranceCareLibrary.detailSections builds, each tinted by its style.
 */
package com.example.androidemptyproject.ui.discover

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.handbook.CareCardProfile
import com.example.androidemptyproject.data.handbook.FragranceCareLibrary

/**
 * Builds the whole dialog view on each call and keeps nothing between calls.
 */
object PlantCareDetailDialog {

    fun show(context: Context, profile: CareCardProfile) {
        val inflater = LayoutInflater.from(context)
        // Inflated with a null parent because the AlertDialog provides the window the view goes
        // into.
        val root = inflater.inflate(R.layout.dialog_plant_care_detail, null)
        root.findViewById<TextView>(R.id.tv_dialog_title).text = profile.name
        root.findViewById<TextView>(R.id.tv_dialog_subtitle).text =
            context.getString(R.string.plant_library_interval, profile.waterIntervalDays)

        val container = root.findViewById<LinearLayout>(R.id.sections_container)
        for (section in FragranceCareLibrary.detailSections(profile)) {
            // attachToRoot is false so that the container's layout params apply while addView
            // below adds the item only once.
            val item = inflater.inflate(R.layout.item_plant_care_section, container, false)
            item.setBackgroundResource(
                when (section.style) {
                    1 -> R.drawable.bg_section_tint_summer
                    2 -> R.drawable.bg_section_tint_winter
                    3 -> R.drawable.bg_section_tint_leaf
                    else -> R.drawable.bg_card_rounded
                }
            )
            item.findViewById<TextView>(R.id.tv_section_title).text = section.title
            item.findViewById<TextView>(R.id.tv_section_body).text = section.body
            container.addView(item)
        }

        // The dialog is created before the close listener is set so the listener's lambda can
        // capture it and dismiss it.
        val dialog = AlertDialog.Builder(context).setView(root).create()
        root.findViewById<TextView>(R.id.btn_dialog_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
