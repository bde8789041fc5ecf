/*
 * Holds the observable total hit count for a product search.
 */
package gacha.feature.shop.search.executedsearch

import androidx.lifecycle.MutableLiveData

class ProductsSearchResult {
    val searchResultsCount = MutableLiveData<Int>()
    fun cleanup() {
    }
}
