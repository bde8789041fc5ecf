/*
 * Loads the customer's favorite products into LiveData and removes one on request, each step run
 * in a BaseViewModel request block.
 */
package gacha.feature.favorite

import androidx.lifecycle.MutableLiveData
import gacha.common.data.DataManager
import gacha.common.data.model.ProductItem
import gacha.common.data.model.toItems
import gacha.common.presentation.ui.vm.BaseViewModel

class FavoriteViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    val favorites = MutableLiveData<List<ProductItem>>()

    fun favorites() {
        request {
            val favoriteProducts = dm.customerRepo.allFavoriteProducts()
            val productIds = favoriteProducts.map { it.productId }
            // Favorites hold only product ids, so full products are fetched by id and null results
            // dropped.
            val products = dm.productsRepo.products(productIds)
            favorites.value = products.filterNotNull().toItems()
        }
    }

    fun deleteFavorite(productId:String) {
        request {
            dm.customerRepo.deleteFavoriteProduct(productId)
            // Assumes favorites() has already filled the LiveData; first throws if no item has the
            // id.
            val list = favorites.value!!.toMutableList()
            val item = list.first { it.id == productId }
            list.remove(item)
            favorites.value = list
        }
    }

}
