/*
 * Holds shop collection state: an observable collections list, a plain list, and the current
 * collection response, which cleanup replaces with an empty one.
 */
package gacha.feature.shop

import androidx.lifecycle.MutableLiveData
import gacha.common.data.model.CollectionInfo
import gacha.common.data.model.CollectionProductsResponse

class ProductsResult {
    // Collections
    val onLoadCollections = MutableLiveData<List<CollectionInfo>>()
    var collections: List<CollectionInfo> = emptyList()
    var collection: CollectionProductsResponse = CollectionProductsResponse()

    fun cleanup() {
        this.collection = CollectionProductsResponse()
    }
}
