/*
 * In-memory store for search state that SearchRepo fills and reads: a collection order list, a
 * suggested list refilled in place, and a LiveData holding featured entries.
 */
package gacha.common.data.domain.be.search

import androidx.lifecycle.MutableLiveData
import gacha.common.data.model.CollectionOrderItem
import gacha.common.data.model.FeaturedSearchModel
import gacha.common.data.model.SearchData

class SearchLocalDataSrc {

    var collectionIdList: List<CollectionOrderItem>? = null
    val suggestedList = mutableListOf<SearchData>()
    val featuredList = MutableLiveData<List<FeaturedSearchModel>>()

    fun cacheCollectionIdListInMemory(collectionIdList: List<CollectionOrderItem>) {
        this.collectionIdList = collectionIdList
    }
}
