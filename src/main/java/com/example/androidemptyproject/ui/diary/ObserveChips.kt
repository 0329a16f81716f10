/*
 * Builds the small tappable text chips used in filter and picker rows: a selected chip gets the
 * filled background and bold text, an unselected one the outline background.
 */
package com.example.androidemptyproject.ui.diary

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R

object ObserveChips {

    /**
     * Returns a chip sized for a horizontal LinearLayout row, with a small gap after it.
     */
    fun textChip(context: Context, label: String, selected: Boolean, onClick: () -> Unit): TextView {
        val dp = context.resources.displayMetrics.density
        return TextView(context).apply {
            text = label
            isSelected = selected
            setBackgroundResource(if (selected) R.drawable.bg_chip_selected else R.drawable.bg_chip_outline)
            setTextColor(ContextCompat.getColor(context, if (selected) R.color.leaf_dark else R.color.ink))
            setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            setPadding((14 * dp).toInt(), (6 * dp).toInt(), (14 * dp).toInt(), (6 * dp).toInt())
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = (8 * dp).toInt() }
            setOnClickListener { onClick() }
        }
    }
}
