/*
 * Holds a fixed in-memory list of plant care profiles, each tagged with one of four category
 * strings, and answers lookups against it. The lookups are a single best match, a limited
 * substring search and a category filter. detailSections turns one profile into six titled text
 * sections, choosing a watering paragraph by interval bucket. Every lookup walks the list in
 * declaration order, so that order decides which entry wins a match and which entries survive a
 * limit.
 */
package com.example.androidemptyproject.data.handbook

/**
 * 内置芳菲养护知识库（本地，不依赖网络）。
 */
object FragranceCareLibrary {

    /**
     * Values stored in each profile's category field; byCategory compares against them by exact,
     * case-sensitive equality.
     */
    const val CAT_FRAGRANCE = "fragrance"
    const val CAT_FOLIAGE = "foliage"
    const val CAT_SUCCULENT = "succulent"
    const val CAT_HERB = "herb"

    /** 百科详情分段 */
    data class CareDetailSection(
        val title: String,
        val body: String,
        val style: Int = 0
    )

    /**
     * List order is significant: suggest("月季香") returns 玫瑰花 rather than 月季, because 玫瑰花's
     * alias 月季香氛 contains the query and appears earlier. The integer argument is the watering
     * interval in days that detailSections buckets.
     */
    val profiles: List<CareCardProfile> = listOf(
        // ——— 芳菲常见香花 ———
        profile("茉莉花", listOf("茉莉"), 4, CAT_FRAGRANCE,
            "全日照", "花期大水大肥", "室内越冬少浇", "黄叶：碱性土；落蕾：温差"),
        profile("栀子花", listOf("栀子"), 4, CAT_FRAGRANCE,
            "散射光", "喜酸水每周浇透", "控水保温", "黄叶：补铁调酸"),
        profile("桂花", emptyList(), 5, CAT_FRAGRANCE,
            "全日照", "花前增磷钾", "北方盆栽越冬", "叶焦：缺水或肥浓"),
        profile("白兰花", listOf("白玉兰"), 5, CAT_FRAGRANCE,
            "明亮散射", "夏季早晚浇水", "冬季控水", "落叶：换盆应激"),
        profile("含笑", emptyList(), 6, CAT_FRAGRANCE,
            "散射光", "保持微潮", "少浇保温", "焦边：空气干"),
        profile("夜来香", emptyList(), 4, CAT_FRAGRANCE,
            "全日照", "傍晚开花期补水", "入室越冬", "徒长：氮肥多"),
        profile("瑞香", emptyList(), 7, CAT_FRAGRANCE,
            "散射光", "花后修剪", "低温少浇", "垂头：积水"),
        profile("晚香玉", emptyList(), 5, CAT_FRAGRANCE,
            "全日照", "球根避涝", "挖球贮藏", "腐烂：雨渍"),
        profile("薰衣草", emptyList(), 10, CAT_FRAGRANCE,
            "全日照通风", "排水良好砂土", "防寒覆土", "徒长：光照弱"),
        profile("丁香", emptyList(), 7, CAT_FRAGRANCE,
            "全日照", "花后疏枝", "盆栽防寒", "萎蔫：缺水"),
        profile("九里香", emptyList(), 5, CAT_FRAGRANCE,
            "明亮温暖", "夏季薄肥勤", "入室过冬", "落叶：冷风"),
        profile("米兰", emptyList(), 5, CAT_FRAGRANCE,
            "全日照", "促花增磷钾", "保温10℃+", "只长叶：缺磷钾"),
        profile("橙花", listOf("苦橙花"), 6, CAT_FRAGRANCE,
            "明亮", "花果期补水", "室内越冬", "落蕾：搬动频繁"),
        profile("玫瑰花", listOf("月季香氛"), 4, CAT_FRAGRANCE,
            "全日照6小时+", "勤浇水薄肥勤剪", "休眠控水", "白粉病：通风"),
        // ——— 通用观叶 ———
        profile("绿萝", listOf("黄金葛"), 5, CAT_FOLIAGE,
            "明亮散射光", "增加空气湿度", "减少浇水", "黄叶：积水；徒长：补光"),
        profile("龟背竹", emptyList(), 6, CAT_FOLIAGE,
            "散射光", "保持土微润", "减少浇水", "叶尖枯：空气干燥"),
        profile("琴叶榕", emptyList(), 7, CAT_FOLIAGE,
            "明亮散射", "擦拭大叶", "保温", "落叶：挪动位置"),
        profile("虎皮兰", listOf("虎尾兰"), 14, CAT_FOLIAGE,
            "耐阴明亮", "忌盆内积水", "十天浇一次", "烂根：停水通风"),
        profile("橡皮树", emptyList(), 7, CAT_FOLIAGE,
            "明亮散射", "擦拭灰尘", "低温少浇", "落叶：应激"),
        profile("吊兰", emptyList(), 5, CAT_FOLIAGE,
            "明亮耐阴", "分株换盆", "控水", "叶尖焦：肥害缺水"),
        profile("常春藤", emptyList(), 5, CAT_FOLIAGE,
            "散射光", "攀援需支架", "室内越冬", "红蜘蛛：加湿"),
        profile("发财树", emptyList(), 7, CAT_FOLIAGE,
            "明亮室内", "见干见湿", "半月浇一次", "落叶：冷风积水"),
        profile("白掌", emptyList(), 5, CAT_FOLIAGE,
            "散射光", "保持湿润不耐晒", "减少浇", "萎蔫：缺水根满"),
        profile("散尾葵", emptyList(), 5, CAT_FOLIAGE,
            "明亮散射", "勤喷叶面", "保温", "叶尖枯：空气干"),
        profile("文竹", emptyList(), 5, CAT_FOLIAGE,
            "散射光", "喷水加湿", "少浇", "黄叶：强光肥浓"),
        // ——— 多肉 ———
        profile("多肉组合", listOf("玉露","桃蛋"), 10, CAT_SUCCULENT,
            "全日照或南窗", "遮阳晨昏浇水", "控水保温", "化水：浇水过多"),
        profile("仙人掌", listOf("仙人球"), 21, CAT_SUCCULENT,
            "强光", "春秋浇水夏遮雨", "几乎不浇", "烂根：雨季防水"),
        profile("虎皮兰棒叶", listOf("佛肚树"), 14, CAT_SUCCULENT,
            "明亮耐旱", "通风", "极少浇水", "软腐：积水"),
        profile("芦荟", emptyList(), 14, CAT_SUCCULENT,
            "明亮", "夏季傍晚浇", "控水", "叶软：积水"),
        profile("生石花", emptyList(), 21, CAT_SUCCULENT,
            "强光通风", "休眠停水", "保温", "皱裂：浇太多"),
        profile("长寿花", emptyList(), 7, CAT_SUCCULENT,
            "全日照", "花后修剪", "少浇", "烂根：休眠期浇水"),
        // ——— 香草 ———
        profile("薄荷", emptyList(), 2, CAT_HERB,
            "全日照", "摘心促分枝", "室内续水", "徒长：光照不足"),
        profile("罗勒", listOf("九层塔"), 3, CAT_HERB,
            "全日照", "勤摘叶", "室内补光", "发黑：闷湿"),
        profile("铜钱草", emptyList(), 2, CAT_HERB,
            "全日照", "可分盆", "半水养护", "叶小：光照弱"),
        profile("月季", listOf("蔷薇"), 3, CAT_HERB,
            "全日照", "勤浇薄肥", "盆栽休眠控水", "白粉病：通风"),
        profile("三角梅", emptyList(), 4, CAT_HERB,
            "全日照", "缺水促花", "停肥越冬", "只长叶：氮肥多")
    )

