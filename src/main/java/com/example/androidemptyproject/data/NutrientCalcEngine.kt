/*
 * Turns a pot diameter, growth stage, fertilizer type and season into a watering volume, a feeding
 * interval, a dose text, an optional warning and a four-week schedule of ContractNode entries.
 * calculate clamps the diameter and derives water from it with season and stage factors. For the
 * dormant and seedling stages it then stops feeding. For other stages it picks an interval and
 * dose per fertilizer type and hands them to buildActiveFourWeekSchedule. The enums map stored
 * string codes back to values with fixed fallbacks, and encodeNodes and decodeNodes store the
 * schedule as JSON through one shared Gson instance.
 */
package com.example.androidemptyproject.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale
import kotlin.math.roundToInt

object NutrientCalcEngine {

    private val gson = Gson()
    /**
     * Captures the full generic type List<ContractNode>, since a plain class literal loses the
     * element type to erasure and Gson could not build ContractNode items from it.
     */
    private val nodeListType: Type = object : TypeToken<List<ContractNode>>() {}.type

    enum class Season(val code: String, val label: String) {
        SPRING("spring", "春"),
        SUMMER("summer", "夏"),
        AUTUMN("autumn", "秋"),
        WINTER("winter", "冬");

        companion object {
            /**
             * Null or unknown codes fall back to SPRING instead of failing.
             */
            fun fromCode(code: String?): Season = entries.find { it.code == code } ?: SPRING

            /**
             * Expects a 1-based month; any value outside 3..11, including 0 or 13, yields WINTER.
             */
            fun fromCalendarMonth(month1To12: Int): Season = when (month1To12) {
                in 3..5 -> SPRING
                in 6..8 -> SUMMER
                in 9..11 -> AUTUMN
                else -> WINTER
            }
        }
    }

    enum class GrowthStage(val code: String, val label: String) {
        SEEDLING_RECOVERY("seedling", "缓苗期"),
        VEGETATIVE("vegetative", "生长期"),
        BUD_BOOST("bud_boost", "促花期"),
        POST_BLOOM("post_bloom", "花后期"),
        DORMANT("dormant", "休眠期");

        companion object {
            /**
             * Null or unknown codes fall back to VEGETATIVE.
             */
            fun fromCode(code: String?): GrowthStage = entries.find { it.code == code } ?: VEGETATIVE
        }
    }

    enum class FertilizerType(val code: String, val label: String) {
        BALANCED("balanced", "通用均衡肥"),
        HIGH_P_BLOOM("high_p_bloom", "高磷促花肥"),
        ORGANIC_BASE("organic_base", "有机基肥"),
        SLOW_RELEASE("slow_release", "长效缓释肥"),
        LIQUID_NUTRIENT("liquid_nutrient", "水溶营养液");

        companion object {
            /**
             * Null or unknown codes fall back to BALANCED.
             */
            fun fromCode(code: String?): FertilizerType = entries.find { it.code == code } ?: BALANCED
        }
    }

    /**
     * One scheduled action; dayOffset counts from day 1 of the plan, and calculate never sets
     * completed, so new nodes start unfinished.
     */
    data class ContractNode(
        val weekIndex: Int,
        val dayOffset: Int,
        val actionType: String,
        val title: String,
        val dosageDesc: String,
        val completed: Boolean = false,
        val completedAt: Long = 0L
    )

    data class NutrientCalculationResult(
        val potDiameterCm: Int,
        val stage: GrowthStage,
        val fertilizerType: FertilizerType,
        val season: Season,
        val waterVolumeMl: Int,
        val fertilizerStopped: Boolean,
        val fertilizerWarning: String?,
        val fertilizerDoseText: String,
        val safeIntervalDays: Int,
        val nodes: List<ContractNode>
    )

