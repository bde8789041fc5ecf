/*
 * Loads search suggestions and featured entries from the backend into SearchLocalDataSrc, and runs
 * product searches against Algolia indexes. loadSearchesInfo fetches once, then rebuilds the
 * suggested list in place and replaces the featured LiveData value. Product searches build an
 * Algolia Query and report back through a callback rather than suspending. loadAlgoliaProducts
 * narrows searchProducts to one collection by filter.
 */
package gacha.common.data.domain.be.search

import com.algolia.search.saas.CompletionHandler
import com.algolia.search.saas.Index
import com.algolia.search.saas.Query
import com.algolia.search.saas.RequestOptions
import com.google.gson.Gson
import gacha.common.core.util.App
import gacha.common.core.util.Constant
import gacha.common.core.util.logAndReport
import gacha.common.data.model.CollectionOrderItem
import gacha.common.data.model.FeaturedSearchModel
import gacha.common.data.model.SearchResponse
import gacha.common.data.model.algolia.AlgoliaResponse

class SearchRepo(
    private val remoteSrc: SearchRemoteSrc,
    private val local: SearchLocalDataSrc
) {

    fun cacheCollectionIdListInMemory(collectionIdList: List<CollectionOrderItem>) =
        local.cacheCollectionIdListInMemory(collectionIdList)

    suspend fun loadSearchesInfo(hideOutOfStock: Boolean) {
        // The fetch comes first, so if it throws, both cached lists keep their previous contents.
        val response = remoteSrc.searches()
        setupSuggestedSearches(response)
        setupFeaturedSearches(response, hideOutOfStock)
    }

    private fun setupSuggestedSearches(response: SearchResponse) {
        // Clearing and then refilling keeps the same list instance, so holders of suggestedList()
        // see the new entries; entries with sortIndex 3 and 1 come out as 1, 3.
        local.suggestedList.clear()
        local.suggestedList.addAll(response.data.filter {
            it.type == SearchType.SUGGESTED.name
        }.sortedBy { it.sortIndex })
    }

    private fun setupFeaturedSearches(response: SearchResponse, hideOutOfStock: Boolean) {
        // The list is filled before it is set, so observers are notified with the entries
        local.featuredList.value = mutableListOf<FeaturedSearchModel>().apply {
            addAll(response.data.filter {
                it.type == SearchType.FEATURED.name
            }.sortedBy { it.sortIndex }
                .map { FeaturedSearchModel(it) })
        }
    }

    fun searchProducts(
        searchQuery: String,
        filters: String?,
        indexName: String,
        page: Int? = null,
        pageSize: Int = Constant.SEARCH_PAGE_SIZE,
        requestCompleted: (AlgoliaResponse?) -> Unit
    ) {
        // The cache is switched on before every search, on the index that getIndex returns.
        val index = App.algoliaClient.getIndex(indexName).apply {
            enableSearchCache(300, 64)
        }

        algoliaSearch(searchQuery, index, filters, page, pageSize, requestCompleted)
    }

    private fun algoliaSearch(
        keyword: String,
        inIndex: Index,
        filters: String?,
        page: Int? = null,
        pageSize: Int = Constant.SEARCH_PAGE_SIZE,
        requestCompleted: (AlgoliaResponse?) -> Unit
    ) {
        inIndex.searchAsync(Query(keyword).apply {
            setFilters(filters)
            hitsPerPage = pageSize
            // With no page given, the query sets none, leaving the page to Algolia's default.
            page?.let {
                setPage(it)
            }
            setDistinct(1)
        }, RequestOptions(), CompletionHandler { jsonObject, error ->
            // A failed request is reported, and the callback gets null instead of a response
            error?.logAndReport("algoliaSearch $keyword")
            requestCompleted(Gson().fromJson(jsonObject?.toString(), AlgoliaResponse::class.java))
        })
    }

    fun loadAlgoliaProducts(
        categoryId: String,
        indexName: String,
        hideOutOfStock: Boolean,
        page: Int? = null,
        pageSize: Int = Constant.SEARCH_PAGE_SIZE,
        requestCompleted: (AlgoliaResponse?) -> Unit
    ) {
        // For categoryId 42 with hideOutOfStock true, the filter reads collections:42 AND
        // inventory_available:true; the empty query then matches on filters alone.
        var algoliaFilter = "collections:$categoryId"
        if (hideOutOfStock) {
            algoliaFilter += " AND inventory_available:true"
        }
        searchProducts("", algoliaFilter, indexName, page, pageSize, requestCompleted)
    }

    /**
     * These return the store's live objects, not copies.
     */
    fun collectionIdList() = local.collectionIdList
    fun suggestedList() = local.suggestedList
    fun featuredList() = local.featuredList
}
