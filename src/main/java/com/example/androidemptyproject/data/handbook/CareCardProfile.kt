/*
 * One plant care card of the built-in library: the name and aliases it is found by, a watering
 * interval in days, a category string and four short care notes.
 */
package com.example.androidemptyproject.data.handbook

data class CareCardProfile(
    val name: String,
    val aliases: List<String>,
    val waterIntervalDays: Int,
    val category: String,
    val light: String,
    val summerTip: String,
    val winterTip: String,
    val commonIssues: String
)
