/*
 * ShopViewModel loads shop data from DataManager repositories inside request blocks and publishes
 * the results through LiveData for the UI. Loaded collections go into both result and its
 * onLoadCollections stream, and then metadata is requested. Caching a collection order list starts
 * the featured search load. Each featured item gets its products loaded with its own sort index
 * and pushed into that item's LiveData.
 */
package gacha.feature.shop

import androidx.lifecycle.MutableLiveData
import gacha.common.data.DataManager
import gacha.common.data.model.CollectionOrderItem
import gacha.common.data.model.MetadataResponse
import gacha.common.data.model.toItem
import gacha.common.presentation.ui.vm.BaseViewModel
import gacha.feature.shop.search.executedsearch.sort.SortOption

class ShopViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {


    var selectedTab = MutableLiveData<Int>()
    var onQueryModeChange = MutableLiveData<QueryMode>()
    val collectionOrderList = MutableLiveData<List<CollectionOrderItem>>()
    val result = ProductsResult()


    fun loadCollectionsOrderList() {
        request {
            val list: List<CollectionOrderItem> = dm.collectionsOrderRepo.collectionsOrder()
            this.collectionOrderList.value = list
        }
    }


    fun loadCollections() {
        request {
            val collections =
                this.dm.productsRepo.collections(this.dm.pref.hideOutOfStock)
            // result.collections keeps the list for later reads, while onLoadCollections notifies
            // observers; metadata then loads in its own request block.
            this.result.collections = collections
            this.result.onLoadCollections.value = collections
            this.metadata()
        }
    }


    fun cacheCollectionIdListInMemory(collectionIdList: List<CollectionOrderItem>) {
        this.dm.searchesRepo.cacheCollectionIdListInMemory(collectionIdList)
        this.getFeaturedSearchProducts()
    }

    private fun getFeaturedSearchProducts() {
        request {
            var index: String
            this.dm.searchesRepo.loadSearchesInfo(dm.pref.hideOutOfStock)
            val featuredList = dm.searchesRepo.featuredList().value
            if (featuredList != null) {
                for (item in featuredList) {
                    // "NONE" keeps the default sort index
                    index = SortOption.getIndex(-1)
                    // A sort name other than "NONE" goes through SortOption.valueOf, which throws
                    // IllegalArgumentException for a name that is not a constant.
                    if (item.categorySearchItem.sort != "NONE") {
                        index =
                            SortOption.getIndex(SortOption.valueOf(item.categorySearchItem.sort).index)
                    }
                    this.dm.searchesRepo.loadAlgoliaProducts(
                        item.categorySearchItem.categoryId,
                        index,
                        this.dm.pref.metadata?.hideOutOfStock ?: false
                    ) {
                        // A null response or missing hits produces an empty list, so observers
                        // still get a value.
                        val productsList =
                            (it?.hits?.map { hit -> hit.toItem() } ?: listOf())
                        item.algoliaProductViewModel.value = productsList
                    }
                }
            }
        }
    }

    private fun metadata() {
        request {
            // When metadata is already stored in preferences, the network call is skipped.
            if (this.pref.metadata != null) {
                return@request
            }
            val data: MetadataResponse =
                this.dm.customerRepo.metadata()
            this.pref.metadata = data
        }
    }

}
