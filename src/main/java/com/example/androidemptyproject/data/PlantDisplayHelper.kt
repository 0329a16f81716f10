/*
 * Turns stored plant status and care type keys into display text and colors. Unknown statuses
 * show as healthy; unknown care types show as a status record.
 */
package com.example.androidemptyproject.data

import android.content.Context
import androidx.annotation.ColorRes
import com.example.androidemptyproject.R

object PlantDisplayHelper {

    fun statusLabel(context: Context, status: String): String = context.getString(
        when (status) {
            "dormant" -> R.string.status_dormant
            "sick" -> R.string.status_sick
            else -> R.string.status_healthy
        },
    )

    @ColorRes
    fun statusDotColorRes(status: String): Int = when (status) {
        "dormant" -> R.color.ink_muted
        "sick" -> R.color.danger
        else -> R.color.leaf
    }

    fun careTypeLabel(context: Context, type: String): String = context.getString(
        when (type) {
            "water" -> R.string.care_water
            "fertilize" -> R.string.care_fertilize
            "prune" -> R.string.care_prune
            "repot" -> R.string.care_repot
            else -> R.string.care_status
        },
    )

    fun careSuccessMessage(context: Context, type: String): String =
        context.getString(R.string.care_record_success, careTypeLabel(context, type))
}
