/*
 * The 24 solar terms with their usual start dates and a flower and a vegetable quote each;
 * currentTerm picks the term in force on a date, and the subtitles tell when it began.
 */
package com.example.androidemptyproject.data

import java.util.Calendar

object SolarTermTips {

    data class SolarTerm(
        val name: String,
        val month: Int,
        val day: Int,
        val flowerQuote: String,
        val vegQuote: String
    )

    /** In calendar order from January; each term lasts until the next one starts. */
    private val terms = listOf(
        SolarTerm("小寒", 1, 5, "蜡梅吐香，盆花控水防冻", "窗台芽苗菜，七日可收"),
        SolarTerm("大寒", 1, 20, "水仙将开，移向明亮处", "蒜苗青青，温室保暖"),
        SolarTerm("立春", 2, 4, "春气始至，修剪枯枝待新芽", "茄果类室内育苗正当时"),
        SolarTerm("雨水", 2, 19, "回暖渐湿，换盆前先松土", "菠菜香菜可撒播"),
        SolarTerm("惊蛰", 3, 5, "虫醒花动，巡查叶背防虫", "樱桃萝卜生菜开播"),
        SolarTerm("春分", 3, 20, "月季绣球施薄肥促花", "小葱韭菜分株种下"),
        SolarTerm("清明", 4, 5, "草花移栽，见干见湿", "黄瓜番茄定植大盆"),
        SolarTerm("谷雨", 4, 20, "雨生百谷，花盆防积水", "四季豆秋葵趁暖播"),
        SolarTerm("立夏", 5, 5, "茉莉孕蕾，补充磷钾", "空心菜苋菜快速生长"),
        SolarTerm("小满", 5, 21, "通风降湿，防白粉病", "小番茄打杈留主枝"),
        SolarTerm("芒种", 6, 5, "梅雨将至，控水遮雨", "耐热叶菜及时补种"),
        SolarTerm("夏至", 6, 21, "午间遮阴，早晚浇水", "黄瓜辣椒勤采收"),
        SolarTerm("小暑", 7, 7, "高温停肥，盆面降温", "傍晚浇水，防晒网遮阴"),
        SolarTerm("大暑", 7, 22, "酷暑养根，少动盆", "香草修剪，促分枝"),
        SolarTerm("立秋", 8, 7, "暑气未消，逐步恢复施肥", "大白菜萝卜准备秋播"),
        SolarTerm("处暑", 8, 23, "秋花孕蕾，增加光照", "胡萝卜芹菜播种"),
        SolarTerm("白露", 9, 7, "昼夜温差大，秋播草花", "菠菜莴笋下种"),
        SolarTerm("秋分", 9, 23, "球根上盆，宿根分株", "草莓定植，蒜瓣入土"),
        SolarTerm("寒露", 10, 8, "桂香满枝，减少浇水", "耐寒生菜乌塌菜播种"),
        SolarTerm("霜降", 10, 23, "畏寒盆栽准备入室", "大蒜洋葱覆土保温"),
        SolarTerm("立冬", 11, 7, "入室避寒，停肥控水", "小葱香菜盖防冻膜"),
        SolarTerm("小雪", 11, 22, "蟹爪兰现蕾勿挪盆", "韭菜草莓保温越冬"),
        SolarTerm("大雪", 12, 7, "室内补光，远离暖气", "豌豆苗萝卜苗水培"),
        SolarTerm("冬至", 12, 21, "仙客来盛开，午间透气", "室内水培生菜香葱")
    )

    /** The last term starting on or before the date; early January still falls in 冬至. */
    fun currentTerm(at: Calendar = Calendar.getInstance()): SolarTerm {
        val month = at.get(Calendar.MONTH) + 1
        val day = at.get(Calendar.DAY_OF_MONTH)
        return terms.lastOrNull { it.month < month || (it.month == month && it.day <= day) } ?: terms.last()
    }

    fun subtitleForFlower(term: SolarTerm): String = "${term.month}月${term.day}日起 · 阳台花事提醒"

    fun subtitleForVeg(term: SolarTerm): String = "${term.month}月${term.day}日起 · 菜畦农事提醒"
}
