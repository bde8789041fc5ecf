/*
 * Bundles a Storefront collection with a mutable product list and nullable lastCursor, and derives
 * the products' SKUs.
 */
package gacha.common.data.model

import com.shopify.buy3.Storefront

data class CollectionInfo (var collection: Storefront.Collection, var products: MutableList<Storefront.Product>, var lastCursor: String?){

    /**
     * Recomputed on each access; products whose getSku() returns null are skipped.
     */
    val productsSKUs: List<String> get() {
        val skus = ArrayList<String>()
        for (product in products) {
            product.getSku()?.let {
                skus.add(it)
            }
        }

        return skus
    }
}
