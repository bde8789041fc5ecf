/*
 * Holds the search screen's state: suggested and featured lists published through LiveData, and
 * recent keywords kept in pref. loadSearches fills both lists inside the base class's request
 * wrapper. Each keyword change reads the whole stored list, edits a copy and writes the whole list
 * back. The two logging methods build string maps for logEvent.
 */
package gacha.feature.shop.search

import androidx.lifecycle.MutableLiveData
import gacha.common.data.DataManager
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.data.model.FeaturedSearchModel
import gacha.common.data.model.SearchData
import gacha.common.presentation.ui.vm.BaseViewModel
import java.util.LinkedList

open class SearchViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    var suggestedSearchList = MutableLiveData<List<SearchData>>()
    var featuredSearchList = MutableLiveData<List<FeaturedSearchModel>>()

    fun loadSearches() {
        request {
            suggestedSearchList.value = dm.searchesRepo.suggestedList().sortedBy { it.sortIndex }
            // If featuredList() has no value yet, the safe call posts null instead of a list.
            featuredSearchList.value = dm.searchesRepo.featuredList().value?.sortedBy { it.categorySearchItem.sortIndex }
        }
    }


    // Keeps at most five recent keywords, the latest one last.
    fun updateRecentSearch(text: String) {

        // The list is copied into a LinkedList, whose first property the eviction below uses.
        val recentKeywords = LinkedList(pref.recentSearchKeywords)

        // A repeated keyword moves to the end instead of being added twice, e.g. [a, b, c] with b
        // gives [a, c, b].
        if (recentKeywords.contains(text)) {
            recentKeywords.removeAt(recentKeywords.indexOf(text))
            recentKeywords.add(text)
        } else {
            if (recentKeywords.size < 5) {
                recentKeywords.add(text)
            } else {

                // When the list is full, the oldest entry is dropped, e.g. [a, b, c, d, e] with f
                // gives [b, c, d, e, f].
                recentKeywords.remove(recentKeywords.first)

                recentKeywords.add(text)
            }
        }


        pref.recentSearchKeywords = recentKeywords.toList()
    }

    /**
     * The id is matched as a keyword. Only its first match is removed, and nothing changes if it
     * is absent.
     */
    fun deleteRecentSearchItem(id: String) {
        val recentKeywords = pref.recentSearchKeywords.toMutableList()
        recentKeywords.remove(id)
        pref.recentSearchKeywords = recentKeywords.toList()
    }

    fun logProductSelectedEvent(product: AlgoliaProductViewModel) {
        val params = HashMap<String, String>()
        params["id"] = product.id
        params["product_name"] = product.title
        params["location"] = "Search"
        logEvent("SHOP_PRODUCT_SELECTED", params)
    }

    /**
     * A null argument leaves its key out of the map, so the event is sent with fewer parameters.
     */
    fun logSearchEvents(eventName:String,productId:String? = null,searchQuery:String? = null) {
        val params = HashMap<String, String>()
        if (productId != null) params["id"] = productId
        if (searchQuery != null) params["name"] = searchQuery
        logEvent(eventName, params)
    }
}
