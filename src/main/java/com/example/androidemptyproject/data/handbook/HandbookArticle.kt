/*
 * One handbook article: an id to open it by, the title and summary shown in lists, and its body as
 * heading-to-text sections in reading order.
 */
package com.example.androidemptyproject.data.handbook

data class HandbookArticle(
    val id: String,
    val title: String,
    val summary: String,
    val sections: List<Pair<String, String>>
)
