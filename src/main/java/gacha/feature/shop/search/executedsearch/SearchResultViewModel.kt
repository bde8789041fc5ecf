/*
 * Runs paged product searches and exposes them as LiveData pages plus a total hit count.
 * loadSearchProductsPaged resets the shared page cursor, then builds a pager whose initial and
 * later loads both call searchFetch. searchFetch merges the filters, queries at nextPageCursor,
 * advances it and publishes the count before returning items.
 */
package gacha.feature.shop.search.executedsearch

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import gacha.common.data.DataManager
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.data.model.toItem
import gacha.common.presentation.ui.paging.Pager
import gacha.feature.shop.search.SearchViewModel
import gacha.feature.shop.search.executedsearch.sort.SortOption

class SearchResultViewModel(dataManager: DataManager): SearchViewModel(dataManager) {
    /**
     * Next page to request: starts at 0, then becomes the response page plus one, so page 2 leads
     * to 3.
     */
    var nextPageCursor = 0
    var searchQuery: String? = null
    var sortOptions = SortOption.values()
    var numericFilters: List<String> = emptyList()
    var selectedQuickFilters: List<String> = emptyList()
    val result = ProductsSearchResult()

    fun loadSearchProductsPaged(text: String? = null,
                                sortOption: SortOption? = null
    ): LiveData<PagedList<AlgoliaProductViewModel>> {
        // Without this reset a new search would continue from the previous search's page.
        cleanup()
        return Pager.pageKeyed {
            // searchFetch advances nextPageCursor before calling back, so the next key is the page
            // after this one.
            setLoadInitial { params ->
                searchFetch(text, sortOption) { items -> params.callback.onResult(items, 0, nextPageCursor) }
            }
            setLoadAfter { params ->
                searchFetch(text, sortOption) { items -> params.callback.onResult(items, nextPageCursor) }
            }
        }
    }

    fun searchFetch(text: String? = null,
                    sortOption: SortOption? = null,
                    onLoad: (List<AlgoliaProductViewModel>) -> Unit) {
        // Explicit text wins over searchQuery; if both are null, nothing is requested and onLoad
        // never runs.
        val nonNullText = text ?: searchQuery
        nonNullText?.let { query ->
            request {
                val sortOptionIndex = sortOption?.index ?: -1
                val sortIndexName = SortOption.getIndex(sortOptionIndex)
                val filterBy = mutableListOf<String>()
                outOfStockFilter()?.let { filterBy.add(it) }
                formatPriceRangeFilter()?.let { filterBy.add(it) }
                formatQuickFilter()?.let { filterBy.add(it) }

                // Groups are joined with AND and values within a group with OR, e.g. hidden stock
                // plus quick filters a, b gives "inventory_available:true AND a OR b".
                val filters = filterBy.joinToString(" AND ")
                dm.searchesRepo.searchProducts(query, filters, sortIndexName, nextPageCursor) { algoliaProducts ->
                    nextPageCursor = (algoliaProducts?.page ?: 0) + 1
                    // A null response gives no items and a count of 0, and the cursor becomes 1.
                    val items = algoliaProducts?.hits?.map { it.toItem() } ?: emptyList()
                    result.searchResultsCount.value = algoliaProducts?.nbHits ?: 0
                    onLoad(items)
                }
            }
        }
    }

    fun formatPriceRangeFilter(): String? {
        return if (numericFilters.isNotEmpty()) {
            numericFilters.joinToString(" OR ")
        } else null
    }

    fun formatQuickFilter(): String? {
        return if (selectedQuickFilters.isNotEmpty()) {
            selectedQuickFilters.joinToString(" OR ")
        } else null
    }

    fun outOfStockFilter(): String? {
        // Null metadata counts as not hiding out-of-stock items.
        return if (dm.pref.metadata?.hideOutOfStock == true) {
            "inventory_available:true"
        } else null
    }

    private fun cleanup() {
        nextPageCursor = 0
        result.cleanup()
    }
}
