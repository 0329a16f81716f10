/*
 * Builds the month's handbook articles from the built-in season briefs: first one article with
 * this week's actions for the current solar term, then the month's news articles.
 */
package com.example.androidemptyproject.data.handbook

import com.example.androidemptyproject.data.SolarTermTips

object HandbookRepository {

    /**
     * The weekly article summarises with its first action and lists every action as a section.
     */
    suspend fun loadMonthNews(): List<HandbookArticle> {
        val term = SolarTermTips.currentTerm().name
        val actions = SeasonBriefs.currentWeekActions(term)
        val week = HandbookArticle(
            id = "week",
            title = "$term · 本周养护",
            summary = actions.first(),
            sections = actions.mapIndexed { i, action -> "动作 ${i + 1}" to action }
        )
        return listOf(week) + SeasonBriefs.monthNews
    }
}
