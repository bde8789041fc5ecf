/*
 * Builds a CollectionInfo from a Storefront collection: the product nodes from its edges, the last
 * edge's cursor and, when asked, only those products with a variant in stock.
 */
package gacha.common.data.util

import com.shopify.buy3.Storefront

import gacha.common.data.model.CollectionInfo

fun Storefront.Collection.toCollectionInfo(hideOutOfStock: Boolean): CollectionInfo {
    val products = products
    var productsList = products?.edges?.map { it.node } ?: emptyList()
    // This is read before filtering, so hidden products don't move the cursor.
    val endCursor = products?.edges?.lastOrNull()?.cursor
    if (hideOutOfStock && productsList.isNotEmpty()) {
        // Keep only products with at least one variant in stock
        productsList = productsList.filter { product ->
            product.variants.edges.any { (it.node.quantityAvailable ?: 0) > 0 }
        }
    }

    return productsList.toMutableList()
        .run { CollectionInfo(this@toCollectionInfo, this, endCursor) }
}
