/*
 * Serves the handbook screens: chapters, categories, articles and calendar rows, read from the
 * local content in LocalBaodianFallback and wrapped in NetworkResult. The calls suspend, as the
 * screens call them from coroutines.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.net.api.FlowerArticleDto
import com.example.androidemptyproject.net.api.FlowerArticleListData
import com.example.androidemptyproject.net.api.FlowerCalendarRowDto
import com.example.androidemptyproject.net.api.FlowerCategoryDto
import com.example.androidemptyproject.net.api.FlowerModuleDto
import com.example.androidemptyproject.net.base.NetworkResult

class FlowerBaodianRepository {

    suspend fun modules(): NetworkResult<List<FlowerModuleDto>> =
        NetworkResult.Success(LocalBaodianFallback.modules())

    suspend fun categories(moduleCode: String): NetworkResult<List<FlowerCategoryDto>> =
        NetworkResult.Success(LocalBaodianFallback.categories(moduleCode))

    /** Returns at most size articles of the category; total still counts them all. */
    suspend fun articles(moduleCode: String, categoryId: Int, size: Int): NetworkResult<FlowerArticleListData> {
        val all = LocalBaodianFallback.articles(moduleCode, categoryId)
        return NetworkResult.Success(all.copy(items = all.items.take(size), limit = size))
    }

    suspend fun article(id: Int): NetworkResult<FlowerArticleDto> =
        LocalBaodianFallback.article(id)?.let { NetworkResult.Success(it) }
            ?: NetworkResult.Failure("文章不存在")

    suspend fun calendar(module: String, region: String, month: Int? = null): NetworkResult<List<FlowerCalendarRowDto>> =
        NetworkResult.Success(LocalBaodianFallback.calendar(module, month, region))

    companion object {
        /** The region pills, in display order. */
        val REGIONS = listOf("华北", "东北", "西北", "华东", "华中", "华南", "西南")
    }
}
