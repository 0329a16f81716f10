/*
 * Draws a seven-day bar chart of care counts: for each day a last-week bar beside a this-week bar,
 * both scaled to the largest count, over a base line with the day label underneath.
 */
package com.example.androidemptyproject.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.example.androidemptyproject.R

/**
 * setData stores the arrays and labels and calls invalidate; onDraw recomputes every size from the
 * current width and height.
 */
class CareTrendBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Starts as seven zeros, so a draw before setData shows only the base line and zero-height
     * bars.
     */
    private var thisWeek = IntArray(7)
    private var lastWeek = IntArray(7)
    private var labels: List<String> = emptyList()

    private val density = resources.displayMetrics.density
    private val thisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.chart_this_week)
    }
    private val lastPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.chart_last_week)
    }
    private val gridPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.chart_grid_line)
        strokeWidth = density
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.ink_muted)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }

    /** Slot i of both arrays and of [labels] is one day column, oldest first. */
    fun setData(thisWeek: IntArray, lastWeek: IntArray, labels: List<String>) {
        this.thisWeek = thisWeek
        this.lastWeek = lastWeek
        this.labels = labels
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val days = thisWeek.size
        // Draws nothing when there are no days or the view has not been laid out yet.
        if (days == 0 || width == 0) return
        // Reserves a band below the base line: the label text size plus a 6 dp gap.
        val labelHeight = labelPaint.textSize + 6 * density
        val baseY = height - paddingBottom - labelHeight
        val top = paddingTop.toFloat()
        // Each day gets an equal column; for example, 700 px of content over 7 days gives 100 px
        // columns, and the two 25 px bars fill the middle half.
        val colWidth = (width - paddingLeft - paddingRight).toFloat() / days
        val barWidth = colWidth / 4
        // The floor of 1 keeps all-zero weeks from dividing by zero; the largest count of either
        // week reaches the top padding.
        val max = maxOf(thisWeek.maxOrNull() ?: 0, lastWeek.maxOrNull() ?: 0, 1)

        canvas.drawLine(paddingLeft.toFloat(), baseY, (width - paddingRight).toFloat(), baseY, gridPaint)
        for (i in 0 until days) {
            val center = paddingLeft + colWidth * i + colWidth / 2
            // A lastWeek array shorter than thisWeek reads as 0 for the missing days, while
            // thisWeek sets the day count and is always in range.
            val lastH = (baseY - top) * lastWeek.getOrElse(i) { 0 } / max
            // Height is proportional to the count; for example, 200 px of space, a count of 3 and
            // a max of 6 give a 100 px bar.
            val thisH = (baseY - top) * thisWeek[i] / max
            // The last-week bar sits left of the column centre and the this-week bar right of it.
            canvas.drawRect(center - barWidth, baseY - lastH, center, baseY, lastPaint)
            canvas.drawRect(center, baseY - thisH, center + barWidth, baseY, thisPaint)
            // A missing label is skipped; present ones are centred 4 dp above the bottom padding.
            labels.getOrNull(i)?.let { canvas.drawText(it, center, height - paddingBottom - 4 * density, labelPaint) }
        }
    }
}