    /**
     * Forwards its arguments positionally to the CareCardProfile constructor, so changing the
     * parameter order on either side would silently swap fields such as light and the seasonal
     * tips.
     */
    private fun profile(
        name: String,
        aliases: List<String>,
        waterIntervalDays: Int,
        category: String,
        light: String,
        summerTip: String,
        winterTip: String,
        commonIssues: String
    ) = CareCardProfile(name, aliases, waterIntervalDays, category, light, summerTip, winterTip, commonIssues)

    /**
     * A profile matches when its name or any alias contains the trimmed query, or when the query
     * itself contains the name. For example, "阳台茉莉花" finds 茉莉花 through that reverse check. Blank
     * input returns null; a profile named exactly the query comes first, and otherwise the first
     * match in list order wins.
     */
    fun suggest(query: String): CareCardProfile? {
        val q = query.trim()
        if (q.isEmpty()) return null
        return profiles.firstOrNull { it.name.equals(q, ignoreCase = true) } ?: profiles.firstOrNull {
            it.name.contains(q, ignoreCase = true) ||
                it.aliases.any { a -> a.contains(q, ignoreCase = true) } ||
                q.contains(it.name, ignoreCase = true)
        }
    }

    /**
     * Matches a substring anywhere in a name or alias, and it
     * lacks suggest's reverse containment. Blank input returns the first limit profiles
     * unfiltered. A negative limit makes take throw IllegalArgumentException.
     */
    fun search(query: String, limit: Int = 8): List<CareCardProfile> {
        val q = query.trim()
        if (q.isEmpty()) return profiles.take(limit)
        return profiles.filter {
            it.name.contains(q, ignoreCase = true) ||
                it.aliases.any { a -> a.contains(q, ignoreCase = true) }
        }.take(limit)
    }

