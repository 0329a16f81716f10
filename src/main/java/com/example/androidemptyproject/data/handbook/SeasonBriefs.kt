/*
 * Supplies static seasonal handbook content: a weekly action list whose first item is built from
 * the given term name, and six news articles. Each article goes through the private article
 * helper, which passes its arguments by position to HandbookArticle, with sections given as
 * heading-to-text pairs.
 */
package com.example.androidemptyproject.data.handbook

object SeasonBriefs {

    /**
     * Only the first of the three lines depends on termName and the rest are fixed, so the list
     * always has exactly three entries.
     */
    fun currentWeekActions(termName: String): List<String> = listOf(
        "$termName：早晚温差加大，傍晚停止叶面喷水。",
        "香花类控氮肥，以磷钾促花芽分化。",
        "逾期浇水植株优先记入「今日照护」。"
    )

    val monthNews = listOf(
        article(
            id = "news_1",
            title = "白露后香花少浇氮",
            summary = "茉莉、栀子进入花后期，控氮增钾。",
            sections = listOf(
                "本周动作" to "喷磷酸二氢钾 1:1000，每周一次，连续 2 次。",
                "浇水" to "土层下 2cm 干再浇，避免傍晚叶面长期湿。"
            )
        ),
        article(
            id = "news_2",
            title = "阳台多肉防秋淋",
            summary = "昼夜温差大，控水是第一要务。",
            sections = listOf(
                "本周动作" to "阳台多肉移入棚檐，雨后及时通风。",
                "盆土" to "颗粒占比 60% 以上，旧土板结建议部分换新。"
            )
        ),
        article(
            id = "news_3",
            title = "桂花盆栽催花",
            summary = "花芽分化需要足光与磷钾。",
            sections = listOf(
                "本周动作" to "全日照 6 小时+，薄肥勤施磷钾。",
                "忌" to "忽然入室导致落叶，补光应循序渐进。"
            )
        ),
        article(
            id = "news_4",
            title = "观叶植物擦尘季",
            summary = "叶面洁净利于光合作用。",
            sections = listOf(
                "本周动作" to "龟背竹、琴叶榕用湿布顺叶脉擦拭。",
                "顺带" to "检查叶背红蜘蛛，发现可喷水增湿+记观察。"
            )
        ),
        article(
            id = "news_5",
            title = "薄荷掐顶促分枝",
            summary = "草本香花适合秋季分盆。",
            sections = listOf(
                "本周动作" to "留 4–6 节摘心，避中午烈日。",
                "分盆" to "过小根满可换大一码盆，底肥少放。"
            )
        ),
        article(
            id = "news_6",
            title = "休眠前检查积水",
            summary = "高温转凉时根系易缺氧。",
            sections = listOf(
                "本周动作" to "疏通盆底孔，托盘积水 20 分钟内倒掉。",
                "观察" to "发黄下垂先查根，再考虑施肥。"
            )
        )
    )

    /**
     * Named arguments at the call sites map onto HandbookArticle's positional order of id, title,
     * summary and sections, so reordering either side would swap strings without a type error.
     */
    private fun article(
        id: String,
        title: String,
        summary: String,
        sections: List<Pair<String, String>>
    ) = HandbookArticle(id, title, summary, sections)
}
