/*
 * Climate notes for the calendar regions: an emoji, the provinces covered and a one-line climate.
 */
package com.example.androidemptyproject.data

object RegionClimate {

    data class Info(val emoji: String, val provinces: String, val climate: String)

    private val infos = mapOf(
        "华北" to Info("🌾", "北京、天津、河北、山西、内蒙古", "温带季风气候，冬季寒冷干燥，春季多风沙"),
        "东北" to Info("❄️", "黑龙江、吉林、辽宁", "冬季漫长严寒，无霜期短，夏季温和多雨"),
        "西北" to Info("🏜️", "陕西、甘肃、宁夏、青海、新疆", "干旱少雨，昼夜温差大，光照充足"),
        "华东" to Info("🌊", "上海、江苏、浙江、安徽、福建、江西、山东", "四季分明，初夏梅雨，盛夏湿热"),
        "华中" to Info("🏞️", "河南、湖北、湖南", "夏季炎热多雨，冬季湿冷"),
        "华南" to Info("🌴", "广东、广西、海南", "高温多雨，冬季温暖，少见霜冻"),
        "西南" to Info("⛰️", "重庆、四川、贵州、云南、西藏", "多山地，湿度较高，高原日照强、早晚凉")
    )

    /** Returns null for a region without notes. */
    fun info(code: String): Info? = infos[code]
}
