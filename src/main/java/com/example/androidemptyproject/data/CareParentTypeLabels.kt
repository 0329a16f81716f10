/*
 * Groups care categories by plant type for the type chips: maps a raw type to a group key, orders
 * the keys and gives each key its Chinese label.
 */
package com.example.androidemptyproject.data

object CareParentTypeLabels {

    private const val OTHER = "other"

    /** Known groups in chip order with their labels; any other type falls into OTHER, shown last. */
    private val labels = linkedMapOf(
        "woody" to "木本香花",
        "perennial" to "草本花卉",
        "foliage" to "观叶植物",
        "succulent" to "多肉植物",
        OTHER to "其他"
    )
    private val order = labels.keys.toList()

    fun groupKey(type: String?): String {
        val key = type?.trim()?.lowercase().orEmpty()
        return if (key in labels) key else OTHER
    }

    fun sortKeys(keys: Collection<String>): List<String> = keys.sortedBy { order.indexOf(groupKey(it)) }

    /** A null type means no type filter, labelled as all. */
    fun label(type: String?): String = if (type == null) "全部" else labels.getValue(groupKey(type))
}
