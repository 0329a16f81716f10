/*
 * Supplies a fixed set of plant watering tips as plain Chinese strings.
 */
package com.example.androidemptyproject.data

object DewCareTips {
    /**
     * Read-only list that keeps its written order.
     */
    val general: List<String> = listOf(
        "手指探土：表层 2 厘米干透再浇，浇则浇透至盆底见水。",
        "香花现蕾期保持微潮，避免一次浇到积水引起落蕾。",
        "夏季避开正午浇水，早晚凉时进行，叶面尽量不长期留水珠。",
        "多肉与虎皮兰宁干勿涝，连阴雨把盆移入檐下加强通风。",
        "浇完可在本页点「浇过了」，花盆与花事看板会同步更新。",
    )
}
