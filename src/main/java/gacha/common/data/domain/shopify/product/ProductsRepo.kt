/*
 * Repository over a remote product source, used to fetch shop collections, one paged collection,
 * and single or multiple products. Each call is forwarded unchanged to ProductsRemoteDataSrc, with
 * no caching or mapping here, so results, nulls and failures come straight from that source.
 */
package gacha.common.data.domain.shopify.product

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

import gacha.common.data.model.CollectionInfo

class ProductsRepo(
    private val remote: ProductsRemoteDataSrc
) {
    suspend fun collections(hideOutOfStock: Boolean): List<CollectionInfo> {
        return remote.collections(hideOutOfStock)
    }

    suspend fun diamondCollections(): List<CollectionInfo> {
        return remote.diamondsCollections()
    }

    suspend fun ticketsCollections(): List<CollectionInfo> {
        return remote.ticketsCollections()
    }

    /**
     * Defaults ask for 20 items per page sorted by best sellers ascending; pass the previous
     * page's cursor to continue, or null to start.
     */
    suspend fun collection(
        id: ID,
        cursor: String?,
        pageSize: Int = 20,
        sortKey: Storefront.ProductCollectionSortKeys = Storefront.ProductCollectionSortKeys.BEST_SELLING,
        sortDescending: Boolean = false,
        hideOutOfStock: Boolean
    ): CollectionInfo? {
        return remote.collection(id, cursor, pageSize, sortKey, sortDescending, hideOutOfStock)
    }

    suspend fun product(
        id: String,
        selectedOptions: List<Storefront.SelectedOption> = emptyList()
    ): Storefront.Product? {
        return remote.product(id, selectedOptions)
    }

    suspend fun products(
        ids: List<String>
    ): List<Storefront.Product> {
        return remote.products(ids)
    }
}