    fun calculate(
        potDiameterCm: Int,
        stage: GrowthStage,
        fertilizerType: FertilizerType,
        season: Season
    ): NutrientCalculationResult {
        /**
         * Out-of-range input is clamped, e.g. 50 becomes 40, and the clamped value is what the
         * result reports.
         */
        val diameter = potDiameterCm.coerceIn(8, 40)

        val seasonFactor = when (season) {
            Season.SUMMER -> 1.15
            Season.WINTER -> 0.75
            Season.SPRING, Season.AUTUMN -> 1.0
        }

        val stageFactor = when (stage) {
            GrowthStage.SEEDLING_RECOVERY -> 0.85
            GrowthStage.VEGETATIVE -> 1.0
            GrowthStage.BUD_BOOST -> 1.0
            GrowthStage.POST_BLOOM -> 1.0
            GrowthStage.DORMANT -> 0.65
        }

        // Rounded to the nearest 10 ml, never below 60 ml
        val rawWater = (diameter * diameter * 1.45 * seasonFactor * stageFactor / 10.0).roundToInt()
        /**
         * Example: a 20 cm pot in summer, vegetative stage, gives 20*20*1.45*1.15/10 = 66.7,
         * rounded to 67, so 670 ml. A pot of 8 cm in winter, dormant stage, gives 4.5, rounded to
         * 5, so 50 ml, which is raised to 60.
         */
        val waterMl = (rawWater * 10).coerceAtLeast(60)

        var baseInterval = 10
        /**
         * Dormant and seedling stages get no fertilizer; this flag selects the interval, dose,
         * warning and schedule paths below.
         */
        val fertStopped = stage == GrowthStage.DORMANT || stage == GrowthStage.SEEDLING_RECOVERY
        /**
         * For stopped stages this is a clear-water gap. It is 16 days for dormant in winter and 12
         * otherwise, or 5 days for seedling in summer and 7 otherwise.
         */
        var safeDays = if (fertStopped) {
            when (stage) {
                GrowthStage.DORMANT -> if (season == Season.WINTER) 16 else 12
                GrowthStage.SEEDLING_RECOVERY -> if (season == Season.SUMMER) 5 else 7
                else -> 7
            }
        } else {
            baseInterval
        }

        /**
         * Only summer and spring/autumn overwrite this below, so winter keeps 0.65, which the
         * winter warning prints as 65%.
         */
        var fertSeasonFactor = 0.65
        var fertDose = "0g"

        if (!fertStopped) {
            // Organic base uses 21 days, slow release 28, liquid 7, and high-phosphorus 7 only
            // during BUD_BOOST. Anything else keeps the default of 10.
            when (fertilizerType) {
                FertilizerType.ORGANIC_BASE -> baseInterval = 21
                FertilizerType.SLOW_RELEASE -> baseInterval = 28
                FertilizerType.LIQUID_NUTRIENT -> baseInterval = 7
                FertilizerType.HIGH_P_BLOOM -> if (stage == GrowthStage.BUD_BOOST) baseInterval = 7
                FertilizerType.BALANCED -> {}
            }
            safeDays = baseInterval
            // Summer adds two days, capped at 28, so slow release stays at 28. Winter multiplies
            // by 1.4 and caps at 30, so 10 becomes 14, 21 becomes 29 and 28 becomes 30.
            when (season) {
                Season.SUMMER -> {
                    safeDays += 2
                    safeDays = safeDays.coerceAtMost(28)
                }
                Season.WINTER -> safeDays = (safeDays * 1.4).roundToInt().coerceAtMost(30)
                else -> {}
            }
            when (season) {
                Season.SUMMER -> fertSeasonFactor = 0.75
                Season.SPRING, Season.AUTUMN -> fertSeasonFactor = 1.0
                else -> {}
            }
            // Post-bloom plants get 15% less on top of the season factor, e.g. spring 1.0 * 0.85 =
            // 0.85.
            val postBloomFactor = if (stage == GrowthStage.POST_BLOOM) 0.85 else 1.0
            val totalFactor = fertSeasonFactor * postBloomFactor
            fertDose = when (fertilizerType) {
                FertilizerType.BALANCED -> {
                    // Example: 670 ml at factor 0.75 gives 0.5025 g, printed as 0.5g, with
                    // dilution 1000/0.75 = 1333. The 0.2 g floor keeps tiny pots from showing
                    // 0.0g.
                    val grams = (waterMl / 1000.0 * totalFactor).coerceAtLeast(0.2)
                    val dilution = (1000.0 / totalFactor).roundToInt()
                    String.format(Locale.US, "%.1fg 兑水 %d ml（约 1:%d）", grams, waterMl, dilution)
                }
                FertilizerType.HIGH_P_BLOOM -> {
                    val grams = (waterMl / 1200.0 * totalFactor).coerceAtLeast(0.2)
                    val dilution = (1200.0 / totalFactor).roundToInt()
                    String.format(Locale.US, "%.1fg 兑水 %d ml（高磷 1:%d）", grams, waterMl, dilution)
                }
                FertilizerType.ORGANIC_BASE -> {
                    // Scales with diameter, not water. Example: 20 cm in spring gives 20/3.5 =
                    // 5.71, rounded to 6 g, kept within 2..12.
                    val pellets = (diameter / 3.5 * totalFactor).roundToInt().coerceIn(2, 12)
                    "${pellets}g 腐熟颗粒沿盆缘浅埋 + 浇水 ${waterMl} ml"
                }
                FertilizerType.SLOW_RELEASE -> {
                    val grams = (diameter * 0.35 * totalFactor).roundToInt().coerceIn(2, 14)
                    "${grams}g 缓释肥均匀撒施土表 + 浇水 ${waterMl} ml"
                }
                FertilizerType.LIQUID_NUTRIENT -> {
                    // Example: 670 ml at factor 0.75 gives 670/90*0.75 = 5.58, rounded to 6 drops,
                    // kept within 2..20.
                    val drops = (waterMl / 90.0 * totalFactor).roundToInt().coerceIn(2, 20)
                    "${drops} 滴营养液兑水 ${waterMl} ml 摇匀浇灌"
                }
            }
        }

        /**
         * Branch order matters. The season branches exclude stopped stages, so a dormant or
         * seedling plant in any season gets its stop warning, and active plants in spring or
         * autumn get null.
         */
        val warning = when {
            season == Season.SUMMER && !fertStopped ->
                "夏季高温提示：已自动下调 25% 浓度，请避开正午暴晒，选傍晚凉爽时浇施。"
            season == Season.WINTER && !fertStopped ->
                "冬季低温提示：已拉长间隔并降至 ${(fertSeasonFactor * 100).roundToInt()}% 薄肥，寒潮低于 8℃ 时暂停施肥。"
            fertStopped -> if (stage == GrowthStage.DORMANT) {
                "⚠️ 当前处于休眠期，根系代谢近乎停滞，严禁追施任何肥料！已锁定为低频清水保命养护，防止肥害烧根。"
            } else {
                "⚠️ 当前处于缓苗期，新生毛细根脆弱，严禁施肥！前 4 周仅用纯清水润土促发根，避免烧根。"
            }
            else -> null
        }

        /**
         * Stopped stages get four clear-water checks spaced one week apart, on days 1, 8, 15 and
         * 22.
         */
        val nodes = if (fertStopped) {
            listOf(
                ContractNode(1, 1, "water", "第 1 周 · 清水巡检补水", "纯清水 ${waterMl} ml（表土干 3cm 沿盆边缓浇，停肥防烧根）"),
                ContractNode(2, 8, "water", "第 2 周 · 清水巡检补水", "纯清水 ${waterMl} ml（表土干 3cm 沿盆边缓浇，停肥防烧根）"),
                ContractNode(3, 15, "water", "第 3 周 · 清水巡检补水", "纯清水 ${waterMl} ml（表土干 3cm 沿盆边缓浇，停肥防烧根）"),
                ContractNode(4, 22, "water", "第 4 周 · 清水巡检补水", "纯清水 ${waterMl} ml（表土干 3cm 沿盆边缓浇，停肥防烧根）")
            )
        } else {
            buildActiveFourWeekSchedule(waterMl, fertDose, fertilizerType, safeDays)
        }

        /**
         * For stopped stages, the placeholder "0g" dose is replaced by a fixed stop-feeding text.
         */
        return NutrientCalculationResult(
            potDiameterCm = diameter,
            stage = stage,
            fertilizerType = fertilizerType,
            season = season,
            waterVolumeMl = waterMl,
            fertilizerStopped = fertStopped,
            fertilizerWarning = warning,
            fertilizerDoseText = if (fertStopped) "0g · 停肥纯清水养护（防烧根）" else fertDose,
            safeIntervalDays = safeDays,
            nodes = nodes
        )
    }

