/*
 * Data types of the handbook content: chapters (modules), categories, articles with their list
 * page, and monthly calendar rows.
 */
package com.example.androidemptyproject.net.api

data class FlowerModuleDto(
    val code: String,
    val name: String,
    val label: String?,
    val sortOrder: Int
)

data class FlowerCategoryDto(
    val id: Int,
    val moduleCode: String,
    val moduleName: String,
    val name: String,
    val icon: String? = null,
    val imageUrl: String? = null,
    val categoryType: String? = null,
    val sortOrder: Int = 0
) {
    /** The plant type the care chips group by; it is carried in categoryType. */
    val parentTypeValue: String? get() = categoryType
}

data class FlowerArticleDto(
    val id: Int,
    val moduleCode: String,
    val moduleName: String,
    val categoryId: Int,
    val categoryName: String,
    val title: String,
    val summary: String,
    val sortName: Int,
    val displayTimes: Int,
    val content: String
)

data class FlowerArticleListData(
    val items: List<FlowerArticleDto>,
    val total: Int,
    val page: Int,
    val limit: Int
)

/** One month of a calendar; each of the five task columns may be missing. */
data class FlowerCalendarRowDto(
    val id: Int,
    val moduleCode: String,
    val regionName: String,
    val month: Int,
    val sowing: String?,
    val planting: String?,
    val cutting: String?,
    val transplant: String?,
    val harvest: String?
)
