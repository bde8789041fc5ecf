/*
 * Builds a paged product list for the selected collection, fetching each page from the searches
 * repository sorted by best-selling. loadProductsPaged resets state, and the Pager's initial and
 * after callbacks both go through loadProducts, which wraps the fetch in the base class request
 * call. The fetch callback advances nextPageCursor before handing results back, so each page's
 * reported next key comes from the response. The cursor is shared mutable state between calls, so
 * fetches rely on pages being requested one at a time in order.
 */
package gacha.feature.shop

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.dortalin.coroutinerequester.RequestOptions
import gacha.common.core.util.Constant
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.data.model.toItem
import gacha.common.data.DataManager
import gacha.common.presentation.ui.paging.Pager
import gacha.common.presentation.ui.vm.BaseViewModel
import gacha.feature.shop.search.executedsearch.sort.SortOption

class CategoryProductViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    /**
     * Page index sent with the next fetch; a response for page 2 sets it to 3.
     */
    var nextPageCursor = 0
    val result = ProductsResult()
    var selectedCollectionId = MutableLiveData<String>()

    fun loadProductsPaged(isRefreshing: Boolean = false): LiveData<PagedList<AlgoliaProductViewModel>> {
        cleanup()
        return Pager.pageKeyed<Int, AlgoliaProductViewModel> {
            setLoadInitial { param ->
                loadProducts(isRefreshing) {
                    // nextPageCursor has already been advanced by the fetch callback when it is
                    // read here.
                    param.callback.onResult(
                        it,
                        0,
                        nextPageCursor
                    )
                }
            }
            setLoadAfter { param ->
                loadProducts(isRefreshing) {
                    param.callback.onResult(
                        it, nextPageCursor
                    )
                }
            }
        }
    }

    private fun loadProducts(
        isRefreshing: Boolean = false,
        onLoad: (List<AlgoliaProductViewModel>) -> Unit
    ) {
        if (isRefreshing) {
            request(RequestOptions(isForceRefresh = false)) {
                LoadProductsFromAlgolia(onLoad)
            }
        } else {
            request {
                LoadProductsFromAlgolia(onLoad)
            }
        }
    }

    private fun LoadProductsFromAlgolia(onLoad: (List<AlgoliaProductViewModel>) -> Unit) {
        Log.v("alogolia_search", "loadProductsPaged collection: ${selectedCollectionId.value} : $nextPageCursor")
        // Out-of-stock filtering falls back to false when no metadata is stored.
        dm.searchesRepo.loadAlgoliaProducts(
            selectedCollectionId.value.toString(),
            SortOption.getIndex(SortOption.BEST_SELLING.index),
            dm.pref.metadata?.hideOutOfStock ?: false,
            nextPageCursor, Constant.SEARCH_PAGE_SIZE
        ) {
            // A null response yields an empty page and leaves the cursor unchanged.
            if (it == null) {
                onLoad(listOf())
            } else {
                val productItems = it.hits.map { p -> p.toItem() }
                nextPageCursor = it.page + 1
                onLoad(productItems)
            }
        }
    }

    private fun cleanup() {
        // Resetting to 0 makes a new paged list start from the first page.
        nextPageCursor = 0
        result.cleanup()
    }
}