    /**
     * Builds the schedule for feeding stages only; doseText is inserted unchanged into every
     * fertilize node.
     */
    private fun buildActiveFourWeekSchedule(
        waterMl: Int,
        doseText: String,
        fertilizerType: FertilizerType,
        safeIntervalDays: Int
    ): List<ContractNode> {
        val list = mutableListOf<ContractNode>()
        when (fertilizerType) {
            FertilizerType.ORGANIC_BASE, FertilizerType.SLOW_RELEASE -> {
                list.add(ContractNode(1, 1, "fertilize", "第 1 周 · 底肥/缓释施用", doseText))
                list.add(ContractNode(2, 8, "water", "第 2 周 · 清水释肥浇透", "纯清水 $waterMl ml 缓浇助溶"))
                list.add(ContractNode(3, 15, "water", "第 3 周 · 例行清水补水", "纯清水 $waterMl ml（查土表干湿）"))
                // Week 4 feeds again only when the interval fits within 21 days. Organic base does
                // so in spring and autumn (21), but not in summer (23) or winter (29). Slow
                // release is 28 or 30 here, so its week 4 is always clear water.
                if (safeIntervalDays <= 21) {
                    list.add(ContractNode(4, 22, "fertilize", "第 4 周 · 复效追施", doseText))
                } else {
                    list.add(ContractNode(4, 22, "water", "第 4 周 · 清水稳根巡检", "纯清水 $waterMl ml，观察新梢状态"))
                }
            }
            else -> {
                list.add(ContractNode(1, 1, "fertilize", "第 1 周 · 首轮稀释追肥", doseText))
                list.add(ContractNode(1, 4, "water", "第 1 周 · 中段清水润根", "纯清水 ${(waterMl * 0.85).roundToInt()} ml 防止盐分积累"))
                // The second feeding follows the interval but stays in week 2. For example,
                // balanced in spring gives 10+1 = 11, liquid gives 8, and balanced in winter gives
                // 15, clamped to 14.
                val dayWeek2 = (safeIntervalDays + 1).coerceIn(8, 14)
                list.add(ContractNode(2, dayWeek2, "fertilize", "第 2 周 · 二轮水肥补充", doseText))
                list.add(ContractNode(3, 17, "water", "第 3 周 · 清水洗盐浇透", "纯清水 ${waterMl} ml 淋洗盆底余盐"))
                list.add(ContractNode(3, 21, "fertilize", "第 3 周 · 巩固薄肥", doseText))
                list.add(ContractNode(4, 26, "water", "第 4 周 · 契约收官清水养护", "纯清水 ${waterMl} ml，复核叶色与花苞"))
            }
        }
        return list
    }

    /**
     * Produces the JSON that decodeNodes reads back with nodeListType.
     */
    fun encodeNodes(nodes: List<ContractNode>): String = gson.toJson(nodes)

    fun decodeNodes(json: String): List<ContractNode> {
        // Blank input means nothing is stored yet. Malformed JSON or a JSON null also yields an
        // empty list instead of throwing.
        if (json.isBlank()) return emptyList()
        return runCatching { gson.fromJson<List<ContractNode>>(json, nodeListType) ?: emptyList() }
            .getOrDefault(emptyList())
    }
}
