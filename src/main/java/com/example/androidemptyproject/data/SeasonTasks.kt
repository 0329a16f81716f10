/*
 * Holds a fixed list of five monthly care tasks, each with a short id and display text.
 */
package com.example.androidemptyproject.data

object SeasonTasks {
    val thisMonth = listOf(
        SeasonTask("t1", "检查盆土排水，清理托盘积水"),
        SeasonTask("t2", "香花控氮，喷施磷钾促花芽"),
        SeasonTask("t3", "观叶植物擦拭叶面灰尘"),
        SeasonTask("t4", "多肉淋雨后及时通风"),
        SeasonTask("t5", "逾期浇水植株优先照料"),
    )
}
