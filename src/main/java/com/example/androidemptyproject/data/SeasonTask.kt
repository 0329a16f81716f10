/*
 * One monthly care task: a short id for its saved done flag and the text shown in the list.
 */
package com.example.androidemptyproject.data

data class SeasonTask(val id: String, val title: String)
