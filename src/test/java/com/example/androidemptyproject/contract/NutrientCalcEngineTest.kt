/*
 * Checks the branches of NutrientCalcEngine that the contract screen rests on: the feeding stop
 * for dormant and seedling plants, diameter clamping, season adjustments of active plans and the
 * fallbacks that map stored codes and node JSON back to values.
 */
package com.example.androidemptyproject.contract

import com.example.androidemptyproject.data.NutrientCalcEngine
import com.example.androidemptyproject.data.NutrientCalcEngine.FertilizerType
import com.example.androidemptyproject.data.NutrientCalcEngine.GrowthStage
import com.example.androidemptyproject.data.NutrientCalcEngine.Season
import com.example.androidemptyproject.data.NutrientCalcEngine.calculate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NutrientCalcEngineTest {

    @Test
    fun dormantAndSeedlingStopFeedingWithClearWaterChecks() {
        // Dormant: 16 days in winter, 12 otherwise; seedling: 5 in summer, 7 otherwise.
        val cases = listOf(
            Triple(GrowthStage.DORMANT, Season.WINTER, 16),
            Triple(GrowthStage.DORMANT, Season.SUMMER, 12),
            Triple(GrowthStage.SEEDLING_RECOVERY, Season.SUMMER, 5),
            Triple(GrowthStage.SEEDLING_RECOVERY, Season.WINTER, 7),
        )
        // Every case uses a 20 cm pot and slow-release fertilizer. The "$stage/$season" message
        // names the case that fails.
        cases.forEach { (stage, season, days) ->
            val r = calculate(20, stage, FertilizerType.SLOW_RELEASE, season)
            assertTrue(r.fertilizerStopped)
            assertEquals("$stage/$season", days, r.safeIntervalDays)
            // A stopped plan gets this fixed dose text, whatever fertilizer was chosen.
            assertEquals("0g · 停肥纯清水养护（防烧根）", r.fertilizerDoseText)
            // The stop warning wins over the summer and winter feeding warnings.
            val key = if (stage == GrowthStage.DORMANT) "休眠期" else "缓苗期"
            assertTrue(r.fertilizerWarning!!.contains(key))
            // Stopped plans still get four weekly nodes, on days 1, 8, 15 and 22. All of them are
            // water nodes, and none starts completed.
            assertEquals(listOf(1, 8, 15, 22), r.nodes.map { it.dayOffset })
            assertTrue(r.nodes.all { it.actionType == "water" && !it.completed })
        }
        // 8 cm, winter, dormant: 8*8*1.45*0.75*0.65/10 = 4.5 -> 50 ml, raised to the 60 ml floor.
        val tiny = calculate(8, GrowthStage.DORMANT, FertilizerType.BALANCED, Season.WINTER)
        assertEquals(60, tiny.waterVolumeMl)
        // Every node's dosage text starts with the same floored water volume as waterVolumeMl.
        assertTrue(tiny.nodes.all { it.dosageDesc.startsWith("纯清水 60 ml") })
    }

    @Test
    fun diameterIsClampedTo8To40AndWaterFollowsTheClampedValue() {
        val big = calculate(50, GrowthStage.VEGETATIVE, FertilizerType.BALANCED, Season.SPRING)
        // 50 is above the 40 cm cap, so the result reports 40.
        assertEquals(40, big.potDiameterCm)
        // 40*40*1.45/10 = 232 -> 2320 ml
        assertEquals(2320, big.waterVolumeMl)
        val small = calculate(2, GrowthStage.VEGETATIVE, FertilizerType.ORGANIC_BASE, Season.SPRING)
        // 2 is below the 8 cm floor, so the result reports 8.
        assertEquals(8, small.potDiameterCm)
        // Organic pellets: 8/3.5 = 2.3 -> 2 g, inside 2..12.
        assertTrue(small.fertilizerDoseText.startsWith("2g "))
    }

    @Test
    fun seasonsShapeActiveIntervalsWarningsAndSchedules() {
        val spring = calculate(20, GrowthStage.VEGETATIVE, FertilizerType.BALANCED, Season.SPRING)
        // Spring balanced feeding for a growing plant uses a 10-day interval and gives no warning.
        assertEquals(10, spring.safeIntervalDays)
        assertNull(spring.fertilizerWarning)
        // Second feeding on interval + 1 = day 11.
        assertEquals(listOf(1, 4, 11, 17, 21, 26), spring.nodes.map { it.dayOffset })
        // The dose text packs the grams, the water volume and the ratio into one string.
        assertEquals("0.6g 兑水 580 ml（约 1:1000）", spring.fertilizerDoseText)

        val winter = calculate(20, GrowthStage.VEGETATIVE, FertilizerType.BALANCED, Season.WINTER)
        // Winter stretches the same plan from 10 to 14 days, and its warning carries the 65%
        // figure.
        assertEquals(14, winter.safeIntervalDays)
        assertTrue(winter.fertilizerWarning!!.contains("65%"))
        // 15 is clamped into week 2.
        assertEquals(14, winter.nodes[2].dayOffset)

        val bloomBud = calculate(20, GrowthStage.BUD_BOOST, FertilizerType.HIGH_P_BLOOM, Season.SUMMER)
        // Bud boost with bloom fertilizer in summer gives a 9-day interval, with the summer
        // warning first.
        assertEquals(9, bloomBud.safeIntervalDays)
        assertTrue(bloomBud.fertilizerWarning!!.startsWith("夏季高温提示"))

        // Organic base feeds again in week 4 only while the interval stays within 21 days.
        val organicSpring = calculate(20, GrowthStage.VEGETATIVE, FertilizerType.ORGANIC_BASE, Season.SPRING)
        assertEquals(21, organicSpring.safeIntervalDays)
        assertEquals("fertilize", organicSpring.nodes[3].actionType)
        val organicSummer = calculate(20, GrowthStage.VEGETATIVE, FertilizerType.ORGANIC_BASE, Season.SUMMER)
        // Summer adds two days, 21 to 23. That passes the 21-day limit, so the week-4 node turns
        // into watering.
        assertEquals(23, organicSummer.safeIntervalDays)
        assertEquals("water", organicSummer.nodes[3].actionType)
        val slowWinter = calculate(20, GrowthStage.VEGETATIVE, FertilizerType.SLOW_RELEASE, Season.WINTER)
        // Slow release in winter reaches 30 days.
        assertEquals(30, slowWinter.safeIntervalDays)
    }

    @Test
    fun storedCodesAndNodeJsonFallBackInsteadOfFailing() {
        // fromCode falls back to a default for null and for unknown codes such as "monsoon" and
        // "bloom" instead of throwing.
        assertEquals(Season.SPRING, Season.fromCode(null))
        assertEquals(Season.SPRING, Season.fromCode("monsoon"))
        assertEquals(Season.AUTUMN, Season.fromCode("autumn"))
        assertEquals(GrowthStage.VEGETATIVE, GrowthStage.fromCode("bloom"))
        assertEquals(GrowthStage.DORMANT, GrowthStage.fromCode("dormant"))
        assertEquals(FertilizerType.BALANCED, FertilizerType.fromCode(null))
        assertEquals(FertilizerType.LIQUID_NUTRIENT, FertilizerType.fromCode("liquid_nutrient"))
        // fromCalendarMonth takes one-based months. 13 is outside 1 to 12 and still maps to WINTER
        // instead of failing.
        assertEquals(listOf(Season.WINTER, Season.SPRING, Season.AUTUMN, Season.WINTER),
            listOf(2, 3, 11, 13).map { Season.fromCalendarMonth(it) })

        // Blank, malformed and JSON null input all decode to an empty list.
        assertTrue(NutrientCalcEngine.decodeNodes(" ").isEmpty())
        assertTrue(NutrientCalcEngine.decodeNodes("{broken").isEmpty())
        assertTrue(NutrientCalcEngine.decodeNodes("null").isEmpty())
        val nodes = calculate(20, GrowthStage.VEGETATIVE, FertilizerType.LIQUID_NUTRIENT, Season.SPRING).nodes
        // Encoding and then decoding gives a list equal to the original, so the node fields
        // survive storage.
        assertEquals(nodes, NutrientCalcEngine.decodeNodes(NutrientCalcEngine.encodeNodes(nodes)))
    }
}
