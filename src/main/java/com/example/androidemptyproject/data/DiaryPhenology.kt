/*
 * The phenology keys a diary entry can carry (stored in DiaryEntity.phenology) and the label
 * string for each; a blank or unknown key gets the "none" label.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.R

object DiaryPhenology {

    /** In the order the diary editor offers them. */
    val keys = listOf("bud", "bloom", "fruit", "leaf", "fall", "leggy", "pest")

    fun labelRes(key: String): Int = when (key) {
        "bud" -> R.string.pheno_bud
        "bloom" -> R.string.pheno_bloom
        "fruit" -> R.string.pheno_fruit
        "leaf" -> R.string.pheno_leaf
        "fall" -> R.string.pheno_fall
        "leggy" -> R.string.pheno_leggy
        "pest" -> R.string.pheno_pest
        else -> R.string.pheno_none
    }
}