    /**
     * A blank category returns the whole list, while an unknown category returns an empty list.
     */
    fun byCategory(category: String): List<CareCardProfile> =
        if (category.isBlank()) profiles else profiles.filter { it.category == category }

    /** 百科详情：结构化分区 */
    fun detailSections(profile: CareCardProfile): List<CareDetailSection> {
        // Left empty when there are no aliases, so the overview section then omits the parentheses
        // entirely.
        val aliasHint = if (profile.aliases.isNotEmpty()) {
            profile.aliases.joinToString("、")
        } else {
            ""
        }
        // Buckets the interval into 3 days or less, 4 to 7, 8 to 14, and above 14. For example,
        // 茉莉花 at 4 gets the second text and 仙人掌 at 21 falls to the else branch. Zero or negative
        // values would land in the first bucket.
        val waterAdvice = when {
            profile.waterIntervalDays <= 3 -> "偏湿养，表土一干就补水，夏季可叶面喷雾。"
            profile.waterIntervalDays <= 7 -> "见干见湿，干透浇透，盆底见水即停。"
            profile.waterIntervalDays <= 14 -> "耐旱节奏，宁干勿涝，浇前竹签探土。"
            else -> "极耐旱，盆土全干再少量补水。"
        }
        // Always returns exactly six sections in a fixed order. Style 0 is used for the overview,
        // 3 for light, 1 for watering and summer, and 2 for winter and common issues. Only the
        // issues and watering bodies contain embedded newlines.
        return listOf(
            CareDetailSection(
                "品种速览",
                "「${profile.name}」${if (aliasHint.isNotEmpty()) "（${aliasHint}）" else ""}" +
                    "——芳菲养护卡要点，添加植株后可自动带出浇水间隔。",
                style = 0
            ),
            CareDetailSection(
                "光照",
                "${profile.light}。每两周转盆 90° 均匀受光。",
                style = 3
            ),
            CareDetailSection(
                "浇水",
                "建议每 ${profile.waterIntervalDays} 天复核浇水。$waterAdvice\n" +
                    "浇后可在花盆记入养护，花事页会提醒待办。",
                style = 1
            ),
            CareDetailSection(
                "夏季",
                "${profile.summerTip} 避开正午浇水，早晚通风。",
                style = 1
            ),
            CareDetailSection(
                "冬季",
                "${profile.winterTip} 控水停重肥，远离空调直吹。",
                style = 2
            ),
            CareDetailSection(
                "常见问题",
                "${profile.commonIssues}\n" +
                    "可用花事·叶片对照排查并记入观察。",
                style = 2
            )
        )
    }
}
